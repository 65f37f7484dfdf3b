package com.garderen.common.client.cfgdatautil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This is the internal implementation of the password management
 * used by the configuration module.
 */
class CfgPasswordModule implements com.garderen.common.client.cfgdatautil.IConfigPasswordModule {

	/** This is the amount of salt used when encrypting the password file */
	static final int CPM_SaltLength = 8;
	/** This is the amount of pad used when encrypting the password file */
	static final int CPM_PadLength = 8;

	/** This is the name of the file used to store passwords */
	static final String CPM_PasswordFile = "cfgpassword.db";
	/** This is the name of the file used for logging */
	static final String CPM_LogFile = "logs/cfgpassword.log";
	/** This is the last password file decrypted */
	static String CPM_Password = null;
	/** This text describes the last error that took place */
	static StringBuffer CPM_Error = new StringBuffer (1024);

 	/**
	 * This method will log the specified text to the log file.
	 * @param msg Text (including error messages) to be written to the log file
	 * @param method Name of the method used in the message
	 * @param instancePath Path to the instance directory
	 */
	static void CPM_LogMsg (String msg, String method, String instancePath) {

		// With an empty instancePath the log goes to logs/cfgpassword.log relative to the working
		// directory. Otherwise a '/' is added only if missing, so "/opt/inst" and "/opt/inst/"
		// both give "/opt/inst/logs/cfgpassword.log".
		StringBuffer buff = new StringBuffer (255);
		buff.append (instancePath);
		if (buff.length() > 0) {
			if (buff.charAt (buff.length() - 1) != '/')
				buff.append ('/');
		}
		buff.append (CPM_LogFile);

		try {
			// The log is opened in append mode, so each call adds one line. A failure is only
			// reported on stderr and never reaches the caller.
			FileWriter logFile = new FileWriter (buff.toString(), true);
			// The G field puts the era between the date and the time.
			SimpleDateFormat formatter = new SimpleDateFormat ("MM/dd/yy G HH:mm:ss:SSS");
			Date now = new Date();
			String dateString = formatter.format (now);

			logFile.write (dateString);
			logFile.write (" : ");
			// The method name is written directly before msg with no separator.
			logFile.write (method);
			logFile.write (msg);
			logFile.write ("\n");
			logFile.flush();
			logFile.close();
		}
		catch (java.io.IOException e) {
			System.err.println ("CPM_LogMsg Error: couldn't write to log file.");
		}
	}

	/**
	 * The returns the last error encountered by this module.
	 * @return The last error to occur.
	 */
	public String getLastError () {

		return CPM_Error.toString();
	}

	/**
	 * This will attempt to get the password from the password file
	 * for the specified web.xml configuration file.  If the
	 * configuration file has no entry in the cfgpassword.db file
	 * then the factory password is used instead.
	 * The getLastError() method can be called to get a
	 * text description of an error.
	 *
	 * @param configFileInput Name of the web.xml file to get the password for.
	 * @param instancePath Path to the instance directory
	 *
	 * @return Null is returned on error. Otherwise, the password is returned.
	 */
	public String getPassword (String configFileInput, String instancePath) {

		// Clear any error left over from a previous call.
		CPM_Error.setLength (0);

		// This follows the same path rule as the log file: a '/' is inserted only when
		// instancePath is non-empty and lacks one.
		StringBuffer path = new StringBuffer (255);
		path.append (instancePath);
		if (path.length() > 0) {
			if (path.charAt (path.length() - 1) != '/')
				path.append ('/');
		}
		path.append (CPM_PasswordFile);

		File file = new File (path.toString());
		// A missing file, or one no longer than the salt, counts as having no entries, so the
		// factory password is used.
		if (file.exists() && file.length() > CPM_SaltLength) {

			int status;

			try {
				FileInputStream fis = new FileInputStream (file);
				byte[] salt = new byte[CPM_SaltLength];

				fis.read (salt);

				// The file holds the salt followed by the ciphertext, so a 40 byte file yields 32
				// encrypted bytes. The decrypted buffer gets the same size and is turned into a
				// string whole.
				int encryptedLength = (int)(file.length() - CPM_SaltLength);
				byte[] encrypted = new byte[encryptedLength];

				int decryptedLength = encryptedLength;
				byte[] decrypted = new byte[decryptedLength];

				fis.read (encrypted);
				fis.close();

				MutableInteger mi = new MutableInteger();
				status = Cryptography.PB_Decrypt (VgnPassword.GetP2(), encrypted,
												decrypted, mi, salt);
				if (status != Cryptography.NoError) {

					// CPM_Error was cleared on entry, so it holds only this message, which
					// getLastError returns.
					CPM_Error.append ("[").append (instancePath).append (":");
					CPM_Error.append (configFileInput).append ("] Error decrypting password file ");
					CPM_Error.append (path.toString()).append (". [").append(Cryptography.GetStatusString (status));
					CPM_LogMsg (CPM_Error.toString(), "CPM_GetPassword", instancePath);
					return (null);
				}

				String passwordData = new String (decrypted);

				String configFile;
				String password;

				int end = 0;

				// Entries are stored as alternating lines: config file name, then password.
				while ((end = passwordData.indexOf ('\n')) != -1) {

					configFile = passwordData.substring (0, end);

					// A name line with nothing after it ends the scan, and so does a password line
					// without a trailing newline. Such partial entries are ignored, while
					// "a\npw\n" parses as one entry.
					if (++end >= passwordData.length())
						break;

					passwordData = passwordData.substring (end);

					if ((end = passwordData.indexOf ('\n')) == -1)
						break;

					password = passwordData.substring (0, end);

					// The first entry whose name matches wins, and later entries for the same file
					// are never read.
					if (configFile.equals (configFileInput)) {

						// Now we need to marshall the password.

						CPM_Password = VgnPassword.MarshallPassword (password);

						if (CPM_Password == null) {

							CPM_Error.append ("[").append(instancePath).append(":");
							CPM_Error.append (configFileInput).append("] Error marshalling password: ");
							CPM_Error.append (VgnPassword.LastError());
							CPM_LogMsg (CPM_Error.toString(), "CPM_GetPassword", instancePath);
							return (null);
						}

						return (CPM_Password);
					}

					if (++end >= passwordData.length())
						break;

					passwordData = passwordData.substring (end);
				}

				// The web.xml password was not found in the cfgpassword.db, so we need to use
				// the factory password.
				CPM_Password = VgnPassword.MarshallPassword (VgnPassword.GetP0());

				if (CPM_Password == null) {

					CPM_Error.append ("[").append(instancePath).append(":");
					CPM_Error.append (configFileInput).append("] Error marshalling password: ");
					CPM_Error.append (VgnPassword.LastError());
					CPM_LogMsg (CPM_Error.toString(), "CPM_GetPassword", instancePath);
					return (null);
				}

				return (CPM_Password);
			}
			catch (java.io.IOException ex) {

				CPM_Error.append ("[").append (instancePath).append (":");
				CPM_Error.append (configFileInput).append ("] Error opening password file ");
				CPM_Error.append (path.toString()).append (ex.getMessage());
				CPM_LogMsg (CPM_Error.toString(), "CPM_GetPassword", instancePath);
				return (null);
			}
		}
		else {

			// CPM_Password is static, so every successful lookup replaces the value seen by all
			// instances.
			CPM_Password = VgnPassword.MarshallPassword (VgnPassword.GetP0());

			if (CPM_Password == null) {

				CPM_Error.append ("[").append(instancePath).append(":");
				CPM_Error.append (configFileInput).append("] Error marshalling password: ");
				CPM_Error.append (VgnPassword.LastError());
				CPM_LogMsg (CPM_Error.toString(), "CPM_GetPassword", instancePath);
				return (null);
			}

			return (CPM_Password);
		}
	}

	/**
	 * Internal method to log an error stating that the specified
	 * password is invalid for decrypting the specified configuration file.
	 * @param configFile The web.xml file containing encrypted data.
	 * @param instancePath Path to the instance directory
	 * @return 0
	 */
	public int invalidPassword (String configFile, String instancePath) {

		// This only logs. CPM_Error is left untouched and the result is always 0.
		StringWriter sw = new StringWriter (300);
		sw.write ("[");
		sw.write (instancePath);
		sw.write (":");
		sw.write (configFile);
		sw.write ("] Invalid password specified.");
		CPM_LogMsg (sw.toString(), "CPM_InvalidPassword", instancePath);
		return (0);
	}

	/**
	 * This method sets the password used by this instance.
	 * Note that setting the password to null or an empty string
	 * will remove the password from the password file.
	 * The getLastError() method can be called to get a text
	 * description of an error.
	 *
	 * @param passwordIn The new password to use.
	 * @param configFileInput Name of web.xml file to set password for.
	 * @param instancePath Path to the instance directory
	 *
	 * @return 0 on error; otherwise 1.
	 */
	public int setPassword (String passwordIn, String configFileInput, String instancePath) {

		// Clear any error left over from a previous call.
		CPM_Error.setLength (0);

		StringBuffer path = new StringBuffer (255);
		path.append (instancePath);
		if (path.length() > 0) {
			if (path.charAt (path.length() - 1) != '/')
				path.append ('/');
		}
		path.append (CPM_PasswordFile);

		File file = new File (path.toString());

		StringBuffer newPasswordData = new StringBuffer (128);

		try {

			// Without a readable file the entry list starts empty, so only the new entry is
			// written.
			if (file.exists() && file.length() >= CPM_SaltLength) {

				FileInputStream fis = new FileInputStream (file);
				byte[] salt = new byte[CPM_SaltLength];

				fis.read (salt);

				int encryptedLength = (int)(file.length() - CPM_SaltLength);
				byte[] encrypted = new byte[encryptedLength];

				int decryptedLength = encryptedLength;
				byte[] decrypted = new byte[decryptedLength];

				fis.read (encrypted);
				fis.close();

				MutableInteger mi = new MutableInteger();
				int status = Cryptography.PB_Decrypt (VgnPassword.GetP2(), encrypted, decrypted, mi, salt);

				if (status != Cryptography.NoError) {

					CPM_Error.append ("[").append (instancePath).append (":");
					CPM_Error.append (configFileInput).append ("] Error decrypting password file ");
					CPM_Error.append (path.toString()).append (". [").append(Cryptography.GetStatusString (status));
					CPM_LogMsg (CPM_Error.toString(), "CPM_GetPassword", instancePath);
					return (0);
				}

				String passwordData = new String (decrypted);

				String configFile;
				String password;

				int end = 0;

				// Keep every entry except the one being replaced.
				while ((end = passwordData.indexOf ('\n')) != -1) {

					configFile = passwordData.substring (0, end);

					if (++end >= passwordData.length())
						break;

					passwordData = passwordData.substring (end);

					if ((end = passwordData.indexOf ('\n')) == -1)
						break;

					password = passwordData.substring (0, end);

					// Every entry for configFileInput is dropped, duplicates included. The entry
					// appended below then becomes the only one for that file.
					if (!configFile.equals (configFileInput)) {

						newPasswordData.append (configFile);
						newPasswordData.append ('\n');
						newPasswordData.append (password);
						newPasswordData.append ('\n');
					}

					if (++end >= passwordData.length())
						break;

					passwordData = passwordData.substring (end);
				}
			}

			// A null or empty password only removes the existing entry and adds nothing.
			if (passwordIn != null && passwordIn.length() != 0) {

				newPasswordData.append (configFileInput);
				newPasswordData.append ('\n');
				newPasswordData.append (passwordIn);
				newPasswordData.append ('\n');
			}

			// When no entries remain, the file is deleted rather than written empty. getPassword
			// then finds no file and falls back to the factory password.
			if (newPasswordData.length() == 0) {

				file.delete();
				return (1);
			}

			int encryptedLength = newPasswordData.length() + CPM_PadLength;
			byte[] encrypted = new byte[encryptedLength];
			byte[] salt = new byte[CPM_SaltLength];
			byte[] dataToEncrypt = newPasswordData.toString().getBytes();

			MutableInteger mi = new MutableInteger();

			int status = Cryptography.PB_Encrypt (VgnPassword.GetP2(), dataToEncrypt,
													encrypted, mi, salt);
			if (status != Cryptography.NoError) {

				CPM_Error.append ("[").append(instancePath).append(":");
				CPM_Error.append (configFileInput).append("] Error encrypting passwords to store in password file. [");
				CPM_Error.append (Cryptography.GetStatusString (status)).append ("]");
				CPM_LogMsg (CPM_Error.toString(), "CPM_GetPassword", instancePath);
				return (0);
			}

			// The file is rewritten in full from the rebuilt entries and is created if absent.
			FileOutputStream fos = new FileOutputStream (path.toString());

			// The salt must come first. Both getPassword and setPassword read the first
			// CPM_SaltLength bytes back as salt and treat the rest of the file as ciphertext.
			fos.write (salt);
			// Only the first mi.getValue() bytes of the encrypted buffer are written. The buffer
			// has CPM_PadLength spare bytes beyond the plain text, so 20 characters of entries
			// give a 28 byte buffer.
			fos.write (encrypted, 0, mi.getValue());
			fos.close();
		}
		catch (java.io.IOException ex) {

			CPM_Error.append ("[").append (instancePath).append (":");
			CPM_Error.append (configFileInput).append ("] Error opening password file ");
			CPM_Error.append (path.toString()).append (ex.getMessage());
			CPM_LogMsg (CPM_Error.toString(), "CPM_GetPassword", instancePath);
			return (0);
		}

		return (1);
	}
}
