/*
 * Simple XML mapping of one collection entry: a type attribute plus its ref, contents and display
 * name elements.
 */
package com.belnonex.pfu.raku2library.rack2s.cloud.sugarsyncxml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class Collection {
	@Attribute public String type;
	@Element public String ref;
	@Element public String contents;
	@Element public String displayName;
}
