/*
 * Simple XML mapping of an authorization reply that keeps the user and expiration as text and
 * ignores other elements.
 */
package com.belnonex.pfu.raku2library.rack2s.cloud.sugarsyncxml;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class Authorization implements Serializable {
	
	private static final long serialVersionUID = 1L;
	@Element public String user;
	@Element public String expiration;
}
