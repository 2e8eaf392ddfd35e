/*
 * Binds a MINA acceptor with the project's codec and server handler to a free loopback port, then
 * drives the static MinaClient against it. Two queues collect what the server side and the client
 * handler receive. Both are polled with a 5-second limit, so a missing message fails the test
 * instead of hanging it.
 */
package com.veltelix.wifihotmessage.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veltelix.wifihotmessage.adapter.MinaHandlerAdapter;
import com.veltelix.wifihotmessage.callback.ConnectServerInterface;
import com.veltelix.wifihotmessage.mina.factory.MinaTextCoderFactory;
import com.veltelix.wifihotmessage.server.handler.MinaSocketServerHandler;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.junit.Test;

/** MinaClient against a MINA server on 127.0.0.1 with the project's server handler and length-prefixed codec. */
public class MinaClientTest {

	@Test
	public void clientGetsGreetingSendsTextsAndCloses() throws Exception {
		final BlockingQueue<String> server = new LinkedBlockingQueue<String>();
		final BlockingQueue<String> client = new LinkedBlockingQueue<String>();
		NioSocketAcceptor acceptor = new NioSocketAcceptor();
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new MinaTextCoderFactory()));
		acceptor.setHandler(new MinaSocketServerHandler(new MinaHandlerAdapter() {
			public void messageReceived(String message) {
				server.add(message);
			}
		}));
		// Port 0 lets the system pick a free port, which is read back when the client connects.
		acceptor.bind(new InetSocketAddress("127.0.0.1", 0));
		try {
			final boolean[] connected = new boolean[1];
			ConnectServerInterface connection = new ConnectServerInterface() {
				public void isConnectServer(boolean isConnect) {
					connected[0] = isConnect;
				}
			};
			MinaHandlerAdapter clientHandler = new MinaHandlerAdapter() {
				public void messageReceived(String message) {
					client.add(message);
				}

				public void sessionClosed() {
					client.add("closed");
				}
			};
			MinaClient.startServer("127.0.0.1", acceptor.getLocalAddress().getPort(), connection, clientHandler);
			// This is read right after startServer returns, so the test expects the connection
			// callback to have run by then.
			assertTrue(connected[0]);
			assertEquals("@Connect", client.poll(5, TimeUnit.SECONDS));

			MinaClient.session.write("导游#资格 test");
			assertEquals("导游#资格 test", server.poll(5, TimeUnit.SECONDS));
			assertEquals("Sucess", client.poll(5, TimeUnit.SECONDS));
			// one message split over two packets, the second also carrying a whole message
			MinaClient.session.write(IoBuffer.wrap("8#he".getBytes("GB2312"))).awaitUninterruptibly();
			Thread.sleep(300);
			MinaClient.session.write(IoBuffer.wrap("llo 你3#abc".getBytes("GB2312")));
			assertEquals("hello 你", server.poll(5, TimeUnit.SECONDS));
			assertEquals("abc", server.poll(5, TimeUnit.SECONDS));

			MinaClient.close();
			assertNull(MinaClient.session);
			String last;
			// Skips any "Sucess" replies still queued before the close notice.
			do {
				last = client.poll(5, TimeUnit.SECONDS);
			} while ("Sucess".equals(last));
			assertEquals("closed", last);

			// a message whose length prefix is no number: the server closes the session
			MinaClient.startServer("127.0.0.1", acceptor.getLocalAddress().getPort(), connection, clientHandler);
			assertEquals("@Connect", client.poll(5, TimeUnit.SECONDS));
			MinaClient.session.write(IoBuffer.wrap("ab#cd".getBytes("GB2312")));
			assertEquals("closed", client.poll(5, TimeUnit.SECONDS));
		} finally {
			// MinaClient keeps its session in a static field. It is closed here even when an
			// assertion fails, before the acceptor is disposed.
			MinaClient.close();
			acceptor.dispose();
		}
	}
}
