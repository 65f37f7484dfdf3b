/*
 * Mutable holder for a login outcome: status, remote flag, error text and encrypted flag, each
 * read and set through its own accessors and joined by toString into multi-line text.
 */
package com.garderen.common.client.cfgdata;

public class LoginResult
{
    private boolean _status;
    private boolean _remote;
    
    private String _template;

    private String _error;

    private boolean _isEncrypted;
    
    public String getError()
    {
        return(_error);
    }

    public boolean getRemote()
    {
        return(_remote);
    }

    public boolean getStatus()
    {
        return(_status);
    }
  
	public boolean isEncrypted()
	{
		return( _isEncrypted );
	}

	public void setEncrypted( boolean val ) 
	{
		_isEncrypted = val;
	}
    
    public void setError(String error)
    {
        _error = error;
    }

    public void setRemote(boolean remote)
    {
        _remote = remote;
    }

    public void setStatus(boolean status)
    {
        _status = status;
    }
  
    public String toString()
    {
     // Starts with a newline, puts each field on its own line and ends with a blank line; a null
     // error prints as "null".
     String s = new String("\nStatus: " + _status + "\n" +
                            "Error: " + _error +
                            "\nRemote:" + _remote +
                            "\nEncrypted:_" + _isEncrypted + "\n\n" );
        return(s);
    }
}
