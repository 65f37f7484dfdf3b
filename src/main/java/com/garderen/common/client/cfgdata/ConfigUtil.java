package com.garderen.common.client.cfgdata;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.BobTalk2;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.StringAttr;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class contains a series of utility methods used to parse data
 * contained in DictAttr and ListAttr objects.
 */

public class ConfigUtil {
  /**
   * True if dumping errors.
   */
  private static final boolean debug = false;

  /**
   * Parses a ListAttr object and returns a vector containing the values.
   * 
   * @param list the ListAttr object to be parsed.
   * @return a vector containing the values stored in the StringAttr object.
   */

  public static Vector getConfigNodes(ListAttr list) {
    // Every element must be a StringAttr, or the cast throws ClassCastException. A null list
    // throws before the loop. Values keep the list's order.
    Vector nodeList = new Vector();
    Enumeration enumeration = list.elements();

    while(enumeration.hasMoreElements()) {
      StringAttr strAttr = (StringAttr)enumeration.nextElement();
      String node = strAttr.getValue();

      nodeList.addElement(node);
    }

    return(nodeList);
  }

  /**
   * Parses a string containing a list of values and returns a vector
   * containing the values.
   * 
   * @param attr the list of values.
   * @return a vector containing the values.
   */

  public static Vector getConfigNodes(String attr) {
    // getBytes uses the platform default charset. The parsed response must be a list, since it is
    // cast to ListAttr.
    ListAttr list = (ListAttr)BobTalk2.parseResponse(attr.getBytes());
    return(getConfigNodes(list));
  }

  /**
   * This method parses a ListAttribute object looking for a list of
   * nested dictionary objects and returns a vector containing a list
   * of ConfigVariable objects created from the dictionary objects.
   *
   * @param list a ListAttr object
   * @returns a vector of ConfigVariable objects.  If there are no
   * variables in the ListAttr object, this will be empty.
   */

     public static Vector getConfigVars(ListAttr list) {
        // Without a path, each variable's configId is just its name.
        return(getConfigVars(null, list));
     }

  /**
   * Converts the text version of a list of configuration variables
   * to a list of ConfigVariable objects.  The list will be returned
   * as a Java Vector object.  There are no restrictions are the number
   * of items returned.
   *
   * @param attr the list of configuration variables (typically the
   * response data returned from the call to getConfigvalues)
   * @return the list of configuration variables returned as a Vector.
   */

     public static Vector getConfigVars(String attr) {
         return(getConfigVars(null, attr));
     }

  /**
   * Converts the text version of a list of configuration variables
   * to a list of ConfigVariable objects.  The list will be returned
   * as a Java Vector object.  There are no restrictions are the number
   * of items returned.
   *
   * @param path the path that was passed in to getConfigValues.
   * @param list the dictionary attribute objects returned by BobTalk The
   * valid keys for this dictionary are: VarName, VarValue, DefaultValue,
   * and VarFlags.
   * @return the list of configuration variables returned as a Vector.
   */

  public static Vector getConfigVars(String path, ListAttr list) {
    // Elements that are not dictionaries are skipped without notice, so the result may be shorter
    // than the list. The order of the list is kept.
    Vector configVars = new Vector();
    Enumeration enumeration = list.elements();

    while(enumeration.hasMoreElements()) {
      BobAttr attr = (BobAttr)enumeration.nextElement();

      if(attr instanceof DictAttr) {
        DictAttr dict = (DictAttr)attr;
        ConfigVariable c = new ConfigVariable(path, dict);

        configVars.addElement(c);
      }
    }

    return(configVars);
  }

  /**
   * Converts the text version of a list of configuration variables
   * to a list of ConfigVariable objects.  The list will be returned
   * as a Java Vector object.  There are no restrictions are the number
   * of items returned.
   *
   * @param path the path that was passed in to getConfigValues.
   * @param attr the list of configuration variables (typically the
   * response data returned from the call to getConfigvalues).  The valid
   * keys for this dictionary are: VarName, VarValue, DefaultValue, and
   * VarFlags.
   * @return the list of configuration variables returned as a Vector.
   */

  public static Vector getConfigVars(String path, String attr) {
    // Same parsing rules as getConfigNodes(String): default charset, and the response must parse
    // to a list.
    ListAttr list = (ListAttr)BobTalk2.parseResponse(attr.getBytes());
    return(getConfigVars(path, list));
  }
}
