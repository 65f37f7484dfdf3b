/*
 * Wraps a single int as a BobAttr, built from an int, a decimal string or a boolean, with true
 * stored as 1. Its text form is always the decimal number, whatever wireMode is.
 */
package com.garderen.common.client.util;

public class IntAttr extends BobAttr 
{
	private int value;

	public IntAttr(int i)
	{
		value = i;
	}

	public IntAttr(String s)
	{
		// Integer.parseInt throws NumberFormatException for null or non-decimal input.
		value = Integer.parseInt(s);
	}

	public IntAttr(boolean b)
	{
		this(b ? 1 : 0);
	}

	public BobAttr deepCopy()
	{
		return new IntAttr(value);
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof IntAttr))
			return false;
		IntAttr i = (IntAttr)o;
		return i.value == value;
	}

	public Int getIntObj()
	{
		return new Int(value);
	}

	public int getValue()
	{
		return value;
	}

	public void setValue(int val)
	{
		checkMutable();
		value = val;
	}

	public boolean toBool()
	{
		return value != 0;
	}

	public String toString(boolean wireMode)
	{
		return String.valueOf(value);
	}
}
