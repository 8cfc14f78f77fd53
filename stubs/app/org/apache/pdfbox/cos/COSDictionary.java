/*
 * Replacement (stubs/app) for the pdfbox class that lib/Pdf2Jpeg calls, which came from a private
 * Android port of pdfbox 1.x that can't be had. A PDF dictionary as read by org.swinglabs:pdf-renderer
 * (com.sun.pdfview), with only the member that the replacement needs.
 */
package org.apache.pdfbox.cos;

import com.sun.pdfview.PDFObject;

import java.io.IOException;

/**
 * A dictionary of a PDF file.
 */
public class COSDictionary {

	/**
	 * The dictionary as pdf-renderer read it; null when it could not be read.
	 */
	private final PDFObject	dict;

	/**
	 * Wraps a dictionary read by pdf-renderer.
	 * 
	 * @param dict
	 *            the dictionary, or null when it could not be read
	 */
	public COSDictionary(PDFObject dict) {
		this.dict = dict;
	}

	/**
	 * Gets an integer entry.
	 * 
	 * @param key
	 *            the key without its slash, e.g. "P"
	 * @param defaultValue
	 *            the value when the entry is missing or unreadable
	 * @return the entry's value
	 */
	public int getInt(String key, int defaultValue) {
		try {
			PDFObject value = dict != null ? dict.getDictRef(key) : null;
			return value != null ? value.getIntValue() : defaultValue;
		} catch (IOException e) {
			return defaultValue;
		}
	}
}
