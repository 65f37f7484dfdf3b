package com.garderen.common.client.cfgdatautil;

import java.io.File;

// VgnCfgUtil provides helper routines for configuration paths, config
// variable flags and splitting configuration IDs.
//

public class VgnCfgUtil
{
   // Tags for XML format.

   public static final String VGNCFG_CACHEFILE_TAG = "CFG_CACHEFILE";
   public static final String VGNCFG_NODE_TAG = "CFG_NODE";
   public static final String VGNCFG_VAR_TAG  = "CFG_VAR";

   // Flag values for config variables.

   public final static int VGNCFG_NONE = 0;
   /**
    * Each flag is a single bit, so several may be OR-ed into one value. Example: ENCRYPT|PUBLISH
    * is 3.
    */
   public final static int VGNCFG_ENCRYPT = 1;
   public final static int VGNCFG_PUBLISH = 2;
   public final static int VGNCFG_INTERPVAR = 4;
   public final static int VGNCFG_NODE = 8;

   /**
    * Platform separator, used by snagInstancePath. baseName and dirName split on '/' only.
    */
   public static final String SLASHSTR = File.separator;

   // Method returns an unqualified file name.
   public static String baseName(String in)
   {
      // Examples: "/a/b/c" gives "c", "/a/b/" gives "", "abc" gives "abc". Null or "" gives null.
      String out = null;
   
      if ((in == null) || (in.equals("")))
         return null;
   
      int idx = in.lastIndexOf('/');
      int endIDX = in.length() - 1;
      if (idx == -1)
         out = in;
      else
         if (idx == endIDX)
            out = "";
         else
         {
            int justPast = idx + 1;
            out = in.substring(justPast);
         }
   
      return out;
   }
   
   // Method returns the qualifying directories of a file specification
   // These are the relative or absolute directory paths that qualify
   // the file 'baseName'.
   public String dirName(String in)
   {
      // Examples: "/a/b" gives "/a", "/a" gives "/", "a/" gives "a". A name without '/' is
      // returned unchanged.
      String out = null;
   
      if ((in == null) || (in.equals("")))
         return null;

      if (in.compareTo("/") == 0)
      {
         out = "/";
         return out;
      }
         
   
      int idx = in.lastIndexOf('/');
      if (idx == -1)
         out = in;
      else
      {
         // Keeps the leading '/' for a file directly under the root.
         if (idx == 0)
            idx = 1;
         out = in.substring(0,idx);
      }
   
      return (out);
   }
   
   // Returns the flag bits named in the given flag string.
   static int flag(String flagString)
   {
      // Matches by substring, in any order and with any separators. Example: "ENCRYPT PUBLISH"
      // gives 3, "PROPS=0" gives 0. flagString must not be null.
      int ret = VGNCFG_NONE;
   
      if (flagString.indexOf("ENCRYPT") != -1)
         ret |= VGNCFG_ENCRYPT;
   
      if (flagString.indexOf("PUBLISH") != -1)
         ret |= VGNCFG_PUBLISH;
   
      if (flagString.indexOf("INTERPVAR") != -1)
         ret |= VGNCFG_INTERPVAR;
   
      if (flagString.indexOf("NODE") != -1)
         ret |= VGNCFG_NODE;
   
      return ret;
   }
      
   // Returns a string for the character representation of the given flag.
   static String flagName(int flag)
   {
      // Only a single flag bit has a name; combined values such as 3, and 0, give "UNKNOWN".
      switch(flag)
      {
         case VGNCFG_ENCRYPT:
            return "ENCRYPT";
            
         case VGNCFG_PUBLISH:
            return "PUBLISH";
            
         case VGNCFG_INTERPVAR:
            return "INTERPVAR";
            
         case VGNCFG_NODE:
            return "NODE";
      }
      
      return "UNKNOWN";
   }
      
   public static boolean isValidFlag(int flag)
   {
      // True only for a single known bit; 0 and combined values are rejected.
      if ((flag == VgnCfgUtil.VGNCFG_ENCRYPT) |
          (flag == VgnCfgUtil.VGNCFG_PUBLISH) |
          (flag == VgnCfgUtil.VGNCFG_INTERPVAR) |
          (flag == VgnCfgUtil.VGNCFG_NODE))
         return true;
      else
         return false;
   }
   
   // Snag absolute pathname of instance home based on cfgfile path.
   static String snagInstancePath(String sz_cfgFilePath)
   {
   	   
      StringBuffer pattern = new StringBuffer(255);
      pattern.append(VgnCfgUtil.SLASHSTR);
      pattern.append("inst-");
      
      // Relative paths are resolved against the current working directory before searching.
      File file = new File(sz_cfgFilePath);
      String absPath = file.getAbsolutePath();
      int idx = absPath.indexOf(pattern.toString());
      if (idx == -1)
         return null;

      // Finds the separator that ends the "inst-" directory name. Example:
      // "/opt/x/inst-a/conf/f.cfg" gives "/opt/x/inst-a".
      idx = absPath.indexOf(VgnCfgUtil.SLASHSTR, idx + 1);
      if (idx == -1)
          return null;
      else
      	return absPath.substring(0,idx);         

   }
     
   // Support routine to split out a configID into parent path and child name.
   public VgnCfgStatus splitOutID(String str_cfgID, StringBuffer str_parent, StringBuffer str_child)
   {
      // Both buffers are emptied first, so their earlier contents never reach the result.
      VgnCfgStatus cfgStatus = new VgnCfgStatus(VgnCfgStatus.ok);
      str_parent.delete(0,str_parent.length());
      str_child.delete(0,str_child.length());
      String parentPath = null;
      String childName = null;
      String scratch = new String(str_cfgID);
      scratch = scratch.trim();

      // no parent?
      if (scratch.indexOf('/') == -1)
      {
         // Use passed string directly
         str_child.append(str_cfgID);
      }
      else
      {
         // Dealing with variable
         parentPath = dirName(scratch);
         if (parentPath == null)
         {
            cfgStatus.set(VgnCfgStatus.fail,new StringBuffer()
                              .append("VgnCfgSpace::setConfigValue - Could not get parent directory of ")
                              .append(scratch).toString());
            return cfgStatus;
         }
         str_parent.append(parentPath);
         childName = baseName(scratch);
         if (childName == null)
         {
            cfgStatus.set(VgnCfgStatus.fail,new StringBuffer()
                              .append("VgnCfgSpace::setConfigValue - Could not get variable configID from path: %s.")
                              .append(scratch).toString());
            return cfgStatus;
         }
         str_child.append(childName);
      }
      return cfgStatus;
   }
  
}
