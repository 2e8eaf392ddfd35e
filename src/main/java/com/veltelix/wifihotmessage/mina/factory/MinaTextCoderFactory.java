/*
 * Hands the MINA codec filter the length-prefixed text encoder and decoder, built once in the
 * constructor and returned for every session.
 */
package com.veltelix.wifihotmessage.mina.factory;

import com.veltelix.wifihotmessage.mina.factory.coder.MinaTextDecoder;
import com.veltelix.wifihotmessage.mina.factory.coder.MinaTextEncoder;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public class MinaTextCoderFactory implements ProtocolCodecFactory {

	private MinaTextDecoder minaTextDecoder;
	private MinaTextEncoder minaTextEncoder;
	
	public MinaTextCoderFactory()
	{
		minaTextDecoder = new MinaTextDecoder();
		minaTextEncoder = new MinaTextEncoder();
	}
	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return minaTextEncoder;
	}

	/**
	 * Every session gets this same decoder instance; it keeps each session's partial message in a
	 * session attribute, not in its own fields.
	 */
	@Override
	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		return minaTextDecoder;
	}
}
