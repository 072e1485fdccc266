// Stand-in for the maker's crypto toolkit (com.soltato.jcaos): a small replacement written for this project on BouncyCastle and the JDK.
package com.soltato.jcaos.arcCert;

import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;

/**
 * Builds an external authority's certificate request, ARCCertRequest.
 */
public class ARCCertRequestGenerator
{
	private String m_requesterName;
	private HashedIDNInfo m_hashedIDN;
	private String[] m_policy;
	private Date m_requestTime;
	private String m_targetHashAlg;
	private byte[] m_targetHash;
	private int m_usageType;

	public void setRequester(String requesterName, HashedIDNInfo hashedIDN)
	{
		m_requesterName = requesterName;
		m_hashedIDN = hashedIDN;
	}

	/**
	 * @param policy	policy OIDs
	 */
	public void setPolicy(String[] policy)
	{
		m_policy = policy;
	}

	public void setRequestTime(Date requestTime)
	{
		m_requestTime = requestTime;
	}

	public void setTargetHashByHashedData(String hashAlg, byte[] hash)
	{
		m_targetHashAlg = hashAlg;
		m_targetHash = hash;
	}

	/**
	 * @param usageType	UsageType flags OR-ed together
	 */
	public void setUsageType(int usageType)
	{
		m_usageType = usageType;
	}

	public ARCCertRequest generate()
	{
		ASN1EncodableVector policies = new ASN1EncodableVector();
		for(String policy : m_policy)
			policies.add(new ASN1ObjectIdentifier(policy));
		ASN1EncodableVector targetHash = new ASN1EncodableVector();
		targetHash.add(new DefaultDigestAlgorithmIdentifierFinder().find(m_targetHashAlg));
		targetHash.add(new DEROctetString(m_targetHash));
		ASN1EncodableVector request = new ASN1EncodableVector();
		request.add(new DERUTF8String(m_requesterName));
		request.add(m_hashedIDN);
		request.add(new DERSequence(policies));
		request.add(new DERGeneralizedTime(m_requestTime));
		request.add(new DERSequence(targetHash));
		request.add(new ASN1Integer(m_usageType));
		return new ARCCertRequest(new DERSequence(request));
	}
}
