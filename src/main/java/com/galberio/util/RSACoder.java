/*
 * Reads the UPS settings from the ups resource bundle once, when the class initializes, and
 * provides RSA helpers over Base64 key text: SHA1withRSA signing and verification, and PKCS#1
 * encryption and decryption. Private keys must be PKCS#8 encoded and public keys X.509 encoded;
 * loadKeyByFile turns a PEM file into that text. Each call parses its key again and builds a fresh
 * Signature or Cipher, so only the static settings are shared.
 */
package com.galberio.util;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ResourceBundle;

import javax.crypto.Cipher;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

/**
 * RSA加解密、加签验签，及ups.properties中的UPS配置
 */
public class RSACoder {

	public static String timeout, ups_uat_ip, ups_prd_ip, ups_public, rsa_private, des3_key;

	static {
		// A missing ups.properties or any missing key throws here and fails class initialization,
		// so every later use of RSACoder or DES3Util errors.
		ResourceBundle ups = ResourceBundle.getBundle("ups");
		timeout = ups.getString("timeout");
		ups_uat_ip = ups.getString("ups_uat_ip");
		ups_prd_ip = ups.getString("ups_prd_ip");
		ups_public = ups.getString("ups_public");
		rsa_private = ups.getString("rsa_private");
		des3_key = ups.getString("des3_key");
	}

	/**
	 * 读取密钥文件path+fileName，去掉PEM的-----行，返回BASE64密钥
	 */
	public static String loadKeyByFile(String path, String fileName) throws Exception {
		StringBuilder key = new StringBuilder();
		// path and fileName are joined as is, so path must end in a separator; an empty path reads
		// fileName relative to the working directory.
		for (String line : Files.readAllLines(Paths.get(path + fileName))) {
			// Skipping lines that start with five dashes drops the PEM BEGIN and END markers; the
			// remaining body lines are joined with no separator.
			if (!line.startsWith("-----")) {
				key.append(line);
			}
		}
		return key.toString();
	}

	private static PrivateKey privateKey(String key) throws Exception {
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(new BASE64Decoder().decodeBuffer(key)));
	}

	private static PublicKey publicKey(String key) throws Exception {
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(new BASE64Decoder().decodeBuffer(key)));
	}

	/**
	 * 私钥加签，返回BASE64签名
	 */
	public static String sign(byte[] data, String privateKey) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(privateKey(privateKey));
		signature.update(data);
		return new BASE64Encoder().encodeBuffer(signature.sign());
	}

	/**
	 * 公钥验签
	 */
	public static boolean verify(byte[] data, String publicKey, String sign) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initVerify(publicKey(publicKey));
		signature.update(data);
		return signature.verify(new BASE64Decoder().decodeBuffer(sign));
	}

	/**
	 * 公钥加密
	 */
	public static byte[] encryptByPublicKey(String data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey(key));
		return cipher.doFinal(data.getBytes("UTF-8"));
	}

	/**
	 * 私钥解密
	 */
	public static byte[] decryptByPrivateKey(byte[] data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, privateKey(key));
		return cipher.doFinal(data);
	}
}
