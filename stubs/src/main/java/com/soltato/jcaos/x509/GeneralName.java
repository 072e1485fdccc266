// Stand-in for the maker's crypto toolkit (com.soltato.jcaos): a small replacement written for this project on BouncyCastle and the JDK.
package com.soltato.jcaos.x509;

public class GeneralName
{
	private org.bouncycastle.asn1.x509.GeneralName m_name;

	public GeneralName(org.bouncycastle.asn1.x509.GeneralName name)
	{
		m_name = name;
	}

	/**
	 * @return	the name as text, a directory name as "CN=...,O=...,C=..."
	 */
	public String getStringName()
	{
		return m_name.getName().toString();
	}
}
