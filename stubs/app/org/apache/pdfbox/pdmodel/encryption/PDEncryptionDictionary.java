/*
 * Replacement (stubs/app) for the pdfbox class that lib/Pdf2Jpeg calls, which came from a private
 * Android port of pdfbox 1.x that can't be had. Only the members that Pdf2Jpeg calls; the dictionary
 * is read by org.swinglabs:pdf-renderer (com.sun.pdfview).
 */
package org.apache.pdfbox.pdmodel.encryption;

import org.apache.pdfbox.cos.COSDictionary;

/**
 * The encryption dictionary (/Encrypt) of a PDF file.
 */
public class PDEncryptionDictionary {

	/**
	 * The dictionary.
	 */
	private final COSDictionary	dict;

	/**
	 * Wraps an encryption dictionary.
	 * 
	 * @param dict
	 *            the /Encrypt dictionary of the trailer
	 */
	public PDEncryptionDictionary(COSDictionary dict) {
		this.dict = dict;
	}

	/**
	 * Gets the user access permissions, the /P entry (bit 3, value 4, allows printing).
	 * 
	 * @return the permission bits, 0 when /P is missing
	 */
	public int getPermissions() {
		return dict.getInt("P", 0);
	}
}
