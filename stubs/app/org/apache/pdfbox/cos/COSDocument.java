/*
 * Replacement (stubs/app) for the pdfbox class that lib/Pdf2Jpeg calls, which came from a private
 * Android port of pdfbox 1.x that can't be had. Only the members that Pdf2Jpeg calls; the file is read
 * by org.swinglabs:pdf-renderer (com.sun.pdfview).
 */
package org.apache.pdfbox.cos;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFObject;

import java.lang.reflect.Field;

/**
 * The low-level view of a PDF file: its trailer's encryption entry.
 */
public class COSDocument {

	/**
	 * The file as pdf-renderer opened it; null when it could not be decrypted.
	 */
	private final PDFFile	file;

	/**
	 * Wraps a file opened by pdf-renderer.
	 * 
	 * @param file
	 *            the opened file, or null for an encrypted file that could not be opened
	 */
	public COSDocument(PDFFile file) {
		this.file = file;
	}

	/**
	 * Whether the trailer has an /Encrypt dictionary.
	 * 
	 * @return true if the file is encrypted
	 */
	public boolean isEncrypted() {
		return file == null || file.getDefaultDecrypter().isEncryptionPresent();
	}

	/**
	 * Gets the trailer's /Encrypt dictionary.
	 * 
	 * @return the dictionary, or null when the file is not encrypted
	 */
	public COSDictionary getEncryptionDictionary() {
		if (!isEncrypted()) {
			return null;
		}
		PDFObject encrypt = null;
		if (file != null) {
			// pdf-renderer keeps the trailer's /Encrypt in a field that it does not publish.
			try {
				Field field = PDFFile.class.getDeclaredField("encrypt");
				field.setAccessible(true);
				encrypt = (PDFObject) field.get(file);
			} catch (Exception e) {
				// read as an empty dictionary
			}
		}
		return new COSDictionary(encrypt);
	}
}
