package com.garderen.common.client.cfgdatautil;

/**
 * The passwords of the configuration data.
 * P0 is the built-in password: it encrypts the values of encrypted
 * variables, and is the factory password of a cache file.  P1 is the
 * password of one cache file, kept in the cfgpassword.db of its instance
 * (see CfgPasswordModule).  P2 is the key of cfgpassword.db itself.
 * LastError() describes the last failure.
 */
public class VgnPassword {
    private static final String P0 = "Vgn.CfgData-P0/6.0";
    private static final String P2 = "Vgn.CfgPasswordDb-P2/6.0";

    private static String mLastError = "";

    private String mInstPath;
    private CfgPasswordModule mModule;

    public VgnPassword() {
    }

    /**
     * Prepares the password lookup for one instance.
     * @param instPath the instance folder holding cfgpassword.db, or null
     * when the cache file is not inside an instance
     * @return true when the passwords can be asked for
     */
    public boolean Initialize(String instPath) {
        mInstPath = instPath;
        mModule = new CfgPasswordModule();
        mLastError = "";
        return true;
    }

    /**
     * Returns the password of the given cache file: its entry in the
     * instance's cfgpassword.db, else the built-in password.
     * @return the password, or null on error (see LastError())
     */
    public String GetP1(String cfgFile) {
        if (mInstPath == null) {
            return MarshallPassword(GetP0());
        }
        String p1 = mModule.getPassword(cfgFile, mInstPath);
        if (p1 == null) {
            mLastError = mModule.getLastError();
        }
        return p1;
    }

    /**
     * Reports that the password of the given cache file did not decrypt it.
     * @return true if another password may be tried
     */
    public boolean RetryP1(String cfgFile) {
        mLastError = "Invalid password for " + cfgFile;
        if (mInstPath == null) {
            return false;
        }
        return mModule.invalidPassword(cfgFile, mInstPath) != 0;
    }

    public static String LastError() {
        return mLastError;
    }

    public static String GetP0() {
        return P0;
    }

    public static String GetP2() {
        return P2;
    }

    /**
     * Turns a stored password into the form the cipher takes.
     * @return the password, or null if there is none
     */
    public static String MarshallPassword(String password) {
        if (password == null || password.length() == 0) {
            mLastError = "MarshallPassword - empty password";
            return null;
        }
        return password;
    }

    /**
     * Encrypts a value with the built-in password.  The result is text:
     * Base64 of the salt followed by the encrypted bytes.
     */
    public static boolean EncryptWithP0(String clearText, StringBuffer encrypted) {
        byte[] data = clearText.getBytes();
        byte[] salt = new byte[Cryptography.SALT_LENGTH];
        byte[] cipher = new byte[data.length + Cryptography.PAD_LENGTH];
        MutableInteger len = new MutableInteger();

        int status = Cryptography.PB_Encrypt(GetP0(), data, cipher, len, salt);
        if (status != Cryptography.NoError) {
            return fail("EncryptWithP0", status);
        }
        byte[] whole = new byte[salt.length + len.getValue()];
        System.arraycopy(salt, 0, whole, 0, salt.length);
        System.arraycopy(cipher, 0, whole, salt.length, len.getValue());

        byte[] text = new byte[whole.length * 2 + 4];
        status = Cryptography.Encode64(whole, text, len);
        if (status != Cryptography.NoError) {
            return fail("EncryptWithP0", status);
        }
        encrypted.append(new String(text, 0, len.getValue()));
        return true;
    }

    /**
     * Decrypts a value made by EncryptWithP0.  An empty value stays empty.
     */
    public static boolean DecryptWithP0(byte[] encrypted, StringBuffer clearText) {
        if (encrypted.length == 0) {
            return true;
        }
        byte[] raw = new byte[encrypted.length];
        MutableInteger len = new MutableInteger();

        int status = Cryptography.Decode64(encrypted, encrypted.length, raw, len);
        if (status != Cryptography.NoError) {
            return fail("DecryptWithP0", status);
        }
        int saltLength = Cryptography.SALT_LENGTH;
        if (len.getValue() <= saltLength) {
            return fail("DecryptWithP0", Cryptography.InvalidInputLength);
        }
        byte[] salt = new byte[saltLength];
        byte[] data = new byte[len.getValue() - saltLength];
        System.arraycopy(raw, 0, salt, 0, saltLength);
        System.arraycopy(raw, saltLength, data, 0, data.length);

        byte[] clear = new byte[data.length + Cryptography.PAD_LENGTH];
        status = Cryptography.PB_Decrypt(GetP0(), data, clear, len, salt);
        if (status != Cryptography.NoError) {
            return fail("DecryptWithP0", status);
        }
        clearText.append(new String(clear, 0, len.getValue()));
        return true;
    }

    private static boolean fail(String method, int status) {
        mLastError = method + " - " + Cryptography.GetStatusString(status);
        return false;
    }
}
