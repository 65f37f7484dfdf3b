/*
 * Carries one variable's path, value, default value and flag bits between callers and the store.
 * VgnConfigData clones it before encrypting, so the caller's object keeps its plain values.
 */
package com.garderen.common.client.cfgdatautil;

public class VgnConfigVariable
  implements Cloneable, Comparable
{
  private String mPath = "";
  private String mValue = "";
  private String mDefaultValue = "";
  
  private int mFlags = 0;
  
  public Object clone()
  {
    try
    {
      // super.clone copies mFlags, and the copy gets its own three strings.
      VgnConfigVariable var = (VgnConfigVariable)super.clone();
      var.mPath = new String(mPath);
      var.mValue = new String(mValue);
      var.mDefaultValue = new String(mDefaultValue);
      return var;
    }
    catch (CloneNotSupportedException e)
    {
      throw new InternalError();
    }
  }
  
  // variables sort by path
  public int compareTo(Object o)
  {
    return mPath.compareTo(((VgnConfigVariable)o).path());
  }
  
  public String defaultValue()
  {
    return mDefaultValue;
  }
  
  public int flags()
  {
    return mFlags;
  }
  
  public boolean isSet(int flag)
  {
    // Flags rejected by VgnCfgUtil.isValidFlag read as unset. Otherwise any shared bit counts,
    // e.g. mFlags 5 and flag 4 give true.
    if (VgnCfgUtil.isValidFlag(flag) == false) {
      return false;
    }
    int flags = mFlags;
    return (flag & flags) != 0;
  }
  
  public String path()
  {
    return mPath;
  }
  
  public void setDefaultValue(String defValue)
  {
    mDefaultValue = defValue;
  }
  
  public void setFlag(int flag, boolean value)
  {
    if (VgnCfgUtil.isValidFlag(flag) == false) {
      return;
    }
    int flags = mFlags;
    if (value) {
      flags |= flag;
    } else {
      flags &= ~flag;
    }
    mFlags = flags;
  }
  
  /**
   * Unlike setFlag, this replaces the whole mask with no validity check.
   */
  public void setFlags(int flags)
  {
    mFlags = flags;
  }
  
  public void setPath(String path)
  {
    mPath = path;
  }
  
  public void setValue(String value)
  {
    mValue = value;
  }
  
  public String value()
  {
    return mValue;
  }
}
