/*
 * Callback reporting, as one boolean, whether the server connection succeeded.
 */
package com.veltelix.wifihotmessage.callback;

public interface ConnectServerInterface {
	public void isConnectServer(boolean isConnect);
}
