/*
 * Callback reporting, as one boolean, whether the server was created.
 */
package com.veltelix.wifihotmessage.callback;

public interface ServerCreateInterface {
	public void isCreated(boolean isCreated);
}
