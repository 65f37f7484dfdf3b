package com.garderen.common.client.util;

import com.rsa.jsafe.JSAFE_PrivateKey;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * A private key read from PEM text: PKCS#8, plain ("BEGIN PRIVATE KEY") or
 * encrypted with a password ("BEGIN ENCRYPTED PRIVATE KEY").
 */
public class VPrivateKey
{
	private byte[] _keyDERBytes;
	private boolean _encrypted;
	private String _password;

	/**
	 * @param password the key's password; null when it is not encrypted or
	 *                 the password is given later to getJSAFEKey
	 * @exception VSecurityException when the text is not a key or the password is wrong
	 */
	public VPrivateKey(String pemText, String password) throws VSecurityException
	{
		_keyDERBytes = VBase64Util.fromBase64ToDER(pemText);
		_encrypted = pemText.indexOf("ENCRYPTED PRIVATE KEY") >= 0;
		if (!_encrypted || password != null)
			getJSAFEKey(password);
	}

	/**
	 * Returns the key, decrypted with the given password, or with the last
	 * one that worked when it is null.
	 */
	public JSAFE_PrivateKey getJSAFEKey(String password) throws VSecurityException
	{
		if (password == null)
			password = _password;
		try
		{
			byte[] keyBER = _keyDERBytes;
			if (_encrypted)
			{
				if (password == null)
					throw new VSecurityException("The private key needs a password");
				EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(_keyDERBytes);
				// PBES2 names its cipher in the parameters
				String alg = info.getAlgName().equals("PBES2") ? info.getAlgParameters().toString() : info.getAlgName();
				Cipher cipher = Cipher.getInstance(alg);
				cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance(alg).generateSecret(new PBEKeySpec(password.toCharArray())), info.getAlgParameters());
				keyBER = info.getKeySpec(cipher).getEncoded();
			}
			JSAFE_PrivateKey key = JSAFE_PrivateKey.getInstance(keyBER, 0, "Java");
			_password = password;
			return key;
		}
		catch (VSecurityException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new VSecurityException("Cannot read the private key: " + e.getMessage());
		}
	}

	public boolean needsKeyPassword()
	{
		try
		{
			getJSAFEKey(null);
			return false;
		}
		catch (VSecurityException e)
		{
			return true;
		}
	}
}
