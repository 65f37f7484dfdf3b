package com.garderen.common.client.util;

/**
 *
 * The VgnPath class is used by the Vignette
 * Authoring Tool Objects as a typedef for a null
 * terminated string.
 *
 **/
public class VgnPath 
{
	/**
	 * Not checked by the constructors or by setMPath, so a path of any length is stored as given.
	 */
	public static final int MT_PATH_SZ = 256;
	private String mPath;

	/**
	 *
	 * The constructor is used to construct an empty VgnPath object.
	 * The mPath member is left null.
	 *
	 **/
	public VgnPath () {
		mPath = null;
	}

	/**
	 *
	 * The copy constructor is used to construct a copy of another
	 * VgnPath object. The new object shares the same path string.
	 *
	 * @param vPath VgnPath object.
	 *
	 **/
	public VgnPath (VgnPath vPath)
	{
		// A null vPath throws NullPointerException. Sharing the reference is enough because a
		// String cannot change.
		mPath = vPath.getMPath();
	}

	/**
	 *
	 * The constructor is used to construct a VgnPath object that
	 * is populated with the given path.
	 *
	 **/
	public VgnPath (String path) {
		mPath = path;
	}

	/**
	 *
	 * This method is used to compare the contents of the current
	 * VgnPath object with another VgnPath object. Both objects
	 * must already exist.
	 *
	 * @param vPath VgnPath object.
	 *
	 * @return Boolean, true if same contents, otherwise false.
	 *
	 **/
	public boolean equals (VgnPath vPath) {
		// This overloads equals and does not override equals(Object), so collections and
		// equals(Object) callers still compare by identity. Two null paths are equal, and a null
		// vPath throws NullPointerException.
		return vPath.getMPath () == null ? mPath == null : vPath.getMPath ().equals (mPath);
	}

	/**
	 *
	 * This method is used to compare the contents of a
	 * VgnPath with another path. All objects must already exist.
	 *
	 *
	 * @param v1 VgnPath object.
	 * @param v2 VgnPath object.
	 *
	 * @return Boolean, true if same contents, otherwise false.
	 **/
	public boolean equals (VgnPath v1, VgnPath v2) {
		// The receiver plays no part in the result. v1 must be non-null; v2 may be null only if
		// that equals call copes with it.
		return v1.equals (v2);
	}

	/**
	 *
	 * This method returns the string path stored in the VgnPath Object.
	 *
	 * @return vgnPath.
	 *
	 **/
	public String getMPath () {
		return mPath;
	}

	/**
	 *
	 * This method sets the the object's VgnPath instance variableto the new path.
	 *
	 * @param path,the new vignette server path.
	 *
	 **/
	public void setMPath (String path) {
		mPath = path;
	}

	/**
	 *
	 * This method overides the default toString method.
	 *
	 * @return String print out of the VgnPath Object.
	 *
	 **/
	public String toString () {
		return "VgnPath [mPath=" + mPath + "]";
	}

}
