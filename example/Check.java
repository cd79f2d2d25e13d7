// 示例：java -cp target/classes example/Check.java CONFIG USER PASSWORD
import java.io.File;

import zalrozo.CPasswordCheck;
import zalrozo.IPasswordCheck;

public class Check{

	/**
	 * Arguments are config file, user name and password; prints the code checkPwd returns.
	 */
	public static void main(String[] args) throws Exception {
		IPasswordCheck check = new CPasswordCheck();
		check.initCardService(new File(args[0]));
		System.out.println(check.checkPwd(args[1], args[2]));
	}
}
