// Stand-in for the maker's crypto toolkit (com.soltato.jcaos): a small replacement written for this project on BouncyCastle and the JDK.
package com.soltato.jcaos.arcCert;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * ARCCertRequest ::= SEQUENCE { requesterName UTF8String, hashedIDN HashedIDNInfo, policies SEQUENCE OF
 * OBJECT IDENTIFIER, requestTime GeneralizedTime, targetHash SEQUENCE { AlgorithmIdentifier, OCTET STRING },
 * usageType INTEGER }; getEncoded() gives its DER.
 */
public class ARCCertRequest extends ASN1Object
{
	private ASN1Sequence m_request;

	ARCCertRequest(ASN1Sequence request)
	{
		m_request = request;
	}

	public ASN1Primitive toASN1Primitive()
	{
		return m_request;
	}
}
