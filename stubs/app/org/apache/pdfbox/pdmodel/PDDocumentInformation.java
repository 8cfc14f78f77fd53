/*
 * Replacement (stubs/app) for the pdfbox class that lib/Pdf2Jpeg calls, which came from a private
 * Android port of pdfbox 1.x that can't be had. Only the members that Pdf2Jpeg calls; the /Info
 * dictionary is read by org.swinglabs:pdf-renderer (com.sun.pdfview).
 */
package org.apache.pdfbox.pdmodel;

import com.sun.pdfview.PDFFile;

import java.io.IOException;

/**
 * The document information (/Info) of a PDF file.
 */
public class PDDocumentInformation {

	/**
	 * The file, or null when it could not be opened.
	 */
	private final PDFFile	file;

	/**
	 * Constructor.
	 * 
	 * @param file
	 *            the file, or null
	 */
	PDDocumentInformation(PDFFile file) {
		this.file = file;
	}

	/**
	 * Gets the /Creator entry.
	 * 
	 * @return the application that made the original document, or null
	 */
	public String getCreator() {
		return get("Creator");
	}

	/**
	 * Gets the /Producer entry.
	 * 
	 * @return the application that made the PDF, or null
	 */
	public String getProducer() {
		return get("Producer");
	}

	/**
	 * Gets a text entry.
	 * 
	 * @param key
	 *            the key without its slash
	 * @return the text, or null when it is missing or unreadable
	 */
	private String get(String key) {
		try {
			return file != null ? file.getStringMetadata(key) : null;
		} catch (IOException e) {
			return null;
		}
	}
}
