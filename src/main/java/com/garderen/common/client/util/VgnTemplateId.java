package com.garderen.common.client.util;

/**
 *
 * The VgnTemplateId class is used by the Vignette
 * Authoring Tool Objects as typedef for an
 * integer value.
 *
 **/
public class VgnTemplateId
{
	/**
	 * Package-private, so classes in this package, such as the copy constructor here, read it
	 * directly.
	 */
	int mTemplateId;

	/**
	 *
	 * The constructor is used to construct an empty VgnTemplateId object.
	 * The mTemplateId member is initialized to 0.
	 *
	 **/
	public VgnTemplateId () {
		mTemplateId = 0;
	}

	/**
	 *
	 * The constructor is used to construct a VgnTemplateId object.
	 * The id is used to initialize the mTemplateId member.
	 *
	 * @param id of a vignette template.
	 *
	 **/
	public VgnTemplateId (int id) {
		mTemplateId = id;
	}

	/**
	 *
	 * The copy constructor is used to construct a clone of the current
	 * VgnTemplateId object.
	 *
	 * @param vtid VgnTemplateId object.
	 *
	 **/
	public VgnTemplateId (VgnTemplateId vtid) {
		// A null vtid throws NullPointerException.
		mTemplateId = vtid.mTemplateId;
	}

	/**
	 *
	 * This method is used to compare the contents of the current
	 * VgnTemplateId object with another VgnTemplateId object. Both objects must already exist.
	 *
	 * @param vtid VgnTemplateId object.
	 *
	 * @return Boolean, true if same contents, otherwise false.
	 *
	 **/
	public boolean equals (VgnTemplateId vtid) {
		// This overloads equals and does not override equals(Object), so collections still compare
		// by identity. A null vtid throws NullPointerException.
		return mTemplateId == vtid.mTemplateId;
	}

	/**
	 *
	 * This method is used to compare the contents of the a
	 * VgnTemplateId with another template id. All objects must already exist.
	 *
	 *
	 * @param vtid1 VgnTemplateId object.
	 * @param vtid2 VgnTemplateId object.
	 *
	 * @return Boolean, true if same template Id, otherwise false.
	 **/
	public boolean equals (VgnTemplateId vtid1, VgnTemplateId vtid2) {
		// The receiver plays no part in the result. vtid1 must be non-null, and a null vtid2
		// throws inside the call.
		return vtid1.equals(vtid2);
	}

	/**
	 *
	 * This method returns the integer id stored in the VgnTemplateId Object.
	 *
	 * @return mTemplateId
	 *
	 **/
	public int getTemplateId () {
		return mTemplateId;
	}

	/**
	 *
	 * This method sets the Object's instance variable to the new id
	 * and returns this VgnTemplateId.
	 *
	 * @param id, of a vignette template.
	 *
	 * @return vgnTemplateId, VgnTemplateId Object.
	 *
	 **/
	public VgnTemplateId getTemplateId (int id) {

		// Modify the current instance variable to id;
		mTemplateId = id;

		// return this.
		return this;
	}

	/**
	 *
	 * This method overides the default toString method.
	 *
	 * @return String print out of the vgnTemplate Id Object.
	 *
	 **/
	public String toString () {
		return "VgnTemplateId [mTemplateId=" + mTemplateId + "]";
	}
}
