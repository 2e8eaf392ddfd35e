package com.veltelix.wifihotmessage.server;

import com.veltelix.wifihotmessage.callback.ConnectServerInterface;
import com.veltelix.wifihotmessage.callback.IoHandlerInterface;
import com.veltelix.wifihotmessage.client.handler.MinaSocketHandler;
import com.veltelix.wifihotmessage.mina.factory.MinaTextCoderFactory;

import java.net.InetSocketAddress;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * MinaClient is use to connect to the Mina Server, it can set a IoHandlerInterface to deal different requests from the server. call the function startServer,we can create a connect between server and client.
 *
 */
public class MinaClient {
	private static NioSocketConnector nioSocketConnector;
	public static IoSession session;

	/**
	 * To create a connection with the given ip and port
	 * @param ip  the server ip
	 * @param port the server port
	 * @param connectServerInterface to check whether the client connect to the server, give the state to connectServerInterface
	 * @param ioHandlerInterface set this interface to deal different opreation.
	 */
	public static void startServer(String ip, int port,
			ConnectServerInterface connectServerInterface,
			IoHandlerInterface ioHandlerInterface) {
		System.out.println("@ip : " + ip);
		boolean isConnected = false;  
		// A second call reuses an existing connection and reports false without reconnecting.
		if (session == null || nioSocketConnector == null) {
			try {

				nioSocketConnector = new NioSocketConnector();
				nioSocketConnector.setConnectTimeoutMillis(10000L);
				nioSocketConnector.setHandler(new MinaSocketHandler(ioHandlerInterface));
				nioSocketConnector.getFilterChain().addLast("codec",  
						new ProtocolCodecFilter(new MinaTextCoderFactory()));
				ConnectFuture connectFuture = nioSocketConnector
						.connect(new InetSocketAddress(ip, port));
				// Blocks the calling thread for up to the 10 second connect timeout.
				connectFuture.awaitUninterruptibly();
				// getSession throws when the connect failed, landing in the catch so resources are
				// released.
				session = connectFuture.getSession();
				isConnected=true;
			} catch (Exception e) {
				e.printStackTrace();
				close();
			}
		}
		connectServerInterface.isConnectServer(isConnected);
	}

	/**
	 * 关闭连接
	 */
	public static void close() {
		// Closes immediately rather than after pending writes flush, then clears state so the next
		// startServer reconnects.
		if (session != null) {
			session.close(true);
			session = null;
		}
		if (nioSocketConnector != null) {
			nioSocketConnector.dispose();
			nioSocketConnector = null;
		}
	}
}
