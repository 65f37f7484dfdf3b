package com.garderen.common.client.util;

/**
 * Support for halting threads
 */
public abstract class HaltableThread extends Thread 
{
	boolean _halted = false;
    boolean _running = false;

    /**
     * Constructor for the HaltableThread object
     */
    public HaltableThread() 
	{
		super();
    }

    /**
     * Constructor for the HaltableThread object
     *
     * @param name Name of the HaltableThread object
     */
    public HaltableThread(String name) 
	{
		super(name);
    } 

    /**
     * The work done by the thread; implementations should check halted()
     */
	abstract protected void doRun();
  
    /**
     * Requests the thread to stop and waits until it is no longer running
     */
    public synchronized void halt() 
	{
		// Blocks until run() has finished, so doRun must poll halted() and return. Interrupts are
		// swallowed. Calling this from inside doRun waits forever.
		_halted = true;
		while (running()) 
		{
			try 
			{
				this.wait();
			}
			catch(InterruptedException e) 
			{
			}
		}
    }

    /**
     * @return true if a halt has been requested
     */
    public synchronized boolean halted() 
	{
		return _halted;
    }

    public void run() 
	{
    	setRunning(true);
		try
		{
			doRun();
		}
		finally
		{
			// Done in finally so halt() still returns when doRun throws.
			setRunning(false);
		}
    }

    synchronized private boolean running() 
	{
    	return _running;
    }

    synchronized private void setRunning(boolean val) 
	{
    	_running = val;
		this.notifyAll();
    }
}
