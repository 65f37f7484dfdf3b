package com.garderen.common.client.util;

import java.io.PrintStream;

/**
 * An ErrorAttr is a BOB attribute that represents an error which might occur
 * during the processing of the select statement.
 */
public class ErrorAttr extends BobAttr
	{
	/**
	 * Each family of codes is its base offset plus a small number; the 9000 range stands apart
	 * from these families. Codes are read from the ErrorCode entry of the wire dictionary, so
	 * existing numbers must keep their values.
	 */
	private static final int BOB_OFFSET  =     0;
	private static final int VHS_OFFSET  =  1000;
	private static final int AUTH_OFFSET =  3000;
	private static final int API_OFFSET  =  4000;

	public static final int BOB_IO       = 9000; // IO error
	public static final int VHS_IO       = 9001; // IO error
	public static final int BOB_TIMEOUT  = 9002; // timeout error
	public static final int VHS_TIMEOUT  = 9003; // timeout error
	public static final int BOB_SYNTAX   = 9004; // syntax error on BOB response
	public static final int BAD_PROXY    = 9005; // invalid proxy returned
	public static final int BOB_VERSION  = 9006; // BOB client version mismatch
	public static final int SEC_ERROR    = 9007; // security/SSL error
	public static final int UNKNOWN_HOST = 9008; // unknown host
	public static final int CONNECT_ERROR = 9009; // connect error
	public static final int FIRST_REQUEST_FAILED = 9010; // to re-run the first request

	/**
	 * Also the code given to a wire error that carries no ErrorCode.
	 */
	public static final int BOB_SYSTEM         = BOB_OFFSET +  1;
	public static final int BOB_AUTHZ          = BOB_OFFSET +  2;
	public static final int BOB_BADOBJ         = BOB_OFFSET +  3;
	public static final int BOB_NOATTR         = BOB_OFFSET +  4;
	public static final int BOB_MANDATTRS      = BOB_OFFSET +  5;
	public static final int BOB_INSTANCES      = BOB_OFFSET +  6;
	public static final int BOB_NOOBJ          = BOB_OFFSET +  7;
	public static final int BOB_TYPE           = BOB_OFFSET +  8;
	public static final int BOB_ATTRTYPE       = BOB_OFFSET +  9;
	public static final int BOB_BADOID         = BOB_OFFSET + 10;
	public static final int BOB_EXISTS         = BOB_OFFSET + 11;
	public static final int BOB_NOCONN         = BOB_OFFSET + 12;
	public static final int BOB_EVAL_FAILED    = BOB_OFFSET + 13;
	public static final int BOB_ATTR_STRUCTURE = BOB_OFFSET + 14;
	public static final int BOB_BADKEY         = BOB_OFFSET + 15;
	public static final int BOB_BADVERSION     = BOB_OFFSET + 16;
	public static final int BOB_PROJNOTEMPTY   = BOB_OFFSET + 17;
	public static final int BOB_BADVALUE       = BOB_OFFSET + 18;
	public static final int BOB_SHUTDOWN       = BOB_OFFSET + 19;
	public static final int BOB_DBACCESS       = BOB_OFFSET + 20;
	public static final int BOB_LOCKED         = BOB_OFFSET + 21;
	public static final int BOB_MULTI          = BOB_OFFSET + 22;
	public static final int BOB_INTERNAL       = BOB_OFFSET + 23;
	public static final int BOB_DATASIZE       = BOB_OFFSET + 24;
	public static final int BOB_WARNING        = BOB_OFFSET + 25;

	public static final int AUTH_UNKVUID            = AUTH_OFFSET +  0;
	public static final int AUTH_UNAUTHZD           = AUTH_OFFSET +  1;
	public static final int AUTH_BADPASSWD          = AUTH_OFFSET +  2;
	public static final int AUTH_ERRUPDROLES        = AUTH_OFFSET +  3;
	public static final int AUTH_OBJNOTFOUND        = AUTH_OFFSET +  4;
	public static final int AUTH_BADARGS            = AUTH_OFFSET +  5;
	public static final int AUTH_BADROLES           = AUTH_OFFSET +  6;
	public static final int AUTH_VUIDEXISTS         = AUTH_OFFSET +  7;
	public static final int AUTH_BADJJDOID          = AUTH_OFFSET +  8;
	public static final int AUTH_INTERNALERROR      = AUTH_OFFSET +  9;
	public static final int AUTH_BADVUIDENTRY       = AUTH_OFFSET + 10;
	public static final int AUTH_BADCREDS           = AUTH_OFFSET + 11;
	public static final int AUTH_BADINITFILE        = AUTH_OFFSET + 12;
	public static final int AUTH_BADINITKEY         = AUTH_OFFSET + 13;
	public static final int AUTH_BADCOOKIESFILE     = AUTH_OFFSET + 14;
	public static final int AUTH_NOCOOKIESFILE      = AUTH_OFFSET + 15;
	public static final int AUTH_CANNOTCREATECOOKIESFILE = AUTH_OFFSET +16;
	public static final int AUTH_BADVUIDTABLE       = AUTH_OFFSET + 17;
	public static final int AUTH_BADVUID            = AUTH_OFFSET + 18;
	public static final int AUTH_NOCREDS            = AUTH_OFFSET + 19;
	public static final int AUTH_UNKNOWN_GROUP      = AUTH_OFFSET + 22;
	public static final int AUTH_PASSWORD_EXPIRED   = AUTH_OFFSET + 23;
	public static final int AUTH_ACCOUNT_DISABLED   = AUTH_OFFSET + 24;
	public static final int AUTH_ILLEGAL_PASSWORD   = AUTH_OFFSET + 25;
	public static final int AUTH_CHANGE_PASSWORD    = AUTH_OFFSET + 26;
	public static final int AUTH_UNKNOWN_ROLE       = AUTH_OFFSET + 27;
	public static final int AUTH_BAD_ROLE           = AUTH_OFFSET + 28;
   public static final int AUTH_SERVER_LIMIT       = AUTH_OFFSET + 30;



	public static final int API_STALE_OBJECT        = API_OFFSET +  0;
	public static final int API_BAD_CREDS           = API_OFFSET +  1;
	public static final int API_ILLEGAL_SET         = API_OFFSET +  2;
	public static final int API_LOCKX_BAD_RESPONSE  = API_OFFSET +  3;
	public static final int API_LOCKX_BAD_MODCOUNT  = API_OFFSET +  4;

	public String msg;
	public int code;
	/**
	 * Null when built from a message and code, when the wire dictionary has no ErrorDict or holds
	 * nil there, and in every deepCopy.
	 */
	public DictAttr dict; // might not be present

	/**
	 * Constructs an ErrorAttr given a DictAttr extracted from the Wire Protocol.
	 *
	 * @param   d DictAttr used to initialize the struct.
	 */
	public ErrorAttr(DictAttr d)
		{
		// A null dictionary throws NullPointerException. A missing or nil message becomes the
		// empty string, so msg is never null on this path.
		msg=d.getString("ErrorMessage");
		if (msg==null) msg="";
		IntAttr ia=d.getInt("ErrorCode");
		if (ia!=null)
			code=ia.getValue();
		else
			code=BOB_SYSTEM;
		dict=d.getDict("ErrorDict");
		}

	/**
	 * Construct an ErrorAttr given a message and code.
	 *
	 * @param msg    error message
	 * @param code   error code
	 */
	public ErrorAttr(String msg, int code)
		{
		// Unlike the dictionary constructor, a null message is kept as null.
		this.msg=msg;
		this.code=code;
		}

	/**
	 * Performs a copy of this Attr. The error dictionary is not copied.
	 * @return a clone of this Attr.
	 */
	public BobAttr deepCopy()
		{
		// Only message and code survive. dict is dropped, so the copy's toString rebuilds a
		// dictionary from these two fields.
		return new ErrorAttr(msg, code);
		}

	/**
	 * Indicates whether some other object is "equal to" this one. Two ErrorAttrs
	 * are equal if their error codes are the same.
	 *
	 * @param o   the object with which to compare
	 * @return    true if the obj argument is also an ErrorAttr and the two
	 *            attrs represent the same error code; false otherwise
	 */
	public boolean equals(Object o)
		{
		if (! (o instanceof ErrorAttr)) return false;
		ErrorAttr e=(ErrorAttr)o;
		// Only the code is compared, so errors with different messages or dictionaries are equal.
		return (code==e.code);
		}

	/**
	 * Return a string representation of the ErrorAttr.
	 *
	 * @param wireMode is a flag which sets string value into special string format which
	 * will be used by the SDK for communication about BOB
	 * @return string representation of ErrorAttr
	 */
	public String toString(boolean wireMode)
		{
		DictAttr sdict=dict;
		// Without a wire dictionary a two-entry one is built on each call and not kept in dict. A
		// null msg is stored there as nil.
		if (sdict==null)
			{
			sdict=new DictAttr();
			sdict.put("ErrorCode", code);
			sdict.put("ErrorMessage", msg);
			}
		return "Error " + sdict;
		}

	/**
	 * Trace this attribute value to a stream. Formatting rules apply.
	 *
	 * @param ps the print stream.
	 * @param indent the current level of indentation.
	 */
	public void trace(PrintStream ps, int indent)
		{
		printSpaces(ps, indent);
		// Prints on one line with no trailing newline; DictAttr.trace adds the newline after each
		// value.
		ps.print("Error " + code + ": " + msg);
		}
	}
