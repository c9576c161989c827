/*
 * Keeps one device identifier in two places: the app preferences through Settings, and a hidden
 * file in the "Android" folder of external storage. Either store can then restore it. init()
 * reconciles the two stores, and getUUID() reads preferences first and falls back to the file.
 * Every file access goes through getExternalFile(), and reads and writes go through StringUtil.
 */
package com.lanlera.android.uuid;

import android.os.Environment;
import android.text.TextUtils;

import com.lanlera.android.preference.Settings;
import com.lanlera.android.util.SecurityUtil;
import com.lanlera.android.util.StringUtil;

import java.io.File;
import java.util.UUID;

public class UUIDManager {
	private static final String FILE_NAME = ".security_uuid";
	private static final String ANDROID = "Android";

	/**
	 * A new id is generated only when neither preferences nor the external file hold one; an
	 * existing id is never replaced, and one found only in the file goes back into preferences.
	 */
	public void init() {
		if (!checkSharedPreference()) {
			if (checkExternalFile()) {
				Settings.setUUID(getExternalUUID());
			} else {
				saveUUID();
			}
		}
	}
	
	/**
	 * Keeps characters 8 to 23 of the MD5 of a random UUID, so the stored id is 16 characters
	 * long. It is written to preferences first, then to the file if storage is mounted.
	 */
	private void saveUUID() {
		String uuid = SecurityUtil.md5(UUID.randomUUID().toString()).substring(
				8, 24);
		Settings.setUUID(uuid);
		externalSave(uuid);
	}

	private boolean checkSharedPreference() {
		return !TextUtils.isEmpty(Settings.getUUID());
	}

	/**
	 * True only when storage is mounted and the file exists with non-empty content. The value read
	 * here is thrown away, so init() reads the file a second time.
	 */
	private boolean checkExternalFile() {
		boolean flag = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = getExternalFile();
			if (file.exists()) {
				String uuid = StringUtil.loadStringFromFile(file);
				if (!TextUtils.isEmpty(uuid)) {
					flag = true;
				}
			}
		}
		return flag;
	}

	private File getExternalFile() {
		return new File(Environment.getExternalStorageDirectory()
				+ File.separator + ANDROID, FILE_NAME);
	}

	private void externalSave(String uuid) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Skips the write for an empty id, or when the file already holds the same value.
			if (!TextUtils.isEmpty(uuid) && !uuid.equals(getExternalUUID())) {
				File file = getExternalFile();
				StringUtil.saveStringToFile(uuid, file);
			}
		}
	}

	private String getExternalUUID() {
		File file = getExternalFile();
		return StringUtil.loadStringFromFile(file);
	}

	/**
	 * Returns the preference value if it is non-empty, otherwise whatever the file yields. It does
	 * not check the storage state and does not copy the file value back into preferences.
	 */
	public String getUUID() {
		String uuid = Settings.getUUID();
		if (TextUtils.isEmpty(uuid)) {
			uuid = getExternalUUID();
		}
		return uuid;
	}

}
