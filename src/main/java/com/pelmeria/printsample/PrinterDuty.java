/*
 * Holds the fields of one printing task as plain properties: printer and its id, print way,
 * content, print time, order and takeaway details, staff, counts, company, table and raw JSON
 * payloads. Almost every member is a bare getter or setter. setM_content also splits the content
 * on '|' into the line list that getM_printcontentLs returns. clone makes a copy through
 * Object.clone, which is shallow, so copies share the Printer, the list and the JSON objects.
 */
package com.pelmeria.printsample;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenneria.model.Printer;

import java.util.ArrayList;
import java.util.List;

public class PrinterDuty  implements Cloneable {
	private static final String TAG = "PrinterDuty";
	
	/**
	 * The int printtype and the String print_type are separate fields with separate accessors, and
	 * setting one never changes the other.
	 */
	private int printtype;
	private Printer m_printer;	
	private int m_printerid;
	private String  m_printway;
	private List<String> m_printcontentLs;
    String m_print_time;
	private String m_content;
	private boolean isquick;

	private String print_type;
	public int getPersonNumber() {
		return personNumber;
	}

	public void setPersonNumber(int personNumber) {
		this.personNumber = personNumber;
	}

	private int personNumber;

	private int takeorder;
	private String order_code;

	private String takeawayTel;
	private int ordergroup;
	private String staff;
	private int printnumber;
	private String srcDeviceId;
	private int cashfoot;
	public JsonObject getJobj() {
		return jobj;
	}

	public void setJobj(JsonObject jobj) {
		this.jobj = jobj;
	}

	private JsonObject jobj;
	private String company;
	private String table;
	private JsonArray jarr;
	private boolean isFail;
	public boolean isIsquick() {
		return isquick;
	}

	public void setIsquick(boolean isquick) {
		this.isquick = isquick;
	}

	public int getPrintnumber() {
		return printnumber;
	}

	public void setPrintnumber(int printnumber) {
		this.printnumber = printnumber;
	}

	public int getCashfoot() {
		return cashfoot;
	}

	public void setCashfoot(int cashfoot) {
		this.cashfoot = cashfoot;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getStaff() {
		return staff;
	}

	public void setStaff(String staff) {
		this.staff = staff;
	}

	public JsonArray getJarr() {
		return jarr;
	}

	public void setJarr(JsonArray jarr) {
		this.jarr = jarr;
	}

	public String getSrcDeviceId() {
		return srcDeviceId;
	}

	public void setSrcDeviceId(String srcDeviceId) {
		this.srcDeviceId = srcDeviceId;
	}

	public boolean isFail() {
		return isFail;
	}

	public void setFail(boolean isFail) {
		this.isFail = isFail;
	}

	public String getM_printway() {
		return m_printway;
	}

	public void setM_printway(String m_printway) {
		this.m_printway = m_printway;
	}

	

	public int getM_printerid() {
		return m_printerid;
	}

	public void setM_printerid(int m_printerid) {
		this.m_printerid = m_printerid;
	}

	public String getM_content() {
		return m_content;
	}
	public String getM_print_time() {
		return m_print_time;
	}

	public void setM_print_time(String m_print_time) {
		this.m_print_time = m_print_time;
	}

	public void setM_content(String m_content) {
		this.m_content = m_content;	
		// The pipe is escaped because split takes a regex. For "a||b" this gives "a", "", "b",
		// while "a|b||" gives only "a", "b", because split drops trailing empty strings. m_content
		// must not be null here.
		String[] arr=m_content.split("\\|");
		// A fresh list is built on each call, so it replaces any list given earlier through
		// setM_printcontentLs.
		m_printcontentLs=new ArrayList<String>();
		for(String str:arr)
		{
			m_printcontentLs.add(str);
			Log.i(TAG,"ls is "+str);
		} 
	}

	public Printer getM_printer() {
		return m_printer;
	}

	public void setM_printer(Printer m_printer) {
		this.m_printer = m_printer;
	}

	public List<String> getM_printcontentLs() {
		return m_printcontentLs;
	}

	/**
	 * A list set here is not checked against m_content, so the two can disagree until setM_content
	 * is called again.
	 */
	public void setM_printcontentLs(List<String> m_printcontentLs) {
		this.m_printcontentLs = m_printcontentLs;
	}
	public void setTakeorder(int takeorder) {
		this.takeorder=takeorder;
	}
	public int getTakeorder() {
		return takeorder;
	}
	public void setPrint_type(String print_type) {
		this.print_type=print_type;
	}
	public String getPrint_type() {
		return print_type;
	}
	public void setPrinttype(int printtype) {
		this.printtype=printtype;
	}
	public int getPrinttype() {
		return printtype;
	}
	public void setOrdergroup(int ordergroup) {
		this.ordergroup=ordergroup;
	}
	public int getOrdergroup() {
		return ordergroup;
	}
	public void setOrder_code(String order_code) {
		this.order_code=order_code;
	}
	public String getOrder_code() {
		return order_code;
	}
	public void setTakeawayTel(String takeawayTel) {
		this.takeawayTel=takeawayTel;
	}
	public String getTakeawayTel() {
		return takeawayTel;
	}
	
	/**
	 * super.clone copies the field values only, so a clone and its source share one Printer, one
	 * content list and the same JSON objects. The class implements Cloneable, so this call does
	 * not throw.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	

	
	
}
