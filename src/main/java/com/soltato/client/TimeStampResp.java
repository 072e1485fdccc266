package com.soltato.client;

import com.soltato.jcaos.cms.SignedData;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.cmp.PKIFreeText;

/**
 *<p>
 * TSA 서버로부터 수신한 RFC 3161 응답 메시지(TimeStampResp)를 해석하는 클래스입니다.
 *
 */
public class TimeStampResp
{
	private int m_status = -1;
	private String m_freeText = "";
	private SignedData m_token = null;

	/**
	 * <b>설명</b> <p>DER 인코딩된 응답 메시지를 해석하는 메소드</p>
	 * @param baResp	응답 메시지
	 * @throws IOException
	 */
	public void decode(byte[] baResp) throws IOException
	{
		org.bouncycastle.asn1.tsp.TimeStampResp resp = org.bouncycastle.asn1.tsp.TimeStampResp.getInstance(ASN1Primitive.fromByteArray(baResp));
		m_status = resp.getStatus().getStatus().intValue();
		PKIFreeText text = resp.getStatus().getStatusString();
		if(text != null)
			for(int i = 0; i < text.size(); i++)
				m_freeText += text.getStringAtUTF8(i).getString();
		if(resp.getTimeStampToken() != null)
			m_token = SignedData.getInstance(resp.getTimeStampToken().getEncoded());
	}

	public int getPKIStatus()
	{
		return m_status;
	}

	public String getPKIFreeText()
	{
		return m_freeText;
	}

	public SignedData getTimeStampToken()
	{
		return m_token;
	}
}
