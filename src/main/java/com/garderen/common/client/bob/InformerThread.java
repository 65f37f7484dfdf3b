package com.garderen.common.client.bob;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.HaltableThread;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.Pr;
import com.garderen.common.client.util.SmartList;

/**
 * Server callback thread.
 */

final class InformerThread extends HaltableThread
{
  private static final boolean debug = false;

  private BobConnection cxn = null;
  private BobClient informer = null;
  private Object synchroObj;
  private SmartList queue;
  private int blockLevel;

  /**
   * Constructor.
   *
   * @param cxn connection to use
   * @param informer client notification object
   */
  public InformerThread(BobConnection cxn, BobClient informer)
  {
    super("Informer");
    this.cxn = cxn;
    this.informer = informer;

    synchroObj = new Object();
    queue = new SmartList();
    blockLevel = 0;
  }

  /**
   * Block or allow notifications into the thread and queue them.
   *
   * @param block true to block or false to allow
   */
  protected void blockNotifications(boolean block)
  {
    synchronized(synchroObj)
    {
      if(block)
      {
        if(blockLevel == 0)
        {
          cxn.trace("Blocking Notifications...");
        }
        blockLevel++;
      }
      else
      if(blockLevel > 0)
      {
        blockLevel--;
        if(blockLevel == 0)
        {
          cxn.trace("Allowing Notifications...");
        }
      }
    }
  }

  /**
   * Check to see if the block level is greater than 0.
   *
   * @return true to indicate that notifications should not be passed
   */
  private boolean checkForBlock()
  {
    synchronized(synchroObj)
    {
      return(blockLevel > 0);
    }
  }

  /**
   * Dispatch one queued notification.
   *
   * @return true if a queued notification was dispatched
   */
  private boolean dispatchOneEvent()
  {
    boolean result = false;
    if(queue.size() > 0)
    {
      BobEvent.dispatchEvent(cxn, (ListAttr)queue.elementAt(0));
      queue.removeElementAt(0);
      result = true;
    }
    return(result);
  }

  /**
   * User implemented run method.  Rules of thumb:
   * Event-driven (nextNotification) thread:  dont sleep and
   * implement no work in this method
   * Poll-driven (performAction) thread:  Set sleep to halt()
   * or specific time interval and implement no work in this method
   * Hard working threads:  make sure that halt() is called
   * reasonable often and implement your work in this method
   *
   * @see #halt
   * @see #halted
  */
  protected void doRun()
  {
    while(!halted())
    {
      if (!readData())
        break;
    }
  }

  /**
   * This prints out the string specified by Str to the stdout.
   *
   * @param str String value which repersents some information that needs
   *        to be printed out.
   */
  private static void print(String str)
  {
    Pr.outn(str);
  }

  /**
   * Read in data from notification stream.
   *
   * @return false to indicate thread should end because of interruption
   */
  private boolean readData()
  {

    try
    {
      while(!halted())
      {
        boolean flushed = false;
        while(!checkForBlock() && !flushed)
        {
          flushed = !dispatchOneEvent();
        }
        BobAttr bobattr = informer.nextNotification();
        if(bobattr == null)
        {
          Thread.sleep(1000L);
        }
        else
        if(bobattr instanceof ListAttr)
        {
          ListAttr alist = (ListAttr)bobattr;
          String notificationID = alist.stringAt(0);
          if(notificationID.equals(BobStrings.NOTIFY))
          {
            if(checkForBlock())
            {
              queue.add(alist);
            }
            else
            {
              BobEvent.dispatchEvent(cxn, alist);
            }
          }
          Thread.sleep(100L);
        }
      }
      return true;
    }
    catch(InterruptedException e)
    {
      return false;
    }
    catch(Exception e)
    {
      return true;
    }
  }
}
