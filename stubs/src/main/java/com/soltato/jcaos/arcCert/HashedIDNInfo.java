// Stand-in for the maker's crypto toolkit (com.soltato.jcaos): a small replacement written for this project on BouncyCastle and the JDK.
package com.soltato.jcaos.arcCert;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * HashedIDNInfo ::= SEQUENCE { hashAlg AlgorithmIdentifier, salt OCTET STRING OPTIONAL, hashedIDN OCTET STRING }
 */
public class HashedIDNInfo extends ASN1Object
{
	private ASN1EncodableVector m_fields = new ASN1EncodableVector();

	HashedIDNInfo(AlgorithmIdentifier hashAlg, byte[] salt, byte[] hashedIDN)
	{
		m_fields.add(hashAlg);
		if(salt != null)
			m_fields.add(new DEROctetString(salt));
		m_fields.add(new DEROctetString(hashedIDN));
	}

	public ASN1Primitive toASN1Primitive()
	{
		return new DERSequence(m_fields);
	}
}
