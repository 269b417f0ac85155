/*
 * Holds one cell to write, as strings: its family, qualifier and value, set only by the
 * constructor. HbaseApi.insert turns each Put into one addColumn on a single row's HBase Put, so
 * every Put in a list lands on the same row key.
 */
package com.bj58.dsap.api.scf.module;

import com.bj58.spat.scf.serializer.component.annotation.SCFMember;
import com.bj58.spat.scf.serializer.component.annotation.SCFSerializable;

import java.io.Serializable;

@SCFSerializable
public class Put implements Serializable {
    private static final long serialVersionUID = 1L;
    @SCFMember
    private String columnFamily;
    @SCFMember
    private String column;
    @SCFMember
    private String data;

    public Put(String columnFamily, String column, String data) {
        this.columnFamily = columnFamily;
        this.column = column;
        this.data = data;
    }

    public String getColumnFamily() { return columnFamily; }

    public String getColumn() { return column; }

    public String getData() { return data; }
}
