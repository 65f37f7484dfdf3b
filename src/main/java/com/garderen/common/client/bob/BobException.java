package com.garderen.common.client.bob;

import com.garderen.common.client.util.ErrorAttr;
import com.garderen.common.client.util.StringUtil;

/**
 * This is thrown for any exceptional conditions that are related to working
 * with the Bob engine in some way.  This can be the result of local error,
 * a communications error like the socket died or the error could have been
 * returned as a reply while attempting an operation.  In the case where it is
 * a return value of an operation, the exception contains the original error
 * attribute that came from the Bob engine.
 *
 */

public final class BobException extends Exception {
	public int code;
	public ErrorAttr error;
	private Throwable excep;

	/**
	 * Create a new exception using the provided exception code and message
	 * @param code int code
	 * @param message The error string
	 */

	public BobException(int code, String message) {
		super(message);
		// With no wrapped throwable, excep points at this exception. getErrorString and
		// getThrowable depend on that.
		excep = this;
		this.code = code;
	}

	/**
	 * Create a new exception using the provided exception code, message and
	 * wrapped throwable
	 * @param code int code
	 * @param message The error string
	 * @param throwable the thrown exception or error to be associated with this exception
	 */

	public BobException(int code, String message, Throwable throwable) {
		// The throwable's text is appended with no separator, so the message should end with its
		// own separator, as in "Read failed: " followed by the exception text. The throwable must
		// not be null.
		super(message + throwable.toString());
		excep = throwable;
		this.code = code;
	}

	/**
	 * Create a new exception with a throwable only, using the string of the
	 * provided throwable as the message
	 * @param code int code
	 * @param throwable the thrown exception or error to be associated with this exception
	 */

	public BobException(int code, Throwable throwable) {
		super(throwable.toString());
		excep = throwable;
		this.code = code;
	}


	/**
	 * Create a new exception using the code of the Bob error attribute and wrap the attribute into it
	 * @param message The error string
	 * @param error Bob error atrribute associated with this exception
	 */

	public BobException(String message, ErrorAttr error) {
		// The code comes from the error attribute, and its text is appended to the message. The
		// error must not be null.
		this(error.code, message + error.msg);
		this.error = error;
	}

	/**
	 * Returns the error code
	 * @return int
	 */

	public int getCode() {
		return code;
	}

	/**
	 * Returns the error string
	 * @return The string
	 */

	public String getErrorString() {
		if (error != null)
			return error.msg;
		else if (excep != null && excep != this)
			return excep.toString();
		else
			return getMessage();
	}

	/**
	 * returns the internal java throwable associated with a Bob exception
	 * @return the throwable
	 */

	public Throwable getThrowable() {
		return excep;
	}

	/**
	 * Returns the error message for this exception, followed by the error code
	 * unless the code is 9000.
	 * @return the error message
	 */

	public String toString() {
		String message = getMessage();
		// The code is left out for ErrorAttr.BOB_IO. For any other code, such as 42, the result is
		// the message followed by a new line and "(error 42)".
		if (code != ErrorAttr.BOB_IO)
			message += "\n(error " + code + ")";
		return message;
	}

	/**
	 * returns the string representation of this exception, but also include the stack trace
	 * @return the full information about this exception
	 */

	public String toStringWithStackTrace() {

		// For the message-only constructor this prints this exception's own trace.
		return toStringWithStackTrace(excep);
	}

	/**
	 * returns the string representation of the given throwable, but also include the stack trace.
	 * This is a static utility method.
	 * @return the full information about this exception
	 */

	public static String toStringWithStackTrace(Throwable t) {
		return StringUtil.toStringWithStackTrace(t);
	}


}
