package com.soltato.client;

import com.soltato.client.util.HashGenerator;
import com.soltato.client.util.SiSeedCrypto;
import com.soltato.common.exception.DTException;
import com.soltato.jcaos.arcCert.ARCCertRequest;
import com.soltato.jcaos.arcCert.ARCCertRequestGenerator;
import com.soltato.jcaos.arcCert.HashedIDNInfoGenerator;
import com.soltato.jcaos.arcCert.UsageType;
import com.soltato.jcaos.cms.SignedData;
import com.soltato.jcaos.cms.SignedDataGenerator;
import com.soltato.jcaos.cms.SignerInfo;
import com.soltato.jcaos.jce.provider.JCAOSProvider;
import com.soltato.jcaos.pkcs.PKCS8;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.tsp.TSTInfo;
import com.soltato.jcaos.tsp.TimeStampReq;
import com.soltato.jcaos.tsp.TimeStampReqGenerator;
import com.soltato.jcaos.util.FileUtil;
import com.soltato.jcaos.util.encoders.Base64;
import com.soltato.jcaos.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 *
 *<p>
 * TSA 클라이언트 처리를 담당하는 클래스입니다.
 * 
 */

public class TSAProcess {

	/**
	 * 원문/원문해시
	 */
	private InputStream isdata = null;
	private byte[] m_baInData = null;
	private boolean certReq = true;
	private SignedData tst = null;
	private int err = 0;
	private String errormsg = "";
	private TSTInfo tstinfo = null;
	byte[] hashedData;
	/**
	 * 접속 URL
	 */
	String urlString;
	
	/**
	 * Header 정보  
	 */
	
	private String employeeName;
	private String employeeNumber;
	private String documentID;
	private String documentType;
	private String departmentName;
	private String departmentNumber;
	private String headQuarterName;
	private String projectGroupName;
	private String headQuarterCode;
	private String projectGroupCode;
	private String companyID;
	private String companyName;

	private String m_requesterName;
	private String m_pjtNo = null;
	private String m_pjtDetailNo = null;
	
	private boolean m_bHashedIn 	= false;
	private final String KEY_ENC_PASSWORD= "com.soltato.ws.security.components.crypto.key.IndividualKeyPair";
	/**
	 * <b>설명 : </b>요청 메시지를 인증서로 서명하여 보낼것인지<br>
	 */
	private boolean m_bReqSign 		= false;
	/**
	 * <b>설명 : </p>인증서 경로</p>
	 */
	private String  m_certPath		= null;
	/**
	 * <b>설명 : </b>개인키 경로<br>
	 */
	private String  m_keyPath		= null;
	/**
	 * <b>설명 : </p>개인키 암호</p>
	 */
	private String  m_passwd		= null;
	private String  m_dataHashAlg	= null; 
	private boolean m_bReqPolicy 	= false;
	private String  m_strPolicy		= null;
	
	private int 	m_headerType	= 0;
	/**
	 * Number of send attempts made by Start_TSA and Start_DCA. Timeouts are in milliseconds.
	 */
	private int 	m_tryCount		= 3; 
	private int   m_conTimeOut 	= 10000;
	private int   m_readTimeOut = 15000;
	
	boolean 	m_bPerson			= false;
	String		m_strIDN			= null;
	String  	m_grpCode			= null;
	String 		m_authenticateKey 	= null;
	int 		m_imgNumber			= -1;
	private String m_strReqID		= null;
	private String m_strReqPWD		= null;

	
	static {
		// The provider is installed once when the class loads. doSignReq installs it again before
		// signing.
		JCAOSProvider.installProvider(false);
	}
	
	public void setCompanyID(String  id){
		this.companyID = id;
	}
	public String getCompanyID(){
		return companyID;
	}
	
	public void setCompanyName(String name){
		this.companyName=name;
	}
	public String getCompanyName(){
		return companyName;
	}

	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}
	public String getEmployeeName() {
		return employeeName;
	}

	public void setEmployeeNumber(String employeeNumber) {
		this.employeeNumber =employeeNumber;
	}
	public String getEmployeeNumber() {
		return employeeNumber;
	}
	
	public void setDocumentID(String documentID) {
		this.documentID = documentID;
	}
	public String getDocumentID() {
		return documentID;
	}

	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}
	public String getDocumentType() {
		return documentType;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}
	public String getDepartmentName() {
		return departmentName;
	}
	
	public void setDepartmentNumber(String departmentNumber){
		this.departmentNumber =departmentNumber;
	}
	public String getDepartmentNumber(){
		return departmentNumber;
	}
	
	public void setHeadQuarterName(String hadQuarterName){
		this.headQuarterName =hadQuarterName;
	}
	public String getHeadQuarterName(){
		return headQuarterName;
	}

	public void setProjectGroupName(String projectGroupName) {
		this.projectGroupName = projectGroupName;
	}
	public String getProjectGroupName() {
		return projectGroupName;
	}

	public void setHeadQuarterCode(String hadQuarterCode) {
		this.headQuarterCode = hadQuarterCode;
	}
	public String getHeadQuarterCode() {
		return headQuarterCode;
	}


	public void setProjectGroupCode(String projectGroupCode) {
		this.projectGroupCode=projectGroupCode;
	}
	public String getProjectGroupCode() {
		return projectGroupCode;
	}
	
	public void setImgNumber(int imgNumber){
		m_imgNumber=imgNumber;
	}	
	
	public void setRequesterName(String requesterName) {
		m_requesterName =requesterName;
	}
	public void setPjtNo(String pjtNo){
		m_pjtNo=pjtNo;
	}
	public void setPjtDetailNo(String pjtDetailNo){
		m_pjtDetailNo = pjtDetailNo;
	}

	public void setDataHashAlg(String dataHashAlg){
		m_dataHashAlg=dataHashAlg;
	}

	/**
	 * <b>설명</b> <p> 요청 메시지 생성시 서명을 위한 인증서와 개인키를 정의</p>
	 * @param certPath	인증서 경로
	 * @param keyPath	개인키 경로
	 * @param passwd	개인키 암호
	 */
	public void setCertInfo(String certPath, String keyPath, String passwd) { 
		m_bReqSign = true;
		m_certPath = certPath;
		m_keyPath  = keyPath;
		m_passwd = passwd;
	}
	
	/**
	 * <b>설명</b> <p> 요청 메시지 생성시 요청할 정책을 정의</p>
	 * @param strPolicy	TSA 서버에 요청할 정책
	 */
	public void setPolicy(String strPolicy) { 
		m_bReqPolicy = true;
		m_strPolicy  = strPolicy;
	}
	
	/**
	 * <b>설명</b> <p> 요청 메시지 생성시 요청인의 유형이 개인인지 사업자인지 선택하는 부분</p>
	 * @param bPerson	개인여부 true:개인, false:사업자
	 */
	public void setIsPerson(boolean bPerson){
		m_bPerson = bPerson;
	}
	
	/**
	 * <b>설명</b> <p> 요청 메시지 생성시 요청인의 정보(주민번호, 사업자번호)를 입력하는 부분(평문이나 해쉬값을 생성사여 입력한다.) </p>
	 * @param strIDN	평문 또는 해쉬된 정보
	 */	
	public void setIDN(String strIDN){
		m_strIDN = strIDN;
	}
	
	/**
	 * <b>설명</b> <p>요청 메시지 생성시 그룹 코드를 입력 하는 부분</p>
	 * @param grpCode	그룹코드
	 */
	public void setGrpCode(String grpCode)
	{
		 m_grpCode = grpCode;
	}
	
	/**
	 * <b>설명</b> <p>요청 메시지 생성시 인증키를 입력 하는 부분</p>
	 * @param key	인증키
	 */
	public void setAuthenticateKey(String key)
	{
		m_authenticateKey = key;
	}
	
	/**
	 * <b>설명</b><p> 요청 메시지 생성시 요청의 유형을 정의 한다. </p>
	 * @param headerType	메시지 구분자 (3: 대외기관 증명 요청, 그 외: TSA 요청)
	 */
	public void setHeaderType(int headerType) {
		this.m_headerType = headerType;		
	}
	
	/**
	 * <b>설명</b><p> 서버에 접속하여 스탬프 증명서를 요청할 경우 연속적으로 요청을 시도하는 횟수를 설정 한다.</p>
	 * @param tryCount	접속 시도 횟수
	 */
	public void setTryCount(int tryCount) {
		this.m_tryCount = tryCount;
	}
	public void setConTimeOut(int ms) {
		m_conTimeOut = ms;
	}
	public void setReadTimeOut(int ms) {
		m_readTimeOut = ms;
	}
	public void setReqID(String id) {
		m_strReqID = id;
	}
	public void setReqPWD(String pwd) {
		m_strReqPWD = pwd;
	}
	
	/**
	 * <b>설명</b> <p>정의된 개인키를 이용하여 서명된 요청메시지를 생성하는 메소드</p>
	 * @param buf	서명되지 않은 요청 메시지 byte[] 형태
	 * @return		서명된 요청 메시지
	 * @throws DTException
	 */

	public byte[] doSignReq(byte[] buf) throws DTException {
		JCAOSProvider.installProvider(false);
		try{
			byte[] baCert = FileUtil.read(m_certPath);
			byte[] baKey  = FileUtil.read(m_keyPath);
			String strKeyPassword = "";
			X509Certificate x509Cert = X509Certificate.getInstance(baCert);
			try{
				// The stored password may be SEED-encrypted with KEY_ENC_PASSWORD or given as
				// plain text; if decryption throws for any reason, the value is used as it stands.
				strKeyPassword = SiSeedCrypto.decrypt(m_passwd, KEY_ENC_PASSWORD);
			}catch(Exception e){
				strKeyPassword = m_passwd;
			}
			PKCS8 pkcs8 = new PKCS8(strKeyPassword);
			PKCS8PrivateKeyInfo pri = pkcs8.decrypt(baKey);
			SignedDataGenerator signedDataGen = new SignedDataGenerator("PKCS7");
			signedDataGen.setContent(buf);
			// The request is always wrapped as PKCS7 SignedData and signed with SHA256, whatever
			// m_dataHashAlg holds.
			SignedData request = signedDataGen.generate(x509Cert, pri, "SHA256");
			return request.getEncoded();
		}catch(Exception e){
			throw new DTException(210, "요청메시지 서명중 에러가 발생하였습니다.\n"+e.getMessage(),e.getStackTrace());
		}
	}

	/**
	 * <b>설명</b> <p>TSA 서버에 전송하기 위한 요청 메시지를 생성하는 메소드</p>
	 * @return		요청 메시지 (서명 설정시 서명된 요청 메시지)
	 * @throws DTException
	 */
	public byte[] makeReqMsg_TSA() throws DTException {
		try {
			TimeStampReqGenerator timeStampReqGenerator = new TimeStampReqGenerator(m_dataHashAlg);
			// Input precedence: a hash from setHashedData wins, then a stream from setData, then a
			// byte array from setData.
			if(!m_bHashedIn){
				if(isdata != null){
					timeStampReqGenerator.setMessageBeHashed(HashGenerator.genHash(isdata, m_dataHashAlg));
				}else
					timeStampReqGenerator.setMessageToBeHashed(m_baInData);
			}else
				timeStampReqGenerator.setMessageBeHashed(hashedData);
			timeStampReqGenerator.setCertReq(certReq);
			if(m_bReqPolicy)
				timeStampReqGenerator.setReqPolicy(m_strPolicy);
			if( m_headerType == 4 && m_strReqID != null && m_strReqPWD != null) {
				byte[] baNonce = new byte[3];
				SecureRandom ran = new SecureRandom();
				ran.nextBytes(baNonce);
				// BigInteger(byte[]) reads the 3 random bytes as two's complement, so the nonce
				// can be anything from -8388608 to 8388607, negative values included.
				timeStampReqGenerator.setNonce(new BigInteger(baNonce));	
				String val = m_strReqID+"$"+m_strReqPWD;
				// Only header type 4 with both ID and password set puts the credentials inside the
				// request, as one non-critical extension holding "id$pwd" in EUC-KR bytes. Header
				// type 5 sends them through TSP instead.
				timeStampReqGenerator.addExtension("2.5.4.4", false, val.getBytes("euc_kr"));
			}
			TimeStampReq timeStampReq = timeStampReqGenerator.generate();
			if(!m_bHashedIn)
				hashedData = timeStampReq.getHashedMessage();
			if(m_bReqSign)
				return doSignReq(timeStampReq.getEncoded());
			else
				return timeStampReq.getEncoded();
		}catch (DTException e) {
			throw e;
		} catch (Exception e) {
			throw new DTException(210, "TSA 요청메시지 만드는 중 에러가 발생하였습니다.\n" + e.getMessage(), e.getStackTrace());
		}
	}

	/**
	 * <b>설명</b> <p>대외기관 요청을 위한 요청메시지를 생성하는 메소드</p>
	 * @return		증명 요청 메시지
	 * @throws DTException
	 */
	public byte[] makeReqMsg_DCA() throws DTException {
		
		
		if(m_requesterName == null || m_requesterName.length() <= 0)
			throw new DTException(290, "요청자 이름을 입력하세요");
		if(m_strIDN == null || m_strIDN.length() <= 0)
			throw new DTException(290, "요청자 식별번호를 입력하세요");
		

		byte [] baRandom = new byte[20];
		try {
			// Only a personal requester's IDN is hashed with a fresh 20-byte random salt. A
			// business IDN is hashed without one.
			if ( m_bPerson )
			{
				SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
				secureRandom.nextBytes(baRandom);
			}
		} catch (Exception e) {
			throw new DTException(e.getMessage());
		}
		
		ARCCertRequestGenerator arcCertReqGenerator = new ARCCertRequestGenerator();				
		// The requester IDN is always hashed with SHA256, independent of the document hash
		// algorithm.
		HashedIDNInfoGenerator hashedIDNInfoGenerator = new HashedIDNInfoGenerator("SHA256");
		
		try {
			if ( m_bPerson )
				arcCertReqGenerator.setRequester(m_requesterName, hashedIDNInfoGenerator.generate(m_strIDN, baRandom));
			else
				arcCertReqGenerator.setRequester(m_requesterName, hashedIDNInfoGenerator.generate(m_strIDN));

			if(m_bReqPolicy){
		 		String[] policy = new String[1];
		 		policy[0] = m_strPolicy;
		 		arcCertReqGenerator.setPolicy(policy);
			}else throw new DTException(290, "증명 요청서 정책을 입력하세요 ");
			Date curDate = Calendar.getInstance().getTime();
			arcCertReqGenerator.setRequestTime(curDate);
			// The stream, or else the byte array, is hashed only once. Setting m_bHashedIn makes
			// later requests and verifies reuse hashedData instead of reading the data again.
			if (!m_bHashedIn) {
				hashedData = HashGenerator.genHash(isdata != null ? isdata : new ByteArrayInputStream(m_baInData),m_dataHashAlg);
				m_bHashedIn = true;
			}
		
			arcCertReqGenerator.setTargetHashByHashedData(m_dataHashAlg, hashedData);
			// The usage flags are OR-ed together, so the certificate is requested for all three
			// usages at once.
			arcCertReqGenerator.setUsageType( UsageType.PaperEnable | UsageType.Mobile | UsageType.Online );
			
			ARCCertRequest arccertRequest	= arcCertReqGenerator.generate();
			return arccertRequest.getEncoded();
		} catch ( DTException e)  { 		    
		    throw e;
		} catch (Exception e) {
			throw new DTException(210, "증명 요청메시지 생성에 실패하였습니다,.\n" +e.getMessage(), e.getStackTrace());
		}	
	}

	/**
	 * <b>설명</b><p> 클라이언트가 서버와 접속하여 메시지를 주고 받아 전자서명에 관한 증명서를 생성하는 메소드
	 * , TSA 서버와 접속하여 TST 증명을 요청하는 경우와 대외기관 증명서를 요청하는 경우로 분리된다. 
	 * <br>TSA서버와 접속하여 증명을 요청하는 경우 : {@link #Start_TSA()}
	 * <br>대외기관 증명을 요청하는 경우 : {@link #Start_DCA()}
	 * <br>호출시 내부적으로 {@link #setHeaderType(int)}메소드로 세팅된 값에 따라 분기됨</p>
	 * @throws DTException
	 */
	public void Start() throws DTException {
		// Header type 3 selects the external-authority request, and every other value goes to the
		// TSA.
		if (m_headerType == 3) {
			Start_DCA();
		} else {
			Start_TSA();
		}
	}

	
	/**
	 * <b>설명</b><p> 대외기관 요청을 위한 인증서를 발급 요청하는 start 메소드
	 * @throws DTException
	 */
	public void Start_DCA() throws DTException {
		int i = 0;
		byte[] reqData = makeReqMsg_DCA();
		TSP tsp = null;
		// The counter rises before each attempt. Failures are swallowed until attempt m_tryCount,
		// and only the last failure reaches the caller. With m_tryCount of 0 or less nothing is
		// sent, nothing is thrown, and tst keeps its previous value.
		while(i++ < m_tryCount){
			try {
				// These configuration checks fail the same way on every pass, so they are reported
				// only after the final attempt.
				if(urlString == null)
					throw new DTException(280,"서버 접속 정보가 설정되지 않았습니다.");
				if(m_grpCode == null)
					throw new DTException(290, "Company group code 정보가 없습니다.");
				if(companyName == null)
					throw new DTException(290, "Company name 정보가 없습니다.");
				tsp = new TSP();
				URL url = new URL(urlString);
				if(url.getProtocol().equalsIgnoreCase("http")){
					tsp.connect_http(url);
				}else if(url.getProtocol().equalsIgnoreCase("https")){
					tsp.connect_https(url);
				}else throw new DTException(280, "지원하지 않는 프로토콜 입니다.");
				if(m_grpCode != null)
					tsp.setGrpCode(m_grpCode);
				if(companyName != null)
					tsp.setCompanyName(companyName);
				if(m_authenticateKey != null)
					tsp.setAuthenticatenKey(m_authenticateKey);

				TimeStampResp timeStampResp = tsp.sendAndRecv(reqData);
				if(timeStampResp.getPKIStatus() != 0)
					throw new DTException(230, "서버로 부터 에러 응답메세지를 수신하였습니다.\n"+timeStampResp.getPKIFreeText());
				tst = timeStampResp.getTimeStampToken();
				break;
			}catch (DTException e) {
				if(i >= m_tryCount)
					throw e;
			}catch(Exception e){
				if(i >= m_tryCount)
					throw new DTException(260, "시점확인 증명서 발급중 에러가 발생하였습니다.\n" + e.getMessage(), e.getStackTrace());
			}finally{
				// The connection is closed after every attempt, including the successful one that
				// breaks out of the loop.
				if(tsp != null)
					tsp.close();
			}
		}
		
		
	}
	
	// TSA 서버와의 전송을 위한 소스
	/**
	 * <b>설명</b><p> TSA 서버에 접속하여 증명을 요청려는 메소드</p>
	 * @throws DTException
	 */
	public void Start_TSA() throws DTException {
		int i = 0;
		TSP tsp = null;
		TimeStampResp timeStampResp = null;
		// The request is built once, before the loop, so every attempt resends the same bytes with
		// the same nonce.
		byte[] baReqMsg = makeReqMsg_TSA();
		while(i++ < m_tryCount){
			try {
				tsp = new TSP();
				tsp.setConTimeOut(m_conTimeOut);
				tsp.setReadTimeOut(m_readTimeOut);
				tsp.connect(urlString);
				tsp.setCompanyName(companyName);
				tsp.setDepartmentName(departmentName);
				tsp.setDepartmentNumber(departmentNumber);
				tsp.setDocumentID(documentID);
				tsp.setDocumentType(documentType);
				tsp.setEmployeeName(employeeName);
				tsp.setEmployeeNumber(employeeNumber);
				tsp.setHeadQuarterName(headQuarterName);
				tsp.setProjectGroupName(projectGroupName);
				tsp.setHeadQuarterCode(headQuarterCode);
				tsp.setProjectGroupCode(projectGroupCode);
				tsp.setImgNumber(m_imgNumber);
				tsp.setPjtNo(m_pjtNo);
				tsp.setPjtDetailNo(m_pjtDetailNo);
				tsp.setHeaderType(m_headerType);
				// Header type 5 sends the ID and password through TSP. Type 4 places them inside
				// the request in makeReqMsg_TSA.
				if(m_headerType == 5){
					tsp.setReqID(m_strReqID);
					tsp.setReqPWD(m_strReqPWD);							
				}
				timeStampResp = tsp.sendAndRecv(baReqMsg);
				break;
			}catch (DTException e) {
				if(i >= m_tryCount)
					throw e;
			}catch(Exception ex){
				if(i >= m_tryCount)
					throw new DTException(200, "TSA 토큰 발급중 에러가 발생하였습니다.\n" + ex.getMessage(), ex.getStackTrace());
			}finally{
				if(tsp != null){
					tsp.close();
					tsp = null;
				}
			}
		}
		// timeStampResp stays null only when no attempt ran. Any PKIStatus other than 0 becomes
		// error 230 carrying the server's free text, and tst is left unchanged.
		if(timeStampResp != null){
			if(timeStampResp.getPKIStatus() != 0)
				throw new DTException(230, "서버로 부터 에러 응답메세지를 수신하였습니다.\n"+timeStampResp.getPKIFreeText());
			tst = timeStampResp.getTimeStampToken();
		}
	}
	
	/**
	 * <b>설명</b> 원문 데이터의 바이트배열을 세팅한다.
	 * <p>요청 또는 검증시 원문을 세팅하는 메소드<br>
	 * 해쉬시 원문 데이터의 바이트배열과 해쉬 데이터를 동시에 입력받을 수 없음</p>
	 * @param baData	원문 데이터
	 */
	public void setData(byte[] baData){
		// Supplying raw data clears the hashed flag, but hashedData itself is left as it was.
		m_bHashedIn = false;
		m_baInData = baData;
	}
	
	/**
	 * <b>설명</b> 원문 데이터의 인풋스트림을 세팅한다.
	 * <p>요청 또는 검증시 원문을 세팅하는 메소드<br>
	 * 해쉬시 원문 데이터의 인풋스트림과 해쉬 데이터를 동시에 입력받을 수 없음</p>
	 * @param isData	원문 데이터 
	 */
	public void setData(InputStream isData){
		m_bHashedIn = false;
		isdata = isData;
	}
	
	/**
	 * <b>설명</b>해쉬 데이터의 바이트배열을 세팅한다.
	 * <p>원문 데이터와 동시에 입력받을 수 없음</p>
	 * @param baHashedData	해쉬 데이터
	 */
	public void setHashedData(byte[] baHashedData){
		// Sets the flag so request builders take this hash and never read raw data.
		m_bHashedIn = true;
		hashedData = baHashedData;
	}
	/**
	 * <b>설명</b>
	 * <p>TSA 요청시 서버에서 서명용 인증서를 함께 받을 지 여부를 선택하는 메소드</p>
	 * @param certReq	true : 인증서 함꼐 받음, false : 인증서를 받지 않음
	 */
	public void setCertReq(boolean certReq){
		this.certReq = certReq;
	}
	
	/**
	 * <b>설명</b>
	 * <p>오류 발생시 오류 정보를 저장하는 메소드</p>
	 * @param nErr			오류코드
	 * @param strError		오류 메세지
	 */
	public void setError(int nErr, String strError){
		err = nErr;
		errormsg = strError;
	}
	
	/**
	 * <b>설명</b><p> 에러가 발생할경우 에러코드를 반환하는 메소드</p>
	 * @return		인증시 발생한 에러코드를 반환한다.
	 * 0  : 에러가 아니거나, 에러정보가 명확하지 않다.
	 * -1 : 증명 토큰 검증중 에러 발생
	 * -2 : 인증서 검증중 에러 발생
	 * -3 : 서명 검증중 에러 발생
	 */
	public int getErr(){
		return err;
	}
	
	/**
	 * <b>설명</b> <p>에러가 발생할경우 에러 메시지를 반환하는 메소드</p>
	 * @return		인증시 발생한 에러메시지를 반환한다. 
	 */	
	public String getErrorMsg(){
		return errormsg;
	}
	/**
	 * <b>설명</b> <p>TSA 토큰의 서명의 무결성을 검증하는 메소드</p>
	 * @param resData	검증할 서명 데이터
	 * @return		서명의 무결성 검증 결과 boolean 값을 반환한다.
	 */
	
	public boolean VerifyCertificate(byte[] resData)
	{
		try{
			SignedData sd = null;

			try{
				sd = SignedData.getInstance(resData);
				sd.verify();
			}catch(Exception e){
				setError(-3, "서명검증에 실패하였습니다.\n"+e.getMessage());
				return false;
			}
			// Reached only after the signature verified. The signer certificate is looked up from
			// the first SignerInfo, and a failure from here on is reported as -2, not -3.
			X509Certificate x509ARCCert = sd
					.getSignerCert(((SignerInfo) sd.getSignerInfos().get(0))
							.getSid());
			CertVerifier certVerifier 	= new CertVerifier();
			certVerifier.Verify(x509ARCCert);

		}catch(Exception e){
			setError(-2, "인증서 검증에 실패하였습니다.\n"+e.getMessage());
			return false;
		}

		return true;
	}
	/**
	 * <b>설명</b> <p>스탬프된  문서를 이용하여 검증하는 메소드 (원문,증명서를 이용)</p>
	 * @param isData 	원문
	 * @param baToken 	스탬프된 증명서
	 * @return	 		검증 결과를 반환한다.<br>
	 * 0: 검증 성공 <br>
	 *-1: 증명값과 원문의 해시값이 서로 일치하지 않거나, HASH알고리즘이 없는 경우 (getErrorCode() = -1)<br>
	 */
	public int verifyHash(InputStream isData, byte[] baToken) throws IOException, NoSuchAlgorithmException{
		tst =  SignedData.getInstance(baToken);
		tstinfo = TSTInfo.getInstance(tst.getContent());
		setData(isData);
		String strHashAlg = tstinfo.getHashAlgorithm();
		// Only SHA256, SHA1 and SHA512 tokens are accepted. 0xFFFFFFFF is the int -1 that the
		// javadoc lists.
		if(!(strHashAlg.equals("SHA256")||strHashAlg.equals("SHA1")||strHashAlg.equals("SHA512"))){
			setError(0xFFFFFFFF, "지원되지 않는 알고리즘 입니다");
			return 0xFFFFFFFF;
		}else{
			// A hash already held in hashedData, from setHashedData or an earlier request, is
			// compared in place of the stream. Only when none is held is the stream hashed with
			// the token's algorithm.
			byte[] hash =  hashedData == null ? HashGenerator.genHash(isdata, strHashAlg) : hashedData;
			System.out.println("hash1 : "+new String(Base64.encode(hash)));
			System.out.println("hash2 : "+new String(Base64.encode(tstinfo.getHashedMessage())));
			if(Arrays.equals(hash, tstinfo.getHashedMessage())){
				return 0;
			}else{
				setError(0xFFFFFFFF, "문서내용이 같지않습니다 (문서에 대한 HASH 검증 실패)");
				return 0xFFFFFFFF;
			}
		}
	}
	
	/**
	 * <b>설명</b> <p>정상적으로 스탬프된 문서를 이용하여 검증하는 메소드 (원문,증명서를 이용)</p>
	 * @param baData 	원문
	 * @param baToken 	스탬프된 증명서
	 * @return	 		검증 결과를 반환한다.<br>
	 * 0: 검증 성공 <br>
	 *-1: 지원되지 않는 HASH 알고리즘이거나 원문의 해시값이 일치하지 않음 (getErrorCode() = -1)<br>
	 */
	public int verify(byte[] baData, byte[] baToken) throws Exception{
		tst =  SignedData.getInstance(baToken);
		return verify(new ByteArrayInputStream(baData));
	}
	
	// 타임스탬프된 문서를 검증하는 함수 (원문의 바이트배열을 이용)
	/**
	 * <b>설명</b> <p>정상적으로 스탬프된 문서를 이용하여 검증하는 메소드 (원문과 설정된 증명서를 이용)</p>
	 * @param baData 	원문
	 * @return			검증 결과를 반환한다.<br>
	 * 0: 검증 성공 <br>
	 *-1: 지원되지 않는 HASH 알고리즘이거나 원문의 해시값이 일치하지 않음 (getErrorCode() = -1)<br>
	 */
	public int verify(byte[] baData) throws Exception{
		// The current token is re-encoded and parsed again by the overload, so tst must already be
		// set.
		return verify(new ByteArrayInputStream(baData),tst.getEncoded());
	}
	
	/**
	 * <b>설명</b> <p>정상적으로 스탬프된 문서를 이용하여 검증하는 메소드 (원문,증명서를 이용)</p>
	 * @param isData	원문에 대한 Inputstream
	 * @param baToken	스탬프된 증명서
	 * @return			검증 결과를 반환한다.<br>
	 * 0: 검증 성공 <br>
	 *-1: 지원되지 않는 HASH 알고리즘이거나 원문의 해시값이 일치하지 않음 (getErrorCode() = -1)<br>
	 */
	public int verify(InputStream isData, byte[] baToken) throws Exception{
		tst =  SignedData.getInstance(baToken);
		return verify(isData);
	}
	
	public int verify(InputStream isData) throws DTException{
		
		try {
			// 시점확인 서명에 대한 검증
			tst.verify();
			setData(isData);
			
			ArrayList certs 		= tst.getCertificates();
			X509Certificate x509TsaCert = (X509Certificate) certs.get(0);

			CertVerifier certVerifier = new CertVerifier();
			
			certVerifier.Verify(x509TsaCert);

			tstinfo	= TSTInfo.getInstance(tst.getContent());
			String strHashAlg = tstinfo.getHashAlgorithm();
			if(!(strHashAlg.equals("SHA256")||strHashAlg.equals("SHA512")||strHashAlg.equals("SHA1"))){
				setError(0xFFFFFFFF, "지원되지 않는 알고리즘 입니다");
				return 0xFFFFFFFF;
			}else{
				// Same rule as verifyHash: a hash held in hashedData is compared first, and the
				// stream is hashed only when hashedData is null.
				byte[] hash =  hashedData == null ? HashGenerator.genHash(isdata, strHashAlg) : hashedData;
				System.out.println("hash1 : "+new String(Base64.encode(hash)));
				System.out.println("hash2 : "+new String(Base64.encode(tstinfo.getHashedMessage())));
				if(Arrays.equals(hash, tstinfo.getHashedMessage())){
					return 0;
				}else{
					setError(0xFFFFFFFF, "문서내용이 같지않습니다 (문서에 대한 HASH 검증 실패)");
					return 0xFFFFFFFF;
				}
			}
		}
		catch(Exception ex) {
			setError(-1, ex.getMessage());
			throw new DTException( 230 , "검증 진행중 에러가 발생하였습니다.\n" + ex.getMessage(), ex.getStackTrace());
		}
	}
	
	
	public int verify() throws Exception{


		return verify(isdata == null && m_baInData != null ? new ByteArrayInputStream(m_baInData) : isdata);
	}
	
	public void Parse(byte[] baTst) throws Exception{
		Parse(SignedData.getInstance(baTst));
	}
	
	public void Parse(SignedData tst) throws Exception{
		try {
			setTSToken(tst);
			tstinfo	= TSTInfo.getInstance(tst.getContent());
		}catch (Exception e) {
			throw new DTException(270, "파싱 진행중 에러가 발생하였습니다.\n" + e.getMessage(), e.getStackTrace());
		}
	}
	
	public void Parse() throws Exception{
		Parse(tst);
	}
	
	// TSP와 접속할 URL 설정 부분
	public void setUrlString(String strUrl){
		urlString = strUrl;
	}
	
	// 수신한 시점확인 증명서를 입력하기 위한 메소드
	public void setTSToken(SignedData tst){
		this.tst = tst;
	}
	public SignedData getTSToken(){
		return tst;
	}

	// 수신한 시점확인 증명서 타입이 byte배열로 반환하기 위한 확장 메소드
	public byte[] getTSTokenByteArray() throws IOException
	{
		return tst.getEncoded();
	}	
	// verify()이후에 정상적으로 검증된 시점확인 증명서에 대한 세부정보를 얻어오기 위한 소스
	public int getVersion(){
		return tstinfo.getVersion();
	}
	public String getPolicy(){
		return tstinfo.getPolicy();
	}
	public String getMessageHashAlgorithm(){
		return tstinfo.getHashAlgorithm();
	}
	public byte[] getMessageHash(){
		return tstinfo.getHashedMessage();
	}
	/**
	 * longValue keeps only the low 64 bits of the serial, so larger serials come out altered.
	 * getSerialNumberString returns the full value.
	 */
	public long getSerialNumber(){
		return tstinfo.getSerialNumber().longValue();
	}
	public String getSerialNumberString(){
		return tstinfo.getSerialNumber().toString();
	}
	public String getGenTime() throws DTException{
		try{
			// The time is formatted in the JVM's default time zone with 24-hour hours.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			return formatter.format(tstinfo.getGenTime());
		}catch (ParseException e) {
			throw new DTException(270, "GenTime 정보가 잘못되었습니다.\n" + e.getMessage(), e.getStackTrace());
		}
	}
	public boolean getOredering(){
		return tstinfo.getOrdering();
	}
	public String getNonce(){
		return tstinfo.getNonce().toString();
	}
	public String getTSA() throws DTException{
		try {
			return tstinfo.getTSA().getStringName();
		}catch (Exception e) {
			throw new DTException(270, "TSA DN 정보가 잘못되었습니다.");
		}
	}

	public TSTInfo getTSTInfo(){
		return tstinfo;
	}

	public int ParseResponseMessage(byte[] baRealRecvData) throws IOException {

		TimeStampResp timeStampResp	= new TimeStampResp();
		timeStampResp.decode(baRealRecvData);
		// A nonzero status is stored as the error code with the server text and returned, leaving
		// tst unchanged. Status 0 stores the token.
		if(timeStampResp.getPKIStatus() != 0){ // Fail Response
			String statStr = timeStampResp.getPKIFreeText();
			setError(timeStampResp.getPKIStatus(), statStr);
			System.out.println(">> Response status = " + statStr);
			return timeStampResp.getPKIStatus();
		}
		// 정상적으로 수신한 응답메세지 
		tst	= timeStampResp.getTimeStampToken();
		
		return timeStampResp.getPKIStatus();
	}
	
}
