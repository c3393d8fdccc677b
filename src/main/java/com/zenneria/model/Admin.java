/*
 * Stores a user id with four int values, dev, ord, kds and email, each set and read through its
 * own accessor with no checks, so unset values stay zero.
 */
package com.zenneria.model;

public class Admin {
	
	int userid;
	int dev;			/* 设备管理 */
	int ord;
	int kds;
	int email;
	
	public int getKds() {
		return kds;
	}

	public void setKds(int kds) {
		this.kds = kds;
	}

	public int getUserid() {
		return userid;
	}
	
	public void setUserid(int userid) {
		this.userid = userid;
	}
	
	public int getDev() {
		return dev;
	}

	public void setDev(int dev) {
		this.dev = dev;
	}

	public int getOrd() {
		return ord;
	}

	public void setOrd(int ord) {
		this.ord = ord;
	}

	public int getEmail() {
		return email;
	}

	public void setEmail(int email) {
		this.email = email;
	}
}
