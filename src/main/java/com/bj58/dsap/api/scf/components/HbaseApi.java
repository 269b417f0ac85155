/*
 * Maps every IHbaseApi overload onto four HBase paths: get for batched row-key reads, scan for
 * prefix, key-interval, column-value and time-range scans, insert for one-row writes, and
 * deleteRows. Both read paths pass each HBase row through result, which builds the scfMap, and the
 * DsapResult variants then rewrap those maps through dsap. All calls share one static Connection
 * per hbaseType, opened lazily by table, while each call opens and closes its own Table. Writes,
 * deletes, the descriptor and some reads always use DEFAULT_HBASE_TYPE. Read and delete
 * IOExceptions become RuntimeException, insert throws them as they are, and bulkInsert turns them
 * into a 500 status.
 */
package com.bj58.dsap.api.scf.components;

import com.bj58.dsap.api.scf.contract.Condition;
import com.bj58.dsap.api.scf.contract.DsapResult;
import com.bj58.dsap.api.scf.contract.IHbaseApi;
import com.bj58.dsap.api.scf.contract.Result;
import com.bj58.dsap.api.scf.contract.StatusResult;
import com.bj58.dsap.api.scf.module.Put;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.*;
import org.apache.hadoop.hbase.client.*;
import org.apache.hadoop.hbase.filter.*;
import org.apache.hadoop.hbase.util.Bytes;

import java.io.IOException;
import java.time.*;
import java.util.*;

import static java.util.stream.Collectors.toList;
import static org.apache.hadoop.hbase.util.Bytes.toBytes;

/**
 * Serves IHbaseApi on HBase. hbaseType t adds resource hbase-site-t.xml, default 0. A row's scfMap
 * maps "rowKey" and "family:column" to values, empty for no row. colFamilyDiagram and accurateFields
 * name the families and "family:column"s to read. pageNumber: the key the last page ended with.
 */
public class HbaseApi implements IHbaseApi {
    /**
     * Used by every overload without an hbaseType argument, and always by insert, deleteRows,
     * getHTableDescriptor, queryByPage with params, nextPagesByColumnParams and the
     * family-restricted nextPagesByKeyInterval.
     */
    public static final int DEFAULT_HBASE_TYPE = 0;
    /**
     * Page size meaning "no limit": scan's results.size() >= pageSize can never hold. Callers pair
     * it with page 1 or skip 0, so (currentPage - 1) * pageSize stays 0 instead of multiplying
     * MAX_VALUE.
     */
    private static final int ALL = Integer.MAX_VALUE;
    /**
     * One Connection per hbaseType for the whole process; the shown code never closes or removes
     * one. The HashMap is not thread-safe, so it is touched only inside the synchronized table
     * method.
     */
    private static final Map<Integer, Connection> CONNECTIONS = new HashMap<>();

    /**
     * The first call for a type loads the default HBase resources, then hbase-site-<type>.xml on
     * top, and caches the Connection. If createConnection throws, nothing is stored and the next
     * call tries again. The returned Table belongs to the caller, and every caller closes it with
     * try-with-resources.
     */
    private static synchronized Table table(String tableName, int hbaseType) throws IOException {
        if (!CONNECTIONS.containsKey(hbaseType)) {
            Configuration conf = HBaseConfiguration.create();
            conf.addResource("hbase-site-" + hbaseType + ".xml");
            CONNECTIONS.put(hbaseType, ConnectionFactory.createConnection(conf));
        }
        return CONNECTIONS.get(hbaseType).getTable(TableName.valueOf(tableName));
    }

    /**
     * Builds one Get per row key and sends them as a single batch. Table.get returns results in
     * the order of the Gets, so element i always answers rowKeys[i]. A missing key gives an empty
     * HBase row, which result turns into an empty scfMap: keys zz, b1 give [{}, {rowKey=b1, ...}].
     */
    private static List<Result> get(String tableName, List<String> rowKeys, String[] columns, boolean counter, int hbaseType) {
        List<Get> gets = new ArrayList<>();
        for (String rowKey : rowKeys) {
            Get get = new Get(toBytes(rowKey));
            for (String column : columns) {
                // parseColumn splits at the first ':'. "x" gives one element and reads the whole
                // family; "x:note" gives family and qualifier and reads only that column. An empty
                // columns array leaves the Get unrestricted, which returns the whole row.
                byte[][] name = CellUtil.parseColumn(toBytes(column));
                if (name.length == 1) get.addFamily(name[0]);
                else get.addColumn(name[0], name[1]);
            }
            gets.add(get);
        }
        try (Table table = table(tableName, hbaseType)) {
            return Arrays.stream(table.get(gets)).map(row -> result(row, counter)).collect(toList());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Keyset paging: a non-empty pageNumber restarts the scan just after that row key (exclusive),
     * replacing any start row the Scan already had but keeping its stop row and filters. After
     * that, the first skip rows are read and dropped, and at most pageSize rows are kept. A null
     * or empty pageNumber starts where the Scan itself starts.
     */
    private static List<Result> scan(String tableName, Scan scan, String pageNumber, int skip, int pageSize, boolean counter, int hbaseType) {
        if (pageNumber != null && !pageNumber.isEmpty()) scan.withStartRow(toBytes(pageNumber), false);
        List<Result> results = new ArrayList<>();
        try (Table table = table(tableName, hbaseType); ResultScanner scanner = table.getScanner(scan)) {
            // The HBase Result class is fully qualified because the contract's Result is imported
            // under the same simple name.
            for (org.apache.hadoop.hbase.client.Result row : scanner) {
                // The loop ends when a row arrives after the page is already full, or when the
                // scanner runs out of rows.
                if (results.size() >= pageSize) break;
                // Post-decrement: with skip = 2, the first two rows see 2 and 1 and are dropped,
                // and the third sees 0 and is kept. A zero or negative skip keeps every row from
                // the first one on.
                if (skip-- <= 0) results.add(result(row, counter));
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return results;
    }

    /**
     * Sets the start row to the prefix and the stop row to the first key after every key that
     * begins with it, so only rows under the prefix are read.
     */
    private static Scan prefix(String prefix) {
        return new Scan().setStartStopRowForPrefixScan(toBytes(prefix));
    }

    /**
     * Each "family:column" -> value pair becomes an exact byte-equality filter. A FilterList built
     * without an operator is MUST_PASS_ALL, so a row must match every pair. A key without ':'
     * parses to one element, and name[1] throws ArrayIndexOutOfBoundsException.
     */
    private static Scan where(Map<String, String> params) {
        FilterList filters = new FilterList();
        params.forEach((column, value) -> {
            byte[][] name = CellUtil.parseColumn(toBytes(column));
            SingleColumnValueFilter filter = new SingleColumnValueFilter(name[0], name[1], CompareOperator.EQUAL, toBytes(value));
            // Without this, a row that lacks the column entirely would pass the filter. With it,
            // only rows that hold the column with an equal value are kept.
            filter.setFilterIfMissing(true);
            filters.addFilter(filter);
        });
        return new Scan().setFilter(filters);
    }

    /**
     * A LinkedHashMap puts "rowKey" first, then the cells in the order HBase returns them (sorted
     * by family, then qualifier). counter decodes each value as an 8-byte big-endian long, the
     * form incrementColumnValue stores, so a counter of 5 appears as 5L. Otherwise each value is
     * read as a UTF-8 string. An empty row yields an empty map with no rowKey.
     */
    private static Result result(org.apache.hadoop.hbase.client.Result row, boolean counter) {
        Map<String, Object> scfMap = new LinkedHashMap<>();
        if (!row.isEmpty()) {
            scfMap.put("rowKey", Bytes.toString(row.getRow()));
            for (Cell cell : row.rawCells()) {
                byte[] value = CellUtil.cloneValue(cell);
                scfMap.put(Bytes.toString(CellUtil.cloneFamily(cell)) + ":" + Bytes.toString(CellUtil.cloneQualifier(cell)),
                        counter ? Bytes.toLong(value) : Bytes.toString(value));
            }
        }
        Result result = new Result();
        result.setScfMap(scfMap);
        return result;
    }

    /**
     * Keeps the order of the list, so the DsapResult lists line up with their keys or pages
     * exactly as the Result lists do.
     */
    private static List<DsapResult> dsap(List<Result> results) {
        return results.stream().map(result -> {
            DsapResult dsapResult = new DsapResult();
            dsapResult.setScfMap(result.getScfMap());
            return dsapResult;
        }).collect(toList());
    }

    public Result queryByRowKey(String tableName, String rowKey) { return queryByRowKey(tableName, rowKey, DEFAULT_HBASE_TYPE); }
    /**
     * get returns exactly one entry per key, so get(0) always exists. When the row is absent, that
     * entry carries an empty scfMap rather than null.
     */
    public Result queryByRowKey(String tableName, String rowKey, int hbaseType) { return queryByRowKey(tableName, Arrays.asList(rowKey), hbaseType).get(0); }
    public DsapResult queryDsapResultByRowKey(String tableName, String rowKey) { return queryDsapResultByRowKey(tableName, rowKey, DEFAULT_HBASE_TYPE); }
    public DsapResult queryDsapResultByRowKey(String tableName, String rowKey, int hbaseType) { return dsap(Arrays.asList(queryByRowKey(tableName, rowKey, hbaseType))).get(0); }
    public List<Result> queryByRowKey(String tableName, List<String> rowKeyList) { return queryByRowKey(tableName, rowKeyList, DEFAULT_HBASE_TYPE); }
    /**
     * An empty column array means no family restriction, so the whole row is read.
     */
    public List<Result> queryByRowKey(String tableName, List<String> rowKeyList, int hbaseType) { return queryByRowKeyWithCF(tableName, rowKeyList, new String[0], hbaseType); }
    public List<Result> queryByRowKeyWithCF(String tableName, List<String> rowKeyList, String[] colFamilyDiagram) { return queryByRowKeyWithCF(tableName, rowKeyList, colFamilyDiagram, DEFAULT_HBASE_TYPE); }
    public List<Result> queryByRowKeyWithCF(String tableName, List<String> rowKeyList, String[] colFamilyDiagram, int hbaseType) { return get(tableName, rowKeyList, colFamilyDiagram, false, hbaseType); }
    public List<DsapResult> queryDsapResultByRowKey(String tableName, List<String> rowKeyList) { return queryDsapResultByRowKey(tableName, rowKeyList, DEFAULT_HBASE_TYPE); }
    public List<DsapResult> queryDsapResultByRowKey(String tableName, List<String> rowKeyList, int hbaseType) { return dsap(queryByRowKey(tableName, rowKeyList, hbaseType)); }
    public List<DsapResult> queryDsapResultByRowKeyWithCF(String tableName, List<String> rowKeyList, String[] colFamilyDiagram) { return queryDsapResultByRowKeyWithCF(tableName, rowKeyList, colFamilyDiagram, DEFAULT_HBASE_TYPE); }
    public List<DsapResult> queryDsapResultByRowKeyWithCF(String tableName, List<String> rowKeyList, String[] colFamilyDiagram, int hbaseType) { return dsap(queryByRowKeyWithCF(tableName, rowKeyList, colFamilyDiagram, hbaseType)); }
    /**
     * Page 1 with ALL means skip 0 and no limit: every matching row on the default cluster.
     */
    public List<Result> queryByParams(String tableName, Map<String, String> params) { return queryByPage(tableName, params, 1, ALL); }
    public List<Result> queryByParams(String tableName, Condition params) { return queryByParams(tableName, params.getScfMap()); }
    public List<Result> searchByPrefixFilter(String tableName, String prefixFilter) { return searchByPrefixFilter(tableName, prefixFilter, DEFAULT_HBASE_TYPE); }
    /**
     * A null pageNumber starts at the prefix, and ALL returns every row under it.
     */
    public List<Result> searchByPrefixFilter(String tableName, String prefixFilter, int hbaseType) { return nextPagesByKeyPrefix(tableName, prefixFilter, null, ALL, hbaseType); }
    /**
     * Offset paging over the column-value filter. Page 3 of size 10 gives skip 20, so rows 21 to
     * 30 of the matches are returned. Skipped rows are still fetched from the server and then
     * dropped. A page of 0 or less gives a negative skip, which returns from the first match.
     */
    public List<Result> queryByPage(String tableName, Map<String, String> params, int currentPage, int pageSize) { return scan(tableName, where(params), null, (currentPage - 1) * pageSize, pageSize, false, DEFAULT_HBASE_TYPE); }
    public List<Result> queryByPage(String tableName, String prefixFilter, int currentPage, int pageSize) { return queryByPage(tableName, prefixFilter, currentPage, pageSize, DEFAULT_HBASE_TYPE); }
    /**
     * Same offset arithmetic, applied to rows under a key prefix.
     */
    public List<Result> queryByPage(String tableName, String prefixFilter, int currentPage, int pageSize, int hbaseType) { return scan(tableName, prefix(prefixFilter), null, (currentPage - 1) * pageSize, pageSize, false, hbaseType); }

    /** date is a day, yyyy-MM-dd, in the server's time zone. */
    public List<DsapResult> queryByTableAndTimeRange(String tableName, String prefixFilter, String date, int hbaseType) {
        // Parsed as ISO yyyy-MM-dd, so any other format throws DateTimeParseException. The day
        // starts at midnight in the JVM's default zone.
        ZonedDateTime day = LocalDate.parse(date).atStartOfDay(ZoneId.systemDefault());
        try {
            // setTimeRange is half-open, [midnight, next midnight), so a cell stamped exactly at
            // the next midnight falls outside the day. Only cells stamped inside the range are
            // returned, and a row with none of them is left out.
            Scan scan = prefix(prefixFilter).setTimeRange(day.toInstant().toEpochMilli(), day.plusDays(1).toInstant().toEpochMilli());
            return dsap(scan(tableName, scan, null, 0, ALL, false, hbaseType));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The column-value filter combined with keyset paging after pageNumber, always on the default
     * cluster.
     */
    public List<Result> nextPagesByColumnParams(String tableName, Condition params, String pageNumber, int pageSize) { return scan(tableName, where(params.getScfMap()), pageNumber, 0, pageSize, false, DEFAULT_HBASE_TYPE); }
    public List<Result> nextPagesByKeyPrefix(String tableName, String keyPrefix, String pageNumber, int pageSize) { return nextPagesByKeyPrefix(tableName, keyPrefix, pageNumber, pageSize, DEFAULT_HBASE_TYPE); }
    public List<Result> nextPagesByKeyPrefix(String tableName, String keyPrefix, String pageNumber, int pageSize, int hbaseType) { return scan(tableName, prefix(keyPrefix), pageNumber, 0, pageSize, false, hbaseType); }
    public List<Result> nextPagesByKeyPrefixList(String tableName, List<String> keyPrefixList, String pageNumber, int pageSize) { return nextPagesByKeyPrefixList(tableName, keyPrefixList, pageNumber, pageSize, DEFAULT_HBASE_TYPE); }

    public List<Result> nextPagesByKeyPrefixList(String tableName, List<String> keyPrefixList, String pageNumber, int pageSize, int hbaseType) {
        // MUST_PASS_ONE makes the prefixes an OR. The Scan has no start or stop row, so it reads
        // from the table start, or from just after pageNumber, to the table end, with the server
        // dropping non-matching rows. Results come back in key order whatever the order of the
        // list: prefixes b, a after a1 give a2, b1.
        List<Filter> prefixes = keyPrefixList.stream().map(keyPrefix -> new PrefixFilter(toBytes(keyPrefix))).collect(toList());
        return scan(tableName, new Scan().setFilter(new FilterList(FilterList.Operator.MUST_PASS_ONE, prefixes)), pageNumber, 0, pageSize, false, hbaseType);
    }

    public List<Result> nextPagesByKeyInterval(String tableName, String keyA, String keyB, String pageNumber, int pageSize) { return nextPagesByKeyInterval(tableName, keyA, keyB, pageNumber, pageSize, DEFAULT_HBASE_TYPE); }

    public List<Result> nextPagesByKeyInterval(String tableName, String keyA, String keyB, String pageNumber, String[] colFamilyDiagram, int pageSize) {
        // The interval is [keyA, keyB): the stop row is exclusive. A non-empty pageNumber replaces
        // keyA as the start.
        Scan scan = new Scan().withStartRow(toBytes(keyA)).withStopRow(toBytes(keyB));
        // Only the listed families are read, and a row holding none of them is not returned at
        // all. Interval a to b with family x gives only a1, because a2 has no x cells.
        for (String family : colFamilyDiagram) scan.addFamily(toBytes(family));
        return scan(tableName, scan, pageNumber, 0, pageSize, false, DEFAULT_HBASE_TYPE);
    }

    public List<Result> nextPagesByKeyInterval(String tableName, String keyA, String keyB, String pageNumber, int pageSize, int hbaseType) { return scan(tableName, new Scan().withStartRow(toBytes(keyA)).withStopRow(toBytes(keyB)), pageNumber, 0, pageSize, false, hbaseType); }
    public Result queryByRowKeyAndColumn(String tableName, String rowKey, String[] accurateFields) { return queryByRowKeyAndColumn(tableName, rowKey, accurateFields, DEFAULT_HBASE_TYPE); }
    /**
     * Each accurateFields entry is either "family:column" or a bare family, parsed as in get.
     */
    public Result queryByRowKeyAndColumn(String tableName, String rowKey, String[] accurateFields, int hbaseType) { return get(tableName, Arrays.asList(rowKey), accurateFields, false, hbaseType).get(0); }
    public DsapResult queryDsapResultByRowKeyAndColumn(String tableName, String rowKey, String[] accurateFields) { return queryDsapResultByRowKeyAndColumn(tableName, rowKey, accurateFields, DEFAULT_HBASE_TYPE); }
    public DsapResult queryDsapResultByRowKeyAndColumn(String tableName, String rowKey, String[] accurateFields, int hbaseType) { return dsap(Arrays.asList(queryByRowKeyAndColumn(tableName, rowKey, accurateFields, hbaseType))).get(0); }
    public void insertKV(String tableName, String rowKey, String columnFamily, String column, String data) throws IOException { insertKV(tableName, rowKey, columnFamily, new String[]{column}, new String[]{data}); }

    public void insertKV(String tableName, String rowKey, String columnFamily, String[] column, String[] data) throws IOException {
        List<Put> puts = new ArrayList<>();
        // column[i] is paired with data[i]. A data array shorter than column throws
        // ArrayIndexOutOfBoundsException, and extra data entries are ignored.
        for (int i = 0; i < column.length; i++) puts.add(new Put(columnFamily, column[i], data[i]));
        insert(tableName, rowKey, puts);
    }

    /**
     * LATEST_TIMESTAMP lets the server stamp each cell with its own current time.
     */
    public void insert(String tableName, String rowKey, List<Put> puts) throws IOException { insert(tableName, rowKey, puts, HConstants.LATEST_TIMESTAMP); }

    public void insert(String tableName, String rowKey, List<Put> puts, long timeStamp) throws IOException {
        // The row's timestamp applies to every cell added below, so all cells of one call share
        // one version.
        org.apache.hadoop.hbase.client.Put row = new org.apache.hadoop.hbase.client.Put(toBytes(rowKey), timeStamp);
        // A family missing from the table makes the server reject the whole put with an
        // IOException.
        for (Put put : puts) row.addColumn(toBytes(put.getColumnFamily()), toBytes(put.getColumn()), toBytes(put.getData()));
        try (Table table = table(tableName, DEFAULT_HBASE_TYPE)) {
            table.put(row);
        }
    }

    public StatusResult bulkInsert(String tableName, String rowKey, List<Put> puts) { return bulkInsert(tableName, rowKey, puts, HConstants.LATEST_TIMESTAMP); }

    /**
     * Catches only IOException and reports it as code 500 with its message; runtime exceptions
     * still propagate to the caller.
     */
    public StatusResult bulkInsert(String tableName, String rowKey, List<Put> puts, long timeStamp) {
        try {
            insert(tableName, rowKey, puts, timeStamp);
        } catch (IOException e) {
            return StatusResult.getErrorResult(500, e.getMessage());
        }
        return StatusResult.getSuccessResult();
    }

    public void deleteOneRow(String tableName, String rowKey) { deleteRows(tableName, Arrays.asList(rowKey)); }
    public void deleteRows(String tableName, List<String> rowKeys) { deleteRows(tableName, rowKeys, HConstants.LATEST_TIMESTAMP); }

    public void deleteRows(String tableName, List<String> rowKeys, long timestamp) {
        // A Delete with a timestamp removes every cell of the row stamped at or before it, and
        // newer cells survive. Rows at 100 deleted at 200 vanish, while a cell at 300 stays.
        // LATEST_TIMESTAMP removes everything present at call time.
        List<Delete> deletes = rowKeys.stream().map(rowKey -> new Delete(toBytes(rowKey), timestamp)).collect(toList());
        try (Table table = table(tableName, DEFAULT_HBASE_TYPE)) {
            table.delete(deletes);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public List<Result> getCounterValue(String tableName, List<String> rowKeys, String family, String counter) { return getCounterValue(tableName, rowKeys, family, counter, DEFAULT_HBASE_TYPE); }
    /**
     * Reads exactly one column per row and decodes it as a long. A missing row gives an empty map.
     */
    public List<Result> getCounterValue(String tableName, List<String> rowKeys, String family, String counter, int hbaseType) { return get(tableName, rowKeys, new String[]{family + ":" + counter}, true, hbaseType); }
    public List<Result> nextPagesOfCounterByKeyPrefix(String tableName, String keyPrefix, String family, String counter, String pageNumber, int pageSize) { return nextPagesOfCounterByKeyPrefix(tableName, keyPrefix, family, counter, pageNumber, pageSize, DEFAULT_HBASE_TYPE); }
    /**
     * addColumn restricts the scan to the counter column, so rows under the prefix that lack it
     * are not returned. Each value is decoded as a long.
     */
    public List<Result> nextPagesOfCounterByKeyPrefix(String tableName, String keyPrefix, String family, String counter, String pageNumber, int pageSize, int hbaseType) { return scan(tableName, prefix(keyPrefix).addColumn(toBytes(family), toBytes(counter)), pageNumber, 0, pageSize, true, hbaseType); }
    public List<DsapResult> nextPagesDsapResultByKeyInterval(String tableName, String keyA, String keyB, String pageNumber, int pageSize) { return nextPagesDsapResultByKeyInterval(tableName, keyA, keyB, pageNumber, pageSize, DEFAULT_HBASE_TYPE); }
    public List<DsapResult> nextPagesDsapResultByKeyInterval(String tableName, String keyA, String keyB, String pageNumber, int pageSize, int hbaseType) { return dsap(nextPagesByKeyInterval(tableName, keyA, keyB, pageNumber, pageSize, hbaseType)); }
    public List<DsapResult> nextPagesDsapResultByKeyPrefix(String tableName, String keyPrefix, String pageNumber, int pageSize) { return nextPagesDsapResultByKeyPrefix(tableName, keyPrefix, pageNumber, pageSize, DEFAULT_HBASE_TYPE); }
    public List<DsapResult> nextPagesDsapResultByKeyPrefix(String tableName, String keyPrefix, String pageNumber, int pageSize, int hbaseType) { return dsap(nextPagesByKeyPrefix(tableName, keyPrefix, pageNumber, pageSize, hbaseType)); }
    public List<DsapResult> searchDsapResultByPrefix(String tableName, String tip) { return searchDsapResultByPrefix(tableName, tip, DEFAULT_HBASE_TYPE); }
    public List<DsapResult> searchDsapResultByPrefix(String tableName, String tip, int hbaseType) { return dsap(searchByPrefixFilter(tableName, tip, hbaseType)); }

    public String getHTableDescriptor(String tableName) {
        try (Table table = table(tableName, DEFAULT_HBASE_TYPE)) {
            // The descriptor's text form lists the table's families, for example NAME => 'x'.
            return table.getDescriptor().toString();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
