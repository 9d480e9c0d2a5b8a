/*
 * Starts the local UPS stub once on the UAT address's port, then checks SsoUtil.validate with an
 * encrypted and signed user name, a plain user name under flag false, and a mismatched or
 * malformed signature.
 */
package com.galberio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.net.URL;
import java.security.SignatureException;

import org.junit.BeforeClass;
import org.junit.Test;

import sun.misc.BASE64Encoder;
import ups.UpsStub;

public class SsoUtilTest {

	@BeforeClass
	public static void startUps() throws Exception {
		// getPort gives -1 when the URL names no port, and the stub cannot bind that, so
		// ups_uat_ip needs an explicit port.
		UpsStub.main(new String[] { "" + new URL(RSACoder.ups_uat_ip).getPort() });
	}

	/**
	 * UPS回传：RSA公钥加密的DES3用户名，BASE64，及私钥签名
	 */
	private static UserLoginInfo validate(String userName, String sign, String mode) throws Exception {
		// The plaintext is userName= followed by DES3 Base64 text, the form the stub strips and
		// decrypts; a null sign means this exact cipher gets signed.
		byte[] cipher = SsoUtil.cipherText("userName=" + DES3Util.cipherText(userName), RSACoder.ups_public);
		return SsoUtil.validate("T1", "true", "CS", "C1", new BASE64Encoder().encodeBuffer(cipher), sign == null ? SsoUtil.signPost(cipher, RSACoder.rsa_private) : sign, mode);
	}

	@Test
	public void validateDecryptsAndNotifies() throws Exception {
		UserLoginInfo info = validate("张三", null, SsoUtil.UPS_UAT_IP);
		assertEquals("张三", info.getUserName());
		assertEquals("T1", info.getTicket());
		assertEquals(1, info.getResultcode());
	}

	@Test
	public void validatePlainUserName() throws Exception {
		UserLoginInfo info = SsoUtil.validate("T2", "false", "CS", "C2", "alice", "-", RSACoder.ups_uat_ip);
		assertEquals("alice", info.getUserName());
		assertEquals(1, info.getResultcode());
	}

	@Test
	public void validateRejectsWrongSign() throws Exception {
		assertNull(validate("alice", SsoUtil.signPost("other".getBytes(), RSACoder.rsa_private), SsoUtil.UPS_PRD_IP));
		assertThrows(SignatureException.class, () -> validate("alice", "AAAA", SsoUtil.UPS_PRD_IP));
	}
}
