/*
 * Simple XML wrapper for inline receivedShare entries, which may be absent from the listing.
 */
package com.belnonex.pfu.raku2library.rack2s.cloud.sugarsyncxml;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class ReceivedShares {
	@ElementList(inline=true, required=false) public List<ReceivedShare> receivedShare;
	
}
