/*
 * Triple-DES encrypts and decrypts UTF-8 text in ECB mode with PKCS5 padding, keyed by the raw
 * UTF-8 bytes of the des3_key setting loaded by RSACoder, and carries ciphertext as Base64.
 */
package com.galberio.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

/**
 * DES3加解密，密钥为ups.properties的des3_key
 */
public class DES3Util {

	private static byte[] des3(int mode, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		// Reading RSACoder.des3_key runs RSACoder's static settings load; a des3_key whose bytes
		// are not a valid DESede key length makes init throw InvalidKeyException.
		cipher.init(mode, new SecretKeySpec(RSACoder.des3_key.getBytes("UTF-8"), "DESede"));
		return cipher.doFinal(data);
	}

	/**
	 * DES3加密，返回BASE64密文
	 */
	public static String cipherText(String plain) throws Exception {
		return new BASE64Encoder().encodeBuffer(des3(Cipher.ENCRYPT_MODE, plain.getBytes("UTF-8")));
	}

	/**
	 * BASE64密文DES3解密
	 */
	public static String plainText(String cipher) throws Exception {
		// The Base64 text may contain the line breaks that cipherText adds.
		return new String(des3(Cipher.DECRYPT_MODE, new BASE64Decoder().decodeBuffer(cipher)), "UTF-8");
	}
}
