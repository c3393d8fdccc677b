/*
 * Records an OrderElem's device code and, when created from a TCPClient, the client and
 * ZenneRiaServer; the code is then the client's unique id as a string.
 */
package net.branedor;

import net.branedor.serverclients.TCPClient;

public class OrderElem {

	private static transient int currentOrderElemID = 0;
	private transient TCPClient tcpClient = null;

	private String devicecode = null;
	/**
	 * Starts at -1; setOrderElemID assigns the current class counter then increments it, giving 0
	 * on the first call and 1 on the next.
	 */
	private int oelemid = -1;
	private transient ZenneRiaServer soInstance = null;

	public OrderElem(TCPClient client, ZenneRiaServer soInstance) {
		tcpClient = client;
		devicecode = client.getUniqueId().toString();
		this.soInstance = soInstance;
	}

	public OrderElem(String did) {
		devicecode = did;
	}

	public int getOrderElemID() {
		return oelemid;
	}

	private synchronized void setOrderElemID() {
		synchronized (OrderElem.class) {
			oelemid = currentOrderElemID;
			currentOrderElemID++;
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
