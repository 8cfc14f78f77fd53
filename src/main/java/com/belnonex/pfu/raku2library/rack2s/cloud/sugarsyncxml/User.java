/*
 * Simple XML mapping of user info. Every element is required, and each one other than username is
 * kept as a plain string.
 */
package com.belnonex.pfu.raku2library.rack2s.cloud.sugarsyncxml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class User {
	@Element public String username;
	@Element public String syncfolders;
	@Element public String webArchive;
	@Element public String receivedShares;
	@Element public String publicLinks;
	@Element public String workspaces;
}
