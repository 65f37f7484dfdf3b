package com.garderen.common.client.bob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bobstub.BobServer;

import com.garderen.common.client.util.DayFrequency;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.Schedule;
import com.garderen.common.client.util.SecurityConfig;
import com.garderen.common.client.util.SmartList;
import com.garderen.common.client.util.StringAttr;
import com.garderen.common.client.util.StringList;
import com.garderen.common.client.util.VDate;
import com.garderen.common.client.util.WeekFrequency;
import com.garderen.common.client.util.YearFrequency;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Issue 7's jobs, then the rules and error paths they rest on: workflow tasks
 * through the real client classes against the stand-in.
 */
public class TaskTest
{
	/**
	 * One day in milliseconds; passing plus or minus DAY to at() gives due dates a day ahead or a
	 * day behind, which is what isLate turns on in createAndAssign.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	/**
	 * Per-test state set by start(): the server, three logged-in connections (admin from StandIn,
	 * bob and carol from user()) and the Web project.
	 */
	private BobServer srv;
	private BobConnection admin, bob, carol;
	private Project web;

	@Before
	public void start() throws Exception
	{
		// A new server for every test, so tasks, users and projects made in one test never show up
		// in another.
		srv = StandIn.start();
		admin = StandIn.login(srv);
		bob = user(srv, "bob");
		carol = user(srv, "carol");
		// Web is made and owned by the admin alone, so bob and carol see it only as non-owners.
		web = project(admin, "Web");
	}

	@After
	public void stop() throws Exception
	{
		srv.stop();
	}

	/** A user of the server (put straight into its store), logged in. */
	private static BobConnection user(BobServer srv, String name) throws BobException
	{
		// The user record is a dictionary of name, password (the same as the name) and enabled
		// flag written into srv.store directly, so the login below needs no admin request to
		// create the user.
		DictAttr u = new DictAttr();
		u.put(BobStrings.NAME, name);
		u.put(BobStrings.PASS, name);
		u.put(BobStrings.ENABLED, true);
		srv.store.putUser(u);
		BobConnection cxn = new BobConnection();
		cxn.connect("localhost", srv.getPort(), new SecurityConfig());
		cxn.login(name, name);
		return cxn;
	}

	/** A project under the root that only the admin owns. */
	private static Project project(BobConnection cxn, String name) throws BobException
	{
		// The parent must be set before commit; the owners are only the admin, so neither bob nor
		// carol owns this project.
		Project p = new Project(cxn);
		p.setName(name);
		p.setParent(cxn.getRootProject());
		p.setOwners(StandIn.ADMIN);
		p.commit();
		return p;
	}

	/**
	 * Builds and commits a task in one call and returns the committing connection's copy. The
	 * description is the name plus " it", so "Review" gives "Review it". people is a
	 * comma-separated list of user or group names.
	 */
	private static Task task(BobConnection cxn, String name, Project p, String people, VDate due) throws BobException
	{
		Task t = new Task(cxn);
		t.setName(name);
		t.setDescription(name + " it");
		t.setProject(p);
		t.setPeople(people);
		t.setDueDate(due);
		t.commit();
		return t;
	}

	/** Now plus the offset, to the second (dates travel in seconds). */
	private static VDate at(long offset)
	{
		// Dividing and multiplying by 1000 drops the milliseconds, so 5123 becomes 5000, and a due
		// date read back from the server compares equal through getTime().
		return new VDate((System.currentTimeMillis() + offset) / 1000 * 1000);
	}

	@Test
	public void createAndAssign() throws Exception
	{
		VDate due = at(DAY);
		// Assigned to admin and bob; the checks below read it back through bob's connection.
		Task t = task(admin, "Review", web, "admin,bob", due);

		Task b = bob.getTask(t.getID());
		assertEquals("Review it", b.getDescription());
		assertEquals(web.getID(), b.getProject().getID());
		assertEquals("[admin,bob]", b.getPeopleList().toString());
		assertEquals(due.getTime(), b.getDueDate().getTime());
		// bob is named in the people list, so isInWhoList and isOwnerOrAssignee hold for him;
		// isLate is false because the due date is a day ahead.
		assertTrue(b.isAssigned());
		assertTrue(b.isInWhoList());
		assertTrue(b.isOwnerOrAssignee());
		assertFalse(b.isLate());
		assertTrue(t.isInWhoList());

		// carol's copy still reports the assigned state, which belongs to the task, but she is
		// neither in its people list nor its owner.
		Task c = carol.getTask(t.getID());
		assertTrue(c.isAssigned());
		assertFalse(c.isInWhoList());
		assertFalse(c.isOwnerOrAssignee());

		// A due date one day in the past makes the task late as bob reads it.
		assertTrue(bob.getTask(task(admin, "Late", web, "bob", at(-DAY)).getID()).isLate());
	}

	@Test
	public void workIt() throws Exception
	{
		Task t = bob.getTask(task(admin, "Edit", web, "bob", at(DAY)).getID());
		// carol is not assigned, so her copy cannot start, while bob's copy can.
		assertFalse(carol.getTask(t.getID()).canStart());
		assertTrue(t.canStart());
		t.start();
		assertTrue(t.isWorking());
		// Starting stores the starter's name in the task's OWNER attribute on the server; reading
		// it through the admin connection shows it is stored and not only local.
		assertEquals("bob", ((StringAttr) admin.getAttr(t.getID(), BobStrings.OWNER)).getValue());
		// reset returns the task to assigned and removes OWNER, so getAttr gives null; the task
		// can then be started and finished again.
		t.reset();
		assertTrue(t.isAssigned());
		assertNull(admin.getAttr(t.getID(), BobStrings.OWNER));
		t.start();
		t.finish();
		assertTrue(t.isComplete());
	}

	@Test
	public void schedules() throws Exception
	{
		// One timestamp feeds both the frequencies and the first from date, so the local schedule
		// and the one read back count from the same instant.
		long now = System.currentTimeMillis();
		// two combines a two-day and a weekly frequency; one holds a single yearly frequency; each
		// goes onto its own recurring task.
		Schedule two = new Schedule();
		two.addFrequency(new DayFrequency(2, now));
		two.addFrequency(new WeekFrequency(1, now));
		Schedule one = new Schedule();
		one.addFrequency(new YearFrequency(1, now));
		Schedule[] scheds = { two, one };
		for (int i = 0; i < scheds.length; i++) {
			Task t = new Task(admin);
			t.setName("Recurring " + i);
			t.setProject(web);
			t.setPeople("bob");
			t.setRecurring(true);
			t.setSchedule(scheds[i]);
			t.commit();

			Schedule back = bob.getTask(t.getID()).getSchedule();
			VDate from = new VDate(now);
			// Four next times in a row, each computed from the one before, must match between the
			// local schedule and bob's copy, so a frequency lost in saving would show at some
			// step.
			for (int n = 0; n < 4; n++) {
				VDate next = scheds[i].nextTime(from);
				assertEquals(next.getTime(), back.nextTime(from).getTime());
				from = next;
			}
		}
	}

	@Test
	public void taskLists() throws Exception
	{
		// Three tasks over two projects: Mine in Web for bob, Hers in Docs for carol, Both in Docs
		// for bob and carol.
		Project docs = project(admin, "Docs");
		Task mine = task(admin, "Mine", web, "bob", at(DAY));
		Task hers = task(admin, "Hers", docs, "carol", at(DAY));
		Task both = task(admin, "Both", docs, "bob,carol", at(DAY));

		// SHOW_LIST with carol's name makes bob's list show carol's tasks, Hers and Both, instead
		// of his own.
		TaskListFilter byUser = new TaskListFilter();
		UserFilter users = new UserFilter();
		users.setType(UserFilter.SHOW_LIST);
		users.setUserList(new StringList("carol"));
		byUser.setUserFilter(users);
		assertEquals(ids(hers, both), ids(bob.getTaskList(byUser)));
		assertEquals(ids(mine, both), ids(bob.getTaskList(new TaskListFilter())));

		TaskListFilter byProject = new TaskListFilter();
		// With the user filter cleared, only the Docs project filter applies, whoever the people
		// are.
		byProject.setUserFilter(null);
		ProjFilter docsOnly = new ProjFilter();
		docsOnly.setType(ProjFilter.SHOW);
		docsOnly.setProjList(new StringList(docs.getID()));
		byProject.setProjFilter(docsOnly);
		assertEquals(ids(hers, both), ids(bob.getTaskList(byProject)));

		Task[] all = { mine, hers, both };
		// taskPasses on each of bob's copies must agree with which tasks the server lists for the
		// same filter.
		for (int i = 0; i < all.length; i++) {
			Task t = bob.getTask(all[i].getID());
			assertEquals(ids(hers, both).contains(t.getID()), byProject.taskPasses(bob, t));
			assertEquals(ids(hers, both).contains(t.getID()), byUser.taskPasses(bob, t));
		}
		// Each filter must survive a round trip through its preference dictionary and compare
		// equal to the original.
		assertEquals(byUser, new TaskListFilter((DictAttr) byUser.toPrefAttr()));
		assertEquals(byProject, new TaskListFilter((DictAttr) byProject.toPrefAttr()));
	}

	@Test
	public void scheduledLaunch() throws Exception
	{
		// The launch needs a committed content item in Web to refer to.
		InternalFile item = new InternalFile(admin);
		item.setName("news");
		item.setProject(web);
		item.commit();
		VDate when = at(3 * DAY);
		// Scheduling a launch three days ahead adds a program task to Web, the only task in it,
		// whose program is "launch " plus the item ID and whose due date is the launch time.
		admin.launch(item.getID(), false, when, web);

		TaskListFilter inWeb = new TaskListFilter();
		inWeb.setUserFilter(null);
		inWeb.setProjFilter(new ProjFilter(new ListAttr(web.getID())));
		SmartList l = bob.getTaskList(inWeb);
		assertEquals(1, l.size());
		Task t = (Task) l.elementAt(0);
		assertEquals("launch " + item.getID(), t.getProgram());
		assertEquals(when.getTime(), t.getDueDate().getTime());
		assertTrue(t.isScheduled());
		// The item, fetched through bob, reports this launch task as its current task.
		assertEquals(t, ((Content) bob.getObject(item.getID())).getCurrentTask());
	}

	@Test
	public void taskEntries() throws Exception
	{
		Task t = task(admin, "Proof", web, "admin", at(DAY));
		t.start();
		t.finish();
		// Finishing puts the task into Web's history, where bob reads one entry with its name,
		// complete state and people.
		SmartList h = bob.getProject(web.getID()).getHistoryEntryList();
		assertEquals(1, h.size());
		TaskEntry e = (TaskEntry) h.elementAt(0);
		assertEquals("Proof", e.getName());
		assertTrue(e.isComplete());
		assertEquals("[admin]", e.getPeopleList().toString());

		// A locally made entry that was never committed is not realized; a program string makes it
		// a program entry, and its first word, publish, is expected in the program list bob's
		// connection reports.
		TaskEntry unsaved = new TaskEntry(admin);
		assertFalse(unsaved.isRealized());
		unsaved.setProgram("publish -all /docs");
		assertTrue(unsaved.isProgram());
		assertTrue(bob.getTKClass().getPrograms().contains("publish"));
	}

	@Test
	public void savedTaskKeepsItsKindAndRecurrence() throws Exception
	{
		// After commit the task's recurrence, its kind (people or program) and its schedule cannot
		// be changed; each of the three attempts must throw BobException with code 4002.
		Task t = task(admin, "Review", web, "bob", at(DAY));
		try {
			t.setRecurring(true);
			fail("recurrence changed");
		} catch (BobException e) {
			assertEquals(4002, e.code);
		}
		try {
			t.setProgram("launch /ci/1");
			fail("a people task became a program");
		} catch (BobException e) {
			assertEquals(4002, e.code);
		}
		try {
			t.setSchedule(new DictAttr());
			fail("a schedule on a task that does not recur");
		} catch (BobException e) {
			assertEquals(4002, e.code);
		}

		// A recurring task can be committed with no people and no schedule; it reads back as
		// recurring with a null schedule.
		Task r = new Task(admin);
		r.setName("No schedule yet");
		r.setProject(web);
		r.setRecurring(true);
		r.commit();
		assertTrue(bob.getTask(r.getID()).isRecurring());
		assertNull(bob.getTask(r.getID()).getSchedule());
	}

	@Test
	public void finishedTaskLeavesTheListForTheHistory() throws Exception
	{
		Task t = bob.getTask(task(admin, "Proof", web, "bob", at(DAY)).getID());
		t.start();
		// bob started it, so he is the worker and carol is not.
		assertTrue(Task.isWorker(bob, t.getID()));
		assertFalse(Task.isWorker(carol, t.getID()));
		// Finishing takes the task off bob's list, adds one entry to Web's history, and carol's
		// fetch then reports the task deleted.
		t.finish();
		assertEquals(0, bob.getTaskList(new TaskListFilter()).size());
		assertEquals(1, admin.getProject(web.getID()).getHistoryEntryList().size());
		assertTrue(carol.getTask(t.getID()).isDeleted());
	}

	@Test
	public void listsLeaveOutRecurringTasksAndFollowGroups() throws Exception
	{
		// A group named editors whose one member is bob; a task assigned to the group name counts
		// as bob's.
		Group g = new Group(admin);
		g.setName("editors");
		g.setVuidNameList(new StringList("bob"));
		g.commit();
		Task forGroup = task(admin, "Copy edit", web, "editors", at(DAY));
		Task recurring = new Task(admin);
		recurring.setName("Weekly");
		recurring.setProject(web);
		recurring.setPeople("bob");
		recurring.setRecurring(true);
		recurring.commit();

		// The default filter passes the group task but leaves out the recurring one though bob is
		// named on it, so bob's list holds one task and carol's none.
		TaskListFilter me = new TaskListFilter();
		assertEquals(1, bob.getTaskList(me).size());
		assertEquals(forGroup.getID(), ((Task) bob.getTaskList(me).elementAt(0)).getID());
		assertTrue(me.taskPasses(bob, forGroup.getID()));
		assertFalse(me.taskPasses(bob, recurring.getID()));
		assertEquals(0, carol.getTaskList(me).size());
		assertFalse(me.taskPasses(carol, forGroup.getID()));

		// A user filter built from an empty list passes nothing, and the list it gives is empty.
		me.setUserFilter(new UserFilter(new ListAttr()));
		assertTrue(me.passesNothing());
		assertEquals(0, bob.getTaskList(me).size());
	}

	@Test
	public void projectFilterHidesAndRecursesIntoSubprojects() throws Exception
	{
		// Sub is a child of Web; Docs sits beside Web under the root.
		Project sub = new Project(admin);
		sub.setName("Sub");
		sub.setParent(web);
		sub.commit();
		Project docs = project(admin, "Docs");
		Task inWeb = task(admin, "A", web, "bob", at(DAY));
		Task inSub = task(admin, "B", sub, "bob", at(DAY));
		Task inDocs = task(admin, "C", docs, "bob", at(DAY));

		TaskListFilter f = new TaskListFilter();
		// "=..." keeps Web and its subprojects, so A and B pass: count 2.
		f.setProjFilter(projects("=...", web.getID()));
		assertEquals(2, bob.getTaskList(f).size());
		assertTrue(f.taskPasses(bob, inSub.getID()));
		// "!=" leaves out Web itself but not its subproject, so B and C pass and A fails: count 2
		// again.
		f.setProjFilter(projects("!=", web.getID()));
		assertEquals(2, bob.getTaskList(f).size());
		assertFalse(f.taskPasses(bob, inWeb.getID()));
		assertTrue(f.taskPasses(bob, inDocs.getID()));
	}

	@Test
	public void expireOfAProjectIsAProgramTaskOfNoItem() throws Exception
	{
		VDate when = at(DAY);
		// A recursive expiry of Web makes a program task with no content item; its program is
		// "expire -r " plus the project ID and its description names the project.
		admin.expire(web.getID(), true, when, web);
		TaskListFilter inWeb = new TaskListFilter();
		inWeb.setUserFilter(null);
		// With the user filter cleared, the first task on bob's list is the expiry task, the only
		// task made in this test.
		Task t = (Task) bob.getTaskList(inWeb).elementAt(0);
		assertEquals("expire -r " + web.getID(), t.getProgram());
		assertEquals("Expire the \"unexpired\" items in project \"Web\" and all its subprojects.", t.getDescription());
		assertFalse(t.hasContentItem());
		assertTrue(t.isScheduled());

		new TaskEntry(admin).setProgram("launch.exe /ci/1");
		new TaskEntry(admin).setProgram("launch /ci/2");
		assertEquals("[launch.exe]", new StringList(bob.getTKClass().getPrograms()).toString());
	}

	/**
	 * Builds the two-element list ProjFilter takes: an operator string, then a list of one project
	 * ID, as in ["=...", [webID]].
	 */
	private static ProjFilter projects(String op, String oid)
	{
		ListAttr l = new ListAttr();
		l.add(op);
		l.add(new ListAttr(oid));
		return new ProjFilter(l);
	}

	/**
	 * IDs of two tasks in the order given; comparisons with ids(SmartList) expect the server's
	 * list in this same order.
	 */
	private static StringList ids(Task a, Task b)
	{
		StringList l = new StringList();
		l.add(a.getID());
		l.add(b.getID());
		return l;
	}

	/**
	 * IDs of a task list in list order; each element must be a Task or the cast throws.
	 */
	private static StringList ids(SmartList tasks)
	{
		StringList l = new StringList();
		for (int i = 0; i < tasks.size(); i++)
			l.add(((Task) tasks.elementAt(i)).getID());
		return l;
	}
}
