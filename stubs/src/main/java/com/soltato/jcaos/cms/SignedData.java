// Stand-in for the maker's crypto toolkit (com.soltato.jcaos): a small replacement written for this project on BouncyCastle and the JDK.
package com.soltato.jcaos.cms;

import com.soltato.jcaos.x509.X509Certificate;

import java.io.IOException;
import java.security.SignatureException;
import java.util.ArrayList;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

/**
 * PKCS#7 (CMS) SignedData with encapsulated content.
 */
public class SignedData
{
	private CMSSignedData m_signedData;

	SignedData(CMSSignedData signedData)
	{
		m_signedData = signedData;
	}

	public static SignedData getInstance(byte[] baSignedData) throws IOException
	{
		try
		{
			return new SignedData(new CMSSignedData(baSignedData));
		}
		catch(CMSException e)
		{
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Checks each signer's signature with the public key of its certificate. The certificate's
	 * validity is not looked at.
	 */
	public void verify() throws Exception
	{
		for(SignerInformation signer : m_signedData.getSignerInfos().getSigners())
		{
			X509Certificate cert = getSignerCert(signer.getSID());
			if(!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert.getX509Certificate().getPublicKey())))
				throw new SignatureException("서명 값이 일치하지 않습니다.");
		}
	}

	public byte[] getContent()
	{
		return (byte[]) m_signedData.getSignedContent().getContent();
	}

	public ArrayList<X509Certificate> getCertificates() throws IOException
	{
		ArrayList<X509Certificate> certs = new ArrayList<X509Certificate>();
		for(X509CertificateHolder holder : m_signedData.getCertificates().getMatches(null))
			certs.add(X509Certificate.getInstance(holder.getEncoded()));
		return certs;
	}

	public ArrayList<SignerInfo> getSignerInfos()
	{
		ArrayList<SignerInfo> signers = new ArrayList<SignerInfo>();
		for(SignerInformation signer : m_signedData.getSignerInfos().getSigners())
			signers.add(new SignerInfo(signer));
		return signers;
	}

	public X509Certificate getSignerCert(SignerId sid) throws IOException
	{
		X509CertificateHolder holder = (X509CertificateHolder) m_signedData.getCertificates().getMatches(sid).iterator().next();
		return X509Certificate.getInstance(holder.getEncoded());
	}

	public byte[] getEncoded() throws IOException
	{
		return m_signedData.getEncoded();
	}
}
