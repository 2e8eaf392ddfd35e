/*
 * Frames each outgoing String as its GB2312 byte length in decimal, then '#', then the text, which
 * is the layout MinaTextDecoder reads back. Objects that are not Strings produce no output.
 */
package com.veltelix.wifihotmessage.mina.factory.coder;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class MinaTextEncoder implements ProtocolEncoder{

	private  Charset charset;
	
	public MinaTextEncoder()
	{
		charset=Charset.forName("GB2312");
	}	
	
	@Override
	public void encode(IoSession session, Object message,
			ProtocolEncoderOutput out) throws Exception {
		
		final CharsetEncoder encoder = charset.newEncoder();  
		String sendString = null;
		if (message instanceof String) {
			sendString = (String) message;
		}
		
		if (sendString != null) {
			// The prefix counts bytes, not chars: "hi" becomes "2#hi", and each two-byte GB2312
			// character adds 2 to the length.
			int byteLength =sendString.getBytes ("GB2312").length;  
			sendString =  byteLength + "#" + sendString;
			// The initial size comes from the platform charset, and auto-expand lets putString
			// grow the buffer when GB2312 needs more room.
			IoBuffer ioBuffer=IoBuffer.allocate(sendString.getBytes().length).setAutoExpand(true);
			System.out.println("byte : " + byteLength + " String长度 ： " + sendString.length() + " " + sendString);
			ioBuffer.putString(sendString, encoder);
			// The flip makes the bytes just written, from 0 up to the old position, the part that
			// is sent.
			ioBuffer.flip();
			out.write(ioBuffer);
			System.out.println(ioBuffer.limit());
		}
	}

	@Override
	public void dispose(IoSession session) throws Exception {
		throw new UnsupportedOperationException("Not supported yet.");  
	}
}
