/*
 * Models a named role reached through a connection, keeping its description, system flag and user
 * list (vuids) as values, with old-value snapshots marking pending edits. Setters snapshot the
 * prior value before writing; commit either creates the role and then sends its user assignments,
 * or updates it, then clears snapshots and marks it realized. update compares the snapshot and
 * current user lists and sends one add or remove request per changed user, then optionally a
 * description change. rollback restores snapshots unless auto-commit is on.
 */
package com.garderen.common.client.bob;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ErrorAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.StringList;

import java.util.Enumeration;

public final class Role extends URObject {
    private static final boolean debug = false;

    /////////////////////////////////////////////
    /////////////////////////////////////////////
    //
    //  Constructor.
    //

    public
    Role(BobConnection theCxn)
    {
        // An empty name makes getVuidNameList return an empty list without querying the
        // connection.
        this(theCxn, "", null);
    }

    public
    Role(BobConnection theCxn, String name)
    {
        this(theCxn, name, null);
    }

    public
    Role(BobConnection theCxn, String name, DictAttr info)
    {
        super(theCxn, name);

        // Runs after super so any values in info overwrite what the parent stored.
        setInfo(info);

        // Without info, defaults are stored directly; the null vuid value later reads as an empty
        // list through getVuidNameList.
        if (info == null) {
            try {
                putValue(BobStrings.DESCRIPTION, "", false);
                putValue(BobStrings.SYSTEM, false, false);
                putValue(BobStrings.VUIDS, null, false);
            }
            catch (BobException e) {
            }
        }
    }



    // Check access for the given attributes and bob class. Always returns a copy of the
    // attributes passed in.
    public StringList checkAccess(String bobClass, StringList attrs) {
        StringList list = new StringList();
        list.add(attrs);
        return list;
    }

    /////////////////////////////////////////////
    /////////////////////////////////////////////
    //
    //  Public methods.
    //

    public void clearVuids() throws BobException {
        // The snapshot makes hasOldValue(VUIDS) true, which both makes update send user changes
        // and stops getVuidNameList from reloading the list from the connection.
        putOldValue(BobStrings.VUIDS, getValue(BobStrings.VUIDS));
        putValue(BobStrings.VUIDS, new StringList());
    }

    public void commit() throws BobException {
        // A realized role with no changes makes commit a no-op.
        if (!isRealized() || hasChanges()) { // new or modified
            if (isRealized()) { // modified
                update(true);
            } else { // new
                create();
                // Only a newly created role is registered with the connection's authn object;
                // modified roles are already there.
                cxn.getAuthn().addRole(this);
            }
            clearOldValues();
            setRealized(true);
            setReload(false);
        }
    }

    private void create() throws BobException {
        ListAttr list = new ListAttr();

        // add the bob method
        list.add(BobStrings.AUTHN_ADD_ROLE);

        // add the role name
        list.add(getName());

        // add the attrs dict
        DictAttr attrs = new DictAttr();
        // The add request carries the description only when one is stored; an empty attrs dict is
        // sent otherwise.
        String str = (String) getValue(BobStrings.DESCRIPTION);
        if (str != null) {
            attrs.add(BobStrings.DESCRIPTION, str);
        } // if

        list.add(attrs);

        // send the request
        list = cxn.sendRequest(list);

        // check for an error
        BobAttr attr = list.elementAt(2);
        // The reply's third element holds an ErrorAttr on failure; update uses the same check for
        // each request.
        if (attr instanceof ErrorAttr) {
            throw new BobException("AUTHN_ADD_ROLE", (ErrorAttr) attr);
        } // if

        // send the user assignments to bob
        update(false);
    }

    public void destroy() throws BobException {
        // The role is dropped from the authn object only when the inherited destroy reports
        // success.
        if (destroy(BobStrings.AUTHN_DELETE_ROLE)) {
            cxn.getAuthn().removeRole(this);
        } // if
    }

    public String getDescription() {
        return (String) getValue(BobStrings.DESCRIPTION);
    }

    public StringList getVuidNameList() {
        // The list is fetched only when no edit is pending; a fetch failure is swallowed and
        // leaves the stored value as it was.
        if (!hasOldValue(BobStrings.VUIDS)) {
            final String name = getName();
            if (name.length() == 0) {
                return new StringList();
            } else {
                try {
                    putValue(BobStrings.VUIDS, cxn.getAuthn().getUsersForRole(name), false);
                }
                catch (BobException e) {
                }
            }
        }

        StringList vuidList = (StringList) getValue(BobStrings.VUIDS);

        if ((vuidList != null) && (vuidList.size() > 0)) {
            // A copy is returned so callers cannot alter the stored list; null and empty both
            // yield a new empty list.
            return new StringList(vuidList);
        } else {
            return new StringList();
        }
    }

    public boolean hasUser(String vuid)
    {
        return getVuidNameList().contains(vuid);
    }

    public boolean isSystem()
    {
        // A role with no stored system flag counts as not a system role.
        if (!(hasValue(BobStrings.SYSTEM))) {
            return false;
        } else {
            return ((Boolean) getValue(BobStrings.SYSTEM)).booleanValue();
        }
    }

    public void rollback()
    {
        if (isAutoCommit())
        {
            return;
        }

        try
        {
            if (hasOldValue(BobStrings.NAME))
            {
                putValue(BobStrings.NAME, getOldValue(BobStrings.NAME), false);
            }

            if (hasOldValue(BobStrings.DESCRIPTION))
            {
                putValue(BobStrings.DESCRIPTION, getOldValue(BobStrings.DESCRIPTION), false);
            }

            if (hasOldValue(BobStrings.VUIDS))
            {
                putValue(BobStrings.VUIDS, getOldValue(BobStrings.VUIDS), false);
            }
        }
        catch (BobException e)
        {
        }

        // Snapshots are cleared even if restoring a value threw partway.
        clearOldValues();
    }

    public void setDescription(String str) throws BobException {
        putOldValue(BobStrings.DESCRIPTION, getValue(BobStrings.DESCRIPTION));
        // A null description is stored as an empty string.
        putValue(BobStrings.DESCRIPTION, (str == null) ? "" : str);
    }

    protected void setInfo(DictAttr info) {
        super.setInfo(info);

        if (info == null) {
            return;
        } // if

        try {
            String str = info.getString(BobStrings.DESCRIPTION);
            if (str != null) {
                putValue(BobStrings.DESCRIPTION, str, false);
            } // if
            boolean b = info.getBool(BobStrings.SYSTEM);
            putValue(BobStrings.SYSTEM, b, false);
            BobAttr vuids = info.get(BobStrings.VUIDS);
            // Users are taken only when the info holds them as a list attribute; any other form
            // leaves the stored value untouched.
            if (vuids instanceof ListAttr) {
                putValue(BobStrings.VUIDS, ((ListAttr) vuids).toStringList(), false);
            } // if
        }
        catch (BobException e) {
        }
    }


    public void setVuidNameList(StringList vuidList) throws BobException {
        putOldValue(BobStrings.VUIDS, getValue(BobStrings.VUIDS));

        // Null and empty input both store a fresh empty list, and non-empty input is copied so
        // later changes by the caller have no effect.
        if ((vuidList != null) && (vuidList.size() > 0)) {
            putValue(BobStrings.VUIDS, new StringList(vuidList));
        } else {
            putValue(BobStrings.VUIDS, new StringList());
        }
    }

    public void sync() throws BobException
    {
        sync(BobStrings.AUTHN_GET_ROLE_ENTRY, ErrorAttr.AUTH_UNKNOWN_ROLE);
    }

    private void update(boolean includeDesc) throws BobException {
        // get the old and new value for the vuids
        if (hasOldValue(BobStrings.VUIDS)) {
            StringList oldVuids = (StringList) getOldValue(BobStrings.VUIDS);
            // A null snapshot counts as empty, so every current user gets an add request.
            if (oldVuids == null) {
                oldVuids = new StringList();
            } // if
            // This reads the edited list, not a fresh one, because the VUIDS snapshot exists.
            StringList vuids = getVuidNameList();

            // for each vuid in the new vuid list
            Enumeration e = vuids.elements();
            String vuid;
            while (e.hasMoreElements()) {
                vuid = (String) e.nextElement();
                // With old [a, b] and current [b, c], this loop adds the role to c and the next
                // loop removes it from a; b gets no request.
                if (!(oldVuids.contains(vuid))) {
                    // add this role to the user
                    ListAttr list = new ListAttr();
                    list.add(BobStrings.AUTHN_ADD_ROLE_TO_USER);
                    list.add(vuid);
                    list.add(getName());

                    // send the request
                    list = cxn.sendRequest(list);

                    // check for an error
                    BobAttr attr = list.elementAt(2);
                    if (attr instanceof ErrorAttr) {
                        // Throwing here leaves earlier requests already applied and the snapshots
                        // uncleared.
                        throw new BobException("AddRoleToUser", (ErrorAttr) attr);
                    } // if
                } // if
            } // while

            // for each vuid from the old vuid list
            e = oldVuids.elements();
            while (e.hasMoreElements()) {
                vuid = (String) e.nextElement();
                // Users present in both lists are skipped, so duplicates cause no extra requests.
                if (!(vuids.contains(vuid))) {
                    // remove this role from the user
                    ListAttr list = new ListAttr();
                    list.add(BobStrings.AUTHN_REMOVE_ROLE_FROM_USER);
                    list.add(vuid);
                    list.add(getName());

                    // send the request
                    list = cxn.sendRequest(list);

                    // check for an error
                    BobAttr attr = list.elementAt(2);
                    if (attr instanceof ErrorAttr) {
                        throw new BobException("RemoveRoleFromUser", (ErrorAttr) attr);
                    } // if
                } // if
            } // while
        } // if

        // update the description if requested
        String description = (String) getValue(BobStrings.DESCRIPTION);
        // create passes false because its add request already carried the description.
        if (includeDesc && (description != null)) {
            // build the request
            ListAttr list = new ListAttr();

            // add the bob method
            list.add(BobStrings.AUTHN_MODIFY_ROLE);

            // add the name
            list.add(getName());

            // add the description attr
            DictAttr dict = new DictAttr();
            dict.add(BobStrings.DESCRIPTION, description);
            list.add(dict);

            // send the request
            list = cxn.sendRequest(list);

            // check for an error
            BobAttr attr = list.elementAt(2);
            if (attr instanceof ErrorAttr) {
                throw new BobException("AUTHN_MODIFY_ROLE", (ErrorAttr) attr);
            } // if
        } // if

        // Clearing the snapshots makes the next getVuidNameList fetch the user list from the
        // connection again.
        clearOldValues();
    }
}
