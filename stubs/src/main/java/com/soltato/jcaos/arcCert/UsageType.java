// Stand-in for the maker's crypto toolkit (com.soltato.jcaos): a small replacement written for this project on BouncyCastle and the JDK.
package com.soltato.jcaos.arcCert;

public class UsageType
{
	public static final int PaperEnable	= 0x01;
	public static final int Mobile		= 0x02;
	public static final int Online		= 0x04;
}
