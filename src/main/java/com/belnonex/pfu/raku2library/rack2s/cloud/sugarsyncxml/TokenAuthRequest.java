/*
 * Simple XML mapping of a token authorization request: the access key pair plus a refresh token.
 * The token starts as null and must be set before writing.
 */
package com.belnonex.pfu.raku2library.rack2s.cloud.sugarsyncxml;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class TokenAuthRequest implements Serializable {
	
	private static final long serialVersionUID = 1L;
	@Element public String accessKeyId = "YOUR_SUGARSYNC_ACCESS_KEY_ID";
	@Element public String privateAccessKey = "YOUR_SUGARSYNC_PRIVATE_ACCESS_KEY";
	@Element public String refreshToken = null;
}
