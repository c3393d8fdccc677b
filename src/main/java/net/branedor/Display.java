/*
 * Keeps a Display's device code and, with the client constructor, its TCPClient and
 * ZenneRiaServer; the code is then the client's unique id as a string.
 */
package net.branedor;

import net.branedor.serverclients.TCPClient;

public class Display {

	private static transient int currentDisplayID = 0;
	private transient TCPClient tcpClient = null;

	private String devicecode = null;
	private int displayid = -1;
	private transient ZenneRiaServer soInstance = null;

	public Display(TCPClient client, ZenneRiaServer soInstance) {
		tcpClient = client;
		devicecode = client.getUniqueId().toString();
		this.soInstance = soInstance;
	}

	public Display(String did) {
		devicecode = did;
	}

	public int getDisplayID() {
		return displayid;
	}

	/**
	 * Needs a client: for a Display built from a device code tcpClient is null and this throws
	 * NullPointerException.
	 */
	public String getDisplayIp() {
		return tcpClient.getIpAddress();
	}

	private synchronized void setDisplayID() {
		synchronized (Display.class) {
			displayid = currentDisplayID;
			currentDisplayID++;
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
