/*
 * Builds test fixtures around a single RSA key pair made once when the class loads. cert makes
 * self-signed certificates with that key, and p12, keyFile and file turn certificates or the key
 * into temp files whose paths the tests hand to TSAProcess or StandInServer. Because every
 * certificate and key file shares KEYS, any key file made here matches any certificate made here.
 * seed and hash compute expected values the same way the code under test should.
 */
package com.soltato.client;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.openssl.PKCS8Generator;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Base64;

/** Test data: one RSA key, certificates, key stores and key files made with it. */
class Pki
{
	/**
	 * Guards both the PKCS#12 store and its key entry in p12; tests pass it along with those
	 * files.
	 */
	static final String PASSWORD = "changeit";
	static final KeyPair KEYS;
	static
	{
		try
		{
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(2048);
			KEYS = gen.generateKeyPair();
		}
		catch(Exception e)
		{
			// A key generation failure becomes an ExceptionInInitializerError, so the class fails
			// to load and every test using Pki fails.
			throw new ExceptionInInitializerError(e);
		}
	}

	/** A self-signed certificate valid from fromDays to toDays from now, with one extension if extOid is given. */
	static X509Certificate cert(String cn, int fromDays, int toDays, ASN1ObjectIdentifier extOid, boolean critical, ASN1Encodable ext) throws Exception
	{
		long now = System.currentTimeMillis();
		// The serial number is the current time in milliseconds, and subject and issuer are the
		// same name, signed below with KEYS' own private key. Offsets are in days and multiplied
		// as long: for -60 days, 60 × 86400000 = 5,184,000,000, beyond int range.
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name("CN=" + cn), BigInteger.valueOf(now),
				new Date(now + fromDays * 86400000L), new Date(now + toDays * 86400000L), new X500Name("CN=" + cn), KEYS.getPublic());
		// The extension is added only when an OID is given; critical is passed through unchanged.
		if(extOid != null)
			builder.addExtension(extOid, critical, ext);
		return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(KEYS.getPrivate())));
	}

	static String file(byte[] content) throws Exception
	{
		// The .der suffix is used whatever the content; the file is deleted when the JVM exits.
		File file = File.createTempFile("pki", ".der");
		file.deleteOnExit();
		Files.write(file.toPath(), content);
		return file.getPath();
	}

	static String p12(X509Certificate cert) throws Exception
	{
		KeyStore ks = KeyStore.getInstance("PKCS12");
		// Loading with nulls creates an empty store, which KeyStore requires before entries can be
		// added.
		ks.load(null, null);
		ks.setKeyEntry("key", KEYS.getPrivate(), PASSWORD.toCharArray(), new Certificate[] { cert });
		// Writing an empty file only reserves a temp path marked for deletion; the store then
		// overwrites it.
		String path = file(new byte[0]);
		FileOutputStream out = new FileOutputStream(path);
		ks.store(out, PASSWORD.toCharArray());
		out.close();
		return path;
	}

	/** The private key as an encrypted PKCS#8 file (EncryptedPrivateKeyInfo DER). */
	static String keyFile(String password) throws Exception
	{
		// Encrypted with AES-256-CBC under the given password, which can differ from PASSWORD; the
		// tests pass it to setCertInfo.
		return file(new JcaPKCS8Generator(KEYS.getPrivate(), new JceOpenSSLPKCS8EncryptorBuilder(PKCS8Generator.AES_256_CBC)
				.setPassword(password.toCharArray()).build()).generate().getContent());
	}

	/** Text in the format SiSeedCrypto reads, encrypted with TSAProcess's key string. */
	static String seed(String plain) throws Exception
	{
		// The key is the first 16 bytes of the SHA-256 of that string, derived as
		// SiSeedCrypto.decrypt derives it.
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(
				"com.soltato.ws.security.components.crypto.key.IndividualKeyPair".getBytes("UTF-8")), 16);
		byte[] iv = new byte[16];
		// A fresh random IV each call, so the same text gives different output; decrypt reads the
		// IV back from the first 16 bytes.
		new SecureRandom().nextBytes(iv);
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
		cipher.init(true, new ParametersWithIV(new KeyParameter(key), iv));
		byte[] in = plain.getBytes("UTF-8");
		// getOutputSize is an upper bound; len counts the bytes really written, and copyOf trims
		// to it. For "key-pass" (8 bytes), PKCS#7 padding gives one 16-byte block, so IV plus
		// ciphertext is 32 bytes and the Base64 text is 44 characters.
		byte[] out = new byte[cipher.getOutputSize(in.length)];
		int len = cipher.processBytes(in, 0, in.length, out, 0);
		len += cipher.doFinal(out, len);
		return Base64.toBase64String(Arrays.concatenate(iv, Arrays.copyOf(out, len)));
	}

	static byte[] hash(byte[] data, String alg) throws Exception
	{
		// alg takes JCA names such as "SHA-256", unlike the "SHA256" form given to TSAProcess.
		return MessageDigest.getInstance(alg).digest(data);
	}
}
