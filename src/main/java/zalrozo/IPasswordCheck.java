package zalrozo;

import java.io.File;

/**
 * Call initCardService before checkPwd. Until a config naming UDP is loaded, CPasswordCheck
 * returns -4.
 */
public interface IPasswordCheck {
	
	/**
	 * 密码校验
	 * @param strUserName 用户名
	 * @param strPassword 密码
	 * @return 1：成功<br>
	 * 			0：密码错误<br>
	 * 			2：用户锁定<br>
	 * 			3：用户停用<br>
	 * 			4：用户未绑定卡号<br>
	 * 			5：绑定卡号错误<br>
	 * 			6：应答无效或未知<br>
	 * 			-1：用户不存在<br>
	 * 			-2：数据校验错<br>
	 * 			-3：数据库超时<br>
	 * 			-4：协议类型不是UDP<br>
	 * 			-5：未配置端口<br>
	 * 			-7：IO错误<br>
	 * 			-8：Socket错误
	 * @throws java.lang.Exception 抛的所有异常
	 */
	public abstract int checkPwd(String strUserName, String strPassword) throws Exception;
	
	/**
	 * 初始化服务
	 * @param configFile 配置文件(包括IP、端口和协议类型)
	 * @throws java.lang.Exception 抛的所有异常
	 */
	public abstract void initCardService(File configFile) throws Exception;

}
