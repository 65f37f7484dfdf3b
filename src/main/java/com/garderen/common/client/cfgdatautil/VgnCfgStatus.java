package com.garderen.common.client.cfgdatautil;

import java.io.StringWriter;

/**
 *  VgnCfgStatus encapsulates the status of an VgnCfgSpace operation.
 */

public class VgnCfgStatus extends StringWriter
{
    /**
     * Holds the result code, its message, qualifier bits and a results count for one config-space
     * operation.
     */
    private String mMessage;
    private int mQualifiers;
    private int mResultsCount;
    private int mCode;

// Status Codes
    public static final int ok = 0;
    /**
     * ok, Ok and OK are the same code 0, and CodeName maps all three to "ok".
     */
    public static final int Ok = 0;
    public static final int OK = 0;
    public static final int nullObject = 1;
    public static final int nullCMS = 2;
    public static final int notUsable = 3;
    public static final int notUnique = 4;
    public static final int wrongType = 5;
    public static final int noSuch = 6;
    public static final int existsAlready = 7;
    public static final int noDBAccess = 8;
    public static final int deleted = 9;
    public static final int invalidArg = 10;
    public static final int noValue = 11;
    public static final int outOfBounds = 12;
    public static final int needValue = 13;
    public static final int cantOpen = 14;
    public static final int readOnly = 15;
    public static final int commError = 16;
    public static final int fail = 17;
    public static final int bobError = 18;
    public static final int modified = 19;
    public static final int couldNotClose = 20;
    public static final int endOfFile = 21;
    public static final int incomplete = 22;
    public static final int notImplemented = 23;
    public static final int memoryAllocationFailure = 24;
    public static final int wouldBlock = 25;
    public static final int notACfgVariable = 26;
    public static final int notACfgNode = 27;

// Bit fields for qualifier bits:

// Not qualified any way:
    public static final int VSTAT_QUAL_NONE = 0x0000;

// Setting this qualifier will indicate to the caller that the variable value has been 
// set at least once since the configuration file was last read or written:
    public static final int VSTAT_QUAL_MODIFIED = 0x0001;

// Setting this qualifier will indicate to the caller that the value is not allowed to be modified.
    public static final int VSTAT_QUAL_READONLY = 0x0002;

// Setting this qualifier will indicate to the caller that the variable value has been set.
    public static final int VSTAT_QUAL_COMPLETE = 0x0004;

// This is the opposite of the previous (VSTAT_QUAL_COMPLETE) qualifier:
    public static final int VSTAT_QUAL_INCOMPLETE = 0x0008;

// Setting this qualifier will indicate to the caller that the VgnCfgSpace operation was Ok, 
// but the information was retrieved from a cache, and may be out-of-date with the information on disk.
    public static final int VSTAT_QUAL_FROM_CACHE = 0x0010;
    public static final int VSTAT_QUAL_EMPTY_RESULT = 0x0020;
    public static final int VSTAT_QUAL_MAX = 8;

    public VgnCfgStatus()
    {
        mCode = ok;
        mQualifiers = VSTAT_QUAL_NONE;
        // The message defaults to the code's name, e.g. 6 gives "noSuch".
        mMessage = CodeName(mCode);
        mResultsCount = 0;
    }

    public VgnCfgStatus(int theCode)
    {
        mCode = theCode;
        mQualifiers = VSTAT_QUAL_NONE;
        mMessage = CodeName(theCode);
        mResultsCount = 0;
    }

    public VgnCfgStatus(int theCode,String message)
    {
        // Qualifiers and results count keep their field default of 0, which equals
        // VSTAT_QUAL_NONE.
        setMessage(message);
        setCode(theCode);
    }

    public VgnCfgStatus(VgnCfgStatus cfgStatus)
    {
        // Copies code, message, qualifiers and results count from the given status.
        setMessage(cfgStatus.message());
        setCode(cfgStatus.code());
        mQualifiers = cfgStatus.qualifiers();
        mResultsCount = cfgStatus.getResultsCount();
    }

    /**
     * Codes outside 0 to 27 give "unknown".
     */
    public static String CodeName(int theCode)
    {
        String result;
        switch(theCode)
        {
            case ok:
                result = "ok";
                break;
            case nullObject:
                result = "nullObject";
                break;
            case nullCMS:
                result = "nullCMS";
                break;
            case notUsable:
                result = "notUsable";
                break;
            case notUnique:
                result = "notUnique";
                break;
            case wrongType:
                result = "wrongType";
                break;
            case noSuch:
                result = "noSuch";
                break;
            case existsAlready:
                result = "existsAlready";
                break;
            case noDBAccess:
                result = "noDBAccess";
                break;
            case deleted:
                result = "deleted";
                break;
            case invalidArg:
                result = "invalidArg";
                break;
            case noValue:
                result = "noValue";
                break;
            case outOfBounds:
                result = "outOfBounds";
                break;
            case needValue:
                result = "needValue";
                break;
            case cantOpen:
                result = "cantOpen";
                break;
            case readOnly:
                result = "readOnly";
                break;
            case commError:
                result = "commError";
                break;
            case fail:
                result = "fail";
                break;
            case bobError:
                result = "bobError";
                break;
            case modified:
                result = "modified";
                break;
            case couldNotClose:
                result = "couldNotClose";
                break;
            case endOfFile:
                result = "endOfFile";
                break;
            case incomplete:
                result = "incomplete";
                break;
            case notImplemented:
                result = "notImplemented";
                break;
            case memoryAllocationFailure:
                result = "memoryAllocationFailure";
                break;
            case wouldBlock:
                result = "wouldBlock";
                break;
            case notACfgVariable:
                result = "notACfgVariable";
                break;
            case notACfgNode:
                result = "notACfgNode";
                break;
            default:
                result = "unknown";
                break;
        }
        return result;
    }

/**
 *  Sets all status bits to false.
 */

    public void clearAllQualifierBits()
    {
        mQualifiers = VSTAT_QUAL_NONE;
    }

/**
 *  Will turn off the the bits that are set to true in qualifiersToSetToFalse
 *
 *  Bit Values:
 *      VSTAT_QUAL_MODIFIED        = 0x0001
 *      VSTAT_QUAL_READONLY        = 0x0002
 *      VSTAT_QUAL_COMPLETE        = 0x0004
 *      VSTAT_QUAL_INCOMPLETE      = 0x0008
 *
 * @param qualifiersToSetToFalse int
 */

    public void clearSpecificQualifierBits( int qualifiersToSetToFalse )
    {
        // OR then XOR clears exactly the given bits, whatever their prior state. Example: 0x0005
        // with mask 0x0004 gives 0x0005, then 0x0001.
        mQualifiers = mQualifiers | qualifiersToSetToFalse;
        mQualifiers = mQualifiers ^ qualifiersToSetToFalse;
    }

    public int code()
    {
        return mCode;
    }

    public void directlyAssignQualifierBits(int qualifiersThus)
    {
        // Replaces every qualifier bit, unlike the set and clear methods, which leave other bits
        // alone.
        mQualifiers = qualifiersThus;
    }

    public int getResultsCount()
    {
        return mResultsCount;
    }

    public boolean isOk()
    {
       // Only the code is checked; qualifier bits such as FROM_CACHE do not affect success.
       if(mCode == ok)
          return true;
       else
          return false;
    }

    public String message()
    {
        return mMessage;
    }

    public int qualifiers()
    {
        return mQualifiers;
    }

    public void set(int theCode,String message)
    {
        // The message is taken as given and is not derived from the code.
        mCode = theCode;
        mMessage = message;
    }

    public void setCode(int theCode)
    {
        // The message is left unchanged, so it may no longer match CodeName(code).
        mCode = theCode;
    }

    public void setMessage(String message)
    {
        mMessage = message;
    }

    public void setResultsCount(int cnt)
    {
        mResultsCount = cnt;
    }

/**
 *  Will turn on the the bits that are set to true in qualifiersToSetToTrue
 *
 *  Bit Values:
 *      VSTAT_QUAL_MODIFIED         = 0x0001
 *      VSTAT_QUAL_READONLY         = 0x0002
 *      VSTAT_QUAL_COMPLETE         = 0x0004
 *      VSTAT_QUAL_INCOMPLETE       = 0x0008
 *      VSTAT_QUAL_FROM_CACHE       = 0x0010
 *      VSTAT_QUAL_EMPTY_RESULT     = 0x0020
 *
 * @param qualifiersToSetToTrue int
 */


    public void setSpecificQualifierBits(int qualifiersToSetToTrue)
    {
        // Adds the given bits; bits already set stay set.
        mQualifiers |= qualifiersToSetToTrue;
    }
}
