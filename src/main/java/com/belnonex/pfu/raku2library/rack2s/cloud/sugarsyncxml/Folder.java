/*
 * Simple XML mapping of folder details. Files, collections and contents are kept as plain strings,
 * and every element is required.
 */
package com.belnonex.pfu.raku2library.rack2s.cloud.sugarsyncxml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class Folder {
	@Element public String displayName;
	@Element public String dsid;
	@Element public String timeCreated;
	@Element public String files;
	@Element public String collections;
	@Element public String contents;
}
