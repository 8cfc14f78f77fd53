/*
 * Simple XML mapping of one file entry, with size read as a long and presentOnServer as a boolean.
 * Every element is required.
 */
package com.belnonex.pfu.raku2library.rack2s.cloud.sugarsyncxml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class File {
	@Element public String displayName;
	@Element public String mediaType;
	@Element public long size;
	@Element public String lastModified;
	@Element public String fileData;
	@Element public boolean presentOnServer;
	@Element public String ref;
	
}
