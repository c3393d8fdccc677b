/*
 * Holds two identifier strings, two IP address strings and an int display-type code for one
 * display, each set and read through its own accessor with no validation.
 */
package com.zenneria.model;

import java.io.Serializable;

/**
 * Being Serializable with no declared serialVersionUID, data serialized before a field is added or
 * removed may fail to deserialize afterwards.
 */
public class displayDevice implements Serializable {
	private String displayid;// 双屏虚拟ID
	private String displayip;// 双屏设备IP
	private String devicecode;// IOS身份编号
	/**
	 * Left unset, displaytype is 0, which is none of the codes the note lists.
	 */
	private int displaytype;// 1 中间显示,2
	// 图片，3视频,点餐之前是图片, 否则没有下单就是空白
	private String deviceip;// 中控PAD设备IP

	public void setDisplayid(String displayid) {
		this.displayid = displayid;
	}

	public String getDisplayid() {
		return displayid;
	}

	public void setDisplayip(String displayip) {
		this.displayip = displayip;
	}

	public String getDisplayip() {
		return displayip;
	}

	public void setDevicecode(String devicecode) {
		this.devicecode = devicecode;
	}

	public String getDevicecode() {
		return devicecode;
	}

	public void setDisplaytype(int displaytype) {
		this.displaytype = displaytype;
	}

	public int getDisplaytype() {
		return displaytype;
	}

	public void setDeviceip(String deviceip) {
		this.deviceip = deviceip;
	}

	public String getDeviceip() {
		return deviceip;
	}

}
