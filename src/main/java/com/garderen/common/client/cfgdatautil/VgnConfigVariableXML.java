/*
 * Stores a variable as a leaf of the configuration tree, holding its value, default and flags. It
 * writes itself as one VAR element when the tree is serialized.
 */
package com.garderen.common.client.cfgdatautil;

import java.io.IOException;
import java.io.Writer;

class VgnConfigVariableXML extends VgnConfigComponent
{
  public VgnConfigVariableXML(String name)
  {
    super(name);
    m_value = "";
    m_defaultValue = "";
    m_flags = 0;
  }
  
  public VgnConfigVariableXML(String name, String value_, String default_, int flags_)
  {
    super(name);
    m_value = value_;
    m_defaultValue = default_;
    m_flags = flags_;
  }
  
  public String defaultValue()
  {
    return m_defaultValue;
  }
  
  public void defaultValue(String dv)
  {
    m_defaultValue = dv;
  }
  
  public int flags()
  {
    return m_flags;
  }
  
  public void flags(int f)
  {
    m_flags = f;
  }
  
  public int getVariableCount()
  {
    // A leaf counts as one variable when a node totals its children.
    return 1;
  }
  
  public boolean isVariable()
  {
    return true;
  }
  
  /**
   * Writes at n tabs of indent. NAME, VALUE and DEFAULT are always written and normalized, while
   * FLAGS appears only when nonzero, e.g. flags 1 gives FLAGS="1" and flags 0 gives no attribute.
   */
  void serialize(Writer sw, int n)
    throws IOException
  {
    for (int tdx = 0; tdx < n; tdx++) {
      sw.write('\t');
    }
    sw.write("<VAR NAME=\"");
    sw.write(new VgnCfgDataSAXHandler().normalize(Name()));
    sw.write("\" ");
    
    sw.write("VALUE=\"");
    sw.write(new VgnCfgDataSAXHandler().normalize(value()));
    sw.write("\" ");
    
    sw.write("DEFAULT=\"");
    sw.write(new VgnCfgDataSAXHandler().normalize(defaultValue()));
    sw.write("\" ");
    if (flags() != 0)
    {
      sw.write("FLAGS=\"");
      sw.write(Integer.toString(flags()));
      sw.write("\" ");
    }
    sw.write("/>\n");
  }
  
  public String value()
  {
    return m_value;
  }
  
  public void value(String v)
  {
    m_value = v;
  }
  
  private String m_value;
  private String m_defaultValue;
  private int m_flags;
  private boolean m_encrypted;
  private boolean m_interpVar;
}
