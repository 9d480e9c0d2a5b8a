/* 替身：本地试用的UPS单点登录服务（非真实UPS）。验签并解密用户信息回传，打印用户名，回答结果码 */
package ups;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import com.galberio.util.DES3Util;
import com.galberio.util.RSACoder;
import com.sun.net.httpserver.HttpServer;

import sun.misc.BASE64Decoder;

public class UpsStub {

	/**
	 * 在127.0.0.1的端口args[0]上启动
	 */
	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			Map<String, String> params = new HashMap<String, String>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(kv[0], kv.length > 1 ? kv[1] : "");
			}
			String result = "0";
			try {
				byte[] cipher = new BASE64Decoder().decodeBuffer(params.get("cipher"));
				if (RSACoder.verify(cipher, RSACoder.loadKeyByFile("", RSACoder.ups_public), params.get("sign"))) {
					String plain = new String(RSACoder.decryptByPrivateKey(cipher, RSACoder.loadKeyByFile("", RSACoder.rsa_private)), "UTF-8");
					System.out.println("UPS notify: userName=" + DES3Util.plainText(plain.replaceAll("userName=", "")) + " ticket=" + params.get("ticket"));
					result = "1";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			byte[] body = ("{\"result\":\"" + result + "\"}").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}
}
