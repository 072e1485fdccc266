// Stand-in for the maker's crypto toolkit (com.soltato.jcaos): a small replacement written for this project on BouncyCastle and the JDK.
package com.soltato.jcaos.util.encoders;

public class Base64
{
	public static byte[] decode(String data)
	{
		return org.bouncycastle.util.encoders.Base64.decode(data);
	}

	public static byte[] encode(byte[] data)
	{
		return org.bouncycastle.util.encoders.Base64.encode(data);
	}
}
