// Stand-in for the TSA and DCA servers, which this machine lacks: a small server written for this project on the JDK's HttpServer and BouncyCastle.
package com.soltato.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.tsp.TimeStampResp;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.util.io.Streams;

/**
 * Answers a TSA request (DER TimeStampReq, or one wrapped in PKCS#7 SignedData) with an RFC 3161
 * response signed by the key of a PKCS#12 file, and a DCA request with a granted response whose
 * token is the request signed as SignedData. Prints a line per request with its header fields.
 * <p>
 * Usage: StandInServer port signing.p12 password [tls.p12 tlsPassword]
 */
public class StandInServer implements HttpHandler
{
	private static final String TSA_POLICY = "0.4.0.2023.1.1";

	private X509Certificate m_cert;
	private SignerInfoGenerator m_signer;
	private TimeStampResponseGenerator m_respGen;
	private AtomicLong m_serial = new AtomicLong(System.currentTimeMillis());

	public StandInServer(String p12, String password) throws Exception
	{
		KeyStore ks = load(p12, password);
		String alias = ks.aliases().nextElement();
		m_cert = (X509Certificate) ks.getCertificate(alias);
		m_signer = new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", (PrivateKey) ks.getKey(alias, password.toCharArray()), m_cert);
		TimeStampTokenGenerator tokenGen = new TimeStampTokenGenerator(m_signer,
				new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)),
				new ASN1ObjectIdentifier(TSA_POLICY));
		tokenGen.addCertificates(new JcaCertStore(Collections.singletonList(m_cert)));
		tokenGen.setTSA(new GeneralName(X500Name.getInstance(m_cert.getSubjectX500Principal().getEncoded())));
		m_respGen = new TimeStampResponseGenerator(tokenGen, new HashSet<ASN1ObjectIdentifier>(Arrays.asList(
				OIWObjectIdentifiers.idSHA1, NISTObjectIdentifiers.id_sha256, NISTObjectIdentifiers.id_sha512)));
	}

	private static KeyStore load(String p12, String password) throws Exception
	{
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(p12);
		try
		{
			ks.load(in, password.toCharArray());
		}
		finally
		{
			in.close();
		}
		return ks;
	}

	/**
	 * Listens on the loopback address: http, or https with the key of tlsP12 when it is given.
	 * @param port	0 for any free port
	 */
	public HttpServer start(int port, String tlsP12, String tlsPassword) throws Exception
	{
		InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
		HttpServer server;
		if(tlsP12 == null)
			server = HttpServer.create(address, 0);
		else
		{
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(load(tlsP12, tlsPassword), tlsPassword.toCharArray());
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(address, 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ctx));
			server = https;
		}
		server.createContext("/", this);
		server.start();
		return server;
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		StringBuilder line = new StringBuilder(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		for(Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet())
			line.append(" | ").append(header.getKey()).append(": ").append(URLDecoder.decode(header.getValue().get(0), "UTF-8"));
		System.out.println(line);
		byte[] reply;
		try
		{
			reply = respond(Streams.readAll(exchange.getRequestBody()));
		}
		catch(Exception e)
		{
			try
			{
				reply = m_respGen.generateFailResponse(PKIStatus.REJECTION, PKIFailureInfo.badRequest, e.getMessage()).getEncoded();
			}
			catch(Exception e2)
			{
				throw new IOException(e2);
			}
		}
		exchange.getResponseHeaders().set("Content-Type", "application/timestamp-reply");
		exchange.sendResponseHeaders(200, reply.length);
		exchange.getResponseBody().write(reply);
		exchange.close();
	}

	private byte[] respond(byte[] body) throws Exception
	{
		byte[] baReq = body;
		CMSSignedData signed = null;
		try
		{
			signed = new CMSSignedData(body);
		}
		catch(CMSException notSignedData)
		{
		}
		if(signed != null)
		{
			for(SignerInformation signer : signed.getSignerInfos().getSigners())
			{
				X509CertificateHolder cert = (X509CertificateHolder) signed.getCertificates().getMatches(signer.getSID()).iterator().next();
				if(!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)))
					throw new Exception("request signature does not verify");
			}
			baReq = (byte[]) signed.getSignedContent().getContent();
		}
		TimeStampRequest request;
		try
		{
			request = new TimeStampRequest(baReq);
		}
		catch(IOException notTimeStampReq)
		{
			// A DCA request: the token is the request itself, signed.
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
			gen.addSignerInfoGenerator(m_signer);
			gen.addCertificate(new JcaX509CertificateHolder(m_cert));
			return new TimeStampResp(new PKIStatusInfo(PKIStatus.granted), gen.generate(new CMSProcessableByteArray(body), true).toASN1Structure()).getEncoded();
		}
		return m_respGen.generate(request, BigInteger.valueOf(m_serial.incrementAndGet()), new Date()).getEncoded();
	}

	public static void main(String[] args) throws Exception
	{
		boolean https = args.length > 4;
		HttpServer server = new StandInServer(args[1], args[2]).start(Integer.parseInt(args[0]), https ? args[3] : null, https ? args[4] : null);
		System.out.println("Stand-in TSA/DCA listening on " + (https ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort() + "/");
	}
}
