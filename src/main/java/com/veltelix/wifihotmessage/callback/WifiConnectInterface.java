/*
 * Callback given the reached IP address after a Wi-Fi attempt, or null.
 */
package com.veltelix.wifihotmessage.callback;

public interface WifiConnectInterface {
	public void isConnectWifi(String ip);
}
