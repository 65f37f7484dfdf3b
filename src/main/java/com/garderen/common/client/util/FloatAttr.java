package com.garderen.common.client.util;

/**
 * A FloatAttr is a BOB atom which contains a floating point number.
 */
public class FloatAttr extends BobAttr
	{
	private float value;

	/**
	 * Constructs a FloatAttr from the given value.
	 *
	 * @param   f initial value
	 */
	public FloatAttr(float f)
		{
		value=f;
		}

	/**
	 * Constructs an FloatAttr from the given string.
	 *
	 * @param   s initial value, leading and trailing spaces ignored, must be valid float
	 */
	public FloatAttr(String s)
		{
		value=Float.valueOf(s).floatValue();
		}

	/**
	 * Performs a deep copy of this Attr.
	 * @return a clone of this Attr.
	 */
	public BobAttr deepCopy() 
		{
		return new FloatAttr(value);
		}

	/**
	 * Indicates whether some other object is "equal to" this one. Two FloatAttrs
	 * equal if their float values are the same.
	 *
	 * @param o   the object with which to compare
	 * @return    true if the obj argument is also an FloatAttr and the two
	 *            attrs represent the same float value; false otherwise
	 */
	public boolean equals(Object o)
		{
		if (! (o instanceof FloatAttr)) return false;
		FloatAttr f=(FloatAttr)o;
		return value==f.value;
		}

	/**
	 * Returns a Float that represents the same value.
	 *
	 * @return Float representation of this value
	 */
	public Float getFloatObj() { return new Float(value); }

	/**
	 * Returns the float contained in this attr.
	 *
	 * @return the float value represented by this object
	 */
	public float getValue() { return value; }

	/**
	 * Sets the float value associated with this FloatAttr.
	 *
	 * @param val value to be associated with this FloatAttr
	 */
	public void setValue(float val)
		{
		checkMutable();
		value=val;
		}

	/**
	 * Return a string representation of the FloatAttr.
	 *
	 * @param wireMode is a flag which sets string value into special string format which
	 * will be used by the SDK for communication about BOB
	 * @return string representation of the FloatAttr
	 */
	public String toString(boolean wireMode) { return String.valueOf(value); }
	}
