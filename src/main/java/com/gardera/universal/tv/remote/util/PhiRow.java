/*
 * One row: its index plus the column/value pairs held as PhiRowItem entries.
 */
package com.gardera.universal.tv.remote.util;

import java.util.List;

public class PhiRow {
    public int Index;
    public List<PhiRowItem> RowItems;

    public PhiRow(){}
    public PhiRow(int index, List<PhiRowItem> rowItems){
        this.Index = index;
        this.RowItems=rowItems;
    }
}
