package com.milezo.network;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches JSON text from the app's assets or from a server.
 */
public class JsonParser {

	private final Context context;

	public JsonParser(Context context) {
		this.context = context;
	}

	/**
	 * The text of the named asset file, or null when it can't be read.
	 */
	public String getJSONFromFile(String fileName) {
		try {
			// read closes the stream that open returns; a missing asset throws IOException, so the
			// caller gets null.
			return read(context.getAssets().open(fileName));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * POSTs the form body (application/x-www-form-urlencoded) and returns the response body, or
	 * null on any failure.
	 */
	public String postJSONFromUrl(String url, String form) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			// form must not be null: a null form throws NullPointerException, which the catch
			// below does not take.
			out.write(form.getBytes(StandardCharsets.UTF_8));
			out.close();
			// The body is written and closed before the status is read; any status outside 200-299
			// gives null.
			if (connection.getResponseCode() / 100 != 2) {
				return null;
			}
			return read(connection.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads to the end of the stream. The bytes are decoded as UTF-8 whatever charset the
		// server names.
		for (int n; (n = in.read(buffer)) != -1; ) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
