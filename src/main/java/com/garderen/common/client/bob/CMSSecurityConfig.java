package com.garderen.common.client.bob;

import com.garderen.common.client.util.DictAttr;

/**
 * Tracks the security preferences: whether encryption is used and
 * which authentication modes are allowed.
 *
 */

public final class CMSSecurityConfig {
	
	
	private boolean _isEncrypted;
	private boolean _certificateAllowed;
	private boolean _passwordAllowed;
	

	public CMSSecurityConfig(DictAttr securityInfo, DictAttr authModeInfo) {
		
		// Set encyrption flag
		////
		String isEncryptedBooleanString = securityInfo.getString("Encryption");
		if(isEncryptedBooleanString.equals("yes"))
			_isEncrypted = true;
		else
			_isEncrypted = false;
		
		// Set certificate allowed flag
		///
		String certificateAllowedBooleanString = authModeInfo.getString("Certificate");
		if(certificateAllowedBooleanString.equals("yes"))
			_certificateAllowed = true;
		else
			_certificateAllowed = false;
		
		// Set password allowed flag
		///
		String passwordAllowedBooleanString = authModeInfo.getString("Password");
		if(passwordAllowedBooleanString.equals("yes"))
			_passwordAllowed = true;
		else
			_passwordAllowed = false;
	}
	
	public boolean certificateAllowed() {		
		return _certificateAllowed;
	}
	
	public boolean isEncrypted() {		
		return _isEncrypted;
	}
	
	public boolean passwordAllowed() {		
		return _passwordAllowed;
	}
	
}
