package com.garderen.common.client.bob;

import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.StringList;

/**
 * TaskFactory : the BobObjectFactory corresponding to Task.  See BobObjectFactory.
 * @see           Task
 * @see           BobObjectFactory
 * @see           CachingBobConnection#CachingBobConnection
 * @see           LiveTaskList
 */
public class TaskFactory implements BobObjectFactory
{
  private BobConnection _cxn;

  /**
   * Creates a TaskFactory based on a BobConnection.
   * @param cxn a BobConnection
   * @see       CachingBobConnection#CachingBobConnection
   * @see       BobConnection
   */
  public TaskFactory(BobConnection cxn)
  {
    _cxn = cxn;
  }

  /**
   * Implemention of BobObjectFactory.createObject; creates a Task.
   * @param  oid   the object id of the Task
   * @param  attrs a DictAttr of filler values
   * @return       a new Task
   * @see          Task#Task
   * @see          Task#getOID
   * @see          Task#getAttrs
   */
  public BobObject createObject(String oid, DictAttr attrs)
  {
    return new Task(_cxn, oid, attrs);
  }

  /**
   * Implemention of BobObjectFactory.getSummaryAttrs; details the attributes
   * for a summary description of a Task.
   * @return a StringList of the summary attributes
   *
   * @see    BobObjectFactory#getSummaryAttrs
   * @see    BobConnection#getAttrs
   */
  public StringList getSummaryAttrs()
  {
    return Task.summaryAttrs();
  }

  /**
   * Implemention of BobObjectFactory.onDisconnect; flushes out internally cached
   * data.
   *
   * @see   Task#onDisconnect
   * @see   CachingBobConnection#disconnect
   */
  public void onDisconnect()
  {
    Task.onDisconnect();
  }
}
