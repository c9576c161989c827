/*
 * Builds an app key from the user name, app id and code, then builds a six-digit time-based code.
 * The time-based code selects a secret line by 30-second step and combines it with the date, app
 * key and account through HMAC and CRC32. The secret lines are loaded once on first use and cached
 * in a static array.
 */
package com.lanlera.android.util;

import com.lanlera.android.preference.Settings;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.CRC32;

public class TokenVCodeUtil {

	private static String[] content;  

	public static String makeAppKey(String username, String appid, String code){	
		
		String account = username.toLowerCase();
		// String.getBytes below uses the platform default charset, so non-ASCII input can produce
		// different bytes on different devices.
		String key = appid + "&" + code + "&";
		String src = account+"&"+code+"&";
		byte[] bKey = key.getBytes();
		byte[] bSrc = src.getBytes();
		String appkey = "";
		
		try{
			byte[] app_key = SecurityUtil.hmac_sha1(bSrc, bKey);
			appkey = SecurityUtil.md5(app_key);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Returns "" if either digest call throws.
		return appkey;
	}
	
	public static String makeTokenVCode(String username, String appkey, String appid) {
				
		String account = username.toLowerCase();
		String content_token = null;
		
		//时间相关
		long curtime = DateUtil.getUnixTime() + Settings.getTimeDistance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");  
		String date = sdf.format(new Date(curtime * 1000));
		
		//读取secret_key
		if(content == null){
			content = FileUtil.readFileByLines();
		}
		String secret_key = content[getLineIndex(curtime)];
		
		//token传入的私钥和消息
		String key = date + "&" + secret_key + "&" + appkey +"&";
		String src = account+"&"+appid+"&" + secret_key+"&";

		byte[] bKey = key.getBytes();
		byte[] bSrc = src.getBytes();
		
		try{
			//调用hmac-sha1
			byte[] app_code = SecurityUtil.hmac_sha1(bSrc, bKey);
			
			//调用crc-32
			CRC32 crc = new CRC32();
			crc.update(app_code);
			long app_crc = crc.getValue();

			//按需求截取前6位
			String temp = String.valueOf(app_crc);
			
			if(temp.length() > 5){
				// Keeps the first six decimal digits of the CRC; for example 3405691582 becomes
				// "340569".
				content_token = temp.substring(0, 6);
			}else{
				StringBuilder sb = new StringBuilder(temp);
				// Shorter values are padded on the right with zeros; for example 12345 becomes
				// "123450".
				while (sb.length() < 6) {
					sb.append("0");
				}
				content_token = sb.toString();
			}
			
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		// Returns null if either exception was caught.
		return content_token;
	}

	private static int getLineIndex(long curtime) {
		long cur = curtime/30;  
		int lineSum = 2880;  
		return (int) (cur % lineSum);
	}  

}
