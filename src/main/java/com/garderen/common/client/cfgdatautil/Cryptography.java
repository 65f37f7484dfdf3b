package com.garderen.common.client.cfgdatautil;

import com.rsa.jsafe.JSAFE_IVException;
import com.rsa.jsafe.JSAFE_InputException;
import com.rsa.jsafe.JSAFE_InvalidKeyException;
import com.rsa.jsafe.JSAFE_InvalidParameterException;
import com.rsa.jsafe.JSAFE_InvalidUseException;
import com.rsa.jsafe.JSAFE_PaddingException;
import com.rsa.jsafe.JSAFE_Recode;
import com.rsa.jsafe.JSAFE_SecretKey;
import com.rsa.jsafe.JSAFE_SecureRandom;
import com.rsa.jsafe.JSAFE_SymmetricCipher;
import com.rsa.jsafe.JSAFE_UnimplementedException;

import java.security.NoSuchAlgorithmException;

/**
 * This class is a thin wrapper around the JSAFE crypto library.
 */
public class Cryptography 
{
    // Cryptografy error conditions
    static final int NoError                = 0;
    /**
     * JSAFE failures are returned as these codes rather than thrown, and only NoError (0) means
     * success.
     */
    static final int InsufficientMemory     = 1;
    static final int DataError              = 2;
    static final int InvalidInput           = 3;
    static final int InvalidInputLength     = 4;
    static final int InternalMemoryError    = 5;
    static final int KeyNotSupported        = 6;
    static final int InvalidOutputLength    = 7;
    static final int DataOver32K            = 8;
    static final int NoSuchAlgorithm        = 9;
    static final int InvalidParameter       = 10;
    static final int InvalidKey             = 11;
    static final int Unimplemented          = 12;
    static final int ImplementationError    = 13;
    
    // Cryptography static data
    public static final int DEFAULT_KEY_LENGTH  = 40;
    /**
     * SALT_LENGTH sizes the salt PB_Encrypt creates when given none. PAD_LENGTH is the most
     * padding the cipher adds, which is the extra room encrypt and decrypt output buffers need.
     */
    public static final int SALT_LENGTH         = 8;
    public static final int PAD_LENGTH          = 8;
    public static final int DIGEST_ITERATIONS   = 5;

    // Cryptograpy finstance data
    JSAFE_SymmetricCipher encryptor = null;
    JSAFE_SymmetricCipher decryptor = null;
    
    // Cryptografy class data
    static JSAFE_SecureRandom prng = null;

    
    /**
     * Base64 decode the specified data.
     * @param dataToDecode  data to decode
     * @param dataToDecodeLen  length of data to decode
     * @param decodedData  where to place decoded data
     * @param decodedDataLen  length of decoded data
     * @return one of the class error codes
     */
    public static int Decode64(
        byte[] dataToDecode, 
        int    dataToDecodeLen,
        byte[] decodedData,
        MutableInteger decodedDataLen)
    {
        JSAFE_Recode decoder = null;
        try {
            // get a Base64 decoder
            decoder = JSAFE_Recode.getInstance("Base64-76", "Java");
            
            // initialize it for decoding
            decoder.decodeInit();
    
            // decode the data
            int outputLenUpdate = decoder.decodeUpdate(
                dataToDecode, 0, dataToDecodeLen, decodedData, 0);
            int outputLenFinal = decoder.decodeFinal(decodedData, outputLenUpdate);
            // The length is set only on success; when an error code is returned, decodedDataLen
            // keeps its previous value.
            decodedDataLen.setValue(outputLenUpdate + outputLenFinal);
            
            // wipe the decoder for security purposes
            decoder.clearSensitiveData();
            
            // no error
            return NoError;
        } catch (JSAFE_UnimplementedException e) {
            return Unimplemented;
        } catch (JSAFE_InvalidUseException e) {
            return InvalidParameter;
        } catch (JSAFE_InputException e) {
            return InvalidParameter;
        } catch (Exception e) {
            // Any other exception, runtime ones included, is returned as Unimplemented rather than
            // thrown.
            return Unimplemented;
        }
    }

    /**
     * Base64 encode the specified data.
     * @param dataToEncode  data to encode
     * @param encodedData  where to place encoded data (must be at least
     * 4 / 3 the length of "dataToEncode")
     * @param encodedDataLen  length of encoded data
     * @return one of the class error codes
     */
    public static int Encode64(
        byte[] dataToEncode,
        byte[] encodedData,
        MutableInteger encodedDataLen)
    {
        JSAFE_Recode recoder = null;
        try {
            // get a Base64 recoder
            recoder = JSAFE_Recode.getInstance("Base64-76", "Java");
            
            // initialize it for encoding
            recoder.encodeInit();
    
            // encode the data
            int outputLenUpdate = recoder.encodeUpdate(
                dataToEncode, 0, dataToEncode.length, encodedData, 0);
            // Base64 emits 4 characters for each started group of 3 input bytes, so 10 bytes
            // encode to 16 characters.
            int outputLenFinal = recoder.encodeFinal(encodedData, outputLenUpdate);
            encodedDataLen.setValue(outputLenUpdate + outputLenFinal);
            
            // no error
            return NoError;
        } catch (JSAFE_UnimplementedException e) {
            return Unimplemented;
        } catch (JSAFE_InvalidUseException e) {
            return InvalidParameter;
        } catch (Exception e) {
            // A null dataToEncode fails when its length is read and is reported here as
            // Unimplemented.
            return Unimplemented;
        }
    }
    /**
     * Convert one of the class error codes into a descriptive string.
     * @param status  error code to convert
     * @return the error code as a string
     */
    public static String GetStatusString(
        int status)
    {
        // Any code outside 0 to 13 maps to "UnknownError", so this never returns null.
        switch (status) {
            case NoError:
                return "NoError";
            case InsufficientMemory:
                return "InsufficientMemory";
            case DataError:
                return "DataError";
            case InvalidInput:
                return "InvalidInput";
            case InvalidInputLength:
                return "InvalidInputLength";
            case InternalMemoryError:
                return "InternalMemoryError";
            case KeyNotSupported:
                return "KeyNotSupported";
            case InvalidOutputLength:
                return "InvalidOutputLength";
            case DataOver32K:
                return "DataOver32K";
            case NoSuchAlgorithm:
                return "NoSuchAlgorithm";
            case InvalidParameter:
                return "InvalidParameter";
            case InvalidKey:
                return "InvalidKey";
            case Unimplemented:
                return "Unimplemented";
            case ImplementationError:
                return "ImplementationError";
            default:
                return "UnknownError";
        }
    }

    /**
     * Decrypt using password-based encryption.
     * @param password  password used to decrypt data
     * @param dataToDecrypt  data to decrypt
     * @param decryptedData  where to place decrypted data
     * (must be at least the length of "dataToDecrypt" + 8)
     * @param decryptedDataLen  length of decrypted data
     * @param salt  salt string matching salt used during encryption
     * @return one of the class error codes
     */
    public static int PB_Decrypt(
        String password,
        byte[] dataToDecrypt,
        byte[] decryptedData,
        MutableInteger decryptedDataLen,
        byte[] salt)
    {
        JSAFE_SymmetricCipher   decryptor = null;
        JSAFE_SecretKey         secretKey = null;

        // Only JSAFE exceptions are mapped to codes; a null password, data or salt throws out of
        // the method instead of returning one.
        try
        {
            // get and setup decryptor
            decryptor = JSAFE_SymmetricCipher.getInstance(
                "PBE/SHA1/DES/CBC/PKCS5PBE-5-64", "Java");
            // The key is derived from the password and this salt, so the salt must match the one
            // PB_Encrypt used byte for byte; any other salt gives a different key.
            decryptor.setSalt(salt, 0, salt.length);
            
            // get password of correct length
            char [] ckey = new char[password.length()];
            // setPassword takes a char array, so the String is copied into one of exactly its
            // length.
            password.getChars(0, password.length(), ckey, 0);
            
            // generate password-based key
            secretKey = decryptor.getBlankKey();
            secretKey.setPassword(ckey, 0, ckey.length);
            
            // initialize decryptor for decryption
            decryptor.decryptInit(secretKey);
            
            // decrypt the data
            int decryptedDataLenUpdate = decryptor.decryptUpdate(dataToDecrypt, 0, dataToDecrypt.length,
                decryptedData, 0);
            // The final step strips the PKCS5 padding of 1 to 8 bytes, so 16 ciphertext bytes
            // yield 8 to 15 plaintext bytes. A wrong password or salt usually shows up here as a
            // padding failure, which is returned as InvalidParameter rather than InvalidKey.
            int decryptedDataLenFinal = decryptor.decryptFinal(decryptedData, decryptedDataLenUpdate);
            decryptedDataLen.setValue(decryptedDataLenUpdate + decryptedDataLenFinal);
            return NoError;
        } 
        catch (JSAFE_UnimplementedException unimplementedException) 
        {
            return Unimplemented;
        } 
        catch (JSAFE_InvalidParameterException invalidParameterException) 
        {
            return InvalidParameter;
        } 
        catch (JSAFE_InvalidKeyException invalidKeyException) 
        {
            return InvalidKey;
        } 
        catch (JSAFE_InvalidUseException invalidUseException) 
        {
            return InvalidParameter;
        } 
        catch (JSAFE_InputException inputException) 
        {
            return InvalidParameter;
        } 
        catch (JSAFE_PaddingException paddingException) 
        {
            return InvalidParameter;
        } 
        catch (JSAFE_IVException ivException) 
        {
            return InvalidParameter;
        } 
        finally 
        {
            // wipe all generated keys for security purposes
            if (decryptor != null)
                decryptor.clearSensitiveData();
            if (secretKey != null)
                secretKey.clearSensitiveData();
            if (prng != null)
                prng.clearSensitiveData();
        }
    }

    /**
     * Encrypt using password-based encryption.  Note that "salt" serves
     * both as input and output.  As input, it defines the seed for the
     * key.  As output, it returns the salt that was actually used.  For
     * this reason, "salt" should be an array filled with zeroes 
     * if the salt is not yet known.
     * @param password  password used to encrypt data
     * @param dataToEncrypt  data to encrypt
     * @param encryptedData  where to place encrypted data
     * (must be at least the length of "dataToDecrypt" + 8)
     * @param encryptedDataLen  length of encrypted data
     * @param salt  salt string to identify decryption salt
     * @return one of the class error codes
     */
    public static int PB_Encrypt(
        String password,
        byte[] dataToEncrypt,
        byte[] encryptedData,
        MutableInteger encryptedDataLen,
        byte[] salt)
    {
        JSAFE_SymmetricCipher   encryptor = null;
        JSAFE_SecretKey         secretKey = null;

        try
        {
            // generate a salt if none found
            encryptor = JSAFE_SymmetricCipher.getInstance("PBE/SHA1/DES/CBC/PKCS5PBE-5-64", "Java");
            // Only the first byte is tested, so any non-null salt that starts with zero is
            // overwritten in place with random bytes. The caller then reads back the salt that
            // PB_Decrypt will need. A null salt gets a fresh SALT_LENGTH array that is not handed
            // back. An empty array throws out of the method, because only JSAFE exceptions are
            // caught here.
            if ((salt == null) || (salt[0] == 0))
            {
                salt = (salt == null) ? new byte[SALT_LENGTH] : salt;
                // Random fills the whole array, so the length of the caller's array sets the salt
                // length.
                Random(salt);
            }
            encryptor.setSalt(salt, 0, salt.length);
            
            // get password of correct length
            char [] ckey = new char[password.length()];
            password.getChars(0, password.length(), ckey, 0);
            
            // generate password-based key
            secretKey = encryptor.getBlankKey();
            secretKey.setPassword(ckey, 0, ckey.length);
            
            // initialize encryptor for encryption
            encryptor.encryptInit(secretKey);
            
            // encrypt the data
            int encryptedDataLenUpdate = encryptor.encryptUpdate(dataToEncrypt, 0, dataToEncrypt.length, encryptedData, 0);
            // The final step pads to whole 8-byte DES blocks, always adding 1 to 8 bytes. For
            // example, 13 input bytes give 16 and 16 give 24, which is why the output buffer needs
            // the input length plus PAD_LENGTH.
            int encryptedDataLenFinal = encryptor.encryptFinal(encryptedData, encryptedDataLenUpdate);
            encryptedDataLen.setValue(encryptedDataLenUpdate + encryptedDataLenFinal);
            return NoError;
        } 
        catch (JSAFE_UnimplementedException unimplementedException) 
        {
            return Unimplemented;
        } 
        catch (JSAFE_InvalidParameterException invalidParameterException) 
        {
            return InvalidParameter;
        } 
        catch (JSAFE_InvalidKeyException invalidKeyException) 
        {
            return InvalidKey;
        } 
        catch (JSAFE_InvalidUseException invalidUseException) 
        {
            return InvalidParameter;
        } 
        catch (JSAFE_InputException inputException) 
        {
            return InvalidParameter;
        } 
        catch (JSAFE_PaddingException paddingException) 
        {
            return InvalidParameter;
        } 
        catch (JSAFE_IVException ivException) 
        {
            return InvalidParameter;
        } 
        finally 
        {
            // wipe all generated keys for security purposes
            if (encryptor != null)
                encryptor.clearSensitiveData();
            if (secretKey != null)
                secretKey.clearSensitiveData();
            if (prng != null)
                prng.clearSensitiveData();
        }
    }

    /**
     * This function generates random bytes.  It uses a SHA1 random 
     * number generator.
     * @param random  byte array to fille with random values
     * @return one of the class error codes
     */
    public static int Random(
        byte[] random)
    {
        try
        {
            // create secure random number generator if needed
            if (prng == null)
            {
                // The generator is created once and then shared by all callers, including salt
                // generation in PB_Encrypt; it is seeded with the current time in milliseconds.
                prng = (JSAFE_SecureRandom) JSAFE_SecureRandom.getInstance("SHA1Random", "Java");
                prng.setSeed(System.currentTimeMillis());
            }
            
            // generate random bytes
            prng.generateRandomBytes(random, 0, random.length);
            return NoError;
            
        } 
        catch (NoSuchAlgorithmException e) 
        {
            return NoSuchAlgorithm;
        }
    }
}
