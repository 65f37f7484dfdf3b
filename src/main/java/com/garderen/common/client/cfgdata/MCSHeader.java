package com.garderen.common.client.cfgdata;

/**
* Header holding the label for MCS entries. 
*/
public class MCSHeader implements ConfigHeader {
	private static final boolean debug = false;
	private String label;

	public MCSHeader(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
