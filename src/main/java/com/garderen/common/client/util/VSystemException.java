/*
 * Carries a failure message with one of the numeric type codes below and, optionally, the
 * underlying Throwable, both read back through getType and getThrowable.
 */
package com.garderen.common.client.util;

public class VSystemException extends Exception
{
    public static int LIBRARY_LOAD_ERROR = 1;
	public static int NOT_INITIALIZED_ERROR = 2;
	public static int LIBRARY_LOAD_PERMISSION_ERROR = 3;
	public static int PATH_CHANGE_PERMISSION_ERROR = 4;
	
    private int _type;
    /**
     * Stays null when the two-argument constructor is used.
     */
    private Throwable _throwable;


	public VSystemException (String message, int type)
	{
		super(message);
		this._type = type;
	}

	public VSystemException (String message, int type, Throwable origError)
	{
		super(message);
		this._type = type;
		this._throwable = origError;
	}

	public Throwable getThrowable() { return _throwable; }

	public int			getType()	 { return _type; }
}
