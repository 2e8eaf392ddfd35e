/*
 * MINA server handler that greets each new session with "@Connect". It passes each received
 * message, as a String, to the IoHandlerInterface given at construction, then replies "Sucess".
 * Any exception closes the session at once. The other lifecycle events do nothing.
 */
package com.veltelix.wifihotmessage.server.handler;

import com.veltelix.wifihotmessage.callback.IoHandlerInterface;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class MinaSocketServerHandler extends IoHandlerAdapter {


	private IoHandlerInterface getMessageInterface;
	public MinaSocketServerHandler(IoHandlerInterface getMessageInterface) {
		this.getMessageInterface=getMessageInterface;
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {
		// This runs in sessionCreated, which comes before sessionOpened, so the greeting is queued
		// before any other traffic from this handler.
		session.write("@Connect");
		System.out.println("连接成功 ： " + session.getRemoteAddress());
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		
	}

	@Override
	public void sessionIdle(IoSession session,IdleStatus status) throws Exception {
		
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		System.out.println("@@@@连接异常@@@@@ " + cause);
		// Passing true closes the session immediately instead of waiting for pending writes to
		// flush.
		session.close(true);
	}

	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {
		System.out.println("服务器收到的消息 ： " + message);
		// The callback may be null; the reply below is sent either way.
		if (getMessageInterface != null) {
			getMessageInterface.messageReceived(message.toString());
		}

		session.write("Sucess");

	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		System.out.println("服务器发出的消息 ： " + message);
	}

}
