/*
 * Validates one SSO return from command-line arguments, using the UAT address as mode when no
 * seventh argument is given, then prints the user name and result code.
 */
import com.galberio.util.SsoUtil;
import com.galberio.util.UserLoginInfo;

/**
 * 示例：returnURL处理时调用SSO验证
 * 参数：ticket flag checkString code cipher sign [mode]
 */
public class SsoExample {

	public static void main(String[] args) throws Exception {
		UserLoginInfo info = SsoUtil.validate(args[0], args[1], args[2], args[3], args[4], args[5], args.length > 6 ? args[6] : SsoUtil.UPS_UAT_IP);
		System.out.println(info.getUserName() + " " + info.getResultcode());
	}
}
