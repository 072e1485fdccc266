// Stand-in for the maker's crypto toolkit (com.soltato.jcaos): a small replacement written for this project on BouncyCastle and the JDK.
package com.soltato.jcaos.arcCert;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;

/**
 * Hashes a requester's IDN, after a salt where one is given.
 */
public class HashedIDNInfoGenerator
{
	private String m_hashAlg;

	public HashedIDNInfoGenerator(String hashAlg)
	{
		m_hashAlg = hashAlg;
	}

	public HashedIDNInfo generate(String idn, byte[] salt) throws NoSuchAlgorithmException
	{
		MessageDigest md = MessageDigest.getInstance(m_hashAlg);
		if(salt != null)
			md.update(salt);
		byte[] hash = md.digest(idn.getBytes(StandardCharsets.UTF_8));
		return new HashedIDNInfo(new DefaultDigestAlgorithmIdentifierFinder().find(m_hashAlg), salt, hash);
	}

	public HashedIDNInfo generate(String idn) throws NoSuchAlgorithmException
	{
		return generate(idn, null);
	}
}
