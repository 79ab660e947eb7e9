// Stand-in for the Windows "MY" certificate store ("Windows-MY" of "SunMSCAPI"): serves the PKCS12 file
// stubs/signer.p12, or the one -Dstub.keystore names; load(null) and getKey(alias, null) work as on Windows.
package com.bt.signservice.stubs;

import java.io.*;
import java.security.*;
import java.security.cert.CertificateException;

import org.bouncycastle.jcajce.provider.keystore.pkcs12.PKCS12KeyStoreSpi;

public class WindowsKeyStoreProvider extends Provider {
	private static final char[] PASSWORD = "changeit".toCharArray();

	public WindowsKeyStoreProvider() {
		super("SunMSCAPI", "1.0", "Stand-in for the Windows certificate store");
		put("KeyStore.Windows-MY", Store.class.getName());
	}

	public static class Store extends PKCS12KeyStoreSpi.BCPKCS12KeyStore {
		@Override
		public void engineLoad(KeyStore.LoadStoreParameter parameter)
				throws IOException, NoSuchAlgorithmException, CertificateException {
			try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "stubs/signer.p12"))) {
				engineLoad(in, PASSWORD);
			}
		}

		@Override
		public Key engineGetKey(String alias, char[] password)
				throws NoSuchAlgorithmException, UnrecoverableKeyException {
			return super.engineGetKey(alias, PASSWORD);
		}
	}
}
