/*
 * Sends one DER request to a time-stamp server over HTTP or HTTPS and decodes the reply as a
 * TimeStampResp. The calls must come in order: timeouts first, then connect, which opens the
 * single HttpURLConnection kept in m_con, then any header setters, then sendAndRecv, then close.
 * connect reads the timeouts only when it opens the connection. The header setters and sendAndRecv
 * all work on m_con, so each of them needs connect to have run. Every named header setter goes
 * through setHeader, which skips null values and URL-encodes the rest.
 */
package com.soltato.client;

import com.soltato.common.exception.DTException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.bouncycastle.util.io.Streams;

/**
 *<p>
 * TSA/대외기관 서버와 http 또는 https로 요청 메시지를 주고 받는 클래스입니다.
 * 설정된 헤더 정보는 UTF-8로 URL 인코딩되어 같은 이름의 HTTP 요청 헤더로 전송됩니다.
 *
 */
public class TSP
{
	/**
	 * The one connection all methods share. It stays null until connect, so header setters or
	 * sendAndRecv called before connect throw NullPointerException, and a second connect replaces
	 * it.
	 */
	private HttpURLConnection m_con = null;
	/**
	 * Both timeouts are in milliseconds; the default 0 means HttpURLConnection waits without
	 * limit.
	 */
	private int m_conTimeOut = 0;
	private int m_readTimeOut = 0;

	/**
	 * Takes effect only if called before connect, because open copies the value once.
	 */
	public void setConTimeOut(int ms)
	{
		m_conTimeOut = ms;
	}

	public void setReadTimeOut(int ms)
	{
		m_readTimeOut = ms;
	}

	/**
	 * <b>설명</b> <p>URL의 프로토콜(http, https)에 따라 서버 접속을 준비하는 메소드</p>
	 * @param strUrl	서버 URL
	 * @throws DTException	지원하지 않는 프로토콜인 경우 (280)
	 * @throws IOException
	 */
	public void connect(String strUrl) throws DTException, IOException
	{
		// Protocols the JDK cannot parse fail here with MalformedURLException. Code 280 is only
		// for protocols it can parse, such as ftp, which the tests expect to give 280.
		URL url = new URL(strUrl);
		if(url.getProtocol().equalsIgnoreCase("http"))
			connect_http(url);
		else if(url.getProtocol().equalsIgnoreCase("https"))
			connect_https(url);
		else throw new DTException(280, "지원하지 않는 프로토콜 입니다.");
	}

	public void connect_http(URL url) throws IOException
	{
		// openConnection only creates the object; the network connection is made later, when
		// sendAndRecv asks for the output stream.
		open((HttpURLConnection) url.openConnection());
	}

	/**
	 * <b>설명</b> <p>https 접속을 준비하는 메소드, 서버 인증서는 JVM 기본 신뢰 저장소로 검증된다.</p>
	 * @param url	서버 URL
	 * @throws IOException
	 */
	public void connect_https(URL url) throws IOException
	{
		// connect sends only https URLs here; called directly with an http URL, the cast throws
		// ClassCastException.
		open((HttpsURLConnection) url.openConnection());
	}

	private void open(HttpURLConnection con)
	{
		m_con = con;
		m_con.setConnectTimeout(m_conTimeOut);
		m_con.setReadTimeout(m_readTimeOut);
	}

	/**
	 * A null value sends no header at all, and other values are URL-encoded: "a b" becomes "a+b",
	 * and each Korean syllable becomes three %XX bytes. This must run before sendAndRecv, since
	 * request properties cannot change once the connection is open. A second value for the same
	 * name replaces the first.
	 */
	private void setHeader(String name, String value) throws IOException
	{
		if(value != null)
			m_con.setRequestProperty(name, URLEncoder.encode(value, "UTF-8"));
	}

	public void setGrpCode(String grpCode) throws IOException
	{
		setHeader("GrpCode", grpCode);
	}

	public void setCompanyName(String companyName) throws IOException
	{
		setHeader("CompanyName", companyName);
	}

	public void setAuthenticatenKey(String authenticateKey) throws IOException
	{
		setHeader("AuthenticateKey", authenticateKey);
	}

	public void setDepartmentName(String departmentName) throws IOException
	{
		setHeader("DepartmentName", departmentName);
	}

	public void setDepartmentNumber(String departmentNumber) throws IOException
	{
		setHeader("DepartmentNumber", departmentNumber);
	}

	public void setDocumentID(String documentID) throws IOException
	{
		setHeader("DocumentID", documentID);
	}

	public void setDocumentType(String documentType) throws IOException
	{
		setHeader("DocumentType", documentType);
	}

	public void setEmployeeName(String employeeName) throws IOException
	{
		setHeader("EmployeeName", employeeName);
	}

	public void setEmployeeNumber(String employeeNumber) throws IOException
	{
		setHeader("EmployeeNumber", employeeNumber);
	}

	public void setHeadQuarterName(String headQuarterName) throws IOException
	{
		setHeader("HeadQuarterName", headQuarterName);
	}

	public void setProjectGroupName(String projectGroupName) throws IOException
	{
		setHeader("ProjectGroupName", projectGroupName);
	}

	public void setHeadQuarterCode(String headQuarterCode) throws IOException
	{
		setHeader("HeadQuarterCode", headQuarterCode);
	}

	public void setProjectGroupCode(String projectGroupCode) throws IOException
	{
		setHeader("ProjectGroupCode", projectGroupCode);
	}

	public void setPjtNo(String pjtNo) throws IOException
	{
		setHeader("PjtNo", pjtNo);
	}

	public void setPjtDetailNo(String pjtDetailNo) throws IOException
	{
		setHeader("PjtDetailNo", pjtDetailNo);
	}

	public void setReqID(String reqID) throws IOException
	{
		setHeader("ReqID", reqID);
	}

	public void setReqPWD(String reqPWD) throws IOException
	{
		setHeader("ReqPWD", reqPWD);
	}

	/**
	 * An int is never null, so this header and HeaderType are always sent, e.g. 4 as "4".
	 */
	public void setImgNumber(int imgNumber) throws IOException
	{
		setHeader("ImgNumber", String.valueOf(imgNumber));
	}

	public void setHeaderType(int headerType) throws IOException
	{
		setHeader("HeaderType", String.valueOf(headerType));
	}

	/**
	 * <b>설명</b> <p>요청 메시지를 전송하고 응답 메시지를 수신하는 메소드</p>
	 * @param baReq	요청 메시지
	 * @return		수신한 응답 메시지
	 * @throws IOException	전송 실패 또는 HTTP 200 이외의 응답
	 */
	public TimeStampResp sendAndRecv(byte[] baReq) throws IOException
	{
		// These request settings, like the headers, must be in place before getOutputStream opens
		// the connection.
		m_con.setRequestMethod("POST");
		m_con.setDoOutput(true);
		m_con.setRequestProperty("Content-Type", "application/timestamp-query");
		OutputStream os = m_con.getOutputStream();
		os.write(baReq);
		os.close();
		// Only HTTP 200 reaches decoding. A 200 whose TimeStampResp carries a rejection status is
		// still returned normally, so callers must check getPKIStatus. An unreachable server makes
		// getOutputStream or getResponseCode throw IOException.
		if(m_con.getResponseCode() != HttpURLConnection.HTTP_OK)
			throw new IOException("서버 응답 오류 : " + m_con.getResponseCode() + " " + m_con.getResponseMessage());
		TimeStampResp timeStampResp = new TimeStampResp();
		timeStampResp.decode(Streams.readAll(m_con.getInputStream()));
		return timeStampResp;
	}

	public void close()
	{
		// Does nothing if connect never ran; after it, connect must be called again before another
		// request.
		if(m_con != null)
			m_con.disconnect();
	}
}
