/*
 * Keeps the runtime state of one printer connection. It holds an IP string, a BasePrinterPort from
 * the printer SDK, a USB flag, flags for printing, online status and whether error or offline
 * messages are shown, error and offline counters, and a wait time. The class only holds this
 * state: it opens no port and updates no counter on its own, so the code that drives printing must
 * set and reset these values. All booleans start false and all ints 0.
 */
package com.zenneria.model;

import com.printer.sdk.BasePrinterPort;

public class PrintObject {

    public void setPrinter_ip(String printer_ip) {
		this.printer_ip = printer_ip;
	}
	public String getPrinter_ip() {
		return printer_ip;
	}
	private String printer_ip;
	
	public void setPrinterPort(BasePrinterPort printerPort) {
		this.printerPort = printerPort;
	}
    public BasePrinterPort getPrinterPort() {
		return printerPort;
	}
    /**
     * The setter stores the port reference as passed and the getter returns that same object, so
     * every caller shares one port instead of receiving a copy.
     */
    private BasePrinterPort printerPort;
    
    public void setIsUsbPrinter(boolean isUsbPrinter) {
	    this.isUsbPrinter = isUsbPrinter;
    }
    public boolean getIsUsbPrinter() {
	    return isUsbPrinter;
    }
    private boolean isUsbPrinter;
    
    public void setIsPrinting(boolean isPrinting) {
        this.isPrinting = isPrinting;
    }
    public boolean getIsPrinting() {
        return isPrinting;
    }
    private boolean isPrinting;
    
    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }
    public boolean getIsOnline() {
        return isOnline;
    }
    private boolean isOnline;
    
    public void setIsShowErrorMessage(boolean isShowErrorMessage) {
        this.isShowErrorMessage = isShowErrorMessage;
    }
    public boolean getIsShowErrorMessage() {
        return isShowErrorMessage;
    }
    private boolean isShowErrorMessage;
    
    /**
     * errorTimes and offlineTimes have no increment method; callers read the value, add to it and
     * set it back.
     */
    public void setErrorTimes(int errorTimes) {
        this.errorTimes = errorTimes;
    }
    public int getErrorTimes() {
        return errorTimes;
    }
    private int errorTimes;
    
    public void setOfflineTimes(int offlineTimes) {
        this.offlineTimes = offlineTimes;
    }
    public int getOfflineTimes() {
        return offlineTimes;
    }
    private int offlineTimes;
    
    public void setIsShowOfflineMessage(boolean isShowOfflineMessage) {
        this.isShowOfflineMessage = isShowOfflineMessage;
    }
    public boolean getIsShowOfflineMessage() {
        return isShowOfflineMessage;
    }
    private boolean isShowOfflineMessage;
    
    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }
    public int getWaitTime() {
        return waitTime;
    }
    private int waitTime;
}
