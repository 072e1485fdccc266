package com.soltato.client.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *<p>
 * 원문 스트림의 해시값을 생성하는 클래스입니다.
 *
 */
public class HashGenerator
{
	/**
	 * <b>설명</b> <p>스트림을 끝까지 읽어 해시값을 생성하는 메소드</p>
	 * @param is	원문 스트림
	 * @param alg	해시 알고리즘 (SHA1, SHA256, SHA512 ...)
	 * @return		해시값
	 */
	public static byte[] genHash(InputStream is, String alg) throws IOException, NoSuchAlgorithmException
	{
		MessageDigest md = MessageDigest.getInstance(alg);
		byte[] buf = new byte[8192];
		int len;
		while((len = is.read(buf)) != -1)
			md.update(buf, 0, len);
		return md.digest();
	}
}
