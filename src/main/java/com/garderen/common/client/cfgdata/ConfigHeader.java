package com.garderen.common.client.cfgdata;

/**
 * A header in the tree of configuration items: it only carries a label.
 */
public interface ConfigHeader {
	/**
	 * Returns the label of the header.
	 */
	public String getLabel();
}
