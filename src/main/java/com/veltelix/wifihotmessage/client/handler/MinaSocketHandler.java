/*
 * Adapts Apache MINA's client session callbacks to a single IoHandlerInterface listener. Each
 * lifecycle event is forwarded without the session or idle status, and a received message is
 * passed on as its toString() text. With a null listener every event is dropped, though exceptions
 * and received messages are still printed to standard output.
 */
package com.veltelix.wifihotmessage.client.handler;

import com.veltelix.wifihotmessage.callback.IoHandlerInterface;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

/**
 * Client side handler of MinaClient: hands every session event and received text to the IoHandlerInterface.
 */
public class MinaSocketHandler extends IoHandlerAdapter {

	/**
	 * May be null; every callback checks it before forwarding.
	 */
	private IoHandlerInterface ioHandlerInterface;

	public MinaSocketHandler(IoHandlerInterface ioHandlerInterface) {
		this.ioHandlerInterface = ioHandlerInterface;
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {
		if (ioHandlerInterface != null) {
			ioHandlerInterface.sessionCreated();
		}
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		if (ioHandlerInterface != null) {
			ioHandlerInterface.sessionOpened();
		}
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		if (ioHandlerInterface != null) {
			ioHandlerInterface.sessionClosed();
		}
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		// The listener is not told whether the reader, the writer or both sides went idle.
		if (ioHandlerInterface != null) {
			ioHandlerInterface.sessionIdle();
		}
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		System.out.println("@@@@连接异常@@@@@ " + cause);
		if (ioHandlerInterface != null) {
			ioHandlerInterface.exceptionCaught();
		}
	}

	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {
		System.out.println("客户端收到的消息 ： " + message);
		if (ioHandlerInterface != null) {
			// The listener gets text only: whatever object the filter chain decoded is flattened
			// through toString().
			ioHandlerInterface.messageReceived(message.toString());
		}
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		if (ioHandlerInterface != null) {
			ioHandlerInterface.messageSent();
		}
	}
}
