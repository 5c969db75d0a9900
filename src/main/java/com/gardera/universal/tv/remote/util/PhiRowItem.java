/*
 * One column name paired with its value, both held as strings.
 */
package com.gardera.universal.tv.remote.util;

public class PhiRowItem {
    public String Column;
    public String ColumnValue;

    public PhiRowItem(String column, String columnValue){
        this.Column= column;
        this.ColumnValue = columnValue;
    }
    public PhiRowItem(){}
}
