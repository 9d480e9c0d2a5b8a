/*
 * Signs in a user from a single sign-on return URL, then reports that user back to the UPS
 * service. validate calls getUserInfo, which checks the RSA signature on the Base64 cipher with
 * the UPS public key. It then decrypts the cipher with the local private key and 3DES-decrypts the
 * user name; when flag is "false" the cipher is the user name as is. If the signature fails,
 * validate returns null and sends nothing. Otherwise userInfoNotify encrypts and signs the name
 * again, POSTs it with ticket, code and checkString, and stores the UPS result code on the
 * returned UserLoginInfo. Keys, timeout and addresses come from static fields of RSACoder.
 */
package com.galberio.util;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;
import org.codehaus.jettison.json.JSONObject;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

/**
 * SSO验证 和用户信息回传
 */
public class SsoUtil {
	
	/**
	 * UAT环境
	 */
	public static final String UPS_UAT_IP = "ups_uat_ip";
	
	/**
	 * 生产环境
	 */
	public static final String UPS_PRD_IP = "ups_prd_ip";


	/**
	 * 
	 * @param userName
	 *            用户名
	 * @param ticket
	 *            响应后returnURL后带的ticket
	 * @param checkString
	 *            响应后returnURL后带的check_string
	 * @param code
	 *            响应后returnURL后带的code
	 * @param mode
	 *            UPS_UAT_IP、UPS_PRD_IP，或直接为UPS请求地址
	 * @return 1操作成功，否则为UPS返回的结果码
	 */
	private static int userInfoNotify(String userName, String ticket, String checkString, String code,String mode) throws Exception {

		SSLContextBuilder context_b = SSLContextBuilder.create();
		SSLContext sslContext = context_b.build();
		SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(sslContext, new DefaultHostnameVerifier());
		// 配置请求的超时设置
		RequestConfig defaultRequestConfig = RequestConfig.custom().setSocketTimeout(Integer.valueOf(RSACoder.timeout)).setConnectTimeout(Integer.valueOf(RSACoder.timeout)).setConnectionRequestTimeout(Integer.valueOf(RSACoder.timeout)).build();
		// 设置重试次数为0
		DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(0, false);
		// A new client is built on every call and closed in the finally block, so no connections
		// are shared between calls.
		HttpClientBuilder builder = HttpClients.custom().setSSLSocketFactory(sslSocketFactory).setRetryHandler(retryHandler).setDefaultRequestConfig(defaultRequestConfig);
		CloseableHttpClient httpClient = builder.build();
		String ip=null;
		// The mode is compared to the constant values without regard to case; any other value,
		// such as a full URL, becomes the POST target itself.
		if (UPS_UAT_IP.equalsIgnoreCase(mode)) {
			ip=RSACoder.ups_uat_ip;
		}else if(UPS_PRD_IP.equalsIgnoreCase(mode)){
			ip=RSACoder.ups_prd_ip;
		}else {
			ip=mode;
        }
		HttpPost httpPost = new HttpPost(ip);
		

		try {
			List<NameValuePair> headParams = new ArrayList<NameValuePair>();
			String encryptUserName=DES3Util.cipherText(userName); /*DES3加密userName*/
			String requestParams="userName="+encryptUserName; /*拼userName请求参数串*/
			// The RSA bytes are signed in raw form, not Base64, so the receiver must verify
			// against the decoded bytes, as getUserInfo does.
			byte[] cipherText=cipherText(requestParams,RSACoder.ups_public); /*RSA公钥加密*/
			String cipher=new BASE64Encoder().encodeBuffer(cipherText); /*BASE64编码*/
			String sign = signPost(cipherText,RSACoder.rsa_private); /*私钥加签*/
			// The values are joined into the form body without URL-encoding, so a '+' in the
			// Base64 cipher or sign reaches a form decoder as a space.
			StringEntity reqEntity = new StringEntity("cipher="+cipher+"&sign="+sign+"&ticket=" + ticket + "&code=" + code + "&checkString=" + checkString, "UTF-8");
			reqEntity.setContentType("application/x-www-form-urlencoded");
			httpPost.setEntity(reqEntity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity result = httpResponse.getEntity();
			String resultString = EntityUtils.toString(result, Charset.forName("UTF-8"));
			JSONObject resultJson = new JSONObject(resultString);

			String resultStr = (String) resultJson.get("result");
			// A result of "1" returns 1; any other string is parsed as an int, so a non-numeric
			// result throws NumberFormatException, which is printed and rethrown.
			if ("1".equals(resultJson.get("result"))) {
				return 1;
			}
			return Integer.valueOf(resultStr);

		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			// This runs on both the success and exception paths, so the connection and the
			// per-call client are always released.
			httpPost.releaseConnection();
			httpClient.close();

		}

	}

	/**
	 * 获得用户信息
	 * 
	 * @param ticket
	 *            响应后returnURL后带的ticket
	 * @return UserLoginInfo，验签失败时为null
	 */
	private static UserLoginInfo getUserInfo(String ticket, String flag, String checkString, String code,String cipher,String sign) throws Exception {

		UserLoginInfo userLoginInfo = new UserLoginInfo();
		// A null or empty cipher returns an empty UserLoginInfo rather than null, so validate
		// still sends a notify with a null user name, ticket, checkString and code.
		if (cipher==null || "".equals(cipher)) {
			return userLoginInfo;
		}
		if (!"false".equals(flag)) {
			String cipheruserName=cipher;
			String cipherSign=sign;
			// This turns spaces back into '+', because a '+' in Base64 text arrives as a space
			// after query-string decoding.
			cipherSign=cipherSign.replaceAll(" ", "+");
			cipheruserName=cipheruserName.replaceAll(" ", "+");
			byte[] encodeData=new BASE64Decoder().decodeBuffer(cipheruserName);
			String keyStoreDir="";
			try {
				String senderPublicKey=RSACoder.loadKeyByFile(keyStoreDir, RSACoder.ups_public);
				boolean verifyResult=RSACoder.verify(encodeData, senderPublicKey, cipherSign);
				// A failed check returns null, which validate passes back to its caller without
				// contacting UPS.
				if(!verifyResult){
					return null;
				}
				String receiverPrivateKey=RSACoder.loadKeyByFile(keyStoreDir, RSACoder.rsa_private);
				String paramsPlain=new String(RSACoder.decryptByPrivateKey(encodeData, receiverPrivateKey));
				// Every "userName=" is removed, leaving the 3DES text; for example "userName=abc"
				// becomes "abc".
				cipheruserName=paramsPlain.replaceAll("userName=","");
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			userLoginInfo.setUserName(DES3Util.plainText(cipheruserName));
		} else {
			// With flag "false" the signature is not checked and sign is ignored.
			userLoginInfo.setUserName(cipher);
		}

		userLoginInfo.setTicket(ticket);
		userLoginInfo.setCheckString(checkString);
		userLoginInfo.setCode(code);
		return userLoginInfo;
	}
	
	/**
	 * 私钥加签
	 */
	public static String signPost(byte[] postData,String privateKeyFileame) throws Exception{
		String keyStoreDir="";
		// The key is loaded through RSACoder on every call, with an empty directory argument.
		String senderPrivateKey=RSACoder.loadKeyByFile(keyStoreDir,privateKeyFileame);
		String sign=RSACoder.sign(postData, senderPrivateKey);
		return sign;
	}
	/**
	 * 公钥加密密文
	 */
	public static byte[] cipherText(String postData,String publicKeyFileName) throws Exception{
		String keyStoreDir="";
		String receivePublicKey=RSACoder.loadKeyByFile(keyStoreDir, publicKeyFileName);
		byte[] encodedData=RSACoder.encryptByPublicKey(postData, receivePublicKey);
		return encodedData;
	}


	/**
	 * SSO验证
	 * 
	 * @param ticket
	 *            响应后returnURL后带的ticket
	 * @param flag
	 *            响应后returnURL后带的flag，验证身份标志
	 * @param checkString
	 *            响应后returnURL后带的check_string
	 * @param code
	 *            响应后returnURL后带的code
	 * @param mode
	 *            UPS_UAT_IP、UPS_PRD_IP，或直接为UPS请求地址
	 * @return 用户信息及结果码，验签失败时为null
	 */
	public static UserLoginInfo validate(String ticket, String flag, String checkString, String code,String cipher,String sign,String mode) throws Exception {
			// A null here only means the signature check failed; exceptions from either step reach
			// the caller.
			UserLoginInfo userInfo = getUserInfo(ticket, flag, checkString, code,cipher,sign);
			if (userInfo == null) {
				return null;
			}
			int result = userInfoNotify(userInfo.getUserName(), userInfo.getTicket(), userInfo.getCheckString(), userInfo.getCode(),mode);
			// The code is 1 on success, or otherwise the code UPS returned.
			userInfo.setResultcode(result);
			return userInfo;
	}
	
	
}
