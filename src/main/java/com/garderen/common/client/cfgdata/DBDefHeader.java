package com.garderen.common.client.cfgdata;

/**
* Header holding the label for DB definitions.
*/
public class DBDefHeader implements ConfigHeader {
	private static final boolean debug = false;
	private String name;
	private String label;

	public DBDefHeader(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
