/*
 * Exercises edits to server objects through two connections inherited from StandIn: cxn makes each
 * change, and other reads back what the server holds. setUp blocks other's notifications, so
 * other's cached objects keep their old state until other asks. The blocked notifications let the
 * tests build stale and deleted copies on purpose. Each test works inside a fresh project P under
 * the root, covering transactions, a refused commit over an old modcount, a change to a deleted
 * object, notes, and locks.
 */
package com.garderen.common.client.bob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.StringAttr;

import java.util.Enumeration;

import org.junit.Before;
import org.junit.Test;

/** Editing objects against the stand-in: transactions, notes, locks (issue 5, jobs 2 and 3), stale and gone objects. */
public class BobObjectTest extends StandIn
{
	/**
	 * Parent project for every item a test creates; setUp makes and commits a new one before each
	 * test.
	 */
	private Project proj;

	@Before
	public void setUp() throws Exception
	{
		// other's view changes only when it asks, not when a notice of cxn's changes comes in
		other.blockNotifications(true);
		proj = ProjectTest.project(cxn, "P", cxn.getRootProject());
	}

	/** What the server holds. */
	private String held(BobObject obj, String attr) throws BobException
	{
		// Reads through other rather than through obj's own cache, so it reflects what was
		// committed; a missing attribute gives null.
		StringAttr v = (StringAttr) other.getAttr(obj.getID(), attr);
		return v == null ? null : v.getValue();
	}

	@Test
	public void editInTransaction() throws Exception
	{
		Task t = (Task) ProjectTest.item(new Task(cxn), "t", proj);
		t.startTransaction();
		t.setName("t2");
		t.setDescription("d2");
		// Setters only change the local object until commit, so the server still has the name
		// given at creation.
		assertEquals("t", held(t, BobStrings.NAME));
		t.commit();
		assertEquals("t2", held(t, BobStrings.NAME));
		assertEquals("d2", held(t, BobStrings.WHAT));

		t.startTransaction();
		t.setName("t3");
		t.setDescription("d3");
		// Rollback drops both pending values, and the local name returns to the last committed
		// one, "t2".
		t.rollback();
		assertEquals("t2", t.getName());
		assertEquals("t2", held(t, BobStrings.NAME));
		assertEquals("d2", held(t, BobStrings.WHAT));

		// a value set where none was cached is undone as well
		Task n = new Task(cxn);
		n.setName("n");
		n.rollback();
		assertEquals("", n.getName());
	}

	@Test
	public void staleModCountIsRefused() throws Exception
	{
		Task t = (Task) ProjectTest.item(new Task(cxn), "t", proj);
		// t2 is other's separate copy, so cxn's commit below does not reach it while notifications
		// are blocked.
		Task t2 = other.getTask(t.getID());
		// Reads the modcount now, before cxn's commit raises it on the server.
		t2.modCount();
		t.setDescription("mine");
		t.commit();

		t2.setName("theirs");
		try {
			// t2 still carries the old modcount, so the server refuses this commit with code 4004,
			// marks t2 stale, and keeps cxn's values.
			t2.commit();
			fail("a change over a stale modcount was taken");
		} catch (BobException e) {
			assertEquals(4004, e.code);
		}
		assertTrue(t2.isStale());
		assertEquals("t", held(t, BobStrings.NAME));
		assertEquals("mine", held(t, BobStrings.WHAT));
	}

	@Test
	public void changingAGoneObject() throws Exception
	{
		// Fetched before the destroy; with notifications blocked, p2 is not told of the deletion.
		Project p2 = other.getProject(proj.getID());
		proj.destroy();
		p2.setName("again");
		try {
			// The commit is refused with code 7, and only then does p2 report itself deleted.
			p2.commit();
			fail("changed a deleted object");
		} catch (BobException e) {
			assertEquals(7, e.code);
		}
		assertTrue(p2.isDeleted());
	}

	@Test
	public void notesAndLocks() throws Exception
	{
		proj.addNote("first");
		// The note is read back only after sync; it carries its text under WHAT and its author,
		// the admin login, under WHO.
		proj.sync();
		Enumeration notes = proj.notes();
		DictAttr note = (DictAttr) notes.nextElement();
		assertEquals("first", note.getString(BobStrings.WHAT));
		assertEquals(StandIn.ADMIN, note.getString(BobStrings.WHO));
		assertFalse(notes.hasMoreElements());

		proj.lock();
		assertTrue(proj.isLockedHere());
		Project p2 = other.getProject(proj.getID());
		assertTrue(p2.isLockedElsewhere());
		assertEquals(StandIn.ADMIN, p2.getLockedBy());
		try {
			// A second lock taken from the other connection is refused with code 21.
			p2.lock();
			fail("locked an object locked elsewhere");
		} catch (BobException e) {
			assertEquals(21, e.code);
		}
		proj.unlock();
		assertFalse(proj.isLocked());

		proj.setLockPersistent(true);
		// After the lock is made persistent, the other connection sees it as persistent and bound
		// to no session.
		assertTrue(p2.getLockPersistent());
		assertNull(p2.getLockSession());
		proj.setLockPersistent(false);
		// Turning persistence off also releases the lock.
		assertFalse(proj.isLocked());
	}
}
