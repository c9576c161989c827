/*
 * Downloads the resource at a URL into a local file by copying its content stream through buffered
 * streams in fixed-size chunks, closing both streams afterwards.
 */
package com.lanlera.android.webimageview.impl;

import com.lanlera.android.util.IOUtil;
import com.lanlera.android.webimageview.INetworkClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ImageNetworkClient implements INetworkClient{
	private static final int BUFFER_SIZE = 8129;
	
	@Override
	public void loadBitmap(String url, File file) throws Exception{
		InputStream in = null;
		OutputStream out = null;
		
		try {
			URL url_ = new URL(url);
			in = new BufferedInputStream((InputStream) url_.getContent(), BUFFER_SIZE);
			out = new BufferedOutputStream(new FileOutputStream(file), BUFFER_SIZE);
			
			byte[] buf = new byte[BUFFER_SIZE];
			int len = 0;
			while ((len = in.read(buf)) != -1) {
			    out.write(buf, 0, len);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			IOUtil.closeStream(in);
			IOUtil.closeStream(out);
		}

	}

}
