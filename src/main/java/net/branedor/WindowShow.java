/*
 * Pairs a WindowShow's device code with its TCPClient, ZenneRiaServer and the payip string given
 * at construction; getPayIp returns that string, which stays null for instances made from a device
 * code alone.
 */
package net.branedor;

import net.branedor.serverclients.TCPClient;

public class WindowShow {

	private static transient int currentWindowShowID = 0;
	private transient TCPClient tcpClient = null;

	private String devicecode = null;
	private int winid = -1;
	private transient ZenneRiaServer soInstance = null;
	private String payip;

	public WindowShow(TCPClient client, ZenneRiaServer soInstance, String ip) {
		tcpClient = client;
		devicecode = client.getUniqueId().toString();
		this.soInstance = soInstance;
		payip = ip;
	}

	public WindowShow(String did) {
		devicecode = did;
	}

	public int getWinID() {
		return winid;
	}

	public String getPayIp() {
		return payip;
	}

	/**
	 * Synchronizes on WindowShow.class so the shared counter is read and advanced as one step
	 * across instances.
	 */
	private synchronized void setWinID() {
		synchronized (WindowShow.class) {
			winid = currentWindowShowID;
			currentWindowShowID++;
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
