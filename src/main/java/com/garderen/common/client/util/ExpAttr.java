package com.garderen.common.client.util;

/**
 * An ExpAttr is an expression representing an unevaluated subquery.
 * An ExpAttr toString starts and ends with a paren.
 */
public class ExpAttr extends BobAttr
	{
	private String value;

	/**
	 * Constructs an ExpAttr from the given string. Strip outer parens if present
	 *
	 * @param   s string expression value
	 */
	public ExpAttr(String s)
		{
		if (s.startsWith("(") && s.endsWith(")"))
			value=s.substring(1,s.length()-1);
		else
			value=s;
		}

	/**
	 * Performs a deep copy of this Attr.
	 * @return a clone of this Attr.
	 */
	public BobAttr deepCopy() 
		{
		return new ExpAttr(value);
		}

	/**
	 * Indicates whether some other object is "equal to" this one. Two ExpAttrs
	 * are equal if their string values are the same.
	 *
	 * @param o the object with which to compare
	 * @return true if this object is the same as the obj argument; false otherwise
	 */
	public boolean equals(Object o)
		{
		if (! (o instanceof ExpAttr)) return false;
		ExpAttr s=(ExpAttr)o;
		return value.equals(s.value);
		}

	/**
	 * Returns the hash code for this object. Always returns that string's hash code.
	 *
	 * @return  a hash code value for this object
	 */
	public int hashCode() { return value.hashCode(); }

	/**
	 * Return a string representation of the ExpAttr, starting and ending with parens.
	 *
	 * @param wireMode is a flag which sets string value into special string format which
	 * will be used by the SDK for communication about BOB
	 * @return string representation of the ExpAttr
	 */
	public String toString(boolean wireMode)
		{
		int len=(value!=null)?value.length():0;
		StringBuffer buf=new StringBuffer(len+2);
		buf.append('(');
		buf.append(value);
		buf.append(')');
		return buf.toString();
		}
	}
