package com.soltato.client.util;

import com.soltato.jcaos.util.encoders.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 *<p>
 * SEED로 암호화된 문자열(개인키 암호 등)을 복호화하는 클래스입니다.
 *
 */
public class SiSeedCrypto
{
	/**
	 * <b>설명</b> <p>SEED 암호문을 복호화하는 메소드</p>
	 * 형식: Base64(IV 16바이트 || SEED-CBC/PKCS#7 암호문), 키는 SHA-256(UTF-8 키 문자열)의 앞 16바이트, 평문은 UTF-8.
	 * @param encrypted	Base64 암호문
	 * @param key		키 문자열
	 * @return			평문
	 * @throws Exception	형식에 맞는 암호문이 아닌 경우
	 */
	public static String decrypt(String encrypted, String key) throws Exception
	{
		byte[] baIn  = Base64.decode(encrypted);
		byte[] baKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), 16);
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
		cipher.init(false, new ParametersWithIV(new KeyParameter(baKey), baIn, 0, 16));
		byte[] baOut = new byte[cipher.getOutputSize(baIn.length - 16)];
		int len = cipher.processBytes(baIn, 16, baIn.length - 16, baOut, 0);
		len += cipher.doFinal(baOut, len);
		return new String(baOut, 0, len, "UTF-8");
	}
}
