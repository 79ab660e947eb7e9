/*
 * Signs documents with certificates from the Windows personal certificate store and posts the
 * results to a remote API. SignFilePdf writes each Base64 attachment into the upload directory and
 * signs it into a companion _signed.pdf. It then re-encodes that file into an AttachmentDTO, signs
 * one generated XML document, and sends everything in a SignatureRequestVm. updatetrangthaiVAT
 * instead signs a caller-supplied Base64 XML and posts it in a SendSignVatVm. Both methods report
 * failure only through the same fixed error string, never by throwing.
 */
package com.bt.signservice.service;

import com.bt.signservice.DigitalSignProvider.CreateSignature;
import com.bt.signservice.Model.AttachmentDTO;
import com.bt.signservice.Model.Constant;
import com.bt.signservice.Model.SendSignVatVm;
import com.bt.signservice.Model.SignatureRequestVm;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public class SignatureFunction {
	private static final String SIGNED = "_signed.pdf";
	private static final String WIN = "Windows-MY";
	private static final String SUNMSCAPI = "SunMSCAPI";
	private static final String REALFILENAME = "realfilename";
	private static final Logger logger = LoggerFactory
			.getLogger(SignatureFunction.class);
	private PostMethodApi<SignatureRequestVm> apiPost = new PostMethodApi<SignatureRequestVm>();

	/**
	 * Normalizes both paths and rejects names that escape the upload directory or name the
	 * directory itself; e.g. "../x.pdf" resolves to the temp directory, so an IOException is
	 * thrown.
	 */
	private static Path resolveUploadPath(String name) throws IOException {
		Path base = Paths.get(Constant.ROOT_UPLOAD_PATH).toAbsolutePath().normalize();
		Path target = Paths.get(Constant.ROOT_UPLOAD_PATH + "/" + name).toAbsolutePath().normalize();
		if (!target.startsWith(base) || target.equals(base)) {
			throw new IOException("Invalid file name: " + name);
		}
		return target;
	}

	/**
	 * Returns the remote API's response, or the fixed error string if any step fails; nothing is
	 * posted unless every attachment was signed.
	 */
	public String SignFilePdf(String dataAttachment, String selectedCertAlias,String name, String location, String reason,
			String svPublicApi, String token, String svSignLocal,long trangthaihq, 
			boolean check_cks, long tdhosoId, long loaihs, String algo) {
		String xmlOutput = "";
		List<AttachmentDTO> lstdto = new ArrayList<AttachmentDTO>();
		try {
			logger.info("Called SignFilePdf");
			JSONArray attachments = new JSONArray(dataAttachment);
			Files.createDirectories(Paths.get(Constant.ROOT_UPLOAD_PATH));
			KeyStore keyStore = KeyStore.getInstance(WIN,
					SUNMSCAPI);
			// A null stream is how the MSCAPI store is loaded; it must be loaded before being
			// handed to the signer and the XML creator.
			keyStore.load(null);
			logger.info("keyStore loaded");

			boolean externalSig = false;
			String tsaUrl = null;
			CreateSignature signing = new CreateSignature(keyStore,
					selectedCertAlias, algo);
			logger.info("Signature Created");

			CreateXML xmlCreator = new CreateXML();
			Document doc = xmlCreator.createXMLfile();
			logger.info("Create XML file Success");

			// The XML signature does not depend on the attachments, so it is produced once, before
			// the loop, and sent with the request.
			xmlOutput = xmlCreator.SignXML(doc, selectedCertAlias, keyStore,
					algo);
			for (int n = 0; n < attachments.length(); n++) {
				logger.info("Start Sign Pdf");
				JSONObject attachmentItem = attachments.getJSONObject(n);
				Path filepath = resolveUploadPath(attachmentItem.getString(REALFILENAME));
				// TRUNCATE_EXISTING overwrites any leftover file of the same name before the
				// decoded bytes are written.
				OutputStream os = Files.newOutputStream(filepath,
						StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
				try {
					byte[] decodedBytes = Base64.getDecoder().decode(
							attachmentItem.getString("data"));
					os.write(decodedBytes);
				} catch (Exception e) {
					logger.error("Base64", e);
				} finally {
					os.close();
				}

				signing.setExternalSigning(externalSig);
				File inFile = new File(Constant.ROOT_UPLOAD_PATH,
						attachmentItem.getString(REALFILENAME));
				String fileName = inFile.getName();
				// Takes everything before the last dot, e.g. "a.v2.pdf" gives "a.v2" and outFile
				// "a.v2_signed.pdf"; a name with no dot makes substring throw, which aborts the
				// whole call.
				String baseName = fileName.substring(0,
						fileName.lastIndexOf('.'));
				File outFile = new File(inFile.getParent(), baseName + SIGNED);
				logger.info("Start signDetached");
				String pathToNewFile = "";
				try {
					signing.signDetached(inFile, outFile, tsaUrl, name, location, reason);
					pathToNewFile = Constant.ROOT_UPLOAD_PATH + "/" + baseName
							+ SIGNED;
				} catch (Exception e) {
					logger.error("signDetached error:", e);
					// Rethrown so the outer handler returns the error string and nothing is
					// posted.
					throw e;
				}
				File fileNeedToSend = new File(pathToNewFile);
				String encoded = Base64.getEncoder().encodeToString(
						FileUtils.readFileToByteArray(fileNeedToSend));
				String newRealFileName = attachmentItem.getString(REALFILENAME)
						.substring(
								0,
								attachmentItem.getString(REALFILENAME)
										.lastIndexOf('.'))
						+ SIGNED;
				// The JSON entry is rewritten, so the later realfilename read for the DTO picks up
				// the signed name.
				attachmentItem.remove("data");
				attachmentItem.remove(REALFILENAME);
				attachmentItem.remove("isSigned");
				attachmentItem.put("data", encoded);
				attachmentItem.put(REALFILENAME, newRealFileName);
				attachmentItem.put("isSigned", "true");

				AttachmentDTO item = new AttachmentDTO();
				item.setData(encoded);
				// fileName, filepath and mieuta have no fallback; a missing key aborts the whole
				// call.
				item.setFileName(attachmentItem.getString("fileName"));
				item.setFilepath(attachmentItem.getString("filepath"));
				// Optional fields: any failure to read one substitutes a default (id 0, stt 1,
				// tailieumat false, tdphieuid 0).
				try {
					item.setId(attachmentItem.getLong("id"));
				} catch (Exception e) {
					item.setId(0L);
				}
				item.setIsSigned(true);
				item.setMieuta(attachmentItem.getString("mieuta"));
				item.setNgaytao(new Date());
				item.setRealfilename(attachmentItem.getString(REALFILENAME));

				try {
					item.setStt(attachmentItem.getLong("stt"));
				} catch (Exception e) {
					item.setStt(1L);
				}
				try {
					item.setTailieumat(Boolean.valueOf(attachmentItem
							.getString("tailieumat")));
				} catch (Exception e) {
					item.setTailieumat(false);
				}
				try {
					item.setTdphieuid(Long.valueOf(attachmentItem
							.getString("tdphieuid")));
				} catch (Exception e) {
					item.setTdphieuid(0L);
				}

				lstdto.add(item);
			}
		} catch (Exception e) {
			logger.error("SignFilePdf:", e);
			return "Có lỗi khi gửi hồ sơ";
		}

		try {
			// Plain Base64 without line breaks, unlike the MIME encoding used on the VAT path.
			String xmlInput = Base64.getEncoder().encodeToString(xmlOutput.getBytes(StandardCharsets.UTF_8));
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("token", token);
			parameters.put("urlapi", svSignLocal);
			SignatureRequestVm signatureRequest = new SignatureRequestVm();
			signatureRequest.setAttachmentDTO(lstdto);
			signatureRequest.setLoaihs(loaihs);
			signatureRequest.setTdhosoid(tdhosoId);
			signatureRequest.setTrangthaihq(trangthaihq);
			signatureRequest.setXmlSign(xmlInput);
			return apiPost.postHttpsRequest(svPublicApi, signatureRequest, parameters);
			
		} catch (Exception e) {
			logger.error("update hồ sơ:", e);
			return  "Có lỗi khi gửi hồ sơ";
		}
		
	}


	PostMethodApi<SendSignVatVm> apiPostvat = new PostMethodApi<SendSignVatVm>();
	/**
	 * Decodes the Base64 input as UTF-8 XML, signs it with an empty algorithm argument and posts
	 * it; any exception becomes the fixed error string.
	 */
	public String updatetrangthaiVAT(String svPublicApi, String svSignLocal, String selectedCertAlias, String token,
			String xmlInput, long tdhoadonid, long trangthaiUpdateid) throws IOException {
		try {
			KeyStore keyStore = KeyStore.getInstance(WIN,SUNMSCAPI);
			keyStore.load(null);
			byte[] decodedBytes = Base64.getDecoder().decode(xmlInput);
			String decodedString = new String(decodedBytes, StandardCharsets.UTF_8);
			CreateXML xmlCreator = new CreateXML();
			Document doc = xmlCreator.convertStringToDocument(decodedString);
			String xmlOutput = xmlCreator.SignXML(doc, selectedCertAlias, keyStore, "");	
			// The MIME encoder wraps output into 76-character lines separated by CRLF.
			String xmlPost = Base64.getMimeEncoder().encodeToString(xmlOutput.getBytes(StandardCharsets.UTF_8));
			SendSignVatVm sendSignVat = new SendSignVatVm();
			sendSignVat.setXmlSign(xmlPost);
			sendSignVat.setTdhoadonid(tdhoadonid);
			sendSignVat.setTrangthaiid(trangthaiUpdateid);
			sendSignVat.setToken(token);
			// Here token and URL travel in the body, so the parameter map is empty.
			sendSignVat.setUrlapi(svSignLocal);
			return apiPostvat.postHttpsRequest(svPublicApi, sendSignVat, new HashMap<String, String>());
		}
		catch(Exception e)
		{
			// Only the message is logged, at info level, without a stack trace.
			logger.info(e.getMessage());
			return "Có lỗi khi gửi hồ sơ";
		}
	}
}
