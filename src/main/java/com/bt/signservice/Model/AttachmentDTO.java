/*
 * Mutable bean describing one attachment, with a getter and setter per field and no logic. Several
 * field names match keys in the attachment JSON that the example and test build or read back, such
 * as realfilename, data and isSigned.
 */
package com.bt.signservice.Model;

import java.util.Date;

public class AttachmentDTO {
	/**
	 * In the JSON shown, data carries the file content as Base64 text, not raw bytes.
	 */
	private String data;
	private String fileName;
	private String filepath;
	private Long id;
	/**
	 * The wrapper types allow null for unset, which stays distinct from false or 0.
	 */
	private Boolean isSigned;
	private String mieuta;
	private Date ngaytao;
	private String realfilename;
	private Long stt;
	private Boolean tailieumat;
	private Long tdphieuid;
	
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFilepath() {
		return filepath;
	}
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	/**
	 * Keeping the get prefix on a Boolean field makes bean readers such as org.json's
	 * JSONObject(Object) name the key isSigned.
	 */
	public Boolean getIsSigned() {
		return isSigned;
	}
	public void setIsSigned(Boolean isSigned) {
		this.isSigned = isSigned;
	}
	public String getMieuta() {
		return mieuta;
	}
	public void setMieuta(String mieuta) {
		this.mieuta = mieuta;
	}
	public Date getNgaytao() {
		return ngaytao;
	}
	public void setNgaytao(Date ngaytao) {
		this.ngaytao = ngaytao;
	}
	public String getRealfilename() {
		return realfilename;
	}
	public void setRealfilename(String realfilename) {
		this.realfilename = realfilename;
	}
	public Long getStt() {
		return stt;
	}
	public void setStt(Long stt) {
		this.stt = stt;
	}
	public Boolean getTailieumat() {
		return tailieumat;
	}
	public void setTailieumat(Boolean tailieumat) {
		this.tailieumat = tailieumat;
	}
	public Long getTdphieuid() {
		return tdphieuid;
	}
	public void setTdphieuid(Long tdphieuid) {
		this.tdphieuid = tdphieuid;
	}
}
