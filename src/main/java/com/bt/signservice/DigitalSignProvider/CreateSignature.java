/*
 * Adds a detached PKCS#7 (CMS) signature to a PDF in an incremental save, using a private key and
 * certificate chain read from a KeyStore. signDetached fills in the signature dictionary and then
 * takes one of two paths. In the default path, PDFBox calls back into sign() during
 * saveIncremental. In the external path, signDetached takes the bytes to sign from
 * saveIncrementalForExternalSigning and hands sign()'s result back itself. setExternalSigning must
 * be called before signDetached to change the path; until then the flag is false.
 */
package com.bt.signservice.DigitalSignProvider;

import java.io.*;
import java.security.*;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.*;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.*;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.*;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.*;

public class CreateSignature implements SignatureInterface {
	private PrivateKey privateKey;
	private Certificate[] certificateChain;
	private String algo;
	private boolean externalSigning;

	/**
	 * The key is requested with a null password, so the store must release it without one. An
	 * unknown alias gives a null key and chain, which only fails later inside sign(). A null or
	 * empty algo falls back to SHA256withRSA.
	 */
	public CreateSignature(KeyStore keyStore, String alias, String algo) throws GeneralSecurityException {
		privateKey = (PrivateKey) keyStore.getKey(alias, null);
		certificateChain = keyStore.getCertificateChain(alias);
		this.algo = algo == null || algo.isEmpty() ? "SHA256withRSA" : algo;
	}

	public void setExternalSigning(boolean externalSigning) {
		this.externalSigning = externalSigning;
	}

	public void signDetached(File inFile, File outFile, String tsaUrl, String name, String location, String reason)
			throws IOException {
		// The output file is opened before any signing, so a failure can leave a partial file
		// behind; try-with-resources still closes both the document and the stream.
		try (PDDocument doc = Loader.loadPDF(inFile); FileOutputStream out = new FileOutputStream(outFile)) {
			PDSignature signature = new PDSignature();
			signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
			signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
			signature.setName(name);
			signature.setLocation(location);
			signature.setReason(reason);
			signature.setSignDate(Calendar.getInstance());
			if (externalSigning) {
				doc.addSignature(signature);
				// getContent() yields the document bytes around the reserved signature slot, and
				// setSignature writes the CMS bytes into that slot to finish the file.
				ExternalSigningSupport external = doc.saveIncrementalForExternalSigning(out);
				external.setSignature(sign(external.getContent()));
			} else {
				// Passing this as the SignatureInterface makes saveIncremental call sign() with
				// the content to be covered.
				doc.addSignature(signature, this);
				doc.saveIncremental(out);
			}
		}
	}

	@Override
	public byte[] sign(InputStream content) throws IOException {
		try {
			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			// The first certificate in the chain is taken as the signer certificate, and the whole
			// chain is embedded so a verifier can build the path.
			generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder().build()).build(
							new JcaContentSignerBuilder(algo).build(privateKey), (X509Certificate) certificateChain[0]));
			generator.addCertificates(new JcaCertStore(Arrays.asList(certificateChain)));
			// false means the content is not encapsulated, which makes the signature detached.
			// BouncyCastle's checked exceptions are wrapped in IOException because that is all
			// SignatureInterface.sign may throw.
			return generator.generate(new CMSProcessableByteArray(content.readAllBytes()), false).getEncoded();
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
}
