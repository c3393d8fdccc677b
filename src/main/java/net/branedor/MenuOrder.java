/*
 * Keeps a MenuOrder's device code, either the string form of a TCPClient's unique id or a supplied
 * value, together with the client and ZenneRiaServer passed to the first constructor.
 */
package net.branedor;

import net.branedor.serverclients.TCPClient;

public class MenuOrder {

	private static transient int currentMenuOrderID = 0;
	private transient TCPClient tcpClient = null;

	private String devicecode = null;
	private int menuOrderid = -1;
	private transient ZenneRiaServer soInstance = null;

	public MenuOrder(TCPClient client, ZenneRiaServer soInstance) {
		tcpClient = client;
		devicecode = client.getUniqueId().toString();
		this.soInstance = soInstance;
	}

	public MenuOrder(String did) {
		devicecode = did;
	}

	public int getMenuID() {
		return menuOrderid;
	}

	/**
	 * Locks MenuOrder.class, not just this instance, so callers on different objects still receive
	 * distinct ids from the shared counter.
	 */
	private synchronized void setMenuOrderID() {
		synchronized (MenuOrder.class) {
			menuOrderid = currentMenuOrderID;
			currentMenuOrderID++;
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
