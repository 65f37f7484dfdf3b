package com.garderen.common.client.bob;

/**
 * The interface for an object from within the Bob framework.
 */

public interface IBobObject
{
  /**
   * Commit local object changes to the server.
   *
   * @throws BobException error on the server or I/O error
   */
  public void commit()
  throws BobException;

  /**
   * Destroy the object from the server.
   *
   * @throws BobException error on the server or I/O error
   */
  public void destroy()
  throws BobException;

  /**
   * Connection to the server.
   *
   * @return server connection
   */
  public BobConnection getConnection();

  /**
   * Get the logical ID of the content for the server.
   *
   * @return ASCII ID
   */
  public String getID();

  /**
   * Get the displayable name.
   *
   * @return name
   */
  public String getName();

  /**
   * Has auto-commit property set?
   *
   * @return auto-commit status
   */
  public boolean isAutoCommit();

  /**
   * Has local object been deleted?
   *
   * @return deleted status
   */
  public boolean isDeleted();

  /**
   * Is the object out of date?
   *
   * @return stale status
   */
  public boolean isStale();

  /**
   * Rollback the changes since the last sync.
   */
  public void rollback();

  /**
   * Set the auto-commit property for the object.
   *
   * @param autocommit flag to use for new auto-commit property
   *
   * @throws BobException error on the server or I/O error
   */
  public void setAutoCommit(boolean autocommit)
  throws BobException;

  /**
   * Set the displayable name.
   *
   * @param name name to use
   *
   * @throws BobException error on the server or I/O error
   */
  public void setName(String name)
  throws BobException;

  /**
   * Resynchronize local object attributes from the server.
   *
   * @throws BobException error on the server or I/O error
   */
  public void sync()
  throws BobException;
}
