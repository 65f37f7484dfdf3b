package com.garderen.common.client.cfgdatautil;

import java.io.PrintWriter;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

// SAX handler that builds the configuration component tree from either the
// new style (CONFIG_CACHEFILE) or the old style (CFG_NODE) config file format.
class VgnCfgDataSAXHandler extends DefaultHandler
{
   
   /**
    * Not read by any of the handler's shown methods; the parser is chosen by the code that drives
    * this handler.
    */
   private static final String    DEFAULT_PARSER_NAME = 
     "org.apache.xerces.parsers.SAXParser";   
   
   // Default settings
   //
   private static boolean setValidation = false;
   private static boolean setNameSpaces = true;
   private static boolean setSchemaSupport = true;
   
   /**
    * Holds the node that new children attach to; after endDocument it holds the root cachefile, or
    * null if the first element was neither CONFIG_CACHEFILE nor CFG_NODE.
    */
   private VgnConfigComponent m_currentParent;
   /**
    * Holds enclosing parents. Each push on a node open is matched by a pop on its close, which
    * restores the parent.
    */
   private Stack<VgnConfigComponent> m_componentStack;
   private VgnConfigVariableXML m_currentVariable = null;
   /**
    * Collects element text across several characters() calls, since SAX may split one text run
    * into pieces.
    */
   private StringBuffer m_currentCText = new StringBuffer();
   /**
    * Stays false until a recognised root has been handled, so every element up to that point is
    * tested again as a possible root.
    */
   boolean m_gotFirstNode = false;
   boolean m_parseOldStyle = false;
   protected PrintWriter    out;
   protected boolean        canonical;

   /** Constructor. */
   public VgnCfgDataSAXHandler() {
      m_componentStack = new Stack<VgnConfigComponent>();
   }
   
   /** Start document. */
   public void startDocument () {
   }
   
   /** characters event.*/
   public void characters(char ch[], int start, int length) 
   {
      // Only the old format carries values as element text; the new format uses attributes, so its
      // text is dropped.
      if (m_parseOldStyle)
      {
         String text = new String(ch, start, length);
         m_currentCText.append(text);
      }
   }
   
   /** End document. */
   public void endDocument () {
      // The new format never pops on the CONFIG_CACHEFILE end tag, so the cachefile pushed at its
      // start is popped here to become the root. The old format pops it on the root CFG_NODE's end
      // tag.
      if (!m_parseOldStyle)
         m_currentParent = m_componentStack.pop();
   }
   
   /** Handle the end element event. */
   public void endElement (String uri, String localName, String qName) {
      /* handle this style...
       * <NODE NAME="node_name" >
     <VAR NAME="var1" VALUE="value1" DEFAULT="Value2" FLAGS="0" />
       * </NODE>
       */
      if (!m_parseOldStyle)
      {
         // Restores the parent that was pushed when this NODE opened.
         if (qName.equals("NODE") )
            m_currentParent = m_componentStack.pop();
      }
      else  // handle old style of config file
      {
         
      /* handle this style...
         <CFG_NODE Name="CFGNAME">
         <CFG_Var Name="VarName0"> 
         <CFG_Value>VarValue0</CFG_Value>
         <CFG_Def_Value>DefValue0</CFG_Def_Value>
         <CFG_Prop>PROPS=0</CFG_Prop>
         </CFG_Var>
         </CFG_NODE>
      */
         if (qName.equals("CFG_NODE") )
            m_currentParent = m_componentStack.pop();
         else
            if (qName.equalsIgnoreCase("CFG_VAR") )
               m_currentVariable = null;
            else
               if (qName.equalsIgnoreCase("CFG_VALUE") )
               {
                  // Text of a value element outside any CFG_Var is ignored.
                  if (m_currentVariable != null)
                     m_currentVariable.value(m_currentCText.toString());
               }
               else
                  if (qName.equalsIgnoreCase("CFG_DEF_VALUE") )
                  {
                     if (m_currentVariable != null)
                        m_currentVariable.defaultValue(m_currentCText.toString());
                  }
                  else
                     if (qName.equalsIgnoreCase("CFG_PROP") )
                     {	
                        if (m_currentVariable != null)
                        {
                           String s = m_currentCText.toString();
                           // OR-ed, so several CFG_Prop elements in one variable add up rather
                           // than replace each other.
                           m_currentVariable.flags(m_currentVariable.flags() | VgnCfgUtil.flag(s));
                        }
                     }
               // Runs after every old-style end tag, so text from one element never leaks into the
               // next.
               m_currentCText.setLength(0);	

      }	//m_parseOldStyle 
   }
      
   /** Error. */
   public void error (SAXParseException ex) {
      System.err.println("[Error] "+
      getLocationString(ex)+": "+
      ex.getMessage());
   }
   
   /** Fatal error. */
   public void fatalError(SAXParseException ex) throws SAXException {
      System.err.println("[Fatal Error] "+
      getLocationString(ex)+": "+
      ex.getMessage());
      // Rethrowing stops the parse; plain errors and warnings are only printed.
      throw ex;
   }
   
   /** Returns a string of the location. */
   private String getLocationString(SAXParseException ex) {
      StringBuffer location = new StringBuffer();
      
      String systemId = ex.getSystemId();
      if (systemId != null) {
         int index = systemId.lastIndexOf('/');
         if (index != -1) 
            systemId = systemId.substring(index + 1);
            // Appended whether or not a '/' was found.
            location.append(systemId);
      }
      location.append(':');
      location.append(ex.getLineNumber());
      location.append(':');
      location.append(ex.getColumnNumber());
      
      return location.toString();
      
   } // getLocationString(SAXParseException):String
      // Returns the root component of the configuration model.
      VgnConfigComponent getRootComponent()
      {
         // Only complete after endDocument. Before that it returns whichever node is currently
         // open.
         return m_currentParent;
      }
      /** Returns a normalized version of the string. */
      protected String normalize(String s) {
         // Escapes markup characters for echoing; a null input gives "".
         StringBuffer str = new StringBuffer();

         int len = (s != null) ? s.length() : 0;
         for (int i = 0; i < len; i++) {
            char ch = s.charAt(i);
            switch (ch) {
            case '<': {
               str.append("&lt;");
               break;
            }
            case '>': {
               str.append("&gt;");
               break;
            }
            case '&': {
               str.append("&amp;");
               break;
            }
            case '"': {
               str.append("&quot;");
               break;
            }
            case '\r':
            case '\n': {
               // CR and LF become numeric references only in canonical mode, e.g. '\n' becomes
               // "&#10;". Otherwise they fall through and are copied as is.
               if (canonical) {
                  str.append("&#");
                  str.append(Integer.toString(ch));
                  str.append(';');
                  break;
               }
               // else, default append char
            }
            default: {
               str.append(ch);
            }
            }
         }

         return (str.toString());

      } // normalize(String):String

      /** Processing instruction. */
      public void processingInstruction(String target, String data) {
         // With no writer set, processing instructions are ignored.
         if (out == null)
            return;
         out.print("<?");
         out.print(target);
         if (data != null && data.length() > 0) {
            out.print(' ');
            out.print(data);
         }
         out.print("?>");
         out.flush();
      }
  
   /** Start element. */
   public void startElement (String uri, String local, String raw, Attributes attrs) {

      // Cleared at every start tag so text before a child element does not prefix that child's
      // value.
      m_currentCText.setLength(0);
      // The first recognised element fixes the format for the rest of the document. Elements seen
      // before it are ignored.
      if (m_gotFirstNode)
      {
         if (m_parseOldStyle) 
            startElementOldStyle(uri, local, raw, attrs);
         else
            startElementNewStyle(uri, local, raw, attrs); 
      }
      else		
      {
         // handle based on this first element encountered
         if (raw.equals("CONFIG_CACHEFILE"))
         {
            m_parseOldStyle = false;
            startElementNewStyle(uri, local, raw, attrs);
         }
         else if (raw.equals("CFG_NODE"))
         {
            m_parseOldStyle = true;
            startElementOldStyle(uri, local, raw, attrs);
         }
      }
      
   }
         
   public void startElementNewStyle (String uri, String local, String raw, Attributes attrs)
   {
         /* handle this style...
   < CONFIG_CACHEFILE  FILENAME="/usr/local/instance/bin/cmserver.cfg.xml" >
   <NODE NAME="node_name" >
   <VAR NAME="var1" VALUE="value1" DEFAULT="Value2" FLAGS="0" />
   </NODE>
   </CONFIG_CACHEFILE >
   */
   
      if (raw.equals("CONFIG_CACHEFILE"))
      {
         String attrValue = null;
         // Set before the FILENAME check, so a CONFIG_CACHEFILE without FILENAME still fixes the
         // new format but creates no root.
         m_gotFirstNode = true;

         attrValue = attrs.getValue("FILENAME");
         if (attrValue != null)
         {			
            // Create cachefile object
            VgnConfigCachefile cachefile = new VgnConfigCachefile(new String("/"),attrValue);
            m_currentParent = cachefile;
   
            // Push current parent onto syncronized component stack.
            m_componentStack.push(m_currentParent);
         }
      }
      else if (raw.equals("NODE"))
      {
         String attrValue = null;
         attrValue = attrs.getValue("NAME");
         // A NODE with a missing or empty NAME is not created; its VARs attach to the enclosing
         // parent.
         if (attrValue != null && attrValue.length() > 0)
         {
            // Skip components w/o a name
         
            // Get component name and create node object
            VgnConfigNode node = new VgnConfigNode(attrValue);
         
            // Add new config node to parent node.
            m_currentParent.addComponent(node);
            // Push current parent onto syncronized component stack.
            m_componentStack.push(m_currentParent);
            m_currentParent = node;
         }
      }
      else if (raw.equals("VAR"))
      {
         // Get name and value pairs
         String defaultValue = null;
         String value  = null;
         String name  = null;
         int    flags = 0;
         String attrValue = null;
   
         attrValue = attrs.getValue("NAME");
         if (attrValue != null)
            name = attrValue;
            
   
         attrValue = attrs.getValue("VALUE");
         if (attrValue != null)
            value = attrValue;
   
         attrValue = attrs.getValue("DEFAULT");
         if (attrValue != null)
            defaultValue = attrValue;
   
         attrValue = attrs.getValue("FLAGS");
         if (attrValue != null)
         {
            // FLAGS is parsed as a decimal int, e.g. "3" gives ENCRYPT|PUBLISH. A non-numeric
            // value leaves 0 instead of failing the parse.
            flags = 0;
            try
            {
               flags = Integer.parseInt(attrValue);
            }
            catch (NumberFormatException nfe)
            {
               // If we can't parse attribute value, then leave flags = 0
            }
         }
            
         // Create new variable object
         VgnConfigComponent variable = null;
         variable = new VgnConfigVariableXML(name, value, defaultValue, flags);
         m_currentVariable = (VgnConfigVariableXML)variable;
            
         // Add variable to component that is specified as current parent.
   
         m_currentParent.addComponent(variable);
      }
   }

   public void startElementOldStyle (String uri, String local, String raw, Attributes attrs)
      {
         /* handle this style (old style)...
            <CFG_NODE Name="CFGNAME">
            <CFG_Var Name="VarName0">
            <CFG_Value>VarValue0</CFG_Value>
            <CFG_Def_Value>DefValue0</CFG_Def_Value>
            <CFG_Prop>PROPS=0 </CFG_Prop>
            </CFG_Var>
            </CFG_NODE>
         */
         if (raw.equals("CFG_NODE"))
         {
            String attrValue = null;
            // Attribute names are matched with exact case ("Name"), while old-style tag names are
            // compared ignoring case.
            attrValue = attrs.getValue ("Name");
            if (attrValue != null)
            {
               // Only the first named CFG_NODE becomes the cachefile root, with its Name as the
               // second argument; later ones become nested nodes.
               if (!m_gotFirstNode)
               {
                  m_gotFirstNode = true;
                  // Create cachefile object
                  VgnConfigCachefile cachefile = new VgnConfigCachefile(new String("/"), attrValue);
                  m_currentParent = cachefile;
                  // Push current parent onto syncronized component stack.
                  m_componentStack.push(m_currentParent);
               }
               else
               {
                  // Get component name and create node object
                  VgnConfigNode node = new VgnConfigNode(attrValue);
                  // Add new config node to parent node.
                  m_currentParent.addComponent(node);
                  // Push current parent onto syncronized component stack.
                  m_componentStack.push(m_currentParent);
                  m_currentParent = node;
               }
            }
       }
       else
         if (raw.equalsIgnoreCase("CFG_VAR"))
         {
            // Get name and value pairs
            String name  = null;
            String attrValue = null;
      
            attrValue = attrs.getValue ("Name");
            if (attrValue != null)
               name = attrValue;
      
            // Add variable to component that is specified as current parent.
            // Create new variable object
            VgnConfigComponent variable = null;
            // The name is null when the Name attribute is absent. Value, default and flags are
            // filled in by the end tags of the child elements.
            variable = new VgnConfigVariableXML(name);
      
            m_currentParent.addComponent(variable);
            // Child value elements write into this variable until its CFG_Var end tag clears it.
            m_currentVariable = (VgnConfigVariableXML)variable;
         }
         else
         {
            // These carry text only, and it is applied in endElement once the whole text has been
            // collected.
            if (raw.equalsIgnoreCase("CFG_VALUE") || raw.equalsIgnoreCase("CFG_DEF_VALUE") || raw.equalsIgnoreCase("CFG_PROP"))
            {
               ;  /* do nothing - handled at higher level. */
            }
            else
               throw new RuntimeException ("Undefined XML Tag in config file: " + raw);
   
         }
      }

   /** Warning. */
   public void warning (SAXParseException ex) {
      System.err.println("[Warning] "+
      getLocationString(ex)+": "+
      ex.getMessage());
   }
   

}
