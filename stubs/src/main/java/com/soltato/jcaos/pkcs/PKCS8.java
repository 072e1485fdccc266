// Stand-in for the maker's crypto toolkit (com.soltato.jcaos): a small replacement written for this project on BouncyCastle and the JDK.
package com.soltato.jcaos.pkcs;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

/**
 * Decrypts a password-protected PKCS#8 private key (EncryptedPrivateKeyInfo, DER).
 */
public class PKCS8
{
	private String m_password;

	public PKCS8(String password)
	{
		m_password = password;
	}

	public PKCS8PrivateKeyInfo decrypt(byte[] baKey) throws Exception
	{
		PrivateKeyInfo info = new PKCS8EncryptedPrivateKeyInfo(baKey).decryptPrivateKeyInfo(
				new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider("BC").build(m_password.toCharArray()));
		return new PKCS8PrivateKeyInfo(new JcaPEMKeyConverter().setProvider("BC").getPrivateKey(info));
	}
}
