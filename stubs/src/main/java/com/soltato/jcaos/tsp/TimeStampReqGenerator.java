// Stand-in for the maker's crypto toolkit (com.soltato.jcaos): a small replacement written for this project on BouncyCastle and the JDK.
package com.soltato.jcaos.tsp;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.tsp.TimeStampRequestGenerator;

/**
 * Builds an RFC 3161 TimeStampReq.
 */
public class TimeStampReqGenerator
{
	private String m_hashAlg;
	private byte[] m_hash = null;
	private BigInteger m_nonce = null;
	private TimeStampRequestGenerator m_gen = new TimeStampRequestGenerator();

	/**
	 * @param hashAlg	SHA1, SHA256, SHA512 ...
	 */
	public TimeStampReqGenerator(String hashAlg)
	{
		m_hashAlg = hashAlg;
	}

	/**
	 * @param digest	the hash of the data, made with the generator's algorithm
	 */
	public void setMessageBeHashed(byte[] digest)
	{
		m_hash = digest;
	}

	/**
	 * @param data	the data, which the generator hashes
	 */
	public void setMessageToBeHashed(byte[] data) throws NoSuchAlgorithmException
	{
		m_hash = MessageDigest.getInstance(m_hashAlg).digest(data);
	}

	public void setCertReq(boolean certReq)
	{
		m_gen.setCertReq(certReq);
	}

	public void setReqPolicy(String oid)
	{
		m_gen.setReqPolicy(oid);
	}

	public void setNonce(BigInteger nonce)
	{
		m_nonce = nonce;
	}

	public void addExtension(String oid, boolean critical, byte[] value)
	{
		m_gen.addExtension(oid, critical, value);
	}

	public TimeStampReq generate()
	{
		return new TimeStampReq(m_gen.generate(new DefaultDigestAlgorithmIdentifierFinder().find(m_hashAlg), m_hash, m_nonce));
	}
}
