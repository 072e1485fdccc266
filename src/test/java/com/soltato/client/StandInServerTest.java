package com.soltato.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.soltato.common.exception.DTException;
import com.soltato.standin.StandInServer;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.util.io.Streams;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs that need a server, against stand-ins started in this JVM. */
public class StandInServerTest
{
	private static final byte[] DATA = "시점확인 원문".getBytes(StandardCharsets.UTF_8);
	private static final byte[] OTHER = "다른 원문".getBytes(StandardCharsets.UTF_8);
	/**
	 * Shared by all tests; created in startStandIns and stopped in stopStandIns.
	 */
	private static HttpServer current, expired, https;

	@BeforeClass
	public static void startStandIns() throws Exception
	{
		// RFC 3161 requires a TSA certificate to carry this extended key usage, marked critical.
		ExtendedKeyUsage timeStamping = new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping);
		String signing = Pki.p12(Pki.cert("Stand-in TSA", -1, 30, Extension.extendedKeyUsage, true, timeStamping));
		// Valid from 60 to 30 days ago, so it is expired whenever the tests run.
		String old = Pki.p12(Pki.cert("Expired TSA", -60, -30, Extension.extendedKeyUsage, true, timeStamping));
		X509Certificate tls = Pki.cert("localhost", -1, 30, Extension.subjectAlternativeName, false,
				new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
		// Port 0 lets the system pick a free port, which url() reads back; url() reaches these two
		// over plain http.
		current = new StandInServer(signing, Pki.PASSWORD).start(0, null, null);
		expired = new StandInServer(old, Pki.PASSWORD).start(0, null, null);
		https = new StandInServer(signing, Pki.PASSWORD).start(0, Pki.p12(tls), Pki.PASSWORD);
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		trust.setCertificateEntry("tls", tls);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(null, tmf.getTrustManagers(), null);
		// This changes the default for every HttpsURLConnection opened later in this JVM.
		// TSP.connect_https relies on the default trust, so with this it accepts the self-signed
		// TLS certificate.
		HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
	}

	@AfterClass
	public static void stopStandIns()
	{
		current.stop(0);
		expired.stop(0);
		https.stop(0);
	}

	private static String url(HttpServer server)
	{
		// Only the https server gets the https scheme; the port is the one the system picked.
		return (server == https ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	private static TSAProcess tsa(HttpServer server, String alg, byte[] data)
	{
		TSAProcess tsa = new TSAProcess();
		tsa.setUrlString(url(server));
		tsa.setDataHashAlg(alg);
		tsa.setData(data);
		return tsa;
	}

	private static byte[] token(HttpServer server, String alg, byte[] data) throws Exception
	{
		TSAProcess tsa = tsa(server, alg, data);
		tsa.Start();
		// Start must have succeeded before the raw token bytes are read.
		return tsa.getTSTokenByteArray();
	}

	@Test
	public void startGetsATokenOfTheDataAndSendsTheHeaderFields() throws Exception
	{
		TSAProcess tsa = tsa(current, "SHA256", DATA);
		tsa.setCompanyName("솔타토 회사");
		// The check expects the Korean company name, which TSP sends URL-encoded, to appear
		// decoded in what the server prints to stdout. The finally block restores stdout even if
		// Start throws.
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try
		{
			tsa.Start();
		}
		finally
		{
			System.setOut(stdout);
		}
		assertTrue(printed.toString("UTF-8").contains("솔타토 회사"));
		tsa.Parse();
		// Parse must run before getMessageHash, and the token's imprint must be the SHA-256 of
		// DATA.
		assertArrayEquals(Pki.hash(DATA, "SHA-256"), tsa.getMessageHash());
	}

	@Test
	public void startTsaFailsOnRejectionUnreachableServerAndOtherProtocol() throws Exception
	{
		// The server refuses SHA384 with the text "unknown algorithm", which Start reports as code
		// 230 with that text in the message.
		assertStartFails(230, tsa(current, "SHA384", DATA), "unknown algorithm");
		// Binding and closing a socket on port 0 yields a local port with nothing listening, so
		// the connection fails with 200.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		TSAProcess nobody = tsa(current, "SHA256", DATA);
		nobody.setUrlString("http://127.0.0.1:" + socket.getLocalPort() + "/");
		assertStartFails(200, nobody, "");
		// ftp parses as a URL, but TSP.connect takes only http and https, hence 280; the empty
		// text matches any message.
		nobody.setUrlString("ftp://127.0.0.1/");
		assertStartFails(280, nobody, "");
	}

	@Test
	public void signedRequestIsGranted() throws Exception
	{
		TSAProcess tsa = tsa(current, "SHA256", DATA);
		// The requester certificate is self-signed, yet the request must be granted.
		tsa.setCertInfo(Pki.file(Pki.cert("Requester", -1, 30, null, false, null).getEncoded()), Pki.keyFile("key-pass"), "key-pass");
		tsa.Start();
		assertNotNull(tsa.getTSToken());
	}

	@Test
	public void credentialsByHeaderType4And5AreGranted() throws Exception
	{
		for(int type = 4; type <= 5; type++)
		{
			// A fresh TSAProcess per header type, so nothing carries over between the two
			// requests.
			TSAProcess tsa = tsa(current, "SHA256", DATA);
			tsa.setHeaderType(type);
			tsa.setReqID("user");
			tsa.setReqPWD("암호");
			tsa.Start();
			assertNotNull(tsa.getTSToken());
		}
	}

	@Test
	public void dcaCertificateOverHttpsFailsOnUntrustedOrExpiredSignerAndBadSignature() throws Exception
	{
		TSAProcess tsa = dca(https);
		byte[] cert = tsa.getTSTokenByteArray();
		// For this request the token is the issued certificate, whose signed content starts with
		// the requester name as a UTF8String.
		assertEquals(new DERUTF8String("홍길동"), ASN1Sequence.getInstance(new CMSSignedData(cert).getSignedContent().getContent()).getObjectAt(0));
		// The current and the expired signer both give false with getErr -2; bytes that are not a
		// signed token give -3.
		assertFalse(tsa.VerifyCertificate(cert));
		assertEquals(-2, tsa.getErr());
		TSAProcess old = dca(expired);
		assertFalse(old.VerifyCertificate(old.getTSTokenByteArray()));
		assertEquals(-2, old.getErr());
		assertFalse(old.VerifyCertificate(DATA));
		assertEquals(-3, old.getErr());
	}

	@Test
	public void dcaRejectionEndsInError230() throws Exception
	{
		// A one-off loopback server answers every request with HTTP 200 and a TimeStampResp of
		// status rejection with free text. TSP passes it on, and TSAProcess must turn it into code
		// 230 with that text in the message.
		HttpServer rejecting = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		rejecting.createContext("/", exchange -> {
			byte[] reply = new org.bouncycastle.asn1.tsp.TimeStampResp(new PKIStatusInfo(PKIStatus.rejection, new PKIFreeText("거부")), null).getEncoded();
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		rejecting.start();
		try
		{
			dca(rejecting);
			fail();
		}
		catch(DTException e)
		{
			assertEquals(230, e.getErrorCode());
			assertTrue(e.getMessage().contains("거부"));
		}
		rejecting.stop(0);
	}

	@Test
	public void parseResponseMessageStoresTokenWithTheNonceOrTheError() throws Exception
	{
		TSAProcess tsa = tsa(current, "SHA256", DATA);
		tsa.setHeaderType(4);
		tsa.setReqID("user");
		tsa.setReqPWD("pw");
		// The request is built here and posted without TSP, so ParseResponseMessage is tested on
		// its own; header type 4 puts a nonce in the request.
		byte[] request = tsa.makeReqMsg_TSA();
		assertEquals(0, tsa.ParseResponseMessage(post(request)));
		tsa.Parse();
		// getNonce gives the request's nonce as a decimal string.
		assertEquals(new TimeStampRequest(request).getNonce().toString(), tsa.getNonce());
		TSAProcess rejected = tsa(current, "SHA384", DATA);
		// A refused request makes ParseResponseMessage return 2 rather than throw, storing 2 and
		// the server's text for getErr and getErrorMsg.
		assertEquals(2, rejected.ParseResponseMessage(post(rejected.makeReqMsg_TSA())));
		assertEquals(2, rejected.getErr());
		assertTrue(rejected.getErrorMsg().contains("unknown algorithm"));
	}

	@Test
	public void parsedTokenGivesBackWhatWasAsked() throws Exception
	{
		TSAProcess tsa = tsa(current, "SHA512", DATA);
		tsa.setPolicy("1.2.3.4.5");
		tsa.Start();
		// A fresh TSAProcess reads everything back from the token bytes alone, with no request
		// state.
		TSAProcess reader = new TSAProcess();
		reader.Parse(tsa.getTSTokenByteArray());
		assertEquals("1.2.3.4.5", reader.getPolicy());
		// The algorithm name comes back as "SHA512", without the hyphen that Pki.hash needs.
		assertEquals("SHA512", reader.getMessageHashAlgorithm());
		assertArrayEquals(Pki.hash(DATA, "SHA-512"), reader.getMessageHash());
		// The TSA name is the subject of the server's signing certificate.
		assertEquals("CN=Stand-in TSA", reader.getTSA());
		// The generation time is a four-digit year, month and day joined by dashes, then hours,
		// minutes and seconds joined by colons.
		assertTrue(reader.getGenTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void verifyRejectsTokensOfExpiredOrUntrustedTsaCertificates() throws Exception
	{
		// Tokens from both servers must fail with 230, including the current server's, whose
		// signing certificate is self-signed.
		for(HttpServer server : new HttpServer[] { expired, current })
		{
			try
			{
				new TSAProcess().verify(DATA, token(server, "SHA256", DATA));
				fail();
			}
			catch(DTException e)
			{
				assertEquals(230, e.getErrorCode());
			}
		}
	}

	@Test
	public void verifyHashComparesTheHashAlone() throws Exception
	{
		byte[] token = token(current, "SHA512", DATA);
		// verifyHash returns 0 when the stream matches the token's imprint and -1 otherwise. The
		// current server's token passes here, although verify rejects it in the test above.
		assertEquals(0, new TSAProcess().verifyHash(new ByteArrayInputStream(DATA), token));
		assertEquals(-1, new TSAProcess().verifyHash(new ByteArrayInputStream(OTHER), token));
	}

	private static TSAProcess dca(HttpServer server) throws Exception
	{
		TSAProcess tsa = tsa(server, "SHA256", DATA);
		// The stream replaces the byte data set by tsa(). Header type 3 with requester name, IDN,
		// person flag and policy gives a DCA request, while group, company and key go as HTTP
		// headers.
		tsa.setData(new ByteArrayInputStream(DATA));
		tsa.setHeaderType(3);
		tsa.setRequesterName("홍길동");
		tsa.setIDN("8001011234567");
		tsa.setIsPerson(true);
		tsa.setPolicy("1.2.3.4.5");
		tsa.setGrpCode("G01");
		tsa.setCompanyName("솔타토 회사");
		tsa.setAuthenticateKey("인증키");
		tsa.Start();
		return tsa;
	}

	private static byte[] post(byte[] request) throws Exception
	{
		// Posts the raw request with no Content-Type and no TSP headers, and returns the response
		// body bytes.
		HttpURLConnection con = (HttpURLConnection) new URL(url(current)).openConnection();
		con.setDoOutput(true);
		OutputStream out = con.getOutputStream();
		out.write(request);
		out.close();
		return Streams.readAll(con.getInputStream());
	}

	private static void assertStartFails(int code, TSAProcess tsa, String text)
	{
		try
		{
			// fail() throws AssertionError, not DTException, so a Start that succeeds fails the
			// test; otherwise the message must contain the given text.
			tsa.Start();
			fail();
		}
		catch(DTException e)
		{
			assertEquals(code, e.getErrorCode());
			assertTrue(e.getMessage().contains(text));
		}
	}
}
