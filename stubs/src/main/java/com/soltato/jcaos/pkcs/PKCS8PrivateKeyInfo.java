// Stand-in for the maker's crypto toolkit (com.soltato.jcaos): a small replacement written for this project on BouncyCastle and the JDK.
package com.soltato.jcaos.pkcs;

import java.security.PrivateKey;

public class PKCS8PrivateKeyInfo
{
	private PrivateKey m_key;

	PKCS8PrivateKeyInfo(PrivateKey key)
	{
		m_key = key;
	}

	public PrivateKey getPrivateKey()
	{
		return m_key;
	}
}
