/*
 * Subclass whose setFileType gives its records type code 3.
 */
package com.belnonex.pfu.raku2library.rack2s.accessor.file;

public class ZipFileInfo extends BaseFileInfo {

	@Override
	protected void setFileType() {
		m_nFileType = 3;
	}
}
