/*
 * Pairs an int table id with a string held as androidId; the only constructor takes both, and
 * setters can replace either later.
 */
package com.zenneria.model;

public class allow {

	private int tableId;
	private String androidId;

	public allow(int tid,String aid){
	      tableId=tid;
		  androidId=aid;
	}

	public int getTableId() {
		return tableId;
	}

	public void setTableId(int tableId) {
		this.tableId = tableId;
	}

	public String getAndroidId() {
		return androidId;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}
	
}
