/*
 * Mutable bean holding one SSO validation result: the ticket, checkString and code passed in, the
 * resolved user name, and the UPS result code.
 */
package com.galberio.util;

/**
 * SSO验证结果：用户信息及UPS结果码
 */
public class UserLoginInfo {

	/**
	 * In the tests this is the decrypted user name, or the cipher argument itself when flag is
	 * false.
	 */
	private String userName;

	private String ticket;

	private String checkString;

	private String code;

	/**
	 * UPS返回的结果码，1为成功
	 */
	private int resultcode;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getCheckString() {
		return checkString;
	}

	public void setCheckString(String checkString) {
		this.checkString = checkString;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getResultcode() {
		return resultcode;
	}

	public void setResultcode(int resultcode) {
		this.resultcode = resultcode;
	}
}
