package com.garderen.common.client.bob;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.StringAttr;
import com.garderen.common.client.util.StringList;

import java.util.Enumeration;

/*****************************************************************************
**
**  A task user filter -- either the current user or a list of users.
**
=============================================================================*/
public final
class UserFilter
{
private static final boolean debug = false;
public static final int SHOW_ME   = 0;
public static final int SHOW_LIST = 1;

private int type;
private StringList userList;

/*----------------------------------------------------------------------------
** Constructor
------------------------------------------------------------------------------*/
public
UserFilter()
{
    this.type = SHOW_ME;
}

/*----------------------------------------------------------------------------
** Constructor
------------------------------------------------------------------------------*/
public
UserFilter(BobAttr attr)
{
    if (attr instanceof ListAttr)
    {
        this.userList = ((ListAttr)attr).toStringList();
        this.type     = SHOW_LIST;
    }
    else
        this.type = SHOW_ME;
}

/*----------------------------------------------------------------------------
** getUserList()
------------------------------------------------------------------------------*/
public StringList
getUserList()
{
    return this.userList;
}

/*----------------------------------------------------------------------------
** intersects() - Do we have any interest in this task?
------------------------------------------------------------------------------*/
public boolean
intersects(DictAttr taskAttrs)
{
    if (taskAttrs.containsKey(BobStrings.WHO) ||
        taskAttrs.containsKey(BobStrings.OWNER))
    {
        return true;
    }

    return false;
}

/*----------------------------------------------------------------------------
** isMe() - Are we in "me" mode?
------------------------------------------------------------------------------*/
public boolean
isMe()
{
    return this.type == SHOW_ME;
}

/*----------------------------------------------------------------------------
** passesNothing() - Could the filter ever match anything?
------------------------------------------------------------------------------*/
public boolean
passesNothing()
{
    return this.type == SHOW_LIST && this.userList.size() == 0;
}

/*----------------------------------------------------------------------------
** setType()
------------------------------------------------------------------------------*/
public void
setType(int type)
{
    this.type = type;
}

/*----------------------------------------------------------------------------
** setUserList()
------------------------------------------------------------------------------*/
public void
setUserList(StringList userList)
{
    this.userList = userList;
}

/*----------------------------------------------------------------------------
** taskPasses() - Does this task pass the filter?
------------------------------------------------------------------------------*/
public boolean
taskPasses(BobConnection cxn, DictAttr taskAttrs)
{
    // Get handy pointer to the authorization object
    //
    Authn authn = cxn.getAuthn();

    // Use the owner if specified
    //
    String owner = taskAttrs.getString(BobStrings.OWNER);
    if (owner != null)
    {
        // If in "me" mode, does the current user equal the owner?
        //
        if (this.isMe())
        {
            if (owner.equals(cxn.getMyVuid()))
                return true;
            else
                return false;
        }

        // Now we can just test the filter user list for membership
        //
        if (authn.isMember(this.userList, owner))
            return true;
        else
            return false;
    }

    // Get the who list
    //
    ListAttr who = taskAttrs.getList(BobStrings.WHO);
    if (who == null || who.size() == 0)
        return false;

    // If in "me" mode, then we need to test the list
    // for the current user
    //
    boolean matched = false;
    if (this.isMe())
    {
        matched = authn.isMember(who, cxn.getMyVuid());
    }

    // Otherwise, we must check each element in 'who' for
    // membership in the user list, or the converse
    //
    else
    {
        // Check each 'who' element
        //
        for (Enumeration en=who.elements();
             !matched && en.hasMoreElements(); /* => */)
        {
            StringAttr sa = (StringAttr)en.nextElement();
            String user = sa.getValue();
            matched = authn.isMember(this.userList, user);
        }

        // Check each 'user-list' element
        //
        if (!matched)
        {
            Enumeration users;
            for (users=this.userList.elements(); !matched &&
                 users.hasMoreElements(); /* => */)
            {
                String user = (String)users.nextElement();
                matched = authn.isMember(who, user);
            }
        }
    }

    if (matched)
        return true;
    else
        return false;
}

/*----------------------------------------------------------------------------
** toPrefAttr() - Get a StringAttr or ListAttr describing filter
------------------------------------------------------------------------------*/
public BobAttr
toPrefAttr()
{
    BobAttr attr;
    if (this.isMe())
    {
        attr = new StringAttr("me");
    }
    else
    {
        attr = this.userList.toListAttr();
    }

    return attr;
}

/*----------------------------------------------------------------------------
** toRequestAttr()
------------------------------------------------------------------------------*/
public BobAttr
toRequestAttr(BobConnection cxn)
{
    ListAttr filter;

    if (this.isMe())
    {
        filter = new ListAttr();
        filter.add(cxn.getMyVuid());
    }
    else
    {
        filter = this.userList.toListAttr();
    }
    return filter;
}

/*----------------------------------------------------------------------------
** userNames() - Return a string representation of the user(s) in the filter
------------------------------------------------------------------------------*/
public String
userNames(BobConnection cxn)
{
    if (this.type == SHOW_ME)
        return cxn.getMyVuid();
    else
        return this.userList.toString(", ");
}

}  // end class UserFilter
