/*
 * Top-level node built in code rather than read from XML. getCloudDatas reads its libraries from
 * rk_lib.xml in its folder, and its timestamp getters throw.
 */
package com.belnonex.pfu.raku2library.rack2s.cloud;

import java.io.Serializable;
import java.util.Date;

public class Storage extends CloudData implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private String Name = null;
	
	private String Path = null;

	public Storage(String inName, String inPath)
	{
		Name = inName;
		Path = inPath;
	}
	
	public Storage(String inName)
	{
		// With one argument, the name doubles as the folder path.
		this(inName, inName);
	}

	@Override
	public DataType getType() {
		return DataType.STORAGE;
	}

	@Override
	public String getName() {
		return Name;
	}

	@Override
	public String getPath() {
		return Path;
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
