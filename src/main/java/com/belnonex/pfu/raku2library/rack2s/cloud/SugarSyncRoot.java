/*
 * Root node for SugarSync with an empty name; every getter except getName and getType throws
 * UnsupportedOperationException.
 */
package com.belnonex.pfu.raku2library.rack2s.cloud;

import java.io.Serializable;
import java.util.Date;

public class SugarSyncRoot extends CloudData implements Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public String getName() {
		// Always the empty string, as the root carries no state.
		return "";
	}
	
	@Override
	public String getPath() {
		throw new UnsupportedOperationException(); 
	}

	@Override
	public DataType getType() {
		return DataType.SUGARSYNC_ROOT;
	}

	@Override
	public Date getCrtTm() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Date getUpdTm() {
		throw new UnsupportedOperationException();
	}
}
