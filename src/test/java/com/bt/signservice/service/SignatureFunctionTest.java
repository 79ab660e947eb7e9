/*
 * Tests SignatureFunction's two entry points end to end against the loopback echo server and the
 * PKCS12-backed Windows-MY store registered in start(). The server returns the posted JSON with
 * its query merged in, so each reply shows what SignatureFunction sent. That lets the tests verify
 * the PDF and XML signatures against the certificate of alias signer. Further tests expect the
 * error reply for attachments that cannot be signed and for an unreachable API.
 */
package com.bt.signservice.service;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
import java.security.*;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.xml.crypto.dsig.*;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.*;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.cms.*;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.json.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

import com.bt.signservice.Model.Constant;
import com.bt.signservice.stubs.*;

class SignatureFunctionTest {
	/**
	 * This is the exact reply expected from SignatureFunction whenever sending fails.
	 */
	static final String ERROR = "Có lỗi khi gửi hồ sơ";
	static String api;
	static X509Certificate cert;
	@TempDir
	static Path dir;
	SignatureFunction function = new SignatureFunction();

	@BeforeAll
	static void start() throws Exception {
		Security.addProvider(new WindowsKeyStoreProvider());
		// The server binds to a free port and stays up for every test.
		api = "http://localhost:" + PublicApiStub.start().getAddress().getPort() + "/api";
		KeyStore store = KeyStore.getInstance("Windows-MY", "SunMSCAPI");
		store.load(null);
		cert = (X509Certificate) store.getCertificate("signer");
		// With this root, a name such as ../x.pdf would resolve to dir/x.pdf, which is the file
		// the traversal test checks is absent.
		Constant.ROOT_UPLOAD_PATH = dir + "/sign";
	}

	/**
	 * Every name gets the same bytes, and filepath and mieuta are fixed.
	 */
	String signDossier(byte[] data, String... names) throws Exception {
		JSONArray items = new JSONArray();
		for (String name : names) {
			items.put(new JSONObject().put("realfilename", name).put("fileName", name).put("filepath", "f")
					.put("mieuta", "m").put("data", Base64.getEncoder().encodeToString(data)));
		}
		return function.SignFilePdf(items.toString(), "signer", "N", "L", "R", api, "tok", "http://local", 2, true,
				10, 1, "SHA256withRSA");
	}

	/**
	 * A single blank page is enough for a valid PDF.
	 */
	static byte[] pdf() throws Exception {
		try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			doc.addPage(new PDPage());
			doc.save(out);
			return out.toByteArray();
		}
	}

	/**
	 * validate checks both the reference digest and the signature value against signer's public
	 * key. If no Signature element exists, item(0) is null and the context constructor throws, so
	 * the test fails.
	 */
	static void assertXmlValid(byte[] xml) throws Exception {
		DOMValidateContext context = new DOMValidateContext(cert.getPublicKey(), new CreateXML()
				.convertStringToDocument(new String(xml, UTF_8)).getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0));
		assertTrue(XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context).validate(context));
	}

	@Test
	void signFilePdfSendsSignedPdfsAndProof() throws Exception {
		// The expected names come from "ab".charAt(i) + "_signed.pdf", for example a.pdf gives
		// a_signed.pdf.
		JSONObject answer = new JSONObject(signDossier(pdf(), "a.pdf", "b.pdf"));
		assertEquals("tok", answer.getString("token"));
		assertEquals("http://local", answer.getString("urlapi"));
		assertXmlValid(Base64.getDecoder().decode(answer.getString("xmlSign")));
		JSONArray sent = answer.getJSONArray("attachmentDTO");
		for (int i = 0; i < 2; i++) {
			JSONObject item = sent.getJSONObject(i);
			assertEquals("ab".charAt(i) + "_signed.pdf", item.getString("realfilename"));
			assertTrue(item.getBoolean("isSigned"));
			byte[] signed = Base64.getDecoder().decode(item.getString("data"));
			// getSignedContent returns the bytes the ByteRange covers, and getContents returns the
			// CMS blob checked against them.
			PDSignature signature = Loader.loadPDF(signed).getLastSignatureDictionary();
			CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signature.getSignedContent(signed)),
					new ByteArrayInputStream(signature.getContents(signed)));
			assertTrue(cms.getSignerInfos().iterator().next().verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
		}
	}

	@Test
	void updatetrangthaiVATSendsSignedInvoice() throws Exception {
		// The non-ASCII text checks that UTF-8 survives the round trip.
		String invoice = Base64.getEncoder().encodeToString("<HDon xmlns=\"urn:hd\">Công ty</HDon>".getBytes(UTF_8));
		JSONObject answer = new JSONObject(function.updatetrangthaiVAT(api, "", "signer", "tok", invoice, 7, 3));
		assertEquals(7, answer.getLong("tdhoadonid"));
		assertEquals(3, answer.getLong("trangthaiid"));
		// The MIME decoder accepts line breaks in the Base64, which the basic decoder rejects.
		byte[] xml = Base64.getMimeDecoder().decode(answer.getString("xmlSign"));
		assertXmlValid(xml);
		assertTrue(new String(xml, UTF_8).contains("Công ty"));
	}

	@Test
	void attachmentsThatCannotBeSignedAreNotSent() throws Exception {
		// A name that climbs out of the root and content that is not a PDF must each give the
		// error reply.
		assertEquals(ERROR, signDossier(pdf(), "../x.pdf"));
		assertFalse(Files.exists(dir.resolve("x.pdf")));
		assertEquals(ERROR, signDossier("not a pdf".getBytes(UTF_8), "note.pdf"));
	}

	@Test
	void unreachableApiAnswersError() throws Exception {
		// Port 1 on localhost is expected to refuse connections, so both calls take the failure
		// path; the empty array means no attachments at all.
		String closed = "http://localhost:1/";
		String invoice = Base64.getEncoder().encodeToString("<a/>".getBytes(UTF_8));
		assertEquals(ERROR, function.SignFilePdf("[]", "signer", "", "", "", closed, "", "", 2, true, 10, 1, ""));
		assertEquals(ERROR, function.updatetrangthaiVAT(closed, "", "signer", "", invoice, 7, 3));
	}
}
