/*
 * Persists small app settings as key/value pairs in one private SharedPreferences file reached
 * through the AppContext singleton, and resolves cache directories on external storage or in the
 * app's internal cache. Every setter opens the file, writes one key through an Editor and calls
 * commit(), which writes synchronously and returns once the write is done. Every getter reopens
 * the file and reads with a fixed default. The directory helpers build paths from getDataDir or
 * its internal and external halves, and create the last directory when it is missing.
 */
package com.lanlera.android.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.lanlera.android.security.AppContext;

import java.io.File;

/**
 * 设置存储类
 * 
 */
public class Settings 
{
    /**
     * All preferences live in one file opened with Context.MODE_PRIVATE. Each getter
     * falls back to its own default when the key has never been written.
     */
    private static final String FILE_NAME = "settings";
    /**
     * Key names inside the preferences file; renaming one leaves values already stored under the
     * old key unreachable.
     */
    private static final String FIRST_LAUNCH = "FirstLaunch";
	private static final String KEY_VERSION_CODE = "version_code";
	private static final String DATA_DIR = "android_cache";
	private static final String IMAGE_CACHE = "image_cache";
	private static final String UUID = "uuid";
	private static final String BOUND_ACCOUNT = "bound_account";
	private static final String TIME_INTERVAL = "time_interval";
	private static final String SERVER_TIME_DISTANCE = "server_time_distance";
	/**
	 * Prefix joined with an account name to give one key per account, so account "alice" is stored
	 * under "smscode_alice".
	 */
	private static final String PREFIX_SMSCODE = "smscode_";
	private static final int DEFAULT_TIME_INTERVAL = 0;
	private static final String NORMAL_VERSION = "normal_version";
	public static final String SEPARATOR = "!#!";

	/**
	 * Stored as a float; getVersionCode returns 0 until this has run once.
	 */
	public static void setVersionCode(float versionCode)
	{
		SharedPreferences settings = AppContext.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(KEY_VERSION_CODE, versionCode);  
        editor.commit();
	}

	public static float getVersionCode()
	{
		SharedPreferences settings = AppContext.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return settings.getFloat(KEY_VERSION_CODE, 0);
	}
	
	/**
	 * 获取图片缓存文件夹
	 * 
	 * @return
	 */
	public static File getImageCacheDir()
	{
		File file = null;
		// getDataDir comes first because mkdir creates only the last path level, so the parent
		// directory must already exist.
		File dataDir = getDataDir();
		file = new File(dataDir, IMAGE_CACHE);
		if (!file.exists())
		{
			file.mkdir();
		}
		return file;
	}
	
	/**
	 * 获取缓存文件夹
	 * 
	 * @return
	 */
	public static File getDataDir()
	{
		File file = null;
		// Uses external storage only when it is mounted read-write, and otherwise falls back to
		// the app's internal cache, so the returned directory can change between calls as the
		// storage state changes.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			file = getExternalDataDir();
		}
		else
		{
			file = getInternalDataDir();
		}
		return file;
	}
	
	private static File getInternalDataDir()
	{
		File file = AppContext.getInstance().getCacheDir();
		return file;
	}
	
	private static File getExternalDataDir()
	{
		File file = null;
		File sdcardFile = Environment.getExternalStorageDirectory();
		// Places an android_cache folder directly under the external storage root.
		file = new File(sdcardFile, DATA_DIR);
		if (!file.exists())
		{
			file.mkdir();
		}
		return file;
	}
	
	/**
	 * 获取外置卡图片缓存文件夹
	 * 
	 * @return
	 */
	public static File getExternalImageCacheDir()
	{
		File file = null;
		// Unlike getImageCacheDir this has no internal fallback: it returns null when external
		// storage is not mounted, so callers must check for null.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File dataDir = getExternalDataDir();
			file = new File(dataDir, IMAGE_CACHE);
			if (!file.exists())
			{
				file.mkdir();
			}
		}
		return file;
	}
	
	/**
	 * 获取内置卡图片缓存文件夹
	 * 
	 * @return
	 */
	public static File getInternalImageCacheDir()
	{
		File file = null;
		File dataDir = getInternalDataDir();
		file = new File(dataDir, IMAGE_CACHE);
		if (!file.exists())
		{
			file.mkdir();
		}
		return file;
	}
	
	public static void setUUID(String uuid)
	{
		SharedPreferences settings = AppContext.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(UUID, uuid);  
        editor.commit();
	}
	
	public static String getUUID()
	{
		SharedPreferences settings = AppContext.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Null means no UUID has been stored yet.
        return settings.getString(UUID, null);
	}
	
	
	/**
	 * 存储时间间隔
	 */
	public static void saveTimeInterval(int timeInterval)
	{
		SharedPreferences settings = AppContext.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(TIME_INTERVAL, timeInterval);
		editor.commit();
	}
	
	public static int getTimeInterval()
	{
		SharedPreferences settings = AppContext.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// Returns 0 (DEFAULT_TIME_INTERVAL) when nothing has been saved.
		return settings.getInt(TIME_INTERVAL, DEFAULT_TIME_INTERVAL);
	}
	
	
	
	/**
	 * 存储与服务器时间差
	 * @param timeDistance
	 */
	public static void saveTimeDistance(int timeDistance)
	{
		SharedPreferences settings = AppContext.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(SERVER_TIME_DISTANCE, timeDistance);
		editor.commit();
	}
	
	public static int getTimeDistance()
	{
		SharedPreferences settings = AppContext.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// Returns 0 when no difference has been saved, which reads the same as a saved difference
		// of zero.
		return settings.getInt(SERVER_TIME_DISTANCE, 0);
	}
	
	
	/**
	 * 存储手机安全验证码
	 * 
	 * @param userAccount
	 * @param smsCode
	 */
	public static void setSMSCode(String userAccount, String smsCode)
	{
		SharedPreferences settings = AppContext.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREFIX_SMSCODE + userAccount, smsCode);
		editor.commit();
	}
	
	public static String getSMSCode(String userAccount)
	{
		SharedPreferences settings = AppContext.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// Returns an empty string, not null, when nothing is stored for this account; a null
		// account name looks up the key "smscode_null".
		return settings.getString(PREFIX_SMSCODE + userAccount, "");
	}
	
	
	/**
	 * Only ever writes false, and nothing in this class writes true, so once this is called
	 * getFirstLaunch keeps returning false.
	 */
	public static void setFirstLaunch()
	{
	    SharedPreferences settings = AppContext.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(FIRST_LAUNCH, false);
	    editor.commit();
	}
	
	public static boolean getFirstLaunch()
	{
	    SharedPreferences settings = AppContext.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	    return settings.getBoolean(FIRST_LAUNCH, true);
	}
	
	/**
	 * 存储普通验证码正常时的输入版本号
	 * 
	 * @param version
	 */
	public static void saveNormalVersion(String version)
	{
		SharedPreferences settings = AppContext.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(NORMAL_VERSION, version);
		editor.commit();
	}
	
	public static String getNormalVersion()
	{
		SharedPreferences settings = AppContext.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return settings.getString(NORMAL_VERSION, "");
	}
	
	
	/**
	 * 存储所有绑定账户
	 * @param combinedAccounts
	 */
	public static void saveBoundAccount(String combinedAccounts )
	{
		SharedPreferences settings = AppContext.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(BOUND_ACCOUNT, combinedAccounts);
		editor.commit();
	}
	
	public static String getBoundAccount()
	{
		SharedPreferences settings = AppContext.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// Returns the whole stored string as saved; splitting it into accounts is left to the
		// caller. Empty when unset.
		return settings.getString(BOUND_ACCOUNT, "");
	}
}
