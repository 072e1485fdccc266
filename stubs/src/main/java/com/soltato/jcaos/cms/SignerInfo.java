// Stand-in for the maker's crypto toolkit (com.soltato.jcaos): a small replacement written for this project on BouncyCastle and the JDK.
package com.soltato.jcaos.cms;

import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInformation;

public class SignerInfo
{
	private SignerInformation m_signer;

	SignerInfo(SignerInformation signer)
	{
		m_signer = signer;
	}

	public SignerId getSid()
	{
		return m_signer.getSID();
	}
}
