/*
 * Gives every IoHandlerInterface callback an empty body except messageReceived, which stays
 * abstract, so a subclass only has to supply how incoming text is handled.
 */
package com.veltelix.wifihotmessage.adapter;

import com.veltelix.wifihotmessage.callback.IoHandlerInterface;

public abstract class MinaHandlerAdapter implements IoHandlerInterface{

	@Override
	public void sessionCreated() {
		
	}

	@Override
	public void sessionOpened() {
		
	}

	@Override
	public void sessionClosed() {
		
	}

	@Override
	public void sessionIdle() {
		
	}

	@Override
	public void exceptionCaught() {
		
	}

	@Override
	public abstract void messageReceived(String message);

	@Override
	public void messageSent() {
		
	}

}
