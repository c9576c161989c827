package com.lanlera.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class StringUtil {

	private static final String CHARSET = "UTF-8";

	/**
	 * True for a non-null string with at least one character (callers trim first).
	 */
	public static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}

	/**
	 * Appends params to url as k=v pairs joined by "&", each value URL-encoded (UTF-8).
	 * hasParams tells whether url already has a query: then the pairs follow an "&", else a "?".
	 */
	public static String addParamsToUrl(String url, Map<String, String> params, boolean hasParams) {
		StringBuilder sb = new StringBuilder(url);
		sb.append(hasParams ? "&" : "?");
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(entry.getKey()).append("=");
				sb.append(URLEncoder.encode(entry.getValue(), CHARSET));
				sb.append("&");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 去掉最后一个"&"（没有参数时去掉"?"或"&"）
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	/**
	 * Masks the middle of an account with "*": the first and last third stay ("13812345678"
	 * gives "138*****678"); accounts under 3 characters keep only their first one ("ab" gives
	 * "a*").
	 */
	public static String modifyAccount(String account) {
		int length = account.length();
		int keep = length / 3;
		StringBuilder sb = new StringBuilder();
		if (keep == 0) {
			sb.append(account.substring(0, Math.min(1, length)));
			for (int i = 1; i < length; i++) {
				sb.append("*");
			}
		} else {
			sb.append(account.substring(0, keep));
			for (int i = keep; i < length - keep; i++) {
				sb.append("*");
			}
			sb.append(account.substring(length - keep));
		}
		return sb.toString();
	}

	/**
	 * Turns the two-character text "\n" (as the server writes it) into real line breaks.
	 */
	public static String linefeed(String str) {
		return str.replace("\\n", "\n");
	}

	/**
	 * The whole file as UTF-8 text, or null when it can't be read (for example when it doesn't
	 * exist).
	 */
	public static String loadStringFromFile(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buffer = new byte[(int) file.length()];
			int offset = 0;
			int len;
			while (offset < buffer.length && (len = in.read(buffer, offset, buffer.length - offset)) != -1) {
				offset += len;
			}
			return new String(buffer, 0, offset, CHARSET);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			IOUtil.closeStream(in);
		}
	}

	/**
	 * Writes str as UTF-8, replacing the file; missing parent directories are created.
	 */
	public static void saveStringToFile(String str, File file) {
		OutputStream out = null;
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			out.write(str.getBytes(CHARSET));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtil.closeStream(out);
		}
	}
}
