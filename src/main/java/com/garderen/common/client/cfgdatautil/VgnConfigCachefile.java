package com.garderen.common.client.cfgdatautil;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class VgnConfigCachefile extends VgnConfigComponent
{
   // Cache file name.

   private String m_fileName;
   // Old style cfg file if true, new style (xml file) if false
   private boolean m_oldStyle;
   // Table of the child configuration components with the configuration IDs as the hash table keys.

   private Map m_children;

   // Constructor
   public VgnConfigCachefile(String name, String fname)
   {
      super(name); // set name of cachefile for superclass (VgnConfigComponent).
      m_fileName = fname;
      m_children = new HashMap();
   }

   // Method to add a child component to the current component node.

   public void addComponent(VgnConfigComponent comp)
   {
      m_children.put(comp.Name(), comp);
      comp.setParent(this);
   }

   // Method to find a component given a logical configuration path to the
   // component, starting at the root of the configuration tree.

   public VgnConfigComponent findComponent(String path, StringBuffer existingPath)
   {
      VgnConfigComponent comp;

      if (path.length() == 0)
         return null;

      // Path must start at the top of the configuration tree.

      if (path.charAt(0) != '/')
         return null;

      if (path.equals("/"))
         return this;

      // Skip over initial forward slash and find child
      String remainingPath = path.substring(1);
      Iterator itr = m_children.entrySet().iterator();
      while (itr.hasNext())
      {
         Map.Entry e = (Map.Entry)itr.next();
         comp = (VgnConfigComponent)e.getValue();
         VgnConfigComponent searchComp = comp.findComponent(remainingPath, existingPath);
         if (searchComp != null)
            return searchComp;
      }

      return null;
   }

   // Retrieve an iterator that contains all of the child objects of the current component.

   public Iterator getChildren()
   {
      return m_children.entrySet().iterator();
   }

   // Method to retrieve the component given its name, otherwise
   // returns null if it was not found.
   public VgnConfigComponent getComponent(String name)
   {
      return (VgnConfigComponent)m_children.get(name);
   }

   // Method to retrieve the number of components in this tree.

   public int getComponentCount()
   {
      int result = 1;   // Includes count of "this" component.

      Iterator itr = m_children.entrySet().iterator();
      while (itr.hasNext())
      {
         Map.Entry e = (Map.Entry)itr.next();
         VgnConfigComponent comp = (VgnConfigComponent)e.getValue();

         result += comp.getComponentCount();
      }

      return result;
   }

   // Method retrieves the number of node components in this tree.

   public int getNodeCount()
   {
      int result = 0;

      Iterator itr = m_children.entrySet().iterator();
      while (itr.hasNext())
      {
         Map.Entry e = (Map.Entry)itr.next();
         VgnConfigComponent comp = (VgnConfigComponent)e.getValue();

         result += comp.getNodeCount();
      }

      return result;
   }

   // Method retrieves the number of variable components in this tree.

   public int getVariableCount()
   {
      int result = 0;

      Iterator itr = m_children.entrySet().iterator();
      while (itr.hasNext())
      {
         Map.Entry e = (Map.Entry)itr.next();
         VgnConfigComponent comp = (VgnConfigComponent)e.getValue();

         result += comp.getVariableCount();
      }

      return result;
   }

   // Method indicates whether or not this node is a cache component.

   public boolean isCachefile()
   {
      return true;
   }

   // Returns the number of child components this component has.

   public int numberChildren()
   {
      return m_children.size();
   }

   // Method to remove a child component from the current component node.

   public void removeComponent(VgnConfigComponent comp)
   {
      m_children.remove(comp.Name());
   }

   // Method serializes the configuration data given a specific stream
   void serialize(Writer sw, int n) throws IOException
   {
      int tdx;

      // Print record indentation.

      for (tdx = 0; tdx < n; tdx++)
         sw.write('\t');

      sw.write("<CONFIG_CACHEFILE NAME=\"/\" FILENAME=\"");
      sw.write(new VgnCfgDataSAXHandler().normalize(m_fileName));
      sw.write("\" ");

      if (numberChildren() > 0)
      {
         sw.write(" >\n");

         Iterator itr = m_children.entrySet().iterator();
         while (itr.hasNext())
         {
            Map.Entry e = (Map.Entry)itr.next();
            VgnConfigComponent comp = (VgnConfigComponent)e.getValue();

            comp.serialize(sw,n + 1);
         }

         // Print cachefile indentation

         for (tdx = 0; tdx < n; tdx++)
            sw.write('\t');

         sw.write("</CONFIG_CACHEFILE>\n");
      }
      else
      {
         sw.write(" />\n");
      }
   }
}
