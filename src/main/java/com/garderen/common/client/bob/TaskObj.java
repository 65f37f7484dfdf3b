package com.garderen.common.client.bob;

import com.garderen.common.client.util.StringList;
import com.garderen.common.client.util.VDate;

import java.util.Enumeration;

/**
 *  interface TaskObj
 */
public interface TaskObj {
  // Instance methods
  public boolean canFinish();

  public boolean canStart();

  public String getDescription();

  public VDate getDueDate();

  public VDate getEndDate();

  public String getExitCode();

  public String getName();

  public String getOwner();

  public String getPeople();

  public StringList getPeopleList();
  
  public String getPeopleOrProgram();

  public String getProgram();

  public VDate getStartDate();

  /**
   * Returns the state of the task.
   * @return BobStrings.SCHEDULED, BobStrings.WORKING, BobStrings.COMPLETE,
   *         or null if there is no state
   */
  public String getState();

  public String getStderr();

  public String getStdout();
  
  public String getType();

  /**
   * isComplete.
   * @returns true if the task has been completed successfully, false otherwise.
   * This method applies only to realized tasks. For unrealized tasks,
   * false is returned.
   */
  public boolean isComplete();
  

  public boolean isLate();
  
  public boolean isPeople();
  
  public boolean isProgram();

  /**
   *  Returns true if the task is realized, that is,
   *  it is not just a NewTask.
   */
  public boolean isRealized();

  /**
   * isScheduled.
   *
   * @returns true if the task is in scheduled state, false otherwise.
   * This method applies only to realized tasks. For unrealized tasks,
   * false is returned.
   */
  public boolean isScheduled();

  /**
   * isWorking.
   * @returns true if the task is in working state, false otherwise.
   * This method applies only to realized tasks. For unrealized tasks,
   * false is returned.
   */
  public boolean isWorking();

  /**
   * @return the enumeration of notes.
   */
  public Enumeration notes();

  public void setDescription(String description)
      throws BobException;

  public void setDueDate(VDate dueDate)
      throws BobException;

  public void setName(String description)
      throws BobException;

  public void setPeople(String str)
      throws BobException;

  public void setProgram(String str)
      throws BobException;
}
