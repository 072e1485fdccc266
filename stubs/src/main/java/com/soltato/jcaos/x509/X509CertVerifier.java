// Stand-in for the maker's crypto toolkit (com.soltato.jcaos): a small replacement written for this project on BouncyCastle and the JDK.
package com.soltato.jcaos.x509;

import com.soltato.jcaos.exception.BuildCertPathException;
import com.soltato.jcaos.exception.ObtainCertPathException;
import com.soltato.jcaos.exception.RevocationCheckException;
import com.soltato.jcaos.exception.RevokedCertException;
import com.soltato.jcaos.exception.TrustRootException;
import com.soltato.jcaos.exception.ValidateCertPathException;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.cert.CertPath;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertPathValidatorException.BasicReason;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * PKIX path validation of a certificate through the JDK's CertPathBuilder and CertPathValidator.
 */
public class X509CertVerifier
{
	private ArrayList<X509Certificate> m_trusted = new ArrayList<X509Certificate>();
	private int m_revocationCheckMethod = 0;

	/**
	 * @param dir	the toolkit's working folder; the stand-in reads nothing from it
	 */
	public X509CertVerifier(String dir)
	{
	}

	/**
	 * @param certs	self-signed certificates become trust anchors, the others intermediate CAs
	 */
	public void setTrustedAnchors(ArrayList<X509Certificate> certs)
	{
		m_trusted = certs;
	}

	/**
	 * @param method	0: no revocation check, otherwise the JDK's PKIX revocation check
	 */
	public void setRevocationCheckMethod(int method)
	{
		m_revocationCheckMethod = method;
	}

	public void verify(X509Certificate cert) throws ObtainCertPathException, BuildCertPathException, TrustRootException, ValidateCertPathException, RevokedCertException, RevocationCheckException
	{
		Set<TrustAnchor> anchors = new HashSet<TrustAnchor>();
		ArrayList<java.security.cert.X509Certificate> others = new ArrayList<java.security.cert.X509Certificate>();
		others.add(cert.getX509Certificate());
		for(X509Certificate trusted : m_trusted)
		{
			java.security.cert.X509Certificate c = trusted.getX509Certificate();
			if(c.getSubjectX500Principal().equals(c.getIssuerX500Principal()))
				anchors.add(new TrustAnchor(c, null));
			else
				others.add(c);
		}
		X509CertSelector target = new X509CertSelector();
		target.setCertificate(cert.getX509Certificate());
		PKIXBuilderParameters params;
		try
		{
			params = new PKIXBuilderParameters(anchors, target);
		}
		catch(InvalidAlgorithmParameterException e)
		{
			throw new TrustRootException(e.getMessage());
		}
		params.setRevocationEnabled(false);
		CertPath path;
		try
		{
			params.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(others)));
			path = ((PKIXCertPathBuilderResult) CertPathBuilder.getInstance("PKIX").build(params)).getCertPath();
		}
		catch(CertPathBuilderException e)
		{
			throw new BuildCertPathException(e.getMessage());
		}
		catch(GeneralSecurityException e)
		{
			throw new ObtainCertPathException(e.getMessage());
		}
		params.setRevocationEnabled(m_revocationCheckMethod != 0);
		try
		{
			CertPathValidator.getInstance("PKIX").validate(path, params);
		}
		catch(CertPathValidatorException e)
		{
			if(e.getReason() == BasicReason.REVOKED)
				throw new RevokedCertException(e.getMessage());
			if(e.getReason() == BasicReason.UNDETERMINED_REVOCATION_STATUS)
				throw new RevocationCheckException(e.getMessage());
			throw new ValidateCertPathException(e.getMessage());
		}
		catch(GeneralSecurityException e)
		{
			throw new ValidateCertPathException(e.getMessage());
		}
	}
}
