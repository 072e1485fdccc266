// Stand-in for the maker's crypto toolkit (com.soltato.jcaos): a small replacement written for this project on BouncyCastle and the JDK.
package com.soltato.jcaos.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileUtil
{
	public static byte[] read(String path) throws IOException
	{
		return Files.readAllBytes(Paths.get(path));
	}
}
