package com.lanlera.android.webimageview;

import java.io.File;

/**
 * Downloads the image at url into file.
 */
public interface INetworkClient {

	void loadBitmap(String url, File file) throws Exception;

}
