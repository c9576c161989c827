/*
 * Reads text from the file system and from the app's raw and asset resources, maps avatar keys to
 * drawables, and parses an asset XML file into a string map. Every read catches its own I/O or
 * parser exceptions and returns null, an empty string or a partly filled array instead of
 * throwing. readFileByLines fills a fixed 2880-slot array from the raw resource, which
 * TokenVCodeUtil indexes by time.
 */
package com.lanlera.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lanlera.android.adapter.InfoParseHandler;
import com.lanlera.android.security.AppContext;
import com.lanlera.android.security.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.util.EncodingUtils;
import org.xml.sax.SAXException;

public class FileUtil {

	/**
	 * Charset used by getFromAssets to decode the asset bytes.
	 */
	private static final String ENCODING = "utf-8";
	/**
	 * Stored avatar keys; getDrawableByFile matches them exactly, so a key with any other case or
	 * spelling falls back to avatar 0.
	 */
	private static final String KEY_USER_AVATAR_0 = "fg-a-ava-0";
	private static final String KEY_USER_AVATAR_1 = "fg-a-ava-1";
	private static final String KEY_USER_AVATAR_2 = "fg-a-ava-2";
	private static final String KEY_USER_AVATAR_3 = "fg-a-ava-3";
	private static final String KEY_USER_AVATAR_4 = "fg-a-ava-4";
	private static final String KEY_USER_AVATAR_5 = "fg-a-ava-5";
	
	
	/**
	 * lineNum is zero-based: lineNum 0 returns the first line and lineNum 2 the third. Returns
	 * null if the file is missing, has too few lines, or a read fails.
	 */
	public static String getStringInFileByLines(String filePathAndName,
			int lineNum) {
		String content = null;
		File file = new File(filePathAndName);
		if (!file.exists()) {
			System.out.println("文件不存在");
		} else {
			BufferedReader reader = null;
			try {
				int line = 1;
				reader = new BufferedReader(new FileReader(file));
				String tempStr;
				while ((tempStr = reader.readLine()) != null) {
					// line counts from 1, so it is compared with lineNum + 1.
					if (line == lineNum + 1) {
						content = tempStr;
						break;
					}
					line++;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		return content;
	}

	/**
	 * Reads one line per slot in file order; if the resource has fewer than 2880 lines, the
	 * remaining slots stay null.
	 */
	public static String[] readFileByLines() {

		InputStream inputStream = AppContext.getInstance().getResources()
				.openRawResource(R.raw.app_secret);

		// 2880 matches the modulus in TokenVCodeUtil.getLineIndex, so every index it computes
		// falls inside this array.
		String[] content = new String[2880];

		BufferedReader reader = null;
		try {
			int line = 0;
			reader = new BufferedReader(new InputStreamReader(inputStream));
			String tempStr;
			while ((tempStr = reader.readLine()) != null) {
				content[line] = tempStr;
				line++;
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return content;
	}

	/**
	 * A null or unknown key yields avatar 0, so the caller always gets a drawable.
	 */
	public static Drawable getDrawableByFile(Context context, String avatar) {
		if (avatar == null) {
			return context.getResources().getDrawable(R.drawable.user_avatar_0);
		} else if (avatar.equals(KEY_USER_AVATAR_0)) {
			return context.getResources().getDrawable(R.drawable.user_avatar_0);
		} else if (avatar.equals(KEY_USER_AVATAR_1)) {
			return context.getResources().getDrawable(R.drawable.user_avatar_1);
		} else if (avatar.equals(KEY_USER_AVATAR_2)) {
			return context.getResources().getDrawable(R.drawable.user_avatar_2);
		} else if (avatar.equals(KEY_USER_AVATAR_3)) {
			return context.getResources().getDrawable(R.drawable.user_avatar_3);
		} else if (avatar.equals(KEY_USER_AVATAR_4)) {
			return context.getResources().getDrawable(R.drawable.user_avatar_4);
		} else if (avatar.equals(KEY_USER_AVATAR_5)) {
			return context.getResources().getDrawable(R.drawable.user_avatar_5);
		} else {
			return context.getResources().getDrawable(R.drawable.user_avatar_0);
		}

	}

	/**
	 * @Description android获取assets文件内容
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static String getFromAssets(Context context, String fileName) {

		String result = "";
		try {
			InputStream in = context.getAssets().open(fileName);
			//获取文件的字节数
			int length = in.available();
			//创建byte数组
			byte[] buffer = new byte[length];
			//将文件中的数据读到byte数组中
			in.read(buffer);
			in.close();
			// Decodes the bytes read as UTF-8; any exception leaves result as the empty string set
			// above.
			result = EncodingUtils.getString(buffer, ENCODING);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * @Description 解析PackageInfo的Xml文件
	 * @return
	 */
    public static Map<String, String> getInfoMap(){
    	// Stays null if the asset cannot be opened or parsing fails, so callers must handle a null
    	// map.
    	Map<String, String> map = null;
    	InputStream inStream = null;
    	try {
    		inStream = AppContext.getInstance().getAssets().open("package_extra_info.xml");
    		SAXParserFactory saxFactory = SAXParserFactory.newInstance();
            SAXParser saxParser = saxFactory.newSAXParser() ;
            
            InfoParseHandler handler = new InfoParseHandler() ;
            saxParser.parse(inStream, handler) ;
            // The handler fills its map while parse runs, so the map is read only after parse
            // returns.
            map = handler.getMap();
        } catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally {
			try {  
				if (inStream != null){
					inStream.close();
				}
            } catch (IOException e) {  
                e.printStackTrace();  
            }
			
		}
		return map;
    }
	
}
