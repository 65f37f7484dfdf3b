/*
 * Decides whether an object's project attribute passes a show-or-hide filter built from a list of
 * project IDs, and turns the filter back into attributes for saved preferences or for requests.
 * The constructor parses an operator/list pair, or a bare ID list, into a type, a recursive flag
 * and the root ID list. When the filter is recursive, fullProjList asks the connection for each
 * root and walks its child projects, so objectPasses and toRequestAttr see every descendant ID.
 * The getters, setters and toPrefAttr keep only the root list.
 */
package com.garderen.common.client.bob;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.StringAttr;
import com.garderen.common.client.util.StringList;

import java.util.Enumeration;

public final class
  ProjFilter

  //////////////////////////////////////////////////////////////////////////
  //
  //  Constants and member variables.
  //

{

  private static final boolean  debug = false;

  public static final int         SHOW      = 0;
  public static final int         HIDE      = 1;

  /**
   * Holds SHOW or HIDE; isHide compares only against HIDE.
   */
  private int                 type;
  private boolean             recursive;
  /**
   * Root project IDs as given; descendants are never stored here and are recomputed from the
   * connection each time they are needed.
   */
  private StringList          projList;


  //////////////////////////////////////////////////////////////////////////
  //
  //  Constructors.
  //

  public
    ProjFilter()
    {
      super();

      // A new default filter hides an empty list, so it passes every object.
      type = HIDE;
      recursive = false;
      projList = new StringList();
    }


  public
    ProjFilter(BobAttr attr)
    {
      super();

      // The attribute must be a ListAttr, or the cast throws ClassCastException.
      ListAttr  list = (ListAttr) attr;
      BobAttr   secondElement = null;

      //
      //  A bare list of project IDs is accepted as well as the
      //  operator/list form.
      //
      if (list.size() == 0)
      {
        // Filling the caller's empty list in place turns it into ["=", []], an empty show filter
        // for which passesNothing is true.
        list.add("=");
        list.add(new ListAttr());
      }
      else
      {
        if (list.size() > 1)
        {
          secondElement = list.elementAt(1);
        }

        // A single element, or a string in second place, means the input is a bare ID list, so
        // ["a", "b"] is wrapped as ["=", ["a", "b"]].
        if ((list.size() == 1) || (secondElement instanceof StringAttr))
        {
          ListAttr  newList = new ListAttr();

          newList.add("=");
          newList.add(list);

          list = newList;
        }
      }

      String  op = list.stringAt(0);

      //
      //  A leading "!=" marks a hide filter; a trailing "..." marks a
      //  recursive one.
      //
      type = op.startsWith("!=") ? HIDE : SHOW;
      recursive = op.endsWith("...");
      projList = list.listAt(1).toStringList();
    }


  //////////////////////////////////////////////////////////////////////////
  //
  //  Private methods.
  //

  private void
    addTree(Project p, ListAttr list)
    {
      // The contains check keeps an ID out of the list twice when trees overlap or a root is also
      // another root's descendant.
      if ((p.getID() != null) && !(list.contains(p.getID())))
      {
        list.add(p.getID());
      }

      // A BobException while listing children ends the walk below this project; IDs already added
      // stay in the list.
      try
      {
        Enumeration   kids = p.projects();
        Project       child;

        while (kids.hasMoreElements())
        {
          child = (Project) kids.nextElement();

          addTree(child, list);
        }
      }
      catch (BobException e)
      {
      }
    }


  private Project
    findProject(BobConnection cxn, String oid)
    {
      Project   p = cxn.getProject(oid);

      // A deleted project counts as missing, so callers skip it or show its raw ID.
      if (p.isDeleted())
      {
        p = null;
      }

      return p;
    }


  private ListAttr
    fullProjList(BobConnection cxn)
    {
      if (recursive == false)
      {
        // Without recursion the roots are the whole list and no connection lookups happen.
        return projList.toListAttr();
      }

      ListAttr        list = new ListAttr();
      String          oid;
      Project         p;
      Enumeration     e = projList.elements();

      while (e.hasMoreElements())
      {
        oid = (String) e.nextElement();
        p = findProject(cxn, oid);

        // Missing or deleted roots add nothing, so none of their descendants are added either.
        if (p != null)
        {
          addTree(p, list);
        }
      }

      return list;
    }


  //////////////////////////////////////////////////////////////////////////
  //
  //  Public methods.
  //

  public StringList
    getProjList()
    {
      return projList;
    }


  public boolean
    intersects(DictAttr changes)
    {
      // Only a change to the project attribute can change this filter's verdict on an object.
      if (changes.containsKey(BobStrings.PROJECT))
      {
        return true;
      }

      return false;
    }


  public boolean
    isHide()
    {
      return (type == HIDE);
    }


  public boolean
    isRecursive()
    {
      return recursive;
    }


  public boolean
    objectPasses(BobConnection cxn, DictAttr attrs)
    {
      String    projOid = attrs.getString(BobStrings.PROJECT);
      boolean   found = false;

      // An object without a project never matches, so a hide filter passes it and a show filter
      // rejects it.
      if (projOid != null)
      {
        Enumeration   e;
        ListAttr      fullList = fullProjList(cxn);
        StringAttr    attr;

        // The loop stops at the first match; a recursive filter rebuilds the full list on every
        // call.
        for (e = fullList.elements(); (found == false) && e.hasMoreElements(); )
        {
          attr = (StringAttr) e.nextElement();
          found = projOid.equals(attr.getValue());
        }
      }

      if (isHide())
      {
        if (found)
        {
          return false;
        }
      }
      else if (!found)
      {
        return false;
      }

      return true;
    }


  public boolean
    passesNothing()
    {
      // An empty hide list passes everything, so only an empty show list rejects every object.
      return (type == SHOW && projList.size() == 0);
    }


  public String
    projectNames(BobConnection cxn)
    {
      StringBuffer  buf = new StringBuffer();
      String        oid;
      Project       p;
      Enumeration   e;

      if (isHide())
      {
        buf.append("NOT: ");
      }

      for (e = projList.elements(); e.hasMoreElements(); )
      {
        oid = (String) e.nextElement();
        p = findProject(cxn, oid);

        if (p == null)
        {
          // An unresolved ID is shown as is; for a recursive hide filter with roots "/a" and a
          // deleted "x" the result is "NOT: /a>..., x>...".
          buf.append(oid);
        }
        else
        {
          buf.append(p.getPath());
        }

        if (recursive)
        {
          buf.append(">...");
        }

        if (e.hasMoreElements())
        {
          buf.append(", ");
        }
      }

      return buf.toString();
    }


  public void
    setProjList(StringList list)
    {
      projList = list;
    }


  public void
    setRecursive(boolean value)
    {
      recursive = value;
    }


  public void
    setType(int newType)
    {
      type = newType;
    }


  //
  //  A recursive filter covers every project in the trees whose roots
  //  appear in the list.  The preference keeps the "..." flag with the
  //  root list, while toRequestAttr sends the expanded list.
  //
  public BobAttr
    toPrefAttr()
    {
      ListAttr      list = new ListAttr();
      StringBuffer  op = new StringBuffer();

      if (isHide())
      {
        op.append("!=");
      }
      else
      {
        op.append("=");
      }

      if (recursive)
      {
        op.append("...");
      }

      list.add(op.toString());
      list.add(projList.toListAttr());

      return list;
    }


  public BobAttr
    toRequestAttr(BobConnection cxn)
    {
      ListAttr  list = new ListAttr();

      if (isHide())
      {
        list.add("!=");
      }
      else
      {
        list.add("=");
      }

      // The operator carries no "..." here because the list is already expanded to every
      // descendant.
      list.add(fullProjList(cxn));

      return list;
    }
}
