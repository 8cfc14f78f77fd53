/*
 * Simple XML mapping of a contact, where only primaryEmailAddress is required and both names may
 * be missing.
 */
package com.belnonex.pfu.raku2library.rack2s.cloud.sugarsyncxml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class Contact {
	@Element(required=false) public String firstName;
	@Element(required=false) public String lastName;
	@Element public String primaryEmailAddress;
}
