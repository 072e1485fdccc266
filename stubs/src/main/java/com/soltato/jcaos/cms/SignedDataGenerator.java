// Stand-in for the maker's crypto toolkit (com.soltato.jcaos): a small replacement written for this project on BouncyCastle and the JDK.
package com.soltato.jcaos.cms;

import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.x509.X509Certificate;

import java.security.PrivateKey;

import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;

public class SignedDataGenerator
{
	private byte[] m_content = null;

	/**
	 * @param type	the toolkit's output type; the stand-in makes PKCS#7 (CMS) SignedData only
	 */
	public SignedDataGenerator(String type)
	{
	}

	public void setContent(byte[] content)
	{
		m_content = content;
	}

	/**
	 * Signs the content, which is encapsulated, and includes the signer certificate.
	 * @param hashAlg	SHA1, SHA256, SHA512 ...
	 */
	public SignedData generate(X509Certificate cert, PKCS8PrivateKeyInfo key, String hashAlg) throws Exception
	{
		PrivateKey privateKey = key.getPrivateKey();
		String keyAlg = privateKey.getAlgorithm().equals("EC") ? "ECDSA" : privateKey.getAlgorithm();
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build(hashAlg + "with" + keyAlg, privateKey, cert.getX509Certificate()));
		gen.addCertificate(new JcaX509CertificateHolder(cert.getX509Certificate()));
		return new SignedData(gen.generate(new CMSProcessableByteArray(m_content), true));
	}
}
