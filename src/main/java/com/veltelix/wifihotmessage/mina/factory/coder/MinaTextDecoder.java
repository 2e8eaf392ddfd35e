package com.veltelix.wifihotmessage.mina.factory.coder;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.AttributeKey;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * MinaTextDecoder to deal with the message,divided into two parts, the first part stores the data length as text ending with '#', the second part stores the data.
 *
 */
public class MinaTextDecoder extends CumulativeProtocolDecoder {

	private final int prefixLimit = 10; //Upper bound for the length of the first part, here is set to 10bytes.
	/**
	 * Per-session decode state is stored under this key, because the single decoder instance is
	 * shared by all sessions.
	 */
	private final AttributeKey CONTEXT = new AttributeKey(getClass(), "context");
	
	
	/**
	 * In this function we custom our decoder rule
	 */
	@Override
	protected boolean doDecode(IoSession session, IoBuffer in,
			ProtocolDecoderOutput out) throws Exception {

		boolean isDone = false;  //To determine if the data is decoded finished
		// Must match the encoder's charset, since the length prefix counts encoded bytes, not
		// characters.
		final Charset coding = Charset.forName("GB2312");
		final CharsetDecoder decoder = coding.newDecoder();

		Context context = getContext(session);  //To get the related context

		while (in.hasRemaining()) {
			byte b = in.get();
			context.getIoBuffer().put(b);
			context.setIndex(context.getIndex()+1);
			// Byte 35 is '#'; it ends the prefix only while no length is pending, so a '#' inside
			// the body is kept as data.
			if (b == 35 && context.getCount() == 0) { 
				if (context.getIndex() < prefixLimit) {

					context.getIoBuffer().flip();
					// Index includes the '#', so index-1 bytes are read, leaving the separator
					// out; "12#" gives "12".
					String countString = context.getIoBuffer().getString(
							context.getIndex()-1, decoder);  
					int count;
					try {
						count = Integer.valueOf(countString.trim());
					} catch (NumberFormatException e) {
						count = -1;
					}
					// An unparsable or negative prefix drops all buffered bytes for this session
					// before failing.
					if (count < 0) {
						resetContext(context);
						throw new ProtocolDecoderException("Invalid length prefix: " + countString);
					}
					context.setCount(count);
					System.out.println("count : " + count);
					context.setIndex(0);
					context.getIoBuffer().clear();
				}
			}

			// A prefix that reaches prefixLimit bytes without '#' is rejected, so at most nine
			// digits are ever parsed.
			if (context.getCount() == 0 && context.getIndex() >= prefixLimit) {
				resetContext(context);
				throw new ProtocolDecoderException("Length prefix exceeds " + prefixLimit + " bytes");
			}

			// A zero-length body leaves count at 0, so "0#" yields no message and is treated as a
			// new prefix.
			if (context.getCount() > 0) {
				if (context.getIndex() == context.getCount()) {  //To determine if the data is received completely
					
					context.getIoBuffer().flip();
					String message = context.getIoBuffer().getString(
							context.getIndex(), decoder);
					context.setIndex(0);
					context.getIoBuffer().clear();
					out.write(message);
					context.setCount(0);
					isDone = true;
					// Stops after one message; returning true lets the cumulative decoder call
					// again for bytes still left in the input.
					break;
				}
			}
		}
		return isDone;
	}

	/**
	 * Returns the context to the waiting-for-prefix state and discards partial data.
	 */
	private void resetContext(Context context) {
		context.setIndex(0);
		context.setCount(0);
		context.getIoBuffer().clear();
	}

	/**
	 * To get the context related to the session, if the session isn't set context, we will create a new context to save context into session
	 * @param session
	 * @return
	 */
	public Context getContext(IoSession session) {
		Context context = (Context) session.getAttribute(CONTEXT);
		if (context == null) {
			context = new Context();
			session.setAttribute(CONTEXT, context);
		}
		return context;
	}

}
