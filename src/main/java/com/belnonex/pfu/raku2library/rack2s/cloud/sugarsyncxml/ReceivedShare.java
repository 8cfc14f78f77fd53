/*
 * Simple XML mapping of one received share. The ref is an attribute, and the read and write flags
 * come from the enabled attribute under permissions/readAllowed and permissions/writeAllowed.
 */
package com.belnonex.pfu.raku2library.rack2s.cloud.sugarsyncxml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class ReceivedShare {
	@Attribute public String ref;
	@Element public String displayName;
	@Element public String owner;
	@Element public String sharedFolder;
	@Attribute(name="enabled") @Path("permissions/readAllowed") public boolean readAllowed;
	@Attribute(name="enabled") @Path("permissions/writeAllowed") public boolean writeAllowed;
	@Element public String timeReceived;
}
