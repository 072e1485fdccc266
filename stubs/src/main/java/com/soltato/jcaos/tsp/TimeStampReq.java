// Stand-in for the maker's crypto toolkit (com.soltato.jcaos): a small replacement written for this project on BouncyCastle and the JDK.
package com.soltato.jcaos.tsp;

import java.io.IOException;

import org.bouncycastle.tsp.TimeStampRequest;

public class TimeStampReq
{
	private TimeStampRequest m_req;

	TimeStampReq(TimeStampRequest req)
	{
		m_req = req;
	}

	public byte[] getHashedMessage()
	{
		return m_req.getMessageImprintDigest();
	}

	public byte[] getEncoded() throws IOException
	{
		return m_req.getEncoded();
	}
}
