package com.garderen.common.client.util;

/**
 * A peer name that a server certificate is allowed to carry, and the
 * distinguished name it stands for.
 */
public class VServerValues
{
	private String _peerName;
	private VDistName _distName;

	public VServerValues(String peerName, VDistName distName)
	{
		_peerName = peerName;
		_distName = distName;
	}

	public VDistName getDistName()
	{
		return _distName;
	}
}
