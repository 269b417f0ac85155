/*
 * Runs HbaseApi against an in-process mini cluster. One table "t", with families cf and x, is
 * filled once before all tests. Each test that writes uses its own key prefix (t, w, d), so rows
 * it adds never match another test's keys, prefixes or city filters, and the tests hold in any
 * order. Results are compared through the text form of their scfMaps.
 */
package com.bj58.dsap.api.scf.components;

import com.bj58.dsap.api.scf.contract.*;
import com.bj58.dsap.api.scf.module.Put;
import org.apache.hadoop.hbase.*;
import org.junit.*;

import java.sql.Timestamp;
import java.util.*;
import java.util.stream.Collectors;

import static java.util.Arrays.asList;
import static org.apache.hadoop.hbase.util.Bytes.toBytes;
import static org.junit.Assert.*;

public class HbaseApiTest {
    private static final HBaseTestingUtility UTIL = new HBaseTestingUtility();
    private static final String T = "t";
    private static final Condition CITY_X = new Condition();
    private static final HbaseApi API = new HbaseApi();

    @BeforeClass
    public static void start() throws Exception {
        // Sets the mini cluster's ZooKeeper to 2181, the client port HBaseConfiguration.create()
        // defaults to. API builds its connections from that configuration rather than from UTIL's.
        UTIL.getConfiguration().setInt("test.hbase.zookeeper.property.clientPort", 2181);
        UTIL.startMiniCluster();
        // c1's x:n is written by incrementColumnValue as an 8-byte long, which readsCounters reads
        // back as 5.
        UTIL.createTable(TableName.valueOf(T), new String[]{"cf", "x"}).incrementColumnValue(toBytes("c1"), toBytes("x"), toBytes("n"), 5);
        CITY_X.setScfMap(Collections.singletonMap("cf:city", "X"));
        // Fixture: a1 has city X and note N, a2 has city X, b1 has city Y. CITY_X therefore
        // matches a1 and a2, and only a1 has family x.
        API.insert(T, "a1", asList(new Put("cf", "city", "X"), new Put("x", "note", "N")));
        API.insert(T, "a2", asList(new Put("cf", "city", "X")));
        API.insert(T, "b1", asList(new Put("cf", "city", "Y")));
    }

    @AfterClass
    public static void stop() throws Exception {
        UTIL.shutdownMiniCluster();
    }

    /**
     * Renders a list by rendering each element. A single item prints its scfMap, whether it is a
     * Result or a DsapResult.
     */
    private static String scf(Object rows) {
        if (rows instanceof List) return ((List<?>) rows).stream().map(HbaseApiTest::scf).collect(Collectors.toList()).toString();
        return String.valueOf(rows instanceof Result ? ((Result) rows).getScfMap() : ((DsapResult) rows).getScfMap());
    }

    private static String keys(List<?> rows) {
        // Replaces each map that starts with rowKey by that key alone and leaves empty maps as {}.
        // For example, [{rowKey=a1, cf:city=X}, {}] becomes [a1, {}].
        return scf(rows).replaceAll("\\{rowKey=(\\w+)[^}]*}", "$1");
    }

    @Test
    public void readsRowsByKey() {
        assertEquals("{rowKey=a1, cf:city=X, x:note=N}", scf(API.queryDsapResultByRowKey(T, "a1")));
        assertEquals("[{}, b1]", keys(API.queryByRowKey(T, asList("zz", "b1"))));
        assertEquals("[{rowKey=a1, x:note=N}]", scf(API.queryDsapResultByRowKeyWithCF(T, asList("a1"), new String[]{"x"})));
    }

    @Test
    public void readsChosenColumns() {
        assertEquals("{rowKey=a1, x:note=N}", scf(API.queryDsapResultByRowKeyAndColumn(T, "a1", new String[]{"x:note"})));
    }

    @Test
    public void findsRowsByColumnValues() {
        assertEquals("[a1]", keys(API.queryByParams(T, Collections.singletonMap("x:note", "N"))));
        assertEquals("[a1, a2]", keys(API.queryByParams(T, CITY_X)));
    }

    @Test
    public void searchesByKeyPrefix() {
        assertEquals("[a1, a2]", keys(API.searchDsapResultByPrefix(T, "a")));
    }

    @Test
    public void pagesByPageNumber() {
        // Page 2 of size 1 skips a1, the first match for city X, and keeps a2.
        assertEquals("[a2]", keys(API.queryByPage(T, CITY_X.getScfMap(), 2, 1)));
        assertEquals("[a1]", keys(API.queryByPage(T, "a", 1, 1)));
    }

    @Test
    public void readsTheCellsOfADay() throws Exception {
        // Timestamp.valueOf reads the text in the JVM's default zone, the same zone
        // queryByTableAndTimeRange uses, so noon falls inside 2020-01-02.
        long noon = Timestamp.valueOf("2020-01-02 12:00:00").getTime();
        API.insert(T, "t1", asList(new Put("cf", "city", "D")), noon);
        // One day later, the note lies past the day's end and must be left out.
        API.insert(T, "t1", asList(new Put("x", "note", "E")), noon + 86400000);
        assertEquals("[{rowKey=t1, cf:city=D}]", scf(API.queryByTableAndTimeRange(T, "t", "2020-01-02", 0)));
    }

    @Test
    public void pagesAfterARowKey() {
        assertEquals("[a2]", keys(API.nextPagesDsapResultByKeyPrefix(T, "a", "a1", 1)));
        assertEquals("[a2, b1]", keys(API.nextPagesByKeyPrefixList(T, asList("b", "a"), "a1", 5)));
        // An empty pageNumber acts like null, and stop row b1 is exclusive.
        assertEquals("[a1, a2]", keys(API.nextPagesByKeyInterval(T, "a1", "b1", "", 5)));
        assertEquals("[{rowKey=a1, x:note=N}]", scf(API.nextPagesByKeyInterval(T, "a", "b", null, new String[]{"x"}, 5)));
        // Starts just after a2. Interval a to z with page size 1 gives b1.
        assertEquals("[b1]", keys(API.nextPagesByKeyInterval(T, "a", "z", "a2", 1, 0)));
        assertEquals("[a2]", keys(API.nextPagesByColumnParams(T, CITY_X, "a1", 5)));
    }

    @Test
    public void writesCells() throws Exception {
        API.insertKV(T, "w1", "cf", "city", "W");
        API.insertKV(T, "w1", "x", new String[]{"note", "n"}, new String[]{"V", "9"});
        assertEquals("{rowKey=w1, cf:city=W, x:n=9, x:note=V}", scf(API.queryByRowKey(T, "w1")));
    }

    @Test
    public void bulkInsertReportsItsStatus() throws Exception {
        assertEquals(1, API.bulkInsert(T, "w2", asList(new Put("cf", "city", "Q"))).getSuccess());
        assertEquals("{rowKey=w2, cf:city=Q}", scf(API.queryByRowKey(T, "w2")));
        // Family "no" does not exist, so the server rejects the put and bulkInsert reports 500.
        assertEquals(500, API.bulkInsert(T, "w3", asList(new Put("no", "city", "Q")), 5).getReturnCode());
    }

    @Test
    public void deletesRows() throws Exception {
        for (String key : asList("d1", "d2", "d3")) API.insert(T, key, asList(new Put("cf", "city", key)), 100);
        API.insert(T, "d3", asList(new Put("x", "note", "K")), 300);
        API.deleteOneRow(T, "d1");
        API.deleteRows(T, asList("d2"));
        // Delete at 200 removes d3's city, stamped 100, and keeps its note, stamped 300; d1 and d2
        // are removed entirely.
        API.deleteRows(T, asList("d3"), 200);
        assertEquals("[{rowKey=d3, x:note=K}]", scf(API.searchByPrefixFilter(T, "d")));
    }

    @Test
    public void readsCounters() {
        // zz is absent, so its entry is an empty map, in request order.
        assertEquals("[{rowKey=c1, x:n=5}, {}]", scf(API.getCounterValue(T, asList("c1", "zz"), "x", "n")));
        assertEquals("[{rowKey=c1, x:n=5}]", scf(API.nextPagesOfCounterByKeyPrefix(T, "c", "x", "n", "", 5)));
    }

    @Test
    public void describesATable() {
        // The descriptor text names family x.
        assertTrue(API.getHTableDescriptor(T).contains("NAME => 'x'"));
    }
}
