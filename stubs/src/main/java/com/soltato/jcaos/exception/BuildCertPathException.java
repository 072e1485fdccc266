// Stand-in for the maker's crypto toolkit (com.soltato.jcaos): a small replacement written for this project on BouncyCastle and the JDK.
package com.soltato.jcaos.exception;

public class BuildCertPathException extends Exception
{
	public BuildCertPathException(String msg)
	{
		super(msg);
	}
}
