/*
 * Wraps the system WifiManager for joining a network. openWifi switches the adapter on,
 * CreateWifiInfo builds a configuration for an open, WEP or WPA network, and addNetwork registers
 * it and asks to connect. getSSID reports the connection captured at construction or at the last
 * resetWifiInfo call.
 */
package com.veltelix.wifihotmessage.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Wraps WifiManager for WifiConnectTask: turns Wi-Fi on, adds and enables a network, reads the connected SSID.
 */
public class WifiManagerUtil {

	private WifiManager wifiManager;
	/**
	 * Snapshot read in the constructor and again only in resetWifiInfo, so getSSID can lag behind
	 * the real connection.
	 */
	private WifiInfo wifiInfo;

	public WifiManagerUtil(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();
	}

	// 打开wifi
	public void openWifi() {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	// WifiManager.WIFI_STATE_* of the adapter
	public int checkState() {
		return wifiManager.getWifiState();
	}

	/**
	 * @param type 1 no password, 2 WEP, 3 WPA
	 */
	public WifiConfiguration CreateWifiInfo(String ssid, String pwd, int type) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration expects a plain-text SSID wrapped in double quotes; the WEP key and
		// pre-shared key below are quoted the same way.
		config.SSID = "\"" + ssid + "\"";
		if (type == 1) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == 2) {
			config.wepKeys[0] = "\"" + pwd + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == 3) {
			config.preSharedKey = "\"" + pwd + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return config;
	}

	// 添加网络并连接
	public void addNetwork(WifiConfiguration config) {
		int netId = wifiManager.addNetwork(config);
		// Passing true also disables the other configured networks, so the device tries only this
		// one.
		wifiManager.enableNetwork(netId, true);
	}

	// 重新读取连接信息
	public void resetWifiInfo() {
		wifiInfo = wifiManager.getConnectionInfo();
	}

	public String getSSID() {
		return wifiInfo == null ? null : wifiInfo.getSSID();
	}
}
