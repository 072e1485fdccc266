// Stand-in for the maker's crypto toolkit (com.soltato.jcaos): a small replacement written for this project on BouncyCastle and the JDK.
package com.soltato.jcaos.exception;

public class ValidateCertPathException extends Exception
{
	public ValidateCertPathException(String msg)
	{
		super(msg);
	}
}
