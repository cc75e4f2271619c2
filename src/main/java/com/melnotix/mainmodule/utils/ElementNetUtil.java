/*
 * Synchronous HTTP client in which the four public verb methods all go through request. request
 * joins host and path, puts GET parameters into the URL or writes a POST/PUT body chosen by the
 * request's HTTP type, sends the stored session cookie, reads the response or error text and
 * parses 2xx JSON into the request's parse class. Cookies live in the app's main
 * SharedPreferences, reached through an application Context captured by remember. saveCookie
 * merges Set-Cookie headers into them and clearCookie removes them, both under COOKIE_LOCK.
 */
package com.melnotix.mainmodule.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.response.ResultBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 类名:ElementNetUtil
 * 描述:ServerDataManager 背后的 HTTP 客户端(HttpURLConnection，同步调用，运行在线程池中)。
 * 会话 Cookie 在 needSetCookie 的请求返回后保存，之后每个请求都带上。
 */
public class ElementNetUtil {

	private static final String TAG = "ElementNetUtil";
	private static final String CHARSET = "UTF-8";
	/**
	 * Timeouts in milliseconds: 15 s to connect, 30 s to read.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * Serialises every read and write of the stored cookie so two responses merging Set-Cookie
	 * headers at once don't overwrite each other's read-modify-write.
	 */
	private static final Object COOKIE_LOCK = new Object();
	/**
	 * Set from the first non-null Context seen and never replaced; until then getPreferences
	 * returns null and cookies are neither sent nor saved.
	 */
	private static Context appContext;

	/**
	 * 当前是否有可用网络
	 */
	public static boolean hasNetwork(Context context) {
		// Like clearCookie, getCookie and request, this also captures the application Context for
		// cookie storage.
		remember(context);
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Like the other verb methods, this returns null on IOException; a non-2xx response still
	 * returns a ResultBean with the status and raw text.
	 */
	public static ResultBean getDataHttpPost(RequestBean requestBean, String hostUrl) {
		return request("POST", requestBean, hostUrl);
	}

	public static ResultBean getDataHttpPut(RequestBean requestBean, String hostUrl) {
		return request("PUT", requestBean, hostUrl);
	}

	public static ResultBean getDataHttpGet(RequestBean requestBean, String hostUrl) {
		return request("GET", requestBean, hostUrl);
	}

	public static ResultBean getDataHttpDelete(RequestBean requestBean, String hostUrl) {
		return request("DELETE", requestBean, hostUrl);
	}

	/**
	 * SOAP 接口已不再使用，没有结果(调用方收到 -1)
	 */
	public static ResultBean getDataSoap(RequestBean requestBean, String hostUrl) {
		return null;
	}

	public static ResultBean getDataSoapDirect(RequestBean requestBean, String hostUrl) {
		return null;
	}

	public static ResultBean getDataSoapMagento(RequestBean requestBean, String hostUrl) {
		return null;
	}

	/**
	 * 删除保存的会话 Cookie(登录前调用)
	 */
	public static void clearCookie(Context context) {
		remember(context);
		synchronized (COOKIE_LOCK) {
			SharedPreferences sp = getPreferences();
			if (sp != null) {
				// commit applies the removal before returning, so a login request sent right after
				// starts with no cookie.
				sp.edit().remove(ElementComParams.SP_MAIN_COOKIE).commit();
			}
		}
	}

	/**
	 * 保存的 Cookie("name=value; name2=value2")，没有时为 null。NetUtil 上传时也用它。
	 */
	static String getCookie(Context context) {
		remember(context);
		synchronized (COOKIE_LOCK) {
			SharedPreferences sp = getPreferences();
			return sp == null ? null : sp.getString(ElementComParams.SP_MAIN_COOKIE, null);
		}
	}

	/**
	 * hostUrl 为空或 requestUrl 已是完整地址时直接用 requestUrl，否则用一个 / 连接两者
	 */
	static String joinUrl(String hostUrl, String requestUrl) {
		// Example: host "api/" and path "/order" become "api/order"; a null path becomes "",
		// giving the trimmed host plus a trailing "/".
		if (requestUrl == null) {
			requestUrl = "";
		}
		if (isAbsolute(hostUrl, requestUrl)) {
			return requestUrl;
		}
		if (hostUrl.endsWith("/")) {
			hostUrl = hostUrl.substring(0, hostUrl.length() - 1);
		}
		if (requestUrl.startsWith("/")) {
			requestUrl = requestUrl.substring(1);
		}
		return hostUrl + "/" + requestUrl;
	}

	private static boolean isAbsolute(String hostUrl, String requestUrl) {
		// The "http" prefix check also matches "https" addresses.
		return hostUrl == null || hostUrl.length() == 0 || (requestUrl != null && requestUrl.startsWith("http"));
	}

	private static ResultBean request(String method, RequestBean requestBean, String hostUrl) {
		HttpURLConnection connection = null;
		try {
			// requestBean must be non-null; a null bean throws NullPointerException, which the
			// IOException catch does not handle.
			remember(requestBean.getContext());
			String url = joinUrl(hostUrl, requestBean.getRequestUrl());
			boolean isGet = "GET".equals(method);
			// Only POST and PUT go through buildBody; GET and DELETE send no body.
			boolean hasBody = "POST".equals(method) || "PUT".equals(method);
			if (isGet) {
				url = appendGetParams(url, requestBean);
			}
			Log.d(TAG, method + " " + url);

			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			// Redirects are not followed, so a 3xx comes back as its own status code with whatever
			// body the server sent.
			connection.setInstanceFollowRedirects(false);
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setUseCaches(false);
			connection.setRequestProperty("Accept-Charset", CHARSET);
			// 会话 Cookie 只发给本应用的服务器(完整地址的请求，如北斗服务，不带)
			String cookie = isAbsolute(hostUrl, requestBean.getRequestUrl()) ? null : getCookie(requestBean.getContext());
			if (cookie != null && cookie.length() > 0) {
				connection.setRequestProperty("Cookie", cookie);
			}

			if (hasBody) {
				// buildBody runs before the output stream opens because it sets Content-Type, and
				// headers can't change once the body is being written.
				byte[] body = buildBody(requestBean, connection);
				connection.setDoOutput(true);
				// Fixed-length streaming sends Content-Length from the byte count without
				// buffering; an empty body sends length 0.
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				try {
					out.write(body);
					out.flush();
				} finally {
					out.close();
				}
			}

			// This call performs the exchange; a connect or read timeout throws IOException here
			// and the method returns null.
			int statusCode = connection.getResponseCode();
			String json = readString(responseStream(connection, statusCode));

			// The cookie is saved whatever the status code, as long as the request asks for it.
			if (requestBean.isNeedSetCookie()) {
				saveCookie(connection.getHeaderFields());
			}

			Object object = null;
			Class<?> parseClass = requestBean.getParseClass();
			// Only a 2xx with non-blank text is parsed; otherwise, or when Gson rejects the JSON,
			// the object is null and the caller gets just the status and raw text.
			if (parseClass != null && statusCode >= 200 && statusCode < 300 && json.trim().length() > 0) {
				try {
					object = new Gson().fromJson(json, parseClass);
				} catch (JsonParseException e) {
					Log.e(TAG, "parse " + parseClass.getSimpleName() + " failed", e);
				}
			}
			Log.d(TAG, statusCode + " " + url);
			return new ResultBean(statusCode, object, json);
		} catch (IOException e) {
			Log.e(TAG, "request failed", e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * GET_LINE: 每个参数值作为路径的一段(order/offer/501)；
	 * GET_MARK 和其他: 参数作为查询串，值为 null 的参数不发送
	 */
	private static String appendGetParams(String url, RequestBean requestBean) throws IOException {
		Map<String, ?> map = requestBean.getRequestDataMap();
		if (map == null || map.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		if (requestBean.getHttpType() == ElementComParams.HTTP_TYPE_GET_LINE) {
			// Keys are ignored and values follow the map's iteration order, so the path segments
			// come out in a fixed order only when the map keeps insertion order.
			for (Object value : map.values()) {
				if (value != null) {
					if (sb.charAt(sb.length() - 1) != '/') {
						sb.append('/');
					}
					// Each value is encoded as one segment, so a "/" inside a value becomes %2F
					// rather than a new segment.
					sb.append(URLEncoder.encode(String.valueOf(value), CHARSET).replace("+", "%20"));
				}
			}
			return sb.toString();
		}
		// 查询串里空格写成 %20(URLEncoder 生成的 + 只在表单正文中表示空格)
		String query = encodeParams(map).replace("+", "%20");
		if (query.length() > 0) {
			// Uses & when the URL already has a query, e.g. "list?type=1" with page=2 gives
			// "list?type=1&page=2".
			sb.append(url.contains("?") ? '&' : '?').append(query);
		}
		return sb.toString();
	}

	private static String encodeParams(Map<String, ?> map) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			// Entries with a null key or value are dropped; values go through String.valueOf, so
			// numbers and booleans are sent as text.
			if (entry.getKey() == null || entry.getValue() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), CHARSET));
		}
		return sb.toString();
	}

	/**
	 * 按 httpType 生成请求体并设置 Content-Type
	 */
	private static byte[] buildBody(RequestBean requestBean, HttpURLConnection connection) throws IOException {
		String body;
		switch (requestBean.getHttpType()) {
			// A null requestJson gives an empty body.
			case ElementComParams.HTTP_TYPE_POST_STRING:
				connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
				body = requestBean.getRequestJson();
				break;
			case ElementComParams.HTTP_TYPE_POST_PARAM:
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				// Here spaces stay as +, which is how form-encoded bodies represent them.
				body = requestBean.getRequestDataMap() == null ? null : encodeParams(requestBean.getRequestDataMap());
				break;
			// Every other type sends JSON: requestJson is used if set, otherwise the map is
			// serialised with Gson, otherwise the body is empty.
			default:
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				if (requestBean.getRequestJson() != null) {
					body = requestBean.getRequestJson();
				} else if (requestBean.getRequestDataMap() != null) {
					body = new Gson().toJson(requestBean.getRequestDataMap());
				} else {
					body = null;
				}
				break;
		}
		// Returns an empty array instead of null so the caller can always set a fixed length.
		return body == null ? new byte[0] : body.getBytes(CHARSET);
	}

	/**
	 * 2xx/3xx 读正文，其余读错误流(错误文本也交给调用方)
	 */
	static InputStream responseStream(HttpURLConnection connection, int statusCode) throws IOException {
		if (statusCode >= 400) {
			return connection.getErrorStream();
		}
		// Below 400 the input stream normally opens; if it still throws, the error stream is used,
		// and either may be null, which readString turns into "".
		try {
			return connection.getInputStream();
		} catch (IOException e) {
			return connection.getErrorStream();
		}
	}

	static String readString(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Bytes are collected first and decoded once as UTF-8, so a multi-byte character split
			// across two reads stays intact.
			return new String(out.toByteArray(), CHARSET);
		} finally {
			in.close();
		}
	}

	/**
	 * 把响应的 Set-Cookie(去掉 Path 等属性)合并进已保存的 Cookie
	 */
	private static void saveCookie(Map<String, List<String>> headers) {
		if (headers == null) {
			return;
		}
		synchronized (COOKIE_LOCK) {
			SharedPreferences sp = getPreferences();
			if (sp == null) {
				return;
			}
			Map<String, String> cookies = new LinkedHashMap<String, String>();
			// Starts from the stored cookies so a response that sets only one name keeps the
			// others; a Set-Cookie for an existing name overwrites its value.
			putPairs(cookies, sp.getString(ElementComParams.SP_MAIN_COOKIE, null));
			boolean changed = false;
			for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
				if (entry.getKey() == null || !"Set-Cookie".equalsIgnoreCase(entry.getKey()) || entry.getValue() == null) {
					continue;
				}
				for (String setCookie : entry.getValue()) {
					if (setCookie != null) {
						// Only the text before the first ";" is kept, e.g. "JSESSIONID=abc;
						// Path=/" stores JSESSIONID=abc.
						putPairs(cookies, setCookie.split(";")[0]);
						changed = true;
					}
				}
			}
			// Nothing is written when the response had no Set-Cookie header.
			if (!changed) {
				return;
			}
			StringBuilder sb = new StringBuilder();
			// Rebuilds the "name=value; name2=value2" form that request sends as-is in the Cookie
			// header.
			for (Map.Entry<String, String> cookie : cookies.entrySet()) {
				if (sb.length() > 0) {
					sb.append("; ");
				}
				sb.append(cookie.getKey()).append('=').append(cookie.getValue());
			}
			sp.edit().putString(ElementComParams.SP_MAIN_COOKIE, sb.toString()).commit();
		}
	}

	private static void putPairs(Map<String, String> cookies, String text) {
		if (text == null) {
			return;
		}
		for (String pair : text.split(";")) {
			int index = pair.indexOf('=');
			// index > 0 skips pieces with no "=" or an empty name; the value keeps any later "="
			// characters and may be empty.
			if (index > 0) {
				cookies.put(pair.substring(0, index).trim(), pair.substring(index + 1).trim());
			}
		}
	}

	private static void remember(Context context) {
		if (context != null && appContext == null) {
			// The application Context is kept instead of the caller's, so the static field doesn't
			// hold on to an Activity.
			Context app = context.getApplicationContext();
			appContext = app != null ? app : context;
		}
	}

	private static SharedPreferences getPreferences() {
		return appContext == null ? null : appContext.getSharedPreferences(ElementComParams.SP_NAME_MAIN, Context.MODE_PRIVATE);
	}
}
