/*
 * Checks passwords and user names against Chinese-character and length rules, returning true when
 * the input is invalid.
 */
package com.lanlera.android.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil {

	//密码限制不能输入汉字 返回true则有错
	public static boolean isErrorPassword(String password){
		String regex="[\u4e00-\u9fa5]";
		Pattern pattern=Pattern.compile(regex);
		Matcher matcher=pattern.matcher(password);
		return matcher.find();
	}
	
	//用户名：允许输入的内容包括中英文、数字、下划线三种，其中支持单个汉字在字节数上按3算。最小长度限制为4字节，最大为21字节 返回true则有错
	private static final String LETTER_NUMBER_REGEX = "[A-Za-z0-9_]+$";
	private static final String CHARACTERS_REGEX = "[\u4e00-\u9fa5]";
	private static final int CHARACTERS_BYTE = 3;
	private static final int MIN_BYTE = 4;
	private static final int MAX_BYTE = 21;
	/**
	 * Example: "ab中" counts 2 + 3 = 5 bytes and passes. "abc" counts 3 bytes and fails. The empty
	 * string fails the whole-string match and returns true.
	 */
	public static boolean isErrorUserName(String username){
		Pattern patter1=Pattern.compile("[\u4e00-\u9fa5A-Za-z0-9_]+$");
		Matcher matcher=patter1.matcher(username);
		int count=0;
		// matches() requires the entire name to use only Chinese characters, letters, digits and
		// underscores before any byte counting is done.
		if(matcher.matches()){
			patter1=Pattern.compile(CHARACTERS_REGEX);
			matcher=patter1.matcher(username);
			while(matcher.find()){
				// Each matched Chinese character adds CHARACTERS_BYTE, which is 3.
				count+=matcher.group().length()*CHARACTERS_BYTE;
			}
			// count every run of letters, digits and underscores, not only the trailing one
			patter1=Pattern.compile("[A-Za-z0-9_]+");
			matcher=patter1.matcher(username);
			while(matcher.find()){
				count+=matcher.group().length();
			}
			// Both bounds are inclusive, so names of 4 to 21 counted bytes are accepted.
			if((count>=MIN_BYTE)&&(MAX_BYTE>=count)){
				return false;
			}
		}
		return true;
	}
	
}
