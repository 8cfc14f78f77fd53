/*
 * Replacement (stubs/app) for the pdfbox class that lib/Pdf2Jpeg calls, which came from a private
 * Android port of pdfbox 1.x that can't be had. Only the members that Pdf2Jpeg calls; the work is handed
 * to org.swinglabs:pdf-renderer (com.sun.pdfview), which reads the file, its pages and its metadata.
 */
package org.apache.pdfbox.pdmodel;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFParseException;
import com.sun.pdfview.decrypt.PDFAuthenticationFailureException;
import com.sun.pdfview.decrypt.UnsupportedEncryptionException;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.apache.pdfbox.cos.COSDocument;
import org.apache.pdfbox.io.RandomAccessFile;

/**
 * A PDF document.
 */
public class PDDocument {

	/**
	 * The file as pdf-renderer opened it; null when it is encrypted and could not be opened.
	 */
	private final PDFFile		file;

	/**
	 * The low-level view.
	 */
	private final COSDocument	document;

	/**
	 * Constructor.
	 * 
	 * @param file
	 *            the opened file, or null
	 */
	private PDDocument(PDFFile file) {
		this.file = file;
		this.document = new COSDocument(file);
	}

	/**
	 * Reads a PDF file. The file is read into memory and closed; an encrypted file whose user
	 * password is not empty, or whose encryption pdf-renderer does not know, loads as an encrypted
	 * document without pages.
	 * 
	 * @param raf
	 *            the PDF file
	 * @param scratchDirectory
	 *            the directory for scratch files; pdf-renderer needs none
	 * @return the document
	 * @throws IOException
	 *             the file can't be read or is no PDF
	 */
	public static PDDocument load(RandomAccessFile raf, File scratchDirectory) throws IOException {
		byte[] data;
		try {
			data = raf.readFully();
		} finally {
			raf.close();
		}
		PDFFile file = null;
		try {
			file = new PDFFile(ByteBuffer.wrap(data));
		} catch (PDFParseException e) {
			if (!(e instanceof PDFAuthenticationFailureException)
					&& !(e.getCause() instanceof UnsupportedEncryptionException)) {
				throw e;
			}
		}
		return new PDDocument(file);
	}

	/**
	 * Gets the document information (/Info).
	 * 
	 * @return the document information
	 */
	public PDDocumentInformation getDocumentInformation() {
		return new PDDocumentInformation(file);
	}

	/**
	 * Whether the document is encrypted.
	 * 
	 * @return true if the trailer has an /Encrypt dictionary
	 */
	public boolean isEncrypted() {
		return document.isEncrypted();
	}

	/**
	 * Gets the low-level view.
	 * 
	 * @return the low-level view
	 */
	public COSDocument getDocument() {
		return document;
	}

	/**
	 * Gets the document catalog.
	 * 
	 * @return the catalog
	 */
	public PDDocumentCatalog getDocumentCatalog() {
		return new PDDocumentCatalog(file);
	}

	/**
	 * Closes the document. load has already closed the file; pdf-renderer holds the document in
	 * memory, which is freed with this object.
	 * 
	 * @throws IOException
	 *             never
	 */
	public void close() throws IOException {
		// 処理なし
	}
}
