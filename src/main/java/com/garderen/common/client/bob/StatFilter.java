/*
 * Matches an object's state attribute against a list of allowed state names, and lets callers
 * widen that list by adding fixed groups of states. The ListAttr constructor maps the "Live
 * (Private)" pseudostate onto the ready-to-use state; the pass methods append states only when
 * their first member is absent; and the query methods test membership or the list's size. The same
 * list serves as both the preference and the request attribute.
 */
package com.garderen.common.client.bob;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.Pr;
import com.garderen.common.client.util.StringList;

import java.util.Enumeration;

public final class
  StatFilter

  //////////////////////////////////////////////////////////////////////////
  //
  //  Constants and member variables.
  //

{

  private static final boolean  debug = false;

  /**
   * passesEverything compares only the entry count with this value, not which states are present.
   */
  private static final int      MAX_STATES = 6;

  private StringList            statList;


  //////////////////////////////////////////////////////////////////////////
  //
  //  Constructors.
  //

  public
    StatFilter()
    {
      super();

      statList = new StringList();
    }


  public
    StatFilter(ListAttr list)
    {
      super();

      statList = list.toStringList();

      //
      //  Translate the 'Live (Private)' pseudostate to the
      //  ready-to-use state.
      //
      int   index = statList.indexOf("Live (Private)");

      if (index >= 0)
      {
        statList.replace(BobStrings.READY_TO_USE, index);
        Pr.outn("new stat list: " + statList);
      }
    }


  //////////////////////////////////////////////////////////////////////////
  //
  //  Public methods.
  //

  public boolean
    intersects(DictAttr changes)
    {
      if (changes.containsKey(BobStrings.STATE))
      {
        return true;
      }

      return false;
    }


  public boolean
    objectPasses(DictAttr attrs)
    {
      String      objState = attrs.getString(BobStrings.STATE);

      // An object without a state is rejected even if the list is not empty.
      if (objState == null)
      {
        return false;
      }

      Enumeration e = statList.elements();
      String      state;

      while (e.hasMoreElements())
      {
        state = (String) e.nextElement();

        // Matching is exact, case-sensitive string equality.
        if (objState.equals(state))
        {
          return true;
        }
      }

      return false;
    }


  public void
    passExpired()
    {
      if (statList.contains(BobStrings.EXPIRED) == false)
      {
        statList.add(BobStrings.EXPIRED);
      }
    }


  public void
    passLive()
    {
      if (statList.contains(BobStrings.LIVE) == false)
      {
        statList.add(BobStrings.LIVE);
      }
    }


  public void
    passWorking()
    {
      // The working group adds four states, guarded only by WORKING being absent; on an empty
      // filter, passWorking, passLive and passExpired together give six entries, and
      // passesEverything becomes true.
      if (statList.contains(BobStrings.WORKING) == false)
      {
        statList.add(BobStrings.WORKING);
        statList.add(BobStrings.AWAITING_FINAL_REVIEW);
        statList.add(BobStrings.READY_TO_LAUNCH);
        statList.add(BobStrings.READY_TO_USE);
      }
    }


  public boolean
    passesEverything()
    {
      return (statList.size() == MAX_STATES);
    }


  public boolean
    passesExpired()
    {
      return statList.contains(BobStrings.EXPIRED);
    }


  public boolean
    passesLive()
    {
      return statList.contains(BobStrings.LIVE);
    }


  public boolean
    passesNothing()
    {
      // With no states listed, objectPasses rejects every object.
      return statList.size() == 0;
    }


  public boolean
    passesWorking()
    {
      return statList.contains(BobStrings.WORKING);
    }


  public BobAttr
    toPrefAttr()
    {
      return statList.toListAttr();
    }


  public BobAttr
    toRequestAttr()
    {
      return statList.toListAttr();
    }
}
