/*
 * Checks the request messages TSAProcess builds, without any server. It covers which data source
 * feeds the TSA imprint, when a nonce and the ID/password extension appear, signing with a plain
 * or SEED-encrypted key password, the fields and checks of a DCA request, and CertVerifier's
 * rejections. Each test starts from tsa(), a fresh TSAProcess with SHA256 over DATA, and reads the
 * result back with BouncyCastle classes.
 */
package com.soltato.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.soltato.common.exception.DTException;
import com.soltato.jcaos.exception.BuildCertPathException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampRequest;
import org.junit.Test;

public class RequestMessageTest
{
	/**
	 * DATA and OTHER differ, so their digests differ and the imprint shows which one was used.
	 */
	private static final byte[] DATA = "시점확인 원문".getBytes(StandardCharsets.UTF_8);
	private static final byte[] OTHER = "다른 원문".getBytes(StandardCharsets.UTF_8);

	private static TSAProcess tsa()
	{
		TSAProcess tsa = new TSAProcess();
		tsa.setDataHashAlg("SHA256");
		tsa.setData(DATA);
		return tsa;
	}

	private static byte[] imprint(TSAProcess tsa) throws Exception
	{
		// Parses the output as a plain TimeStampReq, so it fits only unsigned requests.
		return new TimeStampRequest(tsa.makeReqMsg_TSA()).getMessageImprintDigest();
	}

	@Test
	public void tsaRequestTakesHashThenStreamThenBytes() throws Exception
	{
		TSAProcess tsa = tsa();
		assertArrayEquals(Pki.hash(DATA, "SHA-256"), imprint(tsa));
		// Each later setter replaces the data source: a stream after bytes, then a ready hash,
		// which goes into the imprint as given without being hashed again.
		tsa.setData(new ByteArrayInputStream(OTHER));
		assertArrayEquals(Pki.hash(OTHER, "SHA-256"), imprint(tsa));
		byte[] given = Pki.hash("given".getBytes(), "SHA-256");
		tsa.setHashedData(given);
		assertArrayEquals(given, imprint(tsa));
	}

	@Test
	public void onlyHeaderType4PutsNonceAndIdPwdInTheRequest() throws Exception
	{
		TSAProcess tsa = tsa();
		tsa.setReqID("user");
		tsa.setReqPWD("암호");
		// With header type 5 the ID and password stay out of the request: no nonce and no
		// extensions.
		tsa.setHeaderType(5);
		TimeStampRequest request = new TimeStampRequest(tsa.makeReqMsg_TSA());
		assertNull(request.getNonce());
		assertFalse(request.hasExtensions());
		tsa.setHeaderType(4);
		request = new TimeStampRequest(tsa.makeReqMsg_TSA());
		assertNotNull(request.getNonce());
		// Type 4 adds a nonce and an extension whose value is the ID, "$" and the password encoded
		// as EUC-KR, e.g. "user$암호".
		assertArrayEquals("user$암호".getBytes("euc_kr"),
				request.getExtension(new ASN1ObjectIdentifier("2.5.4.4")).getExtnValue().getOctets());
	}

	@Test
	public void signedRequestTakesPlainOrSeedPasswordAndFailsOnWrongOne() throws Exception
	{
		X509Certificate cert = Pki.cert("Requester", -1, 30, null, false, null);
		String certFile = Pki.file(cert.getEncoded());
		String keyFile = Pki.keyFile("key-pass");
		TSAProcess tsa = tsa();
		// The same TSAProcess is reused, and each setCertInfo replaces the previous key settings.
		// Both password forms must yield CMS SignedData that verifies with cert and wraps a TSA
		// request with DATA's SHA-256 imprint.
		for(String password : new String[] { "key-pass", Pki.seed("key-pass") })
		{
			tsa.setCertInfo(certFile, keyFile, password);
			CMSSignedData signed = new CMSSignedData(tsa.makeReqMsg_TSA());
			assertTrue(signed.getSignerInfos().getSigners().iterator().next().verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
			assertArrayEquals(Pki.hash(DATA, "SHA-256"),
					new TimeStampRequest((byte[]) signed.getSignedContent().getContent()).getMessageImprintDigest());
		}
		// A wrong password must make makeReqMsg_TSA throw DTException with code 210.
		tsa.setCertInfo(certFile, keyFile, "wrong");
		assertError(210, tsa, false);
	}

	@Test
	public void dcaRequestNeedsNameIdnAndPolicySaltsOnlyAPersonAndHashesStreamOrBytes() throws Exception
	{
		TSAProcess tsa = tsa();
		tsa.setData(new ByteArrayInputStream(DATA));
		// Requester name, IDN and policy are added one at a time; until all three are set,
		// makeReqMsg_DCA must fail with 290.
		assertError(290, tsa, true);
		tsa.setRequesterName("홍길동");
		assertError(290, tsa, true);
		tsa.setIDN("8001011234567");
		assertError(290, tsa, true);
		tsa.setPolicy("1.2.3.4.5");
		tsa.setIsPerson(true);
		// The hashed IDN, element 1 of the request, has three elements for a person and two
		// otherwise.
		assertEquals(3, hashedIDN(tsa).size());
		tsa.setIsPerson(false);
		assertEquals(2, hashedIDN(tsa).size());
		TSAProcess bytes = tsa();
		bytes.setRequesterName("홍길동");
		bytes.setIDN("8001011234567");
		bytes.setPolicy("1.2.3.4.5");
		// Element 4 is targetHash, SEQUENCE { AlgorithmIdentifier, OCTET STRING }, so its element
		// 1 must hold the SHA-256 of DATA when the data came as bytes.
		assertEquals(new DEROctetString(Pki.hash(DATA, "SHA-256")),
				ASN1Sequence.getInstance(ASN1Sequence.getInstance(bytes.makeReqMsg_DCA()).getObjectAt(4)).getObjectAt(1));
	}

	@Test
	public void certVerifierRejectsExpiredAndUnchainedCertificates() throws Exception
	{
		CertVerifier verifier = new CertVerifier();
		try
		{
			// This certificate is both expired and self-signed, and the expiry must be what is
			// reported.
			verifier.Verify(Pki.cert("Expired", -60, -30, null, false, null).getEncoded());
			fail();
		}
		catch(CertificateExpiredException e)
		{
		}
		try
		{
			// A self-signed certificate with current dates has no chain to a trusted root, so path
			// building must fail.
			verifier.Verify(Pki.cert("Current", -1, 30, null, false, null).getEncoded());
			fail();
		}
		catch(BuildCertPathException e)
		{
		}
	}

	private static ASN1Sequence hashedIDN(TSAProcess tsa) throws Exception
	{
		return (ASN1Sequence) ASN1Sequence.getInstance(tsa.makeReqMsg_DCA()).getObjectAt(1);
	}

	private static void assertError(int code, TSAProcess tsa, boolean dca)
	{
		// fail() throws AssertionError, which this catch does not take, so a call that succeeds
		// fails the test.
		try
		{
			if(dca)
				tsa.makeReqMsg_DCA();
			else
				tsa.makeReqMsg_TSA();
			fail();
		}
		catch(DTException e)
		{
			assertEquals(code, e.getErrorCode());
		}
	}
}
