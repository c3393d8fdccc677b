/*
 * Plain data holder for the result of opening a table: group and table ids, the table name, an
 * order id string, and a tables string. It has only getters and setters; the ints stay 0 and the
 * strings null until they are set.
 */
package com.pelmeria.zenneria.util;

public class openTableResult {
    private int groupid;
    private int tableId;
    private String orderId;
    private String tables;
    private String tableName;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public int getGroupid() {
        return groupid;
    }

    public void setGroupid(int groupid) {
        this.groupid = groupid;
    }

    public int getTableId() {
        return tableId;
    }

    public void setTableId(int tableId) {
        this.tableId = tableId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTables() {
        return tables;
    }

    public void setTables(String tables) {
        this.tables = tables;
    }
}
