/*
 * Builds a multipart/form-data POST straight onto the connection's output stream. The constructor
 * opens the connection, each field or file call appends one part, and finish writes the closing
 * boundary, sends the body and reads the reply. Calls must come in that order, and nothing can be
 * added after finish.
 */
package com.galredor.qcapp;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * One multipart/form-data POST, shared by the multipart_upload tasks: fields and files are written
 * as they are added, finish() sends it and gives the reply text.
 */
class MultipartRequest {

	/**
	 * The boundary is fixed once when the class loads, so every request in the process shares it.
	 */
	private static final String BOUNDARY = "qcappboundary" + System.currentTimeMillis();
	private final HttpURLConnection conn;
	private final DataOutputStream out;
	int statuscode;

	MultipartRequest(String url) throws IOException {
		conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		out = new DataOutputStream(conn.getOutputStream());
	}

	void field(String name, String value) throws IOException {
		out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
		// String.valueOf turns a null value into the text "null" instead of failing.
		out.write(String.valueOf(value).getBytes("UTF-8"));
		out.writeBytes("\r\n");
	}

	void file(String name, String path) throws IOException {
		File f = new File(path);
		out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
				+ f.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n");
		InputStream in = new FileInputStream(f);
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		out.writeBytes("\r\n");
	}

	String finish() throws IOException {
		out.writeBytes("--" + BOUNDARY + "--\r\n");
		out.close();
		statuscode = conn.getResponseCode();
		// Codes of 400 and above are read from the error stream, so the caller gets the server's
		// error text; statuscode keeps the code.
		InputStream in = statuscode < 400 ? conn.getInputStream() : conn.getErrorStream();
		// The \A delimiter makes next() return the whole body as one token, and an empty body
		// gives "".
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String reply = s.hasNext() ? s.next().trim() : "";
		s.close();
		return reply;
	}
}
