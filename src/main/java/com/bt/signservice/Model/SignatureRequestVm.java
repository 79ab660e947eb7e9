/*
 * Request body for submitting signed PDF attachments together with a signed XML;
 * SignatureFunction.SignFilePdf fills every field and posts it.
 */
package com.bt.signservice.Model;

import java.util.List;

public class SignatureRequestVm {
	/**
	 * One entry per incoming attachment, in array order, each carrying its signed PDF as Base64.
	 */
	private List<AttachmentDTO> attachmentDTO;
	/**
	 * Single-line Base64 of the UTF-8 signed XML.
	 */
	private String xmlSign;
	private Long loaihs;
	private Long trangthaihq;
	private Long tdhosoid;
	
	public List<AttachmentDTO> getAttachmentDTO() {
		return attachmentDTO;
	}
	public void setAttachmentDTO(List<AttachmentDTO> attachmentDTO) {
		this.attachmentDTO = attachmentDTO;
	}
	public String getXmlSign() {
		return xmlSign;
	}
	public void setXmlSign(String xmlSign) {
		this.xmlSign = xmlSign;
	}
	public Long getLoaihs() {
		return loaihs;
	}
	public void setLoaihs(Long loaihs) {
		this.loaihs = loaihs;
	}
	public Long getTrangthaihq() {
		return trangthaihq;
	}
	public void setTrangthaihq(Long trangthaihq) {
		this.trangthaihq = trangthaihq;
	}
	public Long getTdhosoid() {
		return tdhosoid;
	}
	public void setTdhosoid(Long tdhosoid) {
		this.tdhosoid = tdhosoid;
	}
	
}
