/*
 * Simple XML mapping of one page of a contents listing. The hasMore, start and end attributes
 * describe paging, and the inline collection and file entries may be absent.
 */
package com.belnonex.pfu.raku2library.rack2s.cloud.sugarsyncxml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class CollectionContents {
	@Attribute public boolean hasMore;
	@Attribute public int start;
	@Attribute public int end;
	@ElementList(inline=true, required=false) public List<Collection> collection;
	@ElementList(inline=true, required=false) public List<File> file;
}
