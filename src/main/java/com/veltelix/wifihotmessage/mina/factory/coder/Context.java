package com.veltelix.wifihotmessage.mina.factory.coder;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * Per-session state of MinaTextDecoder: the bytes gathered so far, how many, and the expected body length.
 */
public class Context {

	private final IoBuffer ioBuffer;
	private int index = 0; // bytes put into ioBuffer since the last prefix or message
	private int count = 0; // body length from the prefix, 0 while waiting for a prefix

	public Context() {
		// The buffer starts at 100 bytes. With auto-expand, a message longer than that grows it
		// instead of overflowing.
		ioBuffer = IoBuffer.allocate(100).setAutoExpand(true);
	}

	public IoBuffer getIoBuffer() {
		return ioBuffer;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
