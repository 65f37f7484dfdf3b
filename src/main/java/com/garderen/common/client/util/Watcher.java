/*
 * Declares one callback that receives a Watchable and an untyped argument.
 */
package com.garderen.common.client.util;

public interface Watcher
{
	/**
	 * Because arg is typed Object, an implementation must check or cast it before use.
	 */
	void update(Watchable observable, Object arg);
}
