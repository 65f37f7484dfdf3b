package com.garderen.common.client.bob;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ErrorAttr;
import com.garderen.common.client.util.IntAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.NilAttr;
import com.garderen.common.client.util.PasswordEncoder;
import com.garderen.common.client.util.StringAttr;
import com.garderen.common.client.util.StringList;
import com.garderen.common.client.util.VDate;

import java.util.Enumeration;

/**
 * The <code>Vuid</code> class represents an account in the Vignette
 * Content Management Server. This provides methods to maintain information
 * about users in Vignette Content Management Server. 
 */

public final class Vuid extends URObject
{

	/**
	 * constructor takes a connection
	 * @param cxn a connection
	 */
	public Vuid(BobConnection cxn)
	{
		this(cxn, "", null);
	}

	/**
	 * constructor takes a connection and a vuid name
	 *
	 * @param cxn a connection
	 * @param key the name of a vuid
	 */
	public Vuid(BobConnection cxn, String key)
	{
		this(cxn, key, null);
	}

	/**
	 * constructor takes a connection, a vuid name and a dictionary
	 *
	 * @param cxn a connection
	 * @param key the name of a vuid
	 * @param dict the properties of the Vuid in a Dictionary
	 */
	public Vuid(BobConnection cxn, String key, DictAttr dict)
	{
		super(cxn, key);
		setInfo(dict);
	}


	/**
	 * Auto-commit is held off while no password value is stored, so no commit can fire before the
	 * password is set.
	 */
	protected boolean allowAutoCommit()
	{
		String pass = getPassword();

		if (pass != null)
		{
			return super.allowAutoCommit();
		}
		else
		{
			return false;
		}
	}

	/**
	 * reset value of GROUPS to empty
	 *
 	 * @exception BobException ioe
	 */
	public void clearGroups() throws BobException
	{
		// Recording the old value lets rollback restore it, and stops getGroupNameList from
		// replacing the empty list with the server's.
		putOldValue(BobStrings.GROUPS, getValue(BobStrings.GROUPS));
		putValue(BobStrings.GROUPS, new StringList());
	}

	/**
	 * reset value of ROLES to empty
	 *
 	 * @exception BobException ioe
	 */
	public void clearRoles() throws BobException
	{
		// Recording the old value lets rollback restore it, and stops getRoleNameList from
		// replacing the empty list with the server's.
		putOldValue(BobStrings.ROLES, getValue(BobStrings.ROLES));
		putValue(BobStrings.ROLES, new StringList());
	}

	/**
	 * commit VUID data to the content management server
	 *
 	 * @exception BobException ioe
	 */
	public void commit()
		throws BobException
	{
		// If this is an existing VUID persisted
		// nothing to change so just return.
		if (isRealized() && !hasChanges())
		{
			return;
		}

		ListAttr list = new ListAttr();

		// AUTHN_ADD_VUID or AUTHN_MODIFY_VUID
		if (isRealized())
		{
			list.add(BobStrings.AUTHN_MODIFY_VUID);
		}
		else
		{
			list.add(BobStrings.AUTHN_ADD_VUID);
		}

		// And the name
		list.add(getName());

		DictAttr dict = new DictAttr();

		String realName = (String)getValue(BobStrings.REALNAME);
		if (realName != null)
		{
			dict.put(BobStrings.REALNAME, realName);
		}

		String email = (String)getValue(BobStrings.EMAIL);
		if (email != null)
		{
			dict.put(BobStrings.EMAIL, email);
		}

		String changePassword = (String)getValue(BobStrings.CHANGE_PASSWORD);
		if (changePassword != null)
		{
			dict.put(BobStrings.CHANGE_PASSWORD, changePassword);
		}

		// Groups and roles go into the request only on an admin connection. A null list, meaning
		// the server's list could not be fetched, is left out rather than sent as empty.
		if (cxn.isAdmin())
		{
			StringList groupList = getGroupNameList();
			if (groupList != null)
			{
				dict.put(BobStrings.GROUPS, groupList.toListAttr());
			}

			StringList roleList = getRoleNameList();
			if (roleList != null)
			{
				dict.put(BobStrings.ROLES, roleList.toListAttr());
			}
		}

		// An existing vuid sends the password only when PASS has an old value, which setPassword
		// records only once the vuid is realized. OLD_PASSWORD goes along only under the same
		// condition, so it is never sent without a new password.
		if (isRealized())
		{
			if (hasOldValue(BobStrings.PASS))
			{
				String newPass = (String)getValue(BobStrings.PASS);
				dict.put(BobStrings.PASS, newPass);

				if (hasOldValue(BobStrings.OLD_PASSWORD))
				{
					String oldPass = (String)getValue(BobStrings.OLD_PASSWORD);
					dict.put(BobStrings.OLD_PASSWORD, oldPass);
				}
			}
		}
		else
		{
			// A new vuid always sends PASS, and sends an empty string when no password was set.
			String newPass = (String)getValue(BobStrings.PASS);

			if (newPass != null)
			{
				dict.put(BobStrings.PASS, newPass);
			}
			else
			{
				dict.put(BobStrings.PASS, "");
			}
		}

		// ENABLED is always sent, and is false when no value is stored.
		dict.put(BobStrings.ENABLED, new StringAttr(getEnabled()));

		VDate passwordExpires = (VDate)getValue(BobStrings.PASSWORD_EXPIRES);
		if (passwordExpires != null)
		{
			dict.put(BobStrings.PASSWORD_EXPIRES, passwordExpires);
		}
		else
			dict.put(BobStrings.PASSWORD_EXPIRES, NilAttr.nil);

		list.add(dict);

		list = cxn.sendRequest(list);

		// The third element of the reply is checked for an error. On error nothing below runs, so
		// old values stay for rollback.
		BobAttr attr = list.elementAt(2);
		if (attr instanceof ErrorAttr)
		{
			throw new BobException("commit " + getName() + ": ", (ErrorAttr)attr);
		}

		// This must run before setRealized(true), because only a vuid that was new here gets
		// registered.
		if (!isRealized())
		{
			cxn.getAuthn().addVuid(this);
		}

		clearOldValues();
		setRealized(true);
		setReload(false);
	}

	/**
	 * delete a Vuid from the content management server
	 *
 	 * @exception BobException ioe
	 */
	public void destroy()
		throws BobException
	{
		// The vuid leaves the local authn list only when the server delete reports success.
		if (super.destroy(BobStrings.AUTHN_DEL_VUID))
		{
			cxn.getAuthn().removeVuid(this);
		}
	}

	/**
	 * get the change password property of a vuid
	 *
 	 * @return String of this vuid change password 
	 */
 	public String getChangePassword()
 	{
 		return (String)getValue(BobStrings.CHANGE_PASSWORD);
 	}

	/**
	 * get the email address of a vuid
	 *
 	 * @return String of this vuid's email address
	 */
 	public String getEmail()
 	{
 		return (String)getValue(BobStrings.EMAIL);
 	}

	/**
	 * get enabled property of a vuid
	 *
 	 * @return boolean of whether this vuid is enabled
	 */
 	public boolean getEnabled()
 	{
		if (!hasValue(BobStrings.ENABLED))
			return false;

 		return ((Boolean)getValue(BobStrings.ENABLED)).booleanValue();
 	}

	/**
	 * get all the group names that this vuid belongs to
	 *
 	 * @return StringList of group names, or null when the server's list of a stored vuid could not be had
	 */
	public StringList getGroupNameList()
	{
		// While groups have not been edited locally, every call asks the server again. A failed
		// fetch is ignored and the stored value is used.
		if (!hasOldValue(BobStrings.GROUPS))
		{
			String name = getName();
			// With an empty name, as from the one-argument constructor, the server is not asked.
			if (name.length() == 0)
			{
				return new StringList();
			}

			try
			{
				putValue(BobStrings.GROUPS, cxn.getAuthn().getGroupsForUser(name), false);
			}
			catch (BobException be)
			{
			}
		}

		StringList groupList = (StringList)getValue(BobStrings.GROUPS);
		// The caller gets a copy, so editing it does not change the stored list. Null is returned
		// only for a realized vuid with no stored list.
		if (groupList != null && groupList.size() > 0)
			return new StringList(groupList);
		else
			return (groupList == null && isRealized()) ? null : new StringList();
	}

	/**
	 * get password of a vuid
	 *
 	 * @return String of password
	 */
	public String getPassword()
	{
		return (String)getValue(BobStrings.PASS);
	}

	/**
	 * get password expires property of a vuid
	 *
 	 * @return VDate of password expires property
	 */
	public VDate getPasswordExpires()
	{
		VDate passwordExpires = (VDate)getValue(BobStrings.PASSWORD_EXPIRES);
		if (passwordExpires != null)
		{
			return new VDate(passwordExpires);
		}
		
		// An unset expiry reads as VDate(0L), and the caller always gets a new object.
		return new VDate(0L);
	}

	/**
	 * get real name of a vuid
	 *
 	 * @return String of real name
	 */
 	public String getRealName()
 	{
 		return (String)getValue(BobStrings.REALNAME);
 	}

	/**
	 * get all the role names that this vuid belongs to
	 *
 	 * @return StringList of role names, or null when the server's list of a stored vuid could not be had
	 */
 	public StringList getRoleNameList()
 	{
		// While roles have not been edited locally, every call asks the server again. A failed
		// fetch is ignored and the stored value is used.
		if (!hasOldValue(BobStrings.ROLES))
		{
			String name = getName();
			if (name.length() == 0)
			{
				return new StringList();
			}

			try
			{
				putValue(BobStrings.ROLES, cxn.getAuthn().getRolesForUser(name), false);
			}
			catch (BobException be)
			{
			}
		}

		// The caller gets a copy, so editing it does not change the stored list. Null is returned
		// only for a realized vuid with no stored list.
		StringList roleList = (StringList)getValue(BobStrings.ROLES);
		if (roleList != null && roleList.size() > 0)
			return new StringList(roleList);
		else
			return (roleList == null && isRealized()) ? null : new StringList();
	}

	/**
	 * get a boolean value indicating whether a group exists for this Vuid
	 * 
	 * @param name name of the group
	 *
 	 * @return boolean of group exists or not 
	 */
	public boolean hasGroup(String name)
 	{
 		StringList groupList = getGroupNameList();
 		// An unreadable group list counts as not containing the group.
 		return groupList != null && groupList.contains(name);
 	}

	/**
	 * rollback and clear any changes that were made to the Vuid 
	 */
	public void rollback()
	{
		// Under auto-commit there is nothing pending to undo.
		if (isAutoCommit())
			return;

		try
		{
			if (hasOldValue(BobStrings.NAME))
			{
				putValue(BobStrings.NAME, getOldValue(BobStrings.NAME), false);
			}

			if (hasOldValue(BobStrings.REALNAME))
			{
				putValue(BobStrings.REALNAME, getOldValue(BobStrings.REALNAME), false);
			}

			if (hasOldValue(BobStrings.EMAIL))
			{
				putValue(BobStrings.EMAIL, getOldValue(BobStrings.EMAIL), false);
			}

			if (hasOldValue(BobStrings.PASS))
			{
				putValue(BobStrings.PASS, getOldValue(BobStrings.PASS), false);
			}

			if (hasOldValue(BobStrings.OLD_PASSWORD))
			{
				putValue(BobStrings.OLD_PASSWORD, getOldValue(BobStrings.OLD_PASSWORD), false);
			}

			if (hasOldValue(BobStrings.PASSWORD_EXPIRES))
			{
				putValue(BobStrings.PASSWORD_EXPIRES, getOldValue(BobStrings.PASSWORD_EXPIRES), false);
			}

			if (hasOldValue(BobStrings.CHANGE_PASSWORD))
			{
				putValue(BobStrings.CHANGE_PASSWORD, getOldValue(BobStrings.CHANGE_PASSWORD), false);
			}

			if (hasOldValue(BobStrings.ENABLED))
			{
				putValue(BobStrings.ENABLED, getOldValue(BobStrings.ENABLED), false);
			}

			if (hasOldValue(BobStrings.GROUPS))
			{
				putValue(BobStrings.GROUPS, getOldValue(BobStrings.GROUPS), false);
			}

			if (hasOldValue(BobStrings.ROLES))
			{
				putValue(BobStrings.ROLES, getOldValue(BobStrings.ROLES), false);
			}
		}
		catch (BobException be)
		{
		}

		// Old values are cleared even when a restore above failed part way.
		clearOldValues();
 	}

	/**
	 * set change password property of the Vuid 
	 *
	 * @param change new change password property 
	 */
 	public void setChangePassword(String change)
		throws BobException
 	{
 		putOldValue(BobStrings.CHANGE_PASSWORD, getValue(BobStrings.CHANGE_PASSWORD));
 		// Null becomes an empty string, so commit still sends the field.
 		putValue(BobStrings.CHANGE_PASSWORD, (change == null) ? "" : change);
 	}

	/**
	 * set email address of a Vuid
	 *
	 * @param email new email address 
	 */
	public void setEmail(String email)
		throws BobException
	{
		putOldValue(BobStrings.EMAIL, getValue(BobStrings.EMAIL));
		putValue(BobStrings.EMAIL, (email == null) ? "" : email);
	}

	/**
	 * set enabled property of a Vuid
	 *
	 * @param enabled whether to enable the vuid 
	 */
	public void setEnabled(boolean enabled)
		throws BobException
	{
		putOldValue(BobStrings.ENABLED, getValue(BobStrings.ENABLED));
		putValue(BobStrings.ENABLED, enabled);
	}

	/**
	 * set the group names that the Vuid belongs to
	 *
	 * @param groupList new list of group names
	 */
	public void setGroupNameList(StringList groupList)
		throws BobException
	{
		putOldValue(BobStrings.GROUPS, getValue(BobStrings.GROUPS));
		if (groupList != null && groupList.size() > 0)
			putValue(BobStrings.GROUPS, new StringList(groupList));
		else
			putValue(BobStrings.GROUPS, new StringList());
	}

	/**
	 *
	 * @param dict internal Dictionary data used for quick setup
	 */
	protected void setInfo(DictAttr dict)
	{
		super.setInfo(dict);

		try
		{
			// A vuid built without data starts enabled.
			if (dict == null)
			{
				putValue(BobStrings.ENABLED, true, false);
				return;
			}

			String realName = dict.getString(BobStrings.REALNAME);
			if (realName != null)
			{
				putValue(BobStrings.REALNAME, realName, false);
			}

			String email = dict.getString(BobStrings.EMAIL);
			if (email != null)
			{
				putValue(BobStrings.EMAIL, email, false);
			}

			VDate passwordExpires = dict.getDate(BobStrings.PASSWORD_EXPIRES);
			if (passwordExpires != null)
			{
				putValue(BobStrings.PASSWORD_EXPIRES, passwordExpires, false);
			}

			// The flag may arrive as a string or as a character code. For example, an IntAttr of
			// 121 becomes "y". A null string becomes "n".
			BobAttr attr = dict.get(BobStrings.CHANGE_PASSWORD);
			if (attr instanceof StringAttr)
			{
 				StringAttr sa = (StringAttr)attr;
 				String changePassword = sa.getValue();
				if(changePassword == null)
					changePassword = "n";
 				putValue(BobStrings.CHANGE_PASSWORD, changePassword, false);
			}
			else if (attr instanceof IntAttr)
			{
				IntAttr ia = (IntAttr)attr;
				int val = ia.getValue();
				String changePassword = String.valueOf((char)val);
				putValue(BobStrings.CHANGE_PASSWORD, changePassword, false);
			}
			
			boolean enabled = dict.getBool(BobStrings.ENABLED);

			putValue(BobStrings.ENABLED, enabled, false);

			BobAttr ba = dict.get(BobStrings.GROUPS);
			if (ba instanceof ListAttr)
			{
				StringList groupList = new StringList();

				ListAttr list = (ListAttr)ba;
				// Every list element is cast to StringAttr. Any other element type throws
				// ClassCastException, which the catch below does not handle.
				for (Enumeration enumm = list.elements(); enumm.hasMoreElements();)
				{
					StringAttr sa = (StringAttr)enumm.nextElement();
					groupList.add(sa.getValue());
				}
				putValue(BobStrings.GROUPS, groupList, false);
			}
			else if (ba instanceof StringAttr)
			{
				StringList groupList = new StringList();

				groupList.add(((StringAttr)ba).getValue());

				putValue(BobStrings.GROUPS, groupList, false);
			}
		}
		catch (BobException be)
		{
		}
	}

	/**	 
	 * set password of the Vuid
	 *
	 * @param pass new password
	 */
	public void setPassword(String pass)
		throws BobException
	{
		if (isRealized())
		{
			// For a new vuid no old value is kept, and commit reads PASS directly.
			putOldValue(BobStrings.PASS, getValue(BobStrings.PASS));
		}

		// The stored password is already encoded, and commit sends it as stored.
		putValue(BobStrings.PASS, PasswordEncoder.encode(pass));
	}

	/**
	 * set password of the Vuid together with the current password
	 *
	 * @param newPass new password
	 * @param currentPass   current password
	 */
	public void setPassword(String newPass, String currentPass)
		throws BobException
	{
		boolean ac = isAutoCommit();

		try
		{
			// The previous password is stored before the new one. Auto-commit is restored in
			// finally, even when either call throws.
			setAutoCommit(false);
			setPreviousPassword(currentPass);
			setPassword(newPass);
		}
		catch (BobException be)
		{
			throw be;
		}
		finally
		{
			setAutoCommit(ac);
		}
	}

	/**
	 * set password expires property
	 * @param expire new expire date
	 */
	public void setPasswordExpires(VDate expire)
		throws BobException
	{
		putOldValue(BobStrings.PASSWORD_EXPIRES, getValue(BobStrings.PASSWORD_EXPIRES));

		// Null is stored as VDate(0L), so commit sends that date and not nil.
		if (expire != null)
			putValue(BobStrings.PASSWORD_EXPIRES, expire);
		else
			putValue(BobStrings.PASSWORD_EXPIRES, new VDate(0L));
	}

	/**
	 * set previous password
	 *
	 * @param oldPass old password
	 */
	private void setPreviousPassword(String oldPass)
		throws BobException
	{
		if (isRealized())
		{
			putOldValue(BobStrings.OLD_PASSWORD, getValue(BobStrings.OLD_PASSWORD));
		}

		putValue(BobStrings.OLD_PASSWORD, PasswordEncoder.encode(oldPass));
	}

	/**
	 * setRealName for the Vuid
	 * @param name new real name
	 */
	public void setRealName(String name)
		throws BobException
	{
		putOldValue(BobStrings.REALNAME, getValue(BobStrings.REALNAME));
		putValue(BobStrings.REALNAME, (name == null) ? "" : name);
	}

	/**
	 * setRoleNameList for the Vuid
	 * @param roleList new role name list
	 */
	public void setRoleNameList(StringList roleList)
		throws BobException
	{
		putOldValue(BobStrings.ROLES, getValue(BobStrings.ROLES));

		if (roleList != null && roleList.size() > 0)
			putValue(BobStrings.ROLES, new StringList(roleList));
		else
			putValue(BobStrings.ROLES, new StringList());
	}

	/**
	 * synchronize the Vuid properties with the ones in the
	 * content management server
	 * @exception BobException ioe
	 */
	public void sync()
		throws BobException
	{
		sync(BobStrings.AUTHN_GET_VUID_ENTRY, ErrorAttr.AUTH_UNKVUID);
	}

	private static final boolean debug = false;
}
