// Stand-in for the maker's crypto toolkit (com.soltato.jcaos): a small replacement written for this project on BouncyCastle and the JDK.
package com.soltato.jcaos.tsp;

import com.soltato.jcaos.x509.GeneralName;

import java.io.IOException;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;

/**
 * The TSTInfo of an RFC 3161 time-stamp token.
 */
public class TSTInfo
{
	private org.bouncycastle.asn1.tsp.TSTInfo m_info;

	public static TSTInfo getInstance(byte[] baTSTInfo) throws IOException
	{
		TSTInfo tstInfo = new TSTInfo();
		tstInfo.m_info = org.bouncycastle.asn1.tsp.TSTInfo.getInstance(ASN1Primitive.fromByteArray(baTSTInfo));
		return tstInfo;
	}

	public int getVersion()
	{
		return m_info.getVersion().getValue().intValue();
	}

	public String getPolicy()
	{
		return m_info.getPolicy().getId();
	}

	/**
	 * @return	SHA1, SHA256, SHA512 ...
	 */
	public String getHashAlgorithm()
	{
		return new DefaultAlgorithmNameFinder().getAlgorithmName(m_info.getMessageImprint().getHashAlgorithm());
	}

	public byte[] getHashedMessage()
	{
		return m_info.getMessageImprint().getHashedMessage();
	}

	public BigInteger getSerialNumber()
	{
		return m_info.getSerialNumber().getValue();
	}

	public Date getGenTime() throws ParseException
	{
		return m_info.getGenTime().getDate();
	}

	public boolean getOrdering()
	{
		return m_info.getOrdering().isTrue();
	}

	public BigInteger getNonce()
	{
		return m_info.getNonce().getValue();
	}

	public GeneralName getTSA()
	{
		return new GeneralName(m_info.getTsa());
	}
}
