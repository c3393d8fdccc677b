/*
 * Describes one configured printer: id, name, type, brand, connector, IP and MAC strings, a mode
 * value, an isPrint flag, label settings and an optional backup IP. The accessors store values
 * unchanged and the class sets no defaults, so booleans start false, ints 0 and strings null.
 * Unlike PrintObject, it carries no connection or runtime status, only configuration.
 */
package com.zenneria.model;

public class Printer {
	/**
	 * Any int is accepted; no range is checked here.
	 */
	private int mode;
	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
	/**
	 * hasbackup and backup_ip are independent fields, and setting one neither sets nor clears the
	 * other, so hasbackup can be true while backup_ip is still null.
	 */
	private boolean hasbackup;
	public boolean isHasbackup() {
		return hasbackup;
	}

	public void setHasbackup(boolean hasbackup) {
		this.hasbackup = hasbackup;
	}
	public String getBackup_ip() {
		return backup_ip;
	}

	public void setBackup_ip(String backup_ip) {
		this.backup_ip = backup_ip;
	}
	// 钱票备份打印机
	private String backup_ip;

	public int getPrinter_id() {
        return printer_id;
    }

    public void setPrinter_id(int printer_id) {
        this.printer_id = printer_id;
    }

    public String getPrinter_name() {
        return printer_name;
    }

    public void setPrinter_name(String printer_name) {
        this.printer_name = printer_name;
    }

    public String getPrinter_type() {
        return printer_type;
    }

    public void setPrinter_type(String printer_type) {
        this.printer_type = printer_type;
    }
    
    public String getPrinter_ip() {
        return printer_ip;
    }

    public void setPrinter_ip(String printer_ip) {
        this.printer_ip = printer_ip;
    }

    public String getPrinter_mac() {
        return printer_mac;
    }

    public void setPrinter_mac(String printer_mac) {
        this.printer_mac = printer_mac;
    }
    
    /**
     * The boolean getter here is getIsPrint, while hasbackup uses isHasbackup, so JavaBeans
     * introspection names this property isPrint rather than print.
     */
    public void setIsPrint(boolean isPrint) {
        this.isPrint = isPrint;
    }
    public boolean getIsPrint() {
        return isPrint;
    }
    
    /**
     * The label width and height are stored whether or not is_label is set, and nothing here
     * clears them when is_label is 0.
     */
    public void setIs_label(int is_label) {
        this.is_label = is_label;
    }
    public int getIs_label() {
        return is_label;
    }
    private int is_label;
    
    public void setLabel_width(int label_width) {
        this.label_width = label_width;
    }
    public int getLabel_width() {
        return label_width;
    }
    private int label_width;
    
    public void setLabel_height(int label_height) {
        this.label_height = label_height;
    }
    
    public int getLabel_height() {
        return label_height;
    }
    private int label_height;
    
    public void setPrinter_band(String printer_band) {
        this.printer_band = printer_band;
    }
    
    public String getPrinter_band() {
        return printer_band;
    }
    private String printer_band;
    
    public void setConnector(String connector) {
        this.connector = connector;
    }
    
    public String getConnector() {
        return connector;
    }
    private String connector;
    
    private int printer_id;
    private String printer_name;
    private String printer_ip;
    private String printer_mac;

    private String printer_type;
    private boolean isPrint;
}
