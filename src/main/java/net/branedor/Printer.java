/*
 * Represents a Printer by device code, with the TCPClient and ZenneRiaServer it was built from
 * when the client constructor is used; the String constructor sets only the code.
 */
package net.branedor;

import net.branedor.serverclients.TCPClient;

public class Printer {

	/**
	 * Shared by all Printer instances; setPrnID guards it with the Printer class lock.
	 */
	private static transient int currentPrinterID = 0;
	private transient TCPClient tcpClient = null;

	private String devicecode = null;
	private int prnid = -1;
	private transient ZenneRiaServer soInstance = null;

	public Printer(TCPClient client, ZenneRiaServer soInstance) {
		tcpClient = client;
		devicecode = client.getUniqueId().toString();
		this.soInstance = soInstance;
	}

	public Printer(String did) {
		devicecode = did;
	}

	public int getPrnID() {
		return prnid;
	}

	private synchronized void setPrnID() {
		synchronized (Printer.class) {
			prnid = currentPrinterID;
			currentPrinterID++;
		}
	}

	public TCPClient getTcpClient() {
		return tcpClient;
	}

	public String getDeviceCode() {
		return devicecode;
	}

	public void setDeviceCode(String did) {
		this.devicecode = did;
	}
}
