package com.garderen.common.client.util;

import java.util.EmptyStackException;
import java.util.Stack;

/**
 * This simple class allows clients to cache temporary arrays and thus
 * conserve time.  Every time an array is needed this class should be used
 * to retrieve the array.  When an array is no longer is use, the calling
 * code should inform this class that the array is no longer in use so that
 * it may be reused.  It is important that all arrays retrieved with this
 * class get released.  Failure to release an array will result in the array
 * being cleaned up by the garbage collector at some time in the future.  This
 * might not be a very efficient use of time.
 */

class CharArrayPool
{
	int max_array_size;

	/**
	 * The stack of arrays to allocate from and get released to.
	 */
	Stack stack;

	/**
	 * Constructor.  This creates a Stack to store the arrays in.
	 * @param maxArraySize The maximum size of any array in the pool.
	 */
	public CharArrayPool(int maxArraySize)
	{
		max_array_size = maxArraySize;
		stack = new Stack();
	}

	/**
	 * Gets an array from the pool.  If an array is available then
	 * return that array, otherwise allocate an array and return it.
	 * @return array that may be the same as a previously released
	 * array.
	 */
	public char[] getArray()
	{
		char[] array;
		try {
			array = (char[]) stack.pop();
		} catch (EmptyStackException e) {
			array = new char[max_array_size];
		}
		return array;
	}

	/**
	 * Release an array and place it in the array pool.
	 * @param array array to be used in the future.
	 */
	public void releaseArray(char[] array)
	{
		stack.push(array);
	}
}
