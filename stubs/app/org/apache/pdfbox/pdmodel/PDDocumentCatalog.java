/*
 * Replacement (stubs/app) for the pdfbox class that lib/Pdf2Jpeg calls, which came from a private
 * Android port of pdfbox 1.x that can't be had. Only the members that Pdf2Jpeg calls; the page tree
 * is read by org.swinglabs:pdf-renderer (com.sun.pdfview).
 */
package org.apache.pdfbox.pdmodel;

import com.sun.pdfview.PDFFile;

import java.util.ArrayList;
import java.util.List;

/**
 * The document catalog (/Root) of a PDF file: its pages.
 */
public class PDDocumentCatalog {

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
	PDDocumentCatalog(PDFFile file) {
		this.file = file;
	}

	/**
	 * Gets the number of pages.
	 * 
	 * @return the /Count of the page tree, 0 when the file could not be opened
	 */
	public int getPageCount() {
		return file != null ? file.getNumPages() : 0;
	}

	/**
	 * Gets all pages, a new list on each call.
	 * 
	 * @return the pages in order
	 */
	public List<PDPage> getAllPages() {
		List<PDPage> pages = new ArrayList<PDPage>();
		for (int i = 1; i <= getPageCount(); i++) {
			pages.add(new PDPage(file, i));
		}
		return pages;
	}
}
