import com.soltato.client.TSAProcess;
import com.soltato.common.exception.DTException;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * 파일의 시점확인 토큰을 TSA에 요청하여 세부정보를 출력하고, 토큰을 저장한 뒤 원문과 대조하여 검증하는 예제입니다.
 * <p>
 * 사용법: TimeStampExample TSA-URL 파일 (토큰은 파일.tst 로 저장)
 */
public class TimeStampExample
{
	public static void main(String[] args) throws Exception
	{
		byte[] data = Files.readAllBytes(Paths.get(args[1]));
		TSAProcess tsa = new TSAProcess();
		tsa.setUrlString(args[0]);
		tsa.setDataHashAlg("SHA256");
		tsa.setData(data);
		try
		{
			tsa.Start();
			tsa.Parse();
			System.out.println("생성시각 : " + tsa.getGenTime());
			System.out.println("일련번호 : " + tsa.getSerialNumberString());
			System.out.println("정책 : " + tsa.getPolicy());
			System.out.println("TSA : " + tsa.getTSA());
			Files.write(Paths.get(args[1] + ".tst"), tsa.getTSTokenByteArray());

			byte[] token = Files.readAllBytes(Paths.get(args[1] + ".tst"));
			System.out.println("verifyHash : " + tsa.verifyHash(new FileInputStream(args[1]), token));
			System.out.println("verify : " + tsa.verify(data, token));
		}
		catch(DTException e)
		{
			System.out.println("DTException " + e.getErrorCode() + " : " + e.getMessage());
		}
	}
}
