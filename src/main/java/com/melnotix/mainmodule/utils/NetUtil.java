/*
 * Uploads one local file to the host's file/upload endpoint as a multipart/form-data body with a
 * single part named file, and sends the stored session cookie when there is one. The body is
 * streamed with a fixed length made of a header, the raw file bytes and a closing boundary. On
 * HTTP 200 the server's trimmed response text is returned as the saved file name. A missing file,
 * any other status or a network error ends in IOException, so callers must catch it.
 */
package com.melnotix.mainmodule.utils;

import android.content.Context;
import android.util.Log;

import com.melnotix.mainmodule.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * 类名:NetUtil
 * 描述:文件上传(multipart/form-data，文件部分名为 file)，带上 ElementNetUtil 保存的会话 Cookie。
 * 在子线程调用。
 */
public class NetUtil {

	private static final String TAG = "NetUtil";
	private static final String UPLOAD_PATH = "file/upload";

	/**
	 * 上传本地文件
	 *
	 * @return 服务器保存的文件名
	 * @throws IOException 文件不存在、网络错误或服务器拒绝时
	 */
	public static String getFromCipherConnection(Context context, String localFilePath) throws IOException {
		File file = new File(localFilePath);
		if (!file.isFile()) {
			throw new IOException("file not found: " + localFilePath);
		}
		String url = ElementNetUtil.joinUrl(context.getString(R.string.host_url), UPLOAD_PATH);
		// The boundary is new for each request: "----" plus the 32 hex digits of a UUID with the
		// hyphens removed, 36 characters in all.
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		byte[] head = ("--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
				+ "Content-Type: " + contentType(file.getName()) + "\r\n\r\n").getBytes("UTF-8");
		byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("POST");
			// Redirects are not followed, so a 3xx answer is reported through the non-200
			// IOException below.
			connection.setInstanceFollowRedirects(false);
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(60000);
			connection.setUseCaches(false);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			String cookie = ElementNetUtil.getCookie(context);
			if (cookie != null && cookie.length() > 0) {
				connection.setRequestProperty("Cookie", cookie);
			}
			// The declared length must equal exactly what is written below. The tail is always 44
			// bytes (4 + 36 boundary characters + 4), so for example a 120-byte head and a
			// 50,000-byte file give 50,164.
			connection.setFixedLengthStreamingMode((int) (head.length + file.length() + tail.length));
			OutputStream out = connection.getOutputStream();
			InputStream in = new FileInputStream(file);
			try {
				out.write(head);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.write(tail);
				out.flush();
			} finally {
				in.close();
				out.close();
			}

			int statusCode = connection.getResponseCode();
			String body = ElementNetUtil.readString(ElementNetUtil.responseStream(connection, statusCode)).trim();
			Log.d(TAG, "upload " + file.getName() + " -> " + statusCode + " " + body);
			if (statusCode != HttpURLConnection.HTTP_OK) {
				throw new IOException("upload failed: " + statusCode + " " + body);
			}
			return body;
		} finally {
			connection.disconnect();
		}
	}

	private static String contentType(String name) {
		String lower = name.toLowerCase();
		if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (lower.endsWith(".png")) {
			return "image/png";
		} else if (lower.endsWith(".amr")) {
			return "audio/amr";
		}
		return "application/octet-stream";
	}
}
