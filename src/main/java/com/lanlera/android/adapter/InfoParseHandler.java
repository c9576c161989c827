package com.lanlera.android.adapter;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * SAX handler that maps each innermost element's name to its trimmed text, e.g. the channel
 * <ch> of package_extra_info.xml to "ch".
 */
public class InfoParseHandler extends DefaultHandler {
	private Map<String, String> mMap = new HashMap<String, String>();
	/** Text of the element being read; null once a nested element has ended. */
	private StringBuilder mText;

	public Map<String, String> getMap() {
		return mMap;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		mText = new StringBuilder();
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (mText != null) {
			mText.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (mText != null) {
			mMap.put(qName, mText.toString().trim());
			mText = null;
		}
	}
}
