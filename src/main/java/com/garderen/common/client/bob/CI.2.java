package com.garderen.common.client.bob;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.IntAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.StringList;

/**
 * BOB wrapper for CI class.
 */

public final class CI extends BobObject
{
   // --- Debugging flag

   private static final boolean debug = false;

   // --- BOB OIDS ---

   public static final String OID = "/ci/class";

   // --- Summary attr lists ---

   private static StringList summaryAttrList = null;
   private static StringList detailAttrList = null;
   
   public static void onDisconnect()
   {
      summaryAttrList = null;
      detailAttrList = null;
   }
   
   // --- Accessor to get list of attributes that BobObject objects
   // --- of this type need for caching purposes.
   
   public static StringList summaryAttrs()
   {
      if (summaryAttrList == null)
      {
         summaryAttrList = new StringList();
         summaryAttrList.add(BobStrings.NAME);
         summaryAttrList.add(BobStrings.OID);
         summaryAttrList.add(BobStrings.TABLES_USED);
         summaryAttrList.add(BobStrings.TEMPLATE_COUNT);
      }
      return summaryAttrList;

   }

   public static StringList detailAttrs()
   {
      if (detailAttrList == null)
      {
         detailAttrList = new StringList();

      }
      return detailAttrList;
      
   }

   protected StringList getSummaryAttrList()
   {
      return summaryAttrs();
   }
   
   protected StringList getDetailAttrList()
   {
      return detailAttrs();
   }
   
   public static void addSummaryAttr(String attr)
   {
      StringList list = summaryAttrs();
      if (!(list.contains(attr)))
         list.add(attr);
   }
   
   // --- Constructors 
   
   public CI(BobConnection cxn)
   {
      super(cxn, OID);
      getTables();
   }

   // --- Mostly for clarity ---

   public boolean allowsTransactions()
   { return false; }

   public String getObjectType()
   { return "CI Class"; }
   
   public String getBobClass()
   { return BobStrings.CI; }

   protected DictAttr getAttrsAndSubscribe(StringList getList,
                                           StringList subList)
      throws BobException
   {
      return cxn.getAttrs(getID(), getList);
   }
   
   // --- Overrides of event-handling methods ---

   protected boolean attrChanged(String key, BobAttr val, int session)
   {
      if (key.equals(BobStrings.TABLES_USED))
         getTables();
      return super.attrChanged(key, val, session);
   }

   // --- Class-specific methods ---
   
   private StringList getTables()
   {
      ListAttr list = getList(BobStrings.TABLES_USED);

      StringList tableList;
      if (list == null)
         tableList = new StringList();
      else
         tableList = list.toStringList();

      tableList.sort();

      // get rid of any empty keys
      String blank = "";
      for (int index = tableList.indexOf(blank); index >= 0;
           index = tableList.indexOf(blank))
         tableList.removeElementAt(index);
      
      return tableList;
   }
	
   public int primaryTableCount()
   {
      return getTables().size();
   }

   public StringList getPrimaryTables()
   {
      return getTables();
   }

   public void addPrimaryTable(String name)
      throws BobException
   {
      if (name.length() == 0)
         return;
      StringList tableList = getTables();
      if (!tableList.contains(name))
      {
         tableList.add(name);
         tableList.sort();
      }
      setAttr(BobStrings.TABLES_USED, tableList.toListAttr());
   }

   public void removePrimaryTable(String name)
      throws BobException
   {
      if (name.length() == 0)
         return;
      StringList tableList = getTables();
      if (tableList.contains(name))
      {
         tableList.remove(name);
         setAttr(BobStrings.TABLES_USED, tableList.toListAttr());
      }
   }
   
   public int getTemplateCount()
   {
      IntAttr countAttr = getInt(BobStrings.TEMPLATE_COUNT);
      return countAttr == null ? 0 : countAttr.getValue();
   }
}
