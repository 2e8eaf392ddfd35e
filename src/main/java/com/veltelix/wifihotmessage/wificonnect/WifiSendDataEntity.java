/*
 * Mutable holder that a caller fills through setters before handing it on; any field not set stays
 * null or zero.
 */
package com.veltelix.wifihotmessage.wificonnect;

import com.veltelix.wifihotmessage.callback.WifiConnectInterface;

/**
 * Parameters of WifiConnectTask: the network to join, how many tries, and who hears the result.
 */
public class WifiSendDataEntity {

	private String ssid;
	private String password;
	/**
	 * Stays 0 unless setCount is called.
	 */
	private int count;
	/**
	 * Receiver of the connect result; nothing here checks it for null.
	 */
	private WifiConnectInterface wifiConnectInterface;

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public WifiConnectInterface getWifiConnectInterface() {
		return wifiConnectInterface;
	}

	public void setWifiConnectInterface(WifiConnectInterface wifiConnectInterface) {
		this.wifiConnectInterface = wifiConnectInterface;
	}
}
