package com.garderen.common.client.cfgdata;

/**
 * ConfigResult provides methods to retrieve and set the status,
 * and error message for a requested configuration operation.
 */


public class ConfigResult
{
    private boolean _status;

    private String  _error;

    private String _template;

    /**
     * Bit mask tested against ConfigVariable.ENCRYPTED_VAR and INTERP_VAR; for example 5 sets both
     * bits.
     */
    private int _flagMask;
    
    public int flags()
    {
        return( _flagMask );
    }
       
    /**
     * getError returns the text string of an error that resulted from
     * a requested configuration operation
     */
    
    public String getError()
    {
        // A null or empty error is replaced by a default message and stored, so later calls and
        // toString show that message too.
        if((_error == null) || (_error.length() == 0))
            _error = "Unknown error has occurred.";

        return(_error);
    }

    /**
     * getStatus returns the success/failure status of a requested
     * configuration operation
     */
    
    public boolean getStatus()
    {
        return(_status);
    }

    /**
     * getTemplate returns the text string of the configuration response
     */
 
    public String getTemplate()
    {
	return(_template);
    }

    /**
     * Get the configuration value
     */
    
    public String getValue()
    {
        // getTemplate, getValue and value all return the same field.
        return(_template);
    }

    /**        
     * Determine if the current config variable is an encrypted value.
     */ 
    
	public boolean isEncrypted()
	{
		boolean bRetVal = false;
		
		// The test relies on the mask constants being positive bits below the sign bit. A mask
		// using the top bit would make the result negative and read as false.
		if( (_flagMask & ConfigVariable.ENCRYPTED_VAR) > 0 )
			bRetVal = true;
			
		return( bRetVal );
	}
	
    /**
     * Determines if the current configVariable is an interpolated value
     */
     
    public boolean isInterpVar()
	{
		boolean bRetVal = false;
		
		if( (_flagMask & ConfigVariable.INTERP_VAR) > 0 )
			bRetVal = true;

		return( bRetVal );
	}

    
    /**
     * setError sets the text string of an error that resulted from
     * a requested configuration operation
     */
    
    public void setError(String error)
    {
        _error = error;
    }

    /**
     * setFlags sets the configuration flags
     */
    
    public void setFlags(int flags)
    {
        _flagMask = flags;
    }
    
    
    /**
     * setStatus sets the success/failure status of a requested
     * configuration operation
     */
    
    public void setStatus(boolean status)
    {
        _status = status;
    }

    /**
     * setTemplate sets the text string of the configuration response
     */
 
    public void setTemplate(String template)
    {
        _template = template;
    }
    
    /**
     * toString returns a string representation of this objects state
     */
  
    public String toString()
    {
        String s = new String("\nStatus: " + _status + "\n" +
                              "Error: " + _error + "\n" +
                              "Template:\n" + _template + "\n\n" );
        return(s);
    }

    /**
     * value returns the configuration value
     */
  
    public String value()
    {
        return( _template );   
    }
}
