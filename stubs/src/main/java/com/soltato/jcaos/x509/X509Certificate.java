// Stand-in for the maker's crypto toolkit (com.soltato.jcaos): a small replacement written for this project on BouncyCastle and the JDK.
package com.soltato.jcaos.x509;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Date;

public class X509Certificate
{
	private java.security.cert.X509Certificate m_cert;

	/**
	 * @param baCert	DER encoded certificate
	 */
	public static X509Certificate getInstance(byte[] baCert) throws IOException
	{
		X509Certificate cert = new X509Certificate();
		try
		{
			cert.m_cert = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(baCert));
		}
		catch(CertificateException e)
		{
			throw new IOException(e.getMessage(), e);
		}
		return cert;
	}

	public Date getNotAfter()
	{
		return m_cert.getNotAfter();
	}

	/**
	 * The JDK certificate it holds, for the other classes of the toolkit.
	 */
	public java.security.cert.X509Certificate getX509Certificate()
	{
		return m_cert;
	}
}
