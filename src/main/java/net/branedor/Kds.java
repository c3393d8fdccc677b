/*
 * Holds a Kds entry's device code, taken from a TCPClient's unique id or passed as a string, along
 * with that client and the ZenneRiaServer it was constructed with.
 */
package net.branedor;

import net.branedor.serverclients.TCPClient;

public class Kds {

	private static transient int currentKdsID = 0;
	private transient TCPClient tcpClient = null;

	private String devicecode = null;
	/**
	 * Stays -1 unless setKdsID runs, which takes the next class-wide counter value under the Kds
	 * class lock.
	 */
	private int kdsid = -1;
	private transient ZenneRiaServer soInstance = null;

	public Kds(TCPClient client, ZenneRiaServer soInstance) {
		tcpClient = client;
		devicecode = client.getUniqueId().toString();
		this.soInstance = soInstance;
	}

	public Kds(String did) {
		devicecode = did;
	}

	public int getKdsID() {
		return kdsid;
	}

	private synchronized void setKdsID() {
		synchronized (Kds.class) {
			kdsid = currentKdsID;
			currentKdsID++;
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
