/*
 * Fixed paths under the JVM temp directory; signing writes uploaded and signed PDFs into
 * ROOT_UPLOAD_PATH.
 */
package com.bt.signservice.Model;

public class Constant {
	public static final String ROOT_PATH = System.getProperty("java.io.tmpdir");
	public static String ROOT_UPLOAD_PATH = ROOT_PATH + "/" + "sign";
	public static final String LOG_FILE_PATH = ROOT_PATH + "/" + "log.txt";
	public static final String LOG_FILE_NAME = "log.txt";
}
