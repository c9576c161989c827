/*
 * Maps a network result code to a display string read from the app's string resources through the
 * shared app context.
 */
package com.lanlera.android.webservice;

import com.lanlera.android.security.AppContext;
import com.lanlera.android.security.R;

public class NetworkCodeMessage {
	
	public static String getCodeMessage(int code){
		AppContext ctx = AppContext.getInstance();
		return ctx.getString(R.string.app_name);
	}
	
}
