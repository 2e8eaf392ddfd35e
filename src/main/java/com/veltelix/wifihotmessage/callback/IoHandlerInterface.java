/*
 * Callbacks mirroring session lifecycle events; only messageReceived carries data, and that data
 * is the already decoded text.
 */
package com.veltelix.wifihotmessage.callback;

public interface IoHandlerInterface {

	public abstract void sessionCreated();

	public abstract void sessionOpened();

	public abstract void sessionClosed();

	public abstract void sessionIdle();

	public abstract void exceptionCaught();

	public abstract void messageReceived(String message);

	public abstract void messageSent();

}
