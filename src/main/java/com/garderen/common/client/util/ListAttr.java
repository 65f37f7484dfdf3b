/*
 * Holds an ordered list of BobAttr values in the single field list, which is null when empty, the
 * element itself when there is one, and a Vector once a second element is added. isVector records
 * which shape is in use. Reads, writes and enumeration branch on that shape, and add,
 * insertElementAt, remove and clear move the list between shapes. Typed accessors such as stringAt
 * or intAt cast the element at a position, reporting NilAttr as null (or 0). print, toString and
 * trace render nested lists and dictionaries by delegating to the elements' own methods.
 */
package com.garderen.common.client.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class ListAttr extends BobAttr implements VList
{
   // instance variables

   private Object  list;
   /**
    * Must change together with list, since every cast of list is chosen by this flag.
    */
   private boolean isVector;

   // constructors...

   public ListAttr()
   {
      this.list = null;
      this.isVector = false;
   }

   public ListAttr(int size)
   {
      // A capacity of 0 or 1 leaves the list empty, and a Vector appears on the second add. A
      // larger capacity starts with an empty Vector, so the Vector shape can hold zero or one
      // elements.
      if (size > 1)
      {
         this.list = new Vector(size);
         isVector = true;
      }
   }

   public ListAttr(ListAttr l)
   {
      this(l.size());

      addList(l);
   }

   public ListAttr(StringList l)
   {
      this(l.size());

      add(l);
   }

   public ListAttr(String l)
   {
      // Default separators are comma, space, newline and tab; StringTokenizer skips empty tokens,
      // so "a,, b" gives "a" and "b".
      this(l, ", \n\t");
   }

   public ListAttr(String l, String separator)
   {
      this();

      // Unlike the three-argument form, a null string is not guarded here.
      StringTokenizer st = new StringTokenizer(l, separator);

      while (st.hasMoreTokens())
         add(st.nextToken());
   }

   public ListAttr(String l, String separator, boolean trim)
   {
      this();

      if (l != null)
      {
         // A null separator falls back to the default set; trimming only matters when the
         // separators exclude whitespace, e.g. "a ; b" split on ";" gives "a" and "b" only when
         // trim is true.
         StringTokenizer st = new StringTokenizer(l, separator == null ? ", \n\t" : separator);

         while (st.hasMoreTokens())
         {
            String s = st.nextToken();

            if (trim)
               s = s.trim();

            add(s);
         }
      }
   }

   public ListAttr(String[] l)
   {
      this(l.length);

      add(l);
   }

   // interface methods...

   // add an element to the list
   public void add(float f) { add(new FloatAttr(f)); }
   public void add(int i)    { add(new IntAttr(i)); }
   public void add(BobAttr v)
   {
      checkMutable();

      if (this.list == null)
      {
         // The first element is stored bare, with no Vector allocated.
         this.list = v;
      }
      else if (this.isVector)
      {
         ((Vector) this.list).addElement(v);
      }
      else
      {
         // The second add promotes to a Vector, putting the old single element first so insertion
         // order is kept.
         Object o = this.list;

         this.list = new Vector();
         this.isVector = true;

         ((Vector) this.list).addElement(o);
         ((Vector) this.list).addElement(v);
      }
   }

   public void add(StringList l) { for (Enumeration e = l.elements(); e.hasMoreElements(); add(new StringAttr((String) e.nextElement()))); }
   public void add(VDate v)     { add(v.toAttr()); }
   public void add(String v)    { add(new StringAttr(v)); }
   /**
    * Booleans are stored as the strings "y" and "n"; boolAt reads them back through toBool.
    */
   public void add(boolean v)  { add(new StringAttr(v ? "y" : "n")); }

   // add an array of elements to the list
   public void add(String[] v)
   {
      for (int i = 0; i < v.length; i++)
         add(new StringAttr(v[i]));
   }

   public void addList(ListAttr l)
   {
      // add all of the elements of the list
      for (Enumeration e = l.elements(); e.hasMoreElements();)
      {
         // Elements of l are stored by reference through add; deepCopy gives independent values.
         BobAttr o = (BobAttr)e.nextElement();

         add(o);
      }
   }

   public boolean boolAt(int pos)
   {
      BobAttr e = elementAt(pos);

      // elementAt throws for an out-of-range position, so false is returned here only for a null
      // element.
      return (e == null ? false : e.toBool());
   }

   public void clear()
   {
      checkMutable();

      list = null;
      isVector = false;
   }

   public boolean contains(Object s)
   {
      return (indexOf(s) >= 0);
   }

   public boolean containsMatch(Object s)
   {
      return (indexOfMatch(s) >= 0);
   }

   // return an element in the list as a date object

   public VDate dateAt(int pos)
   {
      Object e = elementAt(pos);

      // A DateAttr is unwrapped, a nested ListAttr is converted by the VDate constructor, and any
      // other type gives null.
      if (e instanceof DateAttr)
         return ((DateAttr) e).getDate();
      else if (e instanceof ListAttr)
         return (new VDate((ListAttr) e));

      return null;
   }

   public BobAttr deepCopy()
   {
      ListAttr newlist = new ListAttr();

      Enumeration e = elements();

      while (e.hasMoreElements())
      {
         BobAttr val = (BobAttr)e.nextElement();

         // Each element is copied with its own deepCopy, so nested lists and dictionaries are
         // copied recursively.
         newlist.add(val.deepCopy());
      }

      return newlist;
   }

   // return an element in the list as a dictionary
   public DictAttr dictAt(int pos)
   {
      BobAttr o = elementAt(pos);

      // NilAttr is reported as null; any other non-dictionary element throws ClassCastException
      // from the cast.
      if (o != null && !(o instanceof NilAttr))
         return (DictAttr) o;
      else
         return null;
   }

   public BobAttr elementAt(int index)
   {
      int size = 0;

      // In the Vector shape, Vector.elementAt does the range check.
      if (this.isVector)
         return (BobAttr) ((Vector) this.list).elementAt(index);
      else if (this.list != null)
      {
         if (index == 0)
            return (BobAttr) this.list;

         size = 1;
      }

      // Reached for any index other than 0 in the single shape, or any index when empty: index 1
      // on one element gives "1 >= 1", index 0 on an empty list gives "0 >= 0".
      throw new ArrayIndexOutOfBoundsException(index + " >= " + size);
   }

   public Enumeration elements()
   {
      if (this.isVector)
         return ((Vector) this.list).elements();
      else
         return new ObjectEnumeration(this.list);
   }

   public boolean equals(Object o)
   {
      ListAttr l;

      if (!(o instanceof ListAttr))
         return false;

      l = (ListAttr) o;

      if (this == l)
         return true;

      // Sizes are compared first so the two enumerations below advance in lockstep and b never
      // runs out early.
      if (l.size() != size())
         return false;

      Enumeration a = elements();
      Enumeration b = l.elements();

      while (a.hasMoreElements())
      {
         BobAttr el1 = (BobAttr) a.nextElement();
         BobAttr el2 = (BobAttr) b.nextElement();

         if (!el1.equals(el2))
            return false;
      }

      return true;
   }

   // return an element in the list as a error
   public ErrorAttr errorAt(int pos)
   {
      BobAttr o = elementAt(pos);

      if (o != null && !(o instanceof NilAttr))
         return (ErrorAttr) o;
      else
         return null;
   }

   // return an element in the list as an expression
   public ExpAttr expAt(int pos)
   {
      BobAttr o = elementAt(pos);

      if (o != null && !(o instanceof NilAttr))
         return (ExpAttr) o;
      else
         return null;
   }

   // return an element in the list as a float
   public FloatAttr floatAt(int pos)
   {
      BobAttr o = elementAt(pos);

      if (o != null && !(o instanceof NilAttr))
         return (FloatAttr) o;
      else
         return null;
   }

   public int indexOf(Object s)
   {
      Enumeration e = elements();
      int index = 0;

      while (e.hasMoreElements())
      {
         Object elem = e.nextElement();

         // A String argument is matched by value against StringAttr elements; anything else is
         // matched by identity (==), unlike indexOfMatch, which uses equals.
         if (s instanceof String && elem instanceof StringAttr)
         {
            String temp = (String)s;
            StringAttr el = (StringAttr)elem;

            if ( el.getValue().equals(temp) )
               return index;
         }
         else if (elem == s)
            return index;

         index++;
      }

      return -1;
   }

   public int indexOfMatch(Object s)
   {
      Enumeration e = elements();
      int index = 0;

      while (e.hasMoreElements())
      {
         Object elem = e.nextElement();

         // A null argument matches only a null element, so equals is never called on null.
         if (s == null)
         {
            if (elem == null)
               return index;
         }
         else if (s.equals(elem))
            return index;

         index++;
      }

      return -1;
   }

   public void insertElementAt(BobAttr v, int pos)
   {
      checkMutable();

      if (this.isVector)
      {
         Vector l = (Vector) this.list;
         int size = l.size();

         // pos equal to size appends through add; anything beyond the end throws.
         if (pos < size)
            l.insertElementAt(v, pos);
         else if (pos == size)
            add(v);
         else
            throw new ArrayIndexOutOfBoundsException(pos + " >= " + size);
      }
      else
      {
         // Without a Vector only positions 0 and 1 are valid, and 1 only when an element is
         // already present.
         int size = (this.list == null ? 0 : 1);

         if (pos == 0)
         {
            if (size == 0)
               this.list = v;
            else
            {
               BobAttr oldelem = (BobAttr) this.list;

               // The new element takes the field and the old one is re-added, so add promotes to a
               // Vector in the order [v, old].
               this.list = v;
               add(oldelem);
            }
         }
         else if (pos == 1 && size == 1)
            add(v);
         else
            throw new ArrayIndexOutOfBoundsException(pos + " >= " + size);
      }
   }

   // return an element in the list as an integer
   public IntAttr intAt(int pos)
   {
      BobAttr o = elementAt(pos);

      if (o != null && !(o instanceof NilAttr))
         return (IntAttr) o;
      else
         return null;
   }

   // return an element in the list as an int value
   public int integerAt(int pos)
   {
      BobAttr o = elementAt(pos);

      // Unlike intAt, this unwraps to a primitive, so NilAttr gives 0 rather than null.
      if (o != null && !(o instanceof NilAttr))
         return (((IntAttr) o).getValue());
      else
         return 0;
   }

   // return an element in the list as a list
   public ListAttr listAt(int pos)
   {
      BobAttr o = elementAt(pos);

      if (o != null && !(o instanceof NilAttr))
         return (ListAttr) o;
      else
         return null;
   }

   public void print(PrintWriter out, int indent)
   {
      print(out, indent, false, false);
   }

   public void print(PrintWriter out, int indent, boolean wireMode, boolean sortKeys)
   {
      Enumeration e = this.elements();

      printSpaces(out, indent); out.println("[");
      indent++;

      while (e.hasMoreElements())
      {
         BobAttr elem = (BobAttr) e.nextElement();

         if (elem instanceof ListAttr)
         {
            String s = ((ListAttr) elem).toString(wireMode, sortKeys);

            // A nested list goes on one line if the indent plus its one-line form fits in 72
            // columns: at indent 2, a 70-character string fits, a 71-character one is printed
            // across lines.
            if (indent + s.length() <= 72)
            {
               printSpaces(out, indent);
               out.print(s);
            }
            else
               ((ListAttr) elem).print(out, indent, wireMode, sortKeys);
         }
         else if (elem instanceof DictAttr)
         {
            String s = ((DictAttr) elem).toString(wireMode, sortKeys);

            if (indent + s.length() <= 72)
            {
               printSpaces(out, indent);
               out.print(s);
            }
            else
               ((DictAttr) elem).print(out, indent, wireMode, sortKeys);
         }
         else
         {
            printSpaces(out, indent);
            out.print(elem.toString(wireMode));
         }

         // A comma follows every element but the last.
         if (e.hasMoreElements())
            out.println(",");
         else
            out.println();
      }

      indent--;
      // The closing bracket is printed without a newline, leaving line endings to the caller.
      printSpaces(out, indent); out.print("]");
   }

   public void remove(Object elem)
   {
      checkMutable();

      // Removing null or removing from an empty list does nothing.
      if (elem == null || this.list == null)
         return;

      if (this.isVector)
      {
         Vector vec = (Vector) this.list;
         // indexOf matches Strings by value and other objects by identity, so an equal but
         // distinct BobAttr is not removed.
         int index = indexOf(elem);

         if (index >= 0)
         {
            vec.removeElementAt(index);

            // Falls back to the bare-element shape when one element is left.
            if (vec.size() == 1)
            {
               this.list = vec.elementAt(0);
               this.isVector = false;
            }
         }
      }
      else
      {
         // The single shape uses the same matching rules as indexOf.
         if (elem instanceof String && this.list instanceof StringAttr)
         {
            String temp = (String)elem;
            StringAttr el = (StringAttr)this.list;

            if ( el.getValue().equals(temp) )
               this.list = null;
         }
         else if (this.list == elem)
            this.list = null;
      }
   }

   public void removeAt(int index)
   {
      checkMutable();

      // Removal goes by the element object, not the position: if the same object also sits earlier
      // in the list, the earlier occurrence is removed.
      remove(elementAt(index));
   }

   public void setElementAt(int v, int pos)
   {
      setElementAt(new IntAttr(v), pos);
   }

   public void setElementAt(BobAttr v, int pos)
   {
      checkMutable();

      if (this.isVector)
         ((Vector) this.list).setElementAt(v, pos);
      else
      {
         // In the single shape only position 0 is valid; on an empty list setting position 0
         // stores the first element.
         int size = (list == null ? 0 : 1);

         if (pos == 0)
            list = v;
         else
            throw new ArrayIndexOutOfBoundsException(pos + " >= " + size);
      }
   }

   public void setElementAt(String v, int pos)
   {
      setElementAt(new StringAttr(v), pos);
   }

   public void setElementAt(boolean v, int pos)
   {
      setElementAt(new StringAttr(v ? "y" : "n"), pos);
   }

   public void setImmutable(boolean deep)
   {
      super.setImmutable(deep);

      // A deep call also marks each element, which recurses into nested lists.
      if (deep)
      {
         Enumeration e = elements();

         while (e.hasMoreElements())
         {
            BobAttr val = (BobAttr) e.nextElement();

            val.setImmutable(deep);
         }
      }
   }

   public int size()
   {
      if (this.isVector)
         return ((Vector) this.list).size();
      else
         return (list == null ? 0 : 1);
   }

   // returns a string representation at a given position
   public String stringAt(int pos)
   {
      BobAttr e = elementAt(pos);

      if (e != null && !(e instanceof NilAttr))
         return ((StringAttr) e).getValue();
      else
         return null;
   }

   public String toString(String separator)
   {
      StringBuffer buf = new StringBuffer();
      Enumeration e = elements();

      while (e.hasMoreElements())
      {
         BobAttr ba = (BobAttr) e.nextElement();

         // String values are appended raw, while other elements go through their toString.
         if (ba instanceof StringAttr)
            buf.append(((StringAttr) ba).getValue());
         else
            buf.append(ba.toString());

         if (e.hasMoreElements())
            buf.append(separator);
      }

      return buf.toString();
   }

   /**
    * @see #print(PrintWriter, int, boolean, boolean)
    */
   public String toString(boolean wireMode)
   {
      return toString(wireMode, false);
   }

   /**
    * @see #print(PrintWriter, int, boolean, boolean)
    */
   public String toString(boolean wireMode, boolean sortKeys)
   {
      StringBuffer buf = new StringBuffer();
      Enumeration e = elements();

      buf.append('[');

      while (e.hasMoreElements())
      {
         BobAttr elem = (BobAttr) e.nextElement();

         // Dictionaries receive sortKeys; other elements get only wireMode.
         if (elem instanceof DictAttr)
            buf.append(((DictAttr) elem).toString(wireMode, sortKeys));
         else
            buf.append(elem.toString(wireMode));

         if (e.hasMoreElements())
            buf.append(", ");
      }

      buf.append(']');

      return buf.toString();
   }

   // returns a common data StringList
   public StringList toStringList()
   {
      // The conversion is done by the StringList constructor.
      return new StringList(this);
   }

   public void trace(PrintStream out, int indent)
   {
      Enumeration e = this.elements();

      // trace brackets the list in parentheses and puts each element, rendered by its own trace,
      // on its own line.
      printSpaces(out, indent); out.println("(");
      indent++;

      while (e.hasMoreElements())
      {
         BobAttr elem = (BobAttr) e.nextElement();

         elem.trace(out, indent);
         out.println();
      }

      indent--;
      printSpaces(out, indent); out.print(")");
   }
}
