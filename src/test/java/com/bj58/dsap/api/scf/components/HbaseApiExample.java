/*
 * Smoke run against the cluster named by the default HBase configuration, with args table, row
 * key, family, qualifier and value. It makes the table if needed, writes one cell and prints the
 * row read back.
 */
package com.bj58.dsap.api.scf.components;

import com.bj58.dsap.api.scf.module.Put;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.*;

import java.util.Arrays;

/**
 * Stands in for the SCF server, and for HBase's administrator in making the table.
 */
public class HbaseApiExample {
    public static void main(String[] args) throws Exception {
        TableName table = TableName.valueOf(args[0]);
        try (Connection connection = ConnectionFactory.createConnection(HBaseConfiguration.create()); Admin admin = connection.getAdmin()) {
            // The table gets only the family from args[2], which is the family the insert below
            // writes to.
            if (!admin.tableExists(table)) admin.createTable(TableDescriptorBuilder.newBuilder(table).setColumnFamily(ColumnFamilyDescriptorBuilder.of(args[2])).build());
        }
        // HbaseApi opens its own connection, with hbase-site-0.xml added on top of the defaults,
        // so it reaches the same cluster as the admin only when that file leaves the cluster
        // settings alone.
        HbaseApi api = new HbaseApi();
        api.insert(args[0], args[1], Arrays.asList(new Put(args[2], args[3], args[4])));
        System.out.println(api.queryByRowKey(args[0], args[1]).getScfMap());
    }
}
