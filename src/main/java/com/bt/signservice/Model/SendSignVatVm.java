/*
 * Request body for posting a signed VAT invoice XML: SignatureFunction.updatetrangthaiVAT fills
 * every field and passes it to PostMethodApi.
 */
package com.bt.signservice.Model;

public class SendSignVatVm {
	/**
	 * Holds the signed XML as MIME Base64 text, so the value may contain line breaks.
	 */
	String xmlSign;
	Long tdhoadonid;
	Long trangthaiid;
	String token;
	String urlapi;
	
	public String getXmlSign() {
		return xmlSign;
	}
	public void setXmlSign(String xmlSign) {
		this.xmlSign = xmlSign;
	}
	public Long getTdhoadonid() {
		return tdhoadonid;
	}
	public void setTdhoadonid(Long tdhoadonid) {
		this.tdhoadonid = tdhoadonid;
	}
	public Long getTrangthaiid() {
		return trangthaiid;
	}
	public void setTrangthaiid(Long trangthaiid) {
		this.trangthaiid = trangthaiid;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getUrlapi() {
		return urlapi;
	}
	public void setUrlapi(String urlapi) {
		this.urlapi = urlapi;
	}
}
