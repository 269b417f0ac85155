/*
 * Declares the remote HBase access operations offered through SCF: @ServiceContract marks the
 * interface, and @OperationContract marks each method as a callable operation. Reads return either
 * Result or DsapResult, both of which carry a Map<String, Object>. Column filters travel as a raw
 * Map or inside the Condition wrapper, and writes send a list of Put. Many operations come in
 * pairs in which the longer overload appends an int hbaseType. Paging comes in two styles:
 * queryByPage takes an int currentPage, while the nextPages operations take pageNumber as a
 * String.
 */
package com.bj58.dsap.api.scf.contract;

import com.bj58.dsap.api.scf.module.Put;
import com.bj58.spat.scf.server.contract.annotation.OperationContract;
import com.bj58.spat.scf.server.contract.annotation.ServiceContract;

import java.util.List;
import java.util.Map;

@ServiceContract
public interface IHbaseApi {

    @OperationContract
    public Result queryByRowKey(String tableName, String rowKey);


    @OperationContract
    public Result queryByRowKey(String tableName, String rowKey, int hbaseType);

    /**
     * Returns the row as DsapResult rather than Result; both hold the same map shape, but
     * DsapResult carries the explicit SCF name "dsapresult".
     */
    @OperationContract
    public DsapResult queryDsapResultByRowKey(String tableName, String rowKey);

    @OperationContract
    public DsapResult queryDsapResultByRowKey(String tableName, String rowKey, int hbaseType);

    /**
     * Differs from queryByRowKey(String, String) only in the type of its second argument, so a
     * Java caller passing a bare null there gets an ambiguous-call compile error.
     */
    @OperationContract
    public List<Result> queryByRowKey(String tableName, List<String> rowKeyList);


    @OperationContract
    public List<Result> queryByRowKey(String tableName, List<String> rowKeyList, int hbaseType);

    /**
     * colFamilyDiagram is a String[] placed after the key list; in the longer overload, hbaseType
     * still comes last.
     */
    @OperationContract
    public List<Result> queryByRowKeyWithCF(String tableName, List<String> rowKeyList, String[] colFamilyDiagram);

    @OperationContract
    public List<Result> queryByRowKeyWithCF(String tableName, List<String> rowKeyList, String[] colFamilyDiagram, int hbaseType);

    @OperationContract
    public List<DsapResult> queryDsapResultByRowKey(String tableName, List<String> rowKeyList);

    @OperationContract
    public List<DsapResult> queryDsapResultByRowKey(String tableName, List<String> rowKeyList, int hbaseType);

    @OperationContract
    public List<DsapResult> queryDsapResultByRowKeyWithCF(String tableName, List<String> rowKeyList, String[] colFamilyDiagram);

    @OperationContract
    public List<DsapResult> queryDsapResultByRowKeyWithCF(String tableName, List<String> rowKeyList, String[] colFamilyDiagram, int hbaseType);

    /**
     * Both deprecated overloads take the same string-keyed pairs, either as a raw Map or wrapped
     * in Condition.
     */
    @Deprecated
    @OperationContract
    public List<Result> queryByParams(String tableName, Map<String, String> params);

    @Deprecated
    @OperationContract
    public List<Result> queryByParams(String tableName, Condition params);

    @OperationContract
    public List<Result> searchByPrefixFilter(String tableName, String prefixFilter);


    @OperationContract
    public List<Result> searchByPrefixFilter(String tableName, String prefixFilter, int hbaseType);

    /**
     * This overload has no hbaseType variant, and it differs from the prefix overload below only
     * in its second argument type, Map versus String.
     */
    @OperationContract
    public List<Result> queryByPage(String tableName, Map<String, String> params, int currentPage, int pageSize);


    @OperationContract
    public List<Result> queryByPage(String tableName, String prefixFilter, int currentPage, int pageSize);

    @OperationContract
    public List<Result> queryByPage(String tableName, String prefixFilter, int currentPage, int pageSize, int hbaseType);

    /**
     * The date is passed as a String, and this operation exists only in the form that takes
     * hbaseType.
     */
    @OperationContract
    public List<DsapResult> queryByTableAndTimeRange(String tableName, String prefixFilter, String date, int hbaseType);

    /**
     * Filters columns through Condition rather than a raw Map, and has no hbaseType overload.
     */
    @OperationContract
    public List<Result> nextPagesByColumnParams(String tableName, Condition params, String pageNumber, int pageSize);

    @OperationContract
    public List<Result> nextPagesByKeyPrefix(String tableName, String keyPrefix, String pageNumber, int pageSize);


    @OperationContract
    public List<Result> nextPagesByKeyPrefix(String tableName, String keyPrefix, String pageNumber, int pageSize, int hbaseType);

    @OperationContract
    public List<Result> nextPagesByKeyPrefixList(String tableName, List<String> keyPrefixList, String pageNumber, int pageSize);

    @OperationContract
    public List<Result> nextPagesByKeyPrefixList(String tableName, List<String> keyPrefixList, String pageNumber, int pageSize, int hbaseType);

    @OperationContract
    public List<Result> nextPagesByKeyInterval(String tableName, String keyA, String keyB, String pageNumber, int pageSize);


    /**
     * colFamilyDiagram sits between pageNumber and pageSize here, not at the end as in
     * queryByRowKeyWithCF.
     */
    @OperationContract
    public List<Result> nextPagesByKeyInterval(String tableName, String keyA, String keyB, String pageNumber, String[] colFamilyDiagram, int pageSize);


    /**
     * Shares its first four String parameters with the overload above; only the fifth argument,
     * int versus String[], tells the two apart.
     */
    @OperationContract
    public List<Result> nextPagesByKeyInterval(String tableName, String keyA, String keyB, String pageNumber, int pageSize, int hbaseType);

    /**
     * 通用的按主键和列名查询方法，
     * 可以查询一行里面的若干列
     */
    @OperationContract
    public Result queryByRowKeyAndColumn(String tableName, String rowKey, String[] accurateFields);

    @OperationContract
    public Result queryByRowKeyAndColumn(String tableName, String rowKey, String[] accurateFields, int hbaseType);

    @OperationContract
    public DsapResult queryDsapResultByRowKeyAndColumn(String tableName, String rowKey, String[] accurateFields);

    @OperationContract
    public DsapResult queryDsapResultByRowKeyAndColumn(String tableName, String rowKey, String[] accurateFields, int hbaseType);


    /**
     * 通用的插入方法，插入一条数据
     */
    @Deprecated
    @OperationContract
    public void insertKV(String tableName, String rowKey, String columnFamily, String column, String data) throws Exception;

    @Deprecated
    @OperationContract
    public void insertKV(String tableName, String rowKey, String columnFamily, String[] column, String[] data) throws Exception;

    /**
     * The row key is passed once, beside the list of Put, and the overload below adds a long
     * timeStamp.
     */
    @OperationContract
    public void insert(String tableName, String rowKey, List<Put> puts) throws Exception;


    @OperationContract
    public void insert(String tableName, String rowKey, List<Put> puts, long timeStamp) throws Exception;

    /**
     * Unlike insert, this returns a StatusResult while still declaring throws Exception, so
     * callers must handle both the status fields and a thrown exception.
     */
    @OperationContract
    public StatusResult bulkInsert(String tableName, String rowKey, List<Put> puts) throws Exception;

    @OperationContract
    public StatusResult bulkInsert(String tableName, String rowKey, List<Put> puts, long timeStamp) throws Exception;

    /**
     * 删除一条数据
     */
    @Deprecated
    @OperationContract
    public void deleteOneRow(String tableName, String rowKey);


    @OperationContract
    public void deleteRows(String tableName, List<String> rowKeys);

    @OperationContract
    public void deleteRows(String tableName, List<String> rowKeys, long timestamp);

    /**
     * Addresses a counter by column family and counter name across a list of row keys, and returns
     * Result rather than DsapResult.
     */
    @OperationContract
    public List<Result> getCounterValue(String tableName, List<String> rowKeys, String family, String counter);

    @OperationContract
    public List<Result> getCounterValue(String tableName, List<String> rowKeys, String family, String counter, int hbaseType);

    @OperationContract
    public List<Result> nextPagesOfCounterByKeyPrefix(String tableName, String keyPrefix, String family, String counter, String pageNumber, int pageSize);

    @OperationContract
    public List<Result> nextPagesOfCounterByKeyPrefix(String tableName, String keyPrefix, String family, String counter, String pageNumber, int pageSize, int hbaseType);

    @OperationContract
    public List<DsapResult> nextPagesDsapResultByKeyInterval(String tableName, String keyA, String keyB, String pageNumber, int pageSize);


    @OperationContract
    public List<DsapResult> nextPagesDsapResultByKeyInterval(String tableName, String keyA, String keyB, String pageNumber, int pageSize, int hbaseType);


    @OperationContract
    public List<DsapResult> nextPagesDsapResultByKeyPrefix(String tableName, String keyPrefix, String pageNumber, int pageSize);


    @OperationContract
    public List<DsapResult> nextPagesDsapResultByKeyPrefix(String tableName, String keyPrefix, String pageNumber, int pageSize, int hbaseType);

    /**
     * The prefix parameter is named tip here, unlike the prefixFilter and keyPrefix names used
     * elsewhere.
     */
    @OperationContract
    public List<DsapResult> searchDsapResultByPrefix(String tableName, String tip);


    @OperationContract
    public List<DsapResult> searchDsapResultByPrefix(String tableName, String tip, int hbaseType);
    /**
     * This is the only operation that returns a plain String, and it has no hbaseType overload.
     */
    @OperationContract
    public String getHTableDescriptor(String tableName);
}
