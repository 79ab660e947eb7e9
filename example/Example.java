// The README's example: both jobs against the stand-ins.
import java.io.File;
import java.nio.file.Files;
import java.security.Security;
import java.util.Base64;

import org.json.*;

import com.bt.signservice.service.SignatureFunction;
import com.bt.signservice.stubs.*;
import com.sun.net.httpserver.HttpServer;

/**
 * Runs both calls against PublicApiStub's loopback server, which echoes each posted JSON with its
 * query parameters added, so the printed replies show what was sent.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		// Registering this provider makes KeyStore lookups of Windows-MY from SunMSCAPI read the
		// PKCS12 file it serves.
		Security.addProvider(new WindowsKeyStoreProvider());
		HttpServer server = PublicApiStub.start();
		String api = "http://localhost:" + server.getAddress().getPort() + "/api";
		JSONArray attachments = new JSONArray();
		// Every argument but the last is a PDF to attach, and the last is the invoice XML. For
		// a.pdf b.pdf inv.xml, two attachments are built. At least one argument is needed.
		for (int i = 0; i < args.length - 1; i++) {
			File pdf = new File(args[i]);
			attachments.put(new JSONObject().put("realfilename", pdf.getName()).put("fileName", pdf.getName())
					.put("filepath", args[i]).put("mieuta", "example").put("data", encode(pdf)));
		}
		SignatureFunction function = new SignatureFunction();
		System.out.println(function.SignFilePdf(attachments.toString(), "signer", "Signer", "Ha Noi", "Example", api,
				"token", "http://localhost/sign", 2, true, 10, 1, "SHA256withRSA"));
		System.out.println(function.updatetrangthaiVAT(api, "http://localhost/sign", "signer", "token",
				encode(new File(args[args.length - 1])), 7, 3));
		server.stop(0);
	}

	/**
	 * The whole file is read into memory and returned as standard Base64, the form both data and
	 * the invoice argument use.
	 */
	static String encode(File file) throws Exception {
		return Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));
	}
}
