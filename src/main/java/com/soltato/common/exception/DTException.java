package com.soltato.common.exception;

/**
 *<p>
 * 클라이언트 처리중 발생한 오류를 오류코드와 함께 전달하는 예외 클래스입니다.
 *
 */
public class DTException extends Exception
{
	private int m_errorCode = 0;

	public DTException(int errorCode, String msg, StackTraceElement[] trace)
	{
		this(errorCode, msg);
		setStackTrace(trace);
	}

	public DTException(int errorCode, String msg)
	{
		super(msg);
		m_errorCode = errorCode;
	}

	public DTException(String msg)
	{
		super(msg);
	}

	public int getErrorCode()
	{
		return m_errorCode;
	}
}
