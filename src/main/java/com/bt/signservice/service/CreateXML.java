/*
 * Builds, parses and signs XML with the JDK's XML Digital Signature API. createXMLfile makes a
 * small SignProof document stamped with the current instant. convertStringToDocument parses text
 * namespace-aware, which the test relies on to find the signature again. SignXML adds an enveloped
 * signature over the whole document, using a key and certificate from a key store, and returns the
 * signed document as a string.
 */
package com.bt.signservice.service;

import java.io.*;
import java.security.KeyStore;
import java.time.Instant;
import java.util.List;

import javax.xml.crypto.dsig.*;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.*;
import javax.xml.crypto.dsig.spec.*;
import javax.xml.parsers.*;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.*;
import org.xml.sax.InputSource;

public class CreateXML {

	public Document createXMLfile() throws ParserConfigurationException {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("SignProof");
		Element time = doc.createElement("SigningTime");
		// Instant.toString gives ISO-8601 in UTC with a trailing Z.
		time.setTextContent(Instant.now().toString());
		root.appendChild(time);
		doc.appendChild(root);
		return doc;
	}

	public Document convertStringToDocument(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness lets getElementsByTagNameNS find the ds:Signature element, and lets
		// canonicalization see the real namespaces.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	public String SignXML(Document doc, String alias, KeyStore keyStore, String algo) throws Exception {
		XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
		// The empty URI covers the whole document. The enveloped transform drops the Signature
		// element before digesting, so the signature can sit inside what it signs. The digest is
		// SHA-256 whatever algo says.
		Reference reference = factory.newReference("", factory.newDigestMethod(DigestMethod.SHA256, null),
				List.of(factory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null);
		// Only "SHA1withRSA", in any case, picks RSA-SHA1; every other value, including null,
		// picks RSA-SHA256.
		String method = "SHA1withRSA".equalsIgnoreCase(algo) ? SignatureMethod.RSA_SHA1 : SignatureMethod.RSA_SHA256;
		SignedInfo signedInfo = factory.newSignedInfo(
				factory.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
				factory.newSignatureMethod(method, null), List.of(reference));
		KeyInfoFactory keyInfoFactory = factory.getKeyInfoFactory();
		// The certificate in KeyInfo gives a verifier the public key. List.of rejects null, so an
		// alias with no certificate throws here.
		KeyInfo keyInfo = keyInfoFactory.newKeyInfo(
				List.of(keyInfoFactory.newX509Data(List.of(keyStore.getCertificate(alias)))));
		// The Signature element is appended as the last child of the root element, and the key is
		// read with a null password.
		DOMSignContext context = new DOMSignContext(keyStore.getKey(alias, null), doc.getDocumentElement());
		factory.newXMLSignature(signedInfo, keyInfo).sign(context);
		StringWriter out = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return out.toString();
	}
}
