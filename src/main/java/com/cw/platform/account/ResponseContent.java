package com.cw.platform.account;

/**
 * Holds content and spNumber, both of which stay null until set.
 */
public class ResponseContent extends BaseResponse {
	private String content;
	private String spNumber;

	public String getSpNumber() {
		return spNumber;
	}

	public void setSpNumber(String spnumber) {
		this.spNumber = spnumber;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
