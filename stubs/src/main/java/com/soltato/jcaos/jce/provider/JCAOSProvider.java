// Stand-in for the maker's crypto toolkit (com.soltato.jcaos): a small replacement written for this project on BouncyCastle and the JDK.
package com.soltato.jcaos.jce.provider;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class JCAOSProvider
{
	/**
	 * Registers the BouncyCastle provider once; the stand-in takes no notice of the flag.
	 */
	public static synchronized void installProvider(boolean flag)
	{
		if(Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null)
			Security.addProvider(new BouncyCastleProvider());
	}
}
