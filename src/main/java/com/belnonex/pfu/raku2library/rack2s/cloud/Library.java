/*
 * Maps one "Lib" entry of the library index XML to a library node, the child type read from a
 * storage; strict=false lets unknown elements pass.
 */
package com.belnonex.pfu.raku2library.rack2s.cloud;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="Lib",strict=false)
public class Library extends CloudData {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Read from an attribute of Lib, while Path and both times are child elements.
	 */
	@Attribute
	private String Name;

	@Element
	private String Path;
	
	@Element
	private String CrtTm;

	@Element
	private String UpdTm;

	@Override
	public DataType getType() {
		return DataType.LIBRARY;
	}

	@Override
	public String getName() {
		return Name;
	}

	@Override
	public String getPath() {
		return Path;
	}

	/**
	 * Times stay as strings and parseDate converts them on each call.
	 */
	@Override
	public Date getCrtTm() {
		return parseDate(CrtTm);
	}

	@Override
	public Date getUpdTm() {
		return parseDate(UpdTm);
	}

}
