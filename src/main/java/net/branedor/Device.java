/*
 * Describes a device by code, type, name, room and status. The constructor taking a TCPClient
 * derives the code from the client's unique id and draws a sequential numeric id from a class-wide
 * counter. The String constructor sets only the code, leaving the id at -1 and the client null.
 */
package net.branedor;

import net.branedor.serverclients.TCPClient;

public class Device {

	private static transient int currentDeviceID = 0;
	private transient TCPClient tcpClient = null;

	private String devicecode = null;
	private int deviceid = -1;
	private int devicetype = -1;
	private String devicename = "";
	private String deviceroom = "";
	private int status = 0;
	private transient ZenneRiaServer soInstance = null;

	public Device(String did) {
		devicecode = did;
	}

	public Device(TCPClient client, ZenneRiaServer soInstance, int type,
			String n, String d) {
		tcpClient = client;
		devicecode = client.getUniqueId().toString();
		this.soInstance = soInstance;
		devicetype = type;
		devicename = n;
		deviceroom = d;
		setDeviceID();
	}

	public int getStatus() {
		return this.status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDevicename() {
		return devicename;
	}

	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}

	public String getDeviceroom() {
		return deviceroom;
	}

	public void setDeviceroom(String deviceroom) {
		this.deviceroom = deviceroom;
	}

	public int getDeviceID() {
		return deviceid;
	}

	/**
	 * The synchronized modifier locks only this instance, so the Device.class lock is what
	 * serializes the shared counter across instances; two Devices built in turn get ids 0 and 1.
	 */
	private synchronized void setDeviceID() {
		synchronized (Device.class) {
			deviceid = currentDeviceID;
			currentDeviceID++;
		}
	}

	public TCPClient getTcpClient() {
		return tcpClient;
	}

	public String getDeviceCode() {
		return devicecode;
	}

	public void setDeviceId(String did) {
		this.devicecode = did;
	}
	public int getDeviceType() {
		return devicetype;
	}

	public void setDeviceType(int dt) {
		this.devicetype = dt;
	}
}
