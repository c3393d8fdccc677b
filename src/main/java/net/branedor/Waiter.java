/*
 * Holds a Waiter's device code and, for the client constructor, its TCPClient and ZenneRiaServer,
 * with the code derived from the client's unique id.
 */
package net.branedor;

import net.branedor.serverclients.TCPClient;

public class Waiter {

	private static transient int currentWaiterID = 0;
	private transient TCPClient tcpClient = null;

	private String devicecode = null;
	private int waiterid = -1;
	private transient ZenneRiaServer soInstance = null;

	public Waiter(TCPClient client, ZenneRiaServer soInstance) {
		tcpClient = client;
		devicecode = client.getUniqueId().toString();
		this.soInstance = soInstance;
	}

	public Waiter(String did) {
		devicecode = did;
	}

	public int getWaiterID() {
		return waiterid;
	}

	/**
	 * Delegates to tcpClient, so a Waiter made from a bare device code, whose client is null,
	 * throws NullPointerException here.
	 */
	public String getWaiterIp() {
		return tcpClient.getIpAddress();
	}

	private synchronized void setWaiterID() {
		synchronized (Waiter.class) {
			waiterid = currentWaiterID;
			currentWaiterID++;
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
