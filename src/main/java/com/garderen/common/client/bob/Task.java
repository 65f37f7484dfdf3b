/*
 * Wraps one task's attribute dictionary on a connection: it reports state, type, people and
 * schedule, tells which user actions are allowed, and writes changes back through the inherited
 * attribute setters. Three linked objects (project, content item and parent recurring task) are
 * cached in fields guarded by synchroObj. A null cache means the link is resolved from its
 * attribute on next access; attribute changes, sync and a cancelled transaction reset these
 * caches. State moves from ASSIGNED to WORKING by start(), back by reset(), and to COMPLETE by
 * finish(), and the can* checks permit only those moves. Two static attribute-name lists are built
 * on first use, shared by all tasks, and dropped by onDisconnect().
 */
package com.garderen.common.client.bob;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ErrorAttr;
import com.garderen.common.client.util.IntAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.NilAttr;
import com.garderen.common.client.util.Schedule;
import com.garderen.common.client.util.StringAttr;
import com.garderen.common.client.util.StringList;
import com.garderen.common.client.util.VDate;

import java.util.Enumeration;

public final class Task extends BobObject
	implements TaskObj
{
	private	static	final	boolean	debug	=	false;

	// for BobObject
	public	static	final	String	BOB_CLASS=/* NOI18N */BobStrings.TK;
	public	static	final	String	OID_PREFIX=/* NOI18N */BobStrings.TK_PREFIX;
	public static	final	int	MAX_NAME_LENGTH = 64;
	public static	final	String	OID=/* NOI18N */"/tk/class";

	/**
	 * Built lazily by summaryAttrs() and shared by every Task; onDisconnect() sets it back to
	 * null, so the next call rebuilds the default list.
	 */
	private	static	StringList	summaryAttrList=null;
	private	static	StringList	detailAttrList=null;	// selected BobObject attr names

	// valid values for task's state
	public static	String[]	stateValues=
	{
		BobStrings.ASSIGNED,		// 0
		BobStrings.COMPLETE,		// 1
		BobStrings.SCHEDULED,		// 2
		BobStrings.WORKING	// 3
	};

	private	Project	project;	// project this task belongs to
	private Content	contentItem;	// if has one
	private Task	recurringTask;	// if belongs to a recurring series
	/**
	 * A null in any of the three cached fields means the value is re-read from its attribute on
	 * next access.
	 */
	private Object	synchroObj = new Object();	// synchronization object for project, contentItem and recurringTask

	public Task(BobConnection cxn)
	{
		this(cxn,null,null);
	}

	public Task(BobConnection cxn,String id)
	{
		this(cxn,id,null);
	}

	/**
	 * The project link is resolved as soon as the object is built, from the PROJECT attribute of
	 * d, using findProject; getProject() later uses getProject on the connection instead.
	 */
	public Task(BobConnection cxn,String id,DictAttr d)
	{
		super(cxn,id,d);
		String pid = getString(BobStrings.PROJECT);
		project = cxn.findProject(pid);
	}

	/**
	 * Adds a name to the shared summary list only if it is absent, so repeated calls add it once;
	 * additions are lost when onDisconnect() clears the list, since the rebuild holds only the
	 * defaults.
	 */
	public	static	void	addSummaryAttr(String s)
	{
		StringList	a	=	summaryAttrs();
		if (!a.contains(s))
			a.add(s);
	}

	/**
	 * A PROJECT change is resolved at once and must arrive as a StringAttr because of the cast;
	 * content item and recurring task changes only clear their caches for lazy reload. Every
	 * change, including all other names, is then passed to the superclass, whose result is
	 * returned.
	 */
	protected	boolean	attrChanged(String attrName, BobAttr attr, int session)
	{
		if ( attrName.equals(BobStrings.PROJECT) )
		{
			String oid = ((StringAttr)attr).getValue();
			synchronized(synchroObj)
			{
				project = cxn.findProject(oid);
			}
		}
		else if ( attrName.equals(BobStrings.CONTENT_ITEM) )
		{
			synchronized(synchroObj)
			{
				// next getContentItem() will find proper value
				contentItem = null;
			}
		}
		else if ( attrName.equals(BobStrings.RECURRING_TASK) )
		{
			synchronized(synchroObj)
			{
				// next getRecurringTask() will find proper value
				recurringTask = null;
			}
		}

		return(super.attrChanged(attrName,attr,session));
	}

	/**
	 * Copy and move are refused while a content item is attached; move also needs the delete
	 * right.
	 */
	public boolean	canCopy()	{ return(!hasContentItem()); }
	public boolean	canDelete()	{ return(isOwnerOrCreator()); }
	public boolean	canExpire()	{ return(false); }
	/**
	 * Program tasks are never finished through this check, and only the owner or an assignee may
	 * finish. A task in ASSIGNED or WORKING qualifies; SCHEDULED, COMPLETE or a missing state
	 * gives false.
	 */
	public boolean	canFinish()
	{
		if ( isProgram() || !isOwnerOrAssignee() )
			return(false);
		String	str	=	getState();
		if ( str==null )
			return(false);
		return(str.equals(BobStrings.ASSIGNED) || str.equals(BobStrings.WORKING));
	}
	public boolean	canLaunch()	{ return(false); }
	public boolean	canModify()	{ return(isOwnerOrAssignee()); }
	public boolean	canMove()	{ return(!hasContentItem() && canDelete()); }
	public boolean	canReassign()	{ return(! isProgram()  && isOwnerOrAssignee()); }
	/**
	 * Reset is only allowed from WORKING, undoing start(), which is only allowed from ASSIGNED.
	 */
	public boolean	canReset()
	{
		if ( isProgram() || !isOwnerOrAssignee() )
			return(false);
		String	str	=	getState();
		return(str!=null && str.equals(BobStrings.WORKING));
	}
	public boolean	canStart()
	{
		if ( isProgram() || !isOwnerOrAssignee() )
			return(false);
		String	str	=	getState();
		return(str!=null && str.equals(BobStrings.ASSIGNED));
	}


	protected	void	cancelTransaction()
	{
		// The superclass cancels first; the caches are then cleared because the transaction may
		// have changed the links they were resolved from.
		super.cancelTransaction();

		// erase cached stuff that could have changed in transaction
		synchronized(synchroObj)
		{
			project = null;
			contentItem = null;
			recurringTask = null;
		}
	}

	/**
	 * The new task is marked as a copy and receives only the seven listed attributes. They are
	 * loaded on this task, copied one by one, then released with flushDetails. State, owner and
	 * project are not in the list, so the copy does not get them here.
	 */
	public BobObject copy() throws BobException
	{
		Task		t	=	new Task(cxn);
		t.setIsACopy(true);
		StringList	attrs	=	new StringList();
		attrs.add(BobStrings.INVOCATION);
		attrs.add(BobStrings.NAME);
		attrs.add(BobStrings.RECURRING);
		attrs.add(BobStrings.SCHEDULE);
		attrs.add(BobStrings.TYPE);
		attrs.add(BobStrings.WHAT);
		attrs.add(BobStrings.WHO);

		loadDetails(attrs);

		Enumeration	enumeration	=	attrs.elements();
		while ( enumeration.hasMoreElements() )
			t.copyAttr( (String) enumeration.nextElement(), this);

		flushDetails(attrs);

		return(t);
	}

	/**
	 * Built on first call and reused until onDisconnect() clears it.
	 */
	public	static	StringList	detailAttrs()
	{
		if ( detailAttrList==null )
		{
			detailAttrList	=	new StringList();
			detailAttrList.add(BobStrings.CREATED_BY);
			detailAttrList.add(BobStrings.CREATE_TIME);
			detailAttrList.add(BobStrings.CURRENT_INSTANCE);
			detailAttrList.add(BobStrings.ENDED);
			detailAttrList.add(BobStrings.INSTANCES);
			detailAttrList.add(BobStrings.INVOCATION);
			detailAttrList.add(BobStrings.MODIFIED_BY);
			detailAttrList.add(BobStrings.MOD_TIME);
			detailAttrList.add(BobStrings.NOTES);
			detailAttrList.add(BobStrings.PROJECT_NAME);
			detailAttrList.add(BobStrings.SCHEDULE);
			detailAttrList.add(BobStrings.STARTED);
			detailAttrList.add(BobStrings.WHAT);
		}

		return(detailAttrList);
	}

	public void finish() throws BobException
	{
		setState(BobStrings.COMPLETE);
	}


	// accessors/mutators
	public String getBobClass()	{ return(BobStrings.TK); }
	/**
	 * When CONTENT_ITEM is unset, null is returned without caching, so each later call reads the
	 * attribute again.
	 */
	public Content getContentItem() throws BobException
	{
		synchronized(synchroObj)
		{
			if ( contentItem == null)
			{
				String oid = getString(BobStrings.CONTENT_ITEM);
				if ( oid == null )
					return(null);
				else
				{
					contentItem = cxn.getContent(oid);
					return(contentItem);
				}
			}
			else
				return(contentItem);
		}

	}

	public String getContentItemName()
	{
		String	name	=	getString(BobStrings.CONTENT_ITEM_NAME);
		return(name==null ? /* NOI18N */"" : name);
	}
	public String getCurrentInstance() throws BobException
				{ return(getString(BobStrings.CURRENT_INSTANCE)); }

	public String getDescription()
	{
		String	s = getString(BobStrings.WHAT);
		if ( s == null )
			s = "";
		return s;
	}

	protected StringList getDetailAttrList()	{ return(detailAttrs()); }

	/**
	 * A stored SCHEDULED_TIME wins. Otherwise a recurring task's due date is the schedule's next
	 * time after now, where now is local time plus the connection's clock skew; with a skew of
	 * 5000 ms the search starts 5 seconds after the local clock.
	 */
	public VDate getDueDate()
	{
		VDate	dueDate = getDate(BobStrings.SCHEDULED_TIME);

		// if no date and have schedule, see if can simulate scheduled_time
		if ( dueDate == null && isRecurring() )
		{
			Schedule	s	=	getSchedule();
			if ( s != null )
				dueDate =
					s.nextTime(new VDate(cxn.getClockSkew()+System.currentTimeMillis()));
		}

		return(dueDate);
	}

	public VDate getEndDate()	{ return(getDate(BobStrings.ENDED)); }


	/**
	 * An integer exit code becomes its decimal text, so 3 gives "3"; a string is returned as is,
	 * and any other or missing attribute gives null.
	 */
	public String getExitCode()
	{
		BobAttr		attr	=	getAttr(BobStrings.EXIT_CODE);
		if ( attr instanceof IntAttr )
			return(String.valueOf(((IntAttr) attr).getValue()));
		else if ( attr instanceof StringAttr )
			return(((StringAttr) attr).getValue());
		else
			return(null);
	}



	/**
	 * Never returns null: a missing INSTANCES attribute yields a new empty ListAttr.
	 */
	public ListAttr getInstances() throws BobException {
		ListAttr list = getList(BobStrings.INSTANCES);
		if ( list == null )
			list = new ListAttr();
		return(list);
	}

	public	String	getObjectType()	{ return(BobStrings.TASK); }

	public String getOwner()	{ return(getString(BobStrings.OWNER)); }
	/**
	 * A set owner takes precedence over the WHO list. Otherwise WHO is returned as a single string
	 * or, for any other non-null type, cast to ListAttr and joined with ", "; a WHO list of a and
	 * b gives "a, b".
	 */
	public String getPeople()
	{
		String	owner	=	getOwner();
		if ( owner != null )
			return(owner);

		BobAttr	attr	=	getAttr(BobStrings.WHO);
		if ( attr == null )
			return(/* NOI18N */"");
		else if ( attr instanceof StringAttr )
			return ( ((StringAttr) attr).getValue() );
		else
			return ( ((ListAttr) attr).toString(/* NOI18N */", ") );
	}
	/**
	 * Same precedence as getPeople(): only the owner when set, else WHO; a missing or other-typed
	 * WHO gives an empty list.
	 */
	public	StringList	getPeopleList()
	{
		StringList	l	=	new StringList();
		String	owner	=	getOwner();
		if ( owner != null )
		{
			l.add(owner);
			return(l);
		}
		BobAttr	attr	=	getAttr(BobStrings.WHO);
		if ( attr instanceof StringAttr )
			l.add( ((StringAttr) attr).getValue() );
		else if ( attr instanceof ListAttr )
			l	=	((ListAttr) attr).toStringList();
		return(l);
	}
	public	String	getPeopleOrProgram()
	{
		return(isProgram()	?
			getProgram()	:
			getPeople());
	}
	public String getProgram()
				{ return(getString(BobStrings.INVOCATION)); }
	public Project	getProject()
	{
		synchronized(synchroObj)
		{
			if ( project == null)
			{
				String pid = getString(BobStrings.PROJECT);
				project = cxn.getProject(pid);
			}
			return(project);
		}
	}
	/**
	 * Falls back to the linked project's own name when the task has no PROJECT_NAME attribute.
	 */
	public	String	getProjectName()
	{
		String	pname	=	getString(BobStrings.PROJECT_NAME);
		if ( pname==null )
			pname	=	getProject().getName();
		return(pname);
	}

	/**
	 * As with the content item, an unset RECURRING_TASK returns null without caching.
	 */
	public Task	getRecurringTask()
	{
		synchronized(synchroObj)
		{
			if ( recurringTask == null)
			{
				String oid = getString(BobStrings.RECURRING_TASK);
				if ( oid == null )
					return(null);
				else
				{
					recurringTask = cxn.getTask(oid);
					return(recurringTask);
				}
			}
			else
				return(recurringTask);
		}
	}

	/**
	 * A recurring task builds its schedule from its own SCHEDULE attribute, timed from now plus
	 * clock skew; any other task takes the schedule of its parent recurring task, or null when it
	 * has none.
	 */
	public	Schedule	getSchedule()
	{
		if ( isRecurring() )
		{
			Schedule sched = null;
			BobAttr dict = getAttr(BobStrings.SCHEDULE);
			if ( dict != null )
				sched = new Schedule(dict,cxn.getClockSkew()+System.currentTimeMillis());
			return(sched);
		}
		else
		{
			Task		rt	=	getRecurringTask();
			return rt==null ? null : rt.getSchedule();
		}
	}

	/**
	 * Unlike getSchedule(), a non-recurring task gets null here even when its parent has a
	 * schedule.
	 */
	public	DictAttr	getScheduleAsDict()
	{
		if ( ! isRecurring() )
			return(null);

		return(getDict(BobStrings.SCHEDULE));
	}

	public VDate	getStartDate()	{ return(getDate(BobStrings.STARTED)); }
	public String getState()	{ return(getString(BobStrings.STATE)); }
	public	String	getStderr()
	{
		String	str	=	getString(BobStrings.STDERR);
		return(str==null ? /* NOI18N */"": str);
	}
	public	String	getStdout()
	{
		String	str	=	getString(BobStrings.STDOUT);
		return(str==null ? /* NOI18N */"": str);
	}
	protected	StringList	getSummaryAttrList()	{ return(summaryAttrs()); }
	public final String getType()	{ return(getString(BobStrings.TYPE)); }

	public boolean	hasContentItem()
	{
		return(getString(BobStrings.CONTENT_ITEM)!=null);
	}

	public boolean	inSeries()
	{
		return(getString(BobStrings.RECURRING_TASK)!=null);
	}

	public boolean	isAssigned()
	{
		String str = getState();
		return(str != null && str.equals(BobStrings.ASSIGNED));
	}

	public boolean isComplete()
	{
		String str = getState();
		return(str != null && str.equals(BobStrings.COMPLETE));
	}

	/**
	 * Only people tasks can list the current user; a single WHO string is compared directly, while
	 * any other WHO is cast to ListAttr and checked through the connection's authentication
	 * membership test.
	 */
	public boolean	isInWhoList()
	{
		if ( !isPeople() )
			return(false);

		String	vuid	=	cxn.getMyVuid();

		BobAttr	attr	=	getAttr(BobStrings.WHO);

		if ( attr instanceof StringAttr )
			return(vuid.equals( ( (StringAttr) attr).getValue()) );
		else
		{
			ListAttr	list	=	(ListAttr) attr;
			return(cxn.getAuthn().isMember(list,vuid));
		}
	}

	/**
	 * Classifies an oid by its prefix alone; null is never an instance.
	 */
	public	static	boolean	isInstance(String oid)
	{
		return(oid!=null && oid.startsWith(OID_PREFIX));
	}

	public boolean isLate()
	{
		return(getBool(BobStrings.LATE));
	}

	/**
	 * True for a task not yet realized or for the project owner. Otherwise program tasks give
	 * false; a set owner must equal the current user, and without one the user must be a member of
	 * the WHO list, where an empty list gives false.
	 */
	public boolean	isOwnerOrAssignee()
	{
		if ( !isRealized() || isProjectOwner() )
			return(true);
		if ( ! isPeople() )
			return(false);

		String vuid = cxn.getMyVuid();
		String	owner	=	getString(BobStrings.OWNER);
		if ( owner != null )
			return owner.equals(vuid);

		StringList	list	=	getPeopleList();
		if ( list==null || list.size()==0 )
			return(false);
		else
			return(cxn.getAuthn().isMember(list,vuid));
	}

	/**
	 * Only the realized flag and project ownership are consulted here.
	 */
	public boolean	isOwnerOrCreator()
	{
		return(!isRealized() || isProjectOwner());
	}

	/**
	 * A missing or empty type counts as people, while isProgram() needs an explicit PROGRAM, so a
	 * task with any other type value is neither.
	 */
	public boolean	isPeople()
	{
		String	type	=	getType();
		return(type==null || type.length()==0 ||
			type.equals(BobStrings.PEOPLE));
	}
	public boolean	isProgram()
	{
		String	type	=	getType();
		return(type!=null && type.equals(BobStrings.PROGRAM));
	}
	public boolean	isRecurring()
	{
		return(getBool(BobStrings.RECURRING));
	}

	public boolean isScheduled()
	{
		String str = getState();
		return(str != null && str.equals(BobStrings.SCHEDULED));
	}

	/**
	 * The user is the worker only when the task is WORKING, is a people task and its owner equals
	 * the current user.
	 */
	public	boolean	isWorker()
	{
		String str = getState();
		if ( str==null || ! str.equals(BobStrings.WORKING) )
			return(false);
		if ( !isPeople() )
			return(false);

		String vuid = cxn.getMyVuid();
		String owner = getString(BobStrings.OWNER);
		return( owner != null && owner.equals(vuid));
	}
	/**
	 * Fetches only STATE, TYPE and OWNER for the oid. Unlike the instance method, only an explicit
	 * PROGRAM type is rejected, so any other type value can still pass.
	 */
	public static boolean isWorker(BobConnection cxn, String oid) throws BobException
	{
		StringList	attrs	=	new StringList();
		attrs.add(BobStrings.STATE);
		attrs.add(BobStrings.TYPE);
		attrs.add(BobStrings.OWNER);

		DictAttr	vals	=	cxn.getAttrs(oid,attrs);
		String str = vals.getString(BobStrings.STATE);
		if ( str==null || ! str.equals(BobStrings.WORKING) )
			return(false);
		String type	=	vals.getString(BobStrings.TYPE);
		if ( type!=null && type.equals(BobStrings.PROGRAM) )
			return(false);
		String vuid = cxn.getMyVuid();
		String owner = vals.getString(BobStrings.OWNER);
		return( owner != null && owner.equals(vuid));
	}

	public boolean	isWorking()
	{
		String str = getState();
		return(str != null && str.equals(BobStrings.WORKING));
	}

	public	int	maxNameLength()	{ return(MAX_NAME_LENGTH); }
	/**
	 * Also discards names added through addSummaryAttr().
	 */
	public	static	void	onDisconnect()
	{
		summaryAttrList	=	null;
		detailAttrList	=	null;
	}


	public boolean	projectKnown() {
		synchronized(synchroObj)
	{
			return(project != null);
	}
	}

	/**
	 * The parent is looked up before RECURRING_TASK is removed, because afterwards the link is
	 * gone. This task's id is removed from a deep copy of the parent's INSTANCES, which is written
	 * back immediately. SCHEDULED_INSTANCES is then read fresh from the connection; each entry is
	 * a list whose element at index 1 is an instance oid, and the scan stops after the first match
	 * is removed and written.
	 */
	public void removeFromSeries() throws BobException {
		Task	 rt = getRecurringTask();
		if ( rt == null )
			return;

		removeAttr(BobStrings.RECURRING_TASK);

		synchronized(synchroObj)
		{
			recurringTask = null;
		}


		// remove self from recurring task's instance list
		ListAttr	list	=	rt.getList(BobStrings.INSTANCES);
		if ( list!=null )
		{
			ListAttr	lcopy	=	(ListAttr) list.deepCopy();
			lcopy.remove(getID());
			rt.setAttrImmediate(BobStrings.INSTANCES,lcopy,true);
		}

		// remove from schedule list
		list	=	(ListAttr) cxn.getAttr(rt.getID(),
				BobStrings.SCHEDULED_INSTANCES);
		if ( list != null )
		{
			boolean		done		=	false;
			Enumeration	enumeration	=	list.elements();
			while ( !done && enumeration.hasMoreElements() )
			{
				ListAttr	entry	=	(ListAttr) enumeration.nextElement();
				String	oid	=	entry.stringAt(1);
				if ( oid.equals(getID()) )
				{
					list.remove(entry);
					rt.setAttrImmediate(BobStrings.SCHEDULED_INSTANCES,list,
						true);
					done	=	true;
				}
			}
		}
	}

	public void reset() throws BobException
	{
		setState(BobStrings.ASSIGNED);
	}

	public void setDescription(String what) throws BobException
					{ setAttr(BobStrings.WHAT, what); }

	public void setDueDate(VDate date) throws BobException
	{
		// A null date stores NilAttr.nil, clearing the due date.
		BobAttr		attr	=	(date==null ? NilAttr.nil : date.toAttr());
		setAttr(BobStrings.SCHEDULED_TIME,attr);
	}

	public void setPeople(String people) throws BobException
	{
		StringList	strList	=	new StringList(people);
		setPeopleList(strList);
	}
	/**
	 * A realized task must already be a people task, while an unrealized one is switched to that
	 * type. WHO is replaced, and OWNER is cleared locally so getPeople() and getPeopleList() fall
	 * back to the new WHO list.
	 */
	public void setPeopleList(StringList l) throws BobException
	{
		if ( isRealized() )
		{
			if ( ! isPeople() )
				throw new BobException(ErrorAttr.API_ILLEGAL_SET,
					"Can not change existing task type.");
		}
		else
		{
			setAttr(BobStrings.TYPE,BobStrings.PEOPLE);
		}
		setAttr(BobStrings.WHO,l.toListAttr());
		setAttrLocal(BobStrings.OWNER, NilAttr.nil,false);
	}
	public	void	setPeopleType() throws BobException
	{
		setAttr(BobStrings.TYPE,BobStrings.PEOPLE);
	}

	/**
	 * Same type rule as setPeopleList(), but for program tasks; the command goes into INVOCATION.
	 */
	public void setProgram(String program) throws BobException
	{
		if ( isRealized() )
		{
			if ( ! isProgram() )
				throw new BobException(ErrorAttr.API_ILLEGAL_SET,
					"Can not change existing task type.");
		}
		else
			setAttr(BobStrings.TYPE,BobStrings.PROGRAM);

		setAttr(BobStrings.INVOCATION,program);
	}
	public	void	setProgramType() throws BobException
	{
		setAttr(BobStrings.TYPE,BobStrings.PROGRAM);
	}

	/**
	 * Tasks are compared by reference, so passing the current project does nothing. The cache is
	 * nulled before setAttr; if setAttr throws, the next getProject() re-resolves the link rather
	 * than returning the old project.
	 */
	public void setProject(Project proj) throws BobException
	{
		synchronized(synchroObj)
		{
			if ( project != proj)
			{
				project = null;
				if ( proj == null)
					setAttr(BobStrings.PROJECT, NilAttr.nil);
				else
					setAttr(BobStrings.PROJECT, proj.getID());
				project = proj;
			}
		}
	}

	/**
	 * Recurrence can only be chosen before the task is realized and is stored as the strings "Yes"
	 * or "No".
	 */
	public	void	setRecurring(boolean flag) throws BobException
	{
		if ( isRealized() )
			throw new BobException(ErrorAttr.API_ILLEGAL_SET,
				"Cannot change recurrence on an existing task");

		setAttr(BobStrings.RECURRING, flag ? "Yes" : "No");
	}

	/**
	 * A realized non-recurring task is rejected; an unrealized one is made recurring first. A null
	 * dict stores NilAttr.nil, otherwise dict.deepCopy() is stored.
	 */
	public	void	setSchedule(DictAttr dict) throws BobException
	{
		if ( isRealized() && ! isRecurring() )
			throw new BobException(ErrorAttr.API_ILLEGAL_SET,
				"Cannot set schedule on a non-recurring task");

		if ( ! isRecurring() )
			setRecurring(true);

		setAttr(BobStrings.SCHEDULE,dict!=null?dict.deepCopy():NilAttr.nil);
	}

	/**
	 * Unlike the DictAttr overload, this one neither checks nor sets recurrence.
	 */
	public	void	setSchedule(Schedule s) throws BobException
	{
		setAttr(BobStrings.SCHEDULE,(s==null?NilAttr.nil:s.toAttr()));
	}

	/**
	 * All state writes go out immediately; the last flag is true only for COMPLETE and false for
	 * ASSIGNED and WORKING.
	 */
	private void setState (String state) throws BobException
	{
		if ( state.compareTo(BobStrings.COMPLETE) == 0 )
			setAttrImmediate(BobStrings.STATE,state,true,true);
		else
			setAttrImmediate(BobStrings.STATE,state,true,false);
	}

	public void start() throws BobException
	{
		setState(BobStrings.WORKING);
	}

	/**
	 * Built on first call and shared; names added through addSummaryAttr() live in this same list.
	 */
	public	static	StringList	summaryAttrs()
	{
		if ( summaryAttrList==null )
		{
			summaryAttrList	=	new StringList();
			summaryAttrList.add(BobStrings.CONTENT_ITEM);
			summaryAttrList.add(BobStrings.CONTENT_ITEM_NAME);
			summaryAttrList.add(BobStrings.LATE);
			summaryAttrList.add(BobStrings.LOCKED_BY);
			summaryAttrList.add(BobStrings.LOCK_DEPTH);
			summaryAttrList.add(BobStrings.LOCK_TIME);
			summaryAttrList.add(BobStrings.LOCK_SESSION);
			summaryAttrList.add(BobStrings.LOCK_PERSISTENT);
			summaryAttrList.add(BobStrings.NAME);
			summaryAttrList.add(BobStrings.OID);
			summaryAttrList.add(BobStrings.OWNER);
			summaryAttrList.add(BobStrings.PROJECT);
			summaryAttrList.add(BobStrings.RECURRING);
			summaryAttrList.add(BobStrings.RECURRING_TASK);
			summaryAttrList.add(BobStrings.SCHEDULED_TIME);
			summaryAttrList.add(BobStrings.STATE);
			summaryAttrList.add(BobStrings.TYPE);
			summaryAttrList.add(BobStrings.WHO);
		}
		return(summaryAttrList);
	}

	/**
	 * Caches are dropped before the superclass syncs, so later accessors resolve links from the
	 * refreshed attributes.
	 */
	public void sync() throws BobException
	{
		synchronized(synchroObj)
		{
			project = null;
			contentItem = null;
			recurringTask = null;
		}
		super.sync();
	}
}
