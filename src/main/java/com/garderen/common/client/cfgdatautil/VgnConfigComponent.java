package com.garderen.common.client.cfgdatautil;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

// VgnConfigComponent represents a variable, node, or cache file
// within a Configuration space.

class VgnConfigComponent
{
   // Component's parent component.

   private VgnConfigComponent m_parent;

   // Component's name.

   private String m_name;

   // Constructor

   protected VgnConfigComponent(String name)
   {
      m_name = name;
      m_parent = null;
   }

   // Accessor method to retrieve the name of this component.

   public String Name()
   {
      return m_name;
   }

   // Method to add a child component to the current component node.

   public void addComponent(VgnConfigComponent comp)
   {
   }

   // Method to return the default variable identified with this variable.
   // Function will return the default value for this variable.

   public String defaultValue()
   {
      return new String();
   }

   // Method to set the default variable identified with this variable.
   // Function sets the default value for this variable.

   public void defaultValue(String defaultValue)
   {
   }

   // Method to find a component given a well-known path to the
   // component, with the assumption that we are at the root node.

   public VgnConfigComponent findComponent(String path, StringBuffer existingPath)
   {
      int i = path.lastIndexOf('/');

      if (i != -1)
         return null;

      if (path.equals(Name()))
      {
         existingPath.append('/');
         existingPath.append(Name());
         return this;
      }

      return null;
   }

   // Method to return flags of this variable.

   public int flags()
   {
      return (0);
   }

   // Method to set flags of this variable.

   public void flags(int flags)
   {
   }

   // Retrieve an iterator that contains all of the child objects of the current component.

   public Iterator getChildren()
   {
      return null;
   }

   // Method to retrieve the component given its name, otherwise
   // returns null if it was not found.
   public VgnConfigComponent getComponent(String name)
   {
      return null;
   }

   // Method to retrieve the number of components in this tree.

   public int getComponentCount()
   {
      return 1;
   }

   // Method retrieves the number of node components in this tree.

   public int getNodeCount()
   {
      return 0;
   }

   // Accessor method to retrieve this component's parent component.

   public VgnConfigComponent getParent()
   {
      return m_parent;
   }

   // Method retrieves the number of variable components in this tree.

   public int getVariableCount()
   {
      return 0;
   }

   // Method indicates whether or not this component is a cache component.

   public boolean isCachefile()
   {
      return false;
   }

   // Method indicates whether or not this component is a node component.

   public boolean isNode()
   {
      return false;
   }

   // Method indicates whether or not this component is a variable component.

   public boolean isVariable()
   {
      return false;
   }

   // Returns the number of child components this component has.

   public int numberChildren()
   {
      return 0;
   }

   // Method to remove a child component from the current component node.

   public void removeComponent(VgnConfigComponent comp)
   {
   }

   // Method to serialize the configuration data given a specific stream
   void serialize(Writer sw, int n) throws IOException
   {
   }

   // Assignment method to set this component's parent.
   public void setParent(VgnConfigComponent par)
   {
      m_parent = par;
   }

   // Method to return the value of this variable.
   public String value()
   {
      return new String();
   }

   // Method to set this variable to a new value.
   public void value(String value)
   {
   }
}
