/*
 * Holds one named level of the configuration tree, with its child components kept in a map keyed
 * by name. Lookups walk a slash-separated path one segment per level. The count methods add up
 * what each child reports, and serialize writes the subtree as nested NODE elements.
 */
package com.garderen.common.client.cfgdatautil;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class VgnConfigNode extends VgnConfigComponent
{
  private Map m_children = new HashMap();
  
  public VgnConfigNode(String name)
  {
    super(name);
  }
  
  public void addComponent(VgnConfigComponent comp)
  {
    // A child with a name that is already present replaces the old one, so names stay unique
    // within a node.
    m_children.put(comp.Name(), comp);
    comp.setParent(this);
  }
  
  /**
   * The first segment must equal this node's own name, compared case-sensitively. Each matched
   * segment appends "/name" to existingPath, even on branches that later fail. For "a/b/c" on node
   * a, "/a" is added and "b/c" is tried on each child.
   */
  public VgnConfigComponent findComponent(String path, StringBuffer existingPath)
  {
    boolean lastPart = false;
    int slashPos = path.indexOf('/');
    String currentPart;
    if (slashPos == -1)
    {
      currentPart = path;
      lastPart = true;
    }
    else
    {
      currentPart = path.substring(0, slashPos);
    }
    if (currentPart.equals(Name())) {
      existingPath.append('/').append(Name());
    } else {
      return null;
    }
    if (lastPart) {
      return this;
    }
    String remainingPath = path.substring(slashPos + 1);
    // HashMap order is unspecified, so the first child that returns a match wins.
    Iterator itr = m_children.entrySet().iterator();
    while (itr.hasNext())
    {
      Map.Entry e = (Map.Entry)itr.next();
      VgnConfigComponent comp = (VgnConfigComponent)e.getValue();
      VgnConfigComponent searchComp = comp.findComponent(remainingPath, existingPath);
      if (searchComp != null) {
        return searchComp;
      }
    }
    return null;
  }
  
  public Iterator getChildren()
  {
    return m_children.entrySet().iterator();
  }
  
  public VgnConfigComponent getComponent(String name)
  {
    return (VgnConfigComponent)m_children.get(name);
  }
  
  public int getComponentCount()
  {
    // Starts at one for this node itself, then adds each child's own total.
    int result = 1;
    Iterator itr = m_children.entrySet().iterator();
    while (itr.hasNext())
    {
      Map.Entry e = (Map.Entry)itr.next();
      VgnConfigComponent comp = (VgnConfigComponent)e.getValue();
      result += comp.getComponentCount();
    }
    return result;
  }
  
  public int getNodeCount()
  {
    int result = 1;
    Iterator itr = m_children.entrySet().iterator();
    while (itr.hasNext())
    {
      Map.Entry e = (Map.Entry)itr.next();
      VgnConfigComponent comp = (VgnConfigComponent)e.getValue();
      result += comp.getNodeCount();
    }
    return result;
  }
  
  public int getVariableCount()
  {
    // A node adds nothing itself, so two variable children plus an empty child node give 2.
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
  
  public boolean isNode()
  {
    return true;
  }
  
  public int numberChildren()
  {
    return m_children.size();
  }
  
  public void removeComponent(VgnConfigComponent comp)
  {
    m_children.remove(comp.Name());
  }
  
  /**
   * n is the indent depth in tabs, and children are written one tab deeper. A node with no
   * children is written self-closing, and child order follows the map's iteration order.
   */
  void serialize(Writer sw, int n) throws IOException
  {
    for (int tdx = 0; tdx < n; tdx++) {
      sw.write('\t');
    }
    sw.write("<NODE NAME=\"");
    sw.write(new VgnCfgDataSAXHandler().normalize(Name()));
    sw.write("\" ");
    if (numberChildren() > 0)
    {
      sw.write(" >\n");
      Iterator itr = m_children.entrySet().iterator();
      while (itr.hasNext())
      {
        Map.Entry e = (Map.Entry)itr.next();
        VgnConfigComponent comp = (VgnConfigComponent)e.getValue();
        comp.serialize(sw, n + 1);
      }
      for (int tdx = 0; tdx < n; tdx++) {
        sw.write('\t');
      }
      sw.write("</NODE>\n");
    }
    else
    {
      sw.write(" />\n");
    }
  }
}
