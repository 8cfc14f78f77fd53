/*
 * Simple XML mapping for an app-authorization request body: user credentials, an access key pair
 * and an application element. The non-strict root lets reading ignore unknown elements.
 */
package com.belnonex.pfu.raku2library.rack2s.cloud.sugarsyncxml;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class AppAuthorization implements Serializable {
	
	private static final long serialVersionUID = 1L;
	@Element public String username;
	@Element public String password;
	@Element public String accessKeyId = "YOUR_SUGARSYNC_ACCESS_KEY_ID";
	@Element public String privateAccessKey = "YOUR_SUGARSYNC_PRIVATE_ACCESS_KEY";
	@Element public String application = "YOUR_SUGARSYNC_APPLICATION";
}
