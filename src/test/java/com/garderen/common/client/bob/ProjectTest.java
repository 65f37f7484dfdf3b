/*
 * Tests the project tree: cxn creates projects and items, and other reads them back by ID, by path
 * and by walking from the root. The static helpers project and item build and commit one object
 * each, and the other test classes use them too. Other tests cover counts and ancestry, reading a
 * project before the root, filtered content listings, deletion of single objects and whole trees,
 * and name and path lookups. One test checks that getParent can finish while another thread holds
 * the connection's lock and initAccess takes each cached project's lock.
 */
package com.garderen.common.client.bob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.SmartList;

import org.junit.Test;

/** The project tree against the stand-in: create, browse, list, delete, look up (issue 5, jobs 1, 4-7). */
public class ProjectTest extends StandIn
{
	/**
	 * Commits before returning, so the project has a server ID that later lookups can use.
	 */
	static Project project(BobConnection cxn, String name, Project parent) throws BobException
	{
		Project p = new Project(cxn);
		p.setName(name);
		p.setParent(parent);
		p.commit();
		return p;
	}

	/**
	 * Returns the same object so callers can cast it back, as with the Task results.
	 */
	static BobObject item(BobObject obj, String name, Project p) throws BobException
	{
		obj.setName(name);
		obj.setProject(p);
		obj.commit();
		return obj;
	}

	@Test
	public void createProjects() throws Exception
	{
		Project root = cxn.getRootProject();
		Project a = project(cxn, "Alpha", root);
		Project b = project(cxn, "Beta", a);
		assertNotNull(a.getID());

		Project a2 = other.getProject(a.getID());
		assertEquals("Alpha", a2.getName());
		assertEquals(root.getID(), a2.getParent().getID());
		assertEquals(StandIn.ADMIN, a2.getCreatedBy());
		// other returns one Project instance per ID, so B's parent is the very object read as a2.
		assertSame(a2, other.getProject(b.getID()).getParent());
	}

	@Test
	public void browseTree() throws Exception
	{
		Project a = project(cxn, "Alpha", cxn.getRootProject());
		Project b = project(cxn, "Beta", a);
		item(new Task(cxn), "t", b);
		item(new InternalFile(cxn), "r", b);

		Project root = other.getRootProject();
		// Alpha is the root's only subproject on a fresh server, hence index 0.
		Project a2 = (Project) root.getProjects().elementAt(0);
		assertEquals("Alpha", a2.getName());
		// Project paths start with ">" and join the names down from the root with ">".
		Project b2 = other.findProjectWithPath(">Alpha>Beta");
		assertEquals(b.getID(), b2.getID());
		assertEquals(">Alpha>Beta", b2.getPath());
		assertSame(a2, b2.getParent());
		assertTrue(b2.hasAncestor(a2));
		assertFalse(a2.hasAncestor(b2));
		assertEquals(1, a2.projectCount());
		assertEquals(2, b2.itemCount());
		// One subproject (Beta) plus Beta's two items makes three descendants.
		assertEquals(3, a2.descendantCount());
		assertEquals(null, other.findProjectWithPath(">Alpha>Gamma"));
	}

	@Test
	public void projectReadBeforeRoot() throws Exception
	{
		Project pears = project(cxn, "Pears", project(cxn, "Orchard", cxn.getRootProject()));
		String boscOid = project(cxn, "Bosc", pears).getID();
		// Reading the root by oid first must still leave one root object: getRootProject later
		// returns the same instance, and bosc's path resolves through it.
		Project root = other.getProject(cxn.getRootProject().getID());	// other reads projects by oid before getRootProject()
		Project bosc = other.getProject(boscOid);
		assertEquals(">Orchard>Pears>Bosc", bosc.getPath());
		assertSame(bosc, other.findProjectWithPath(">Orchard>Pears>Bosc"));
		assertSame(root, other.getRootProject());
		assertTrue(bosc.hasAncestor(root));
	}

	/**
	 * The timeout turns a deadlock into a failure instead of a hung build.
	 */
	@Test(timeout = 30000)
	public void getParentWaitsForTheConnectionHoldingNoProjectLock() throws Exception	// issue 32
	{
		Project a = project(cxn, "A", cxn.getRootProject());
		String bOid = project(cxn, "B", a).getID();
		BobConnection fresh = login(srv);
		// The fresh connection caches only the root, so A must be read when B's parent is asked
		// for.
		fresh.getRootProject();
		final Project b = new Project(fresh, bOid);
		assertFalse(b.parentKnown());	// A is not cached: getParent reads it through the connection
		final Project[] par = new Project[1];
		// getParent has to read A through the fresh connection.
		Thread t = new Thread(() -> par[0] = b.getParent());
		// The test holds the connection's monitor, so the thread blocks on it; initAccess then
		// takes each cached project's lock. If the blocked thread held one of those project locks,
		// each would wait on the other and the timeout would fail the test.
		synchronized (fresh) {	// the connection's lock, held as while its first Authn is made
			t.start();
			// BLOCKED means the thread is waiting to enter a monitor, so initAccess runs only once
			// getParent is stuck on it.
			while (t.getState() != Thread.State.BLOCKED)
				Thread.sleep(10);
			fresh.initAccess();	// takes each cached project's lock, as Authn.init does
		}
		// The thread finishes once the synchronized block releases the connection.
		t.join();
		assertEquals(a.getID(), par[0].getID());
		fresh.disconnect();
	}

	@Test
	public void listContents() throws Exception
	{
		Project p = project(cxn, "P", cxn.getRootProject());
		item(new InternalFile(cxn), "rec-b", p);
		item(new InternalFile(cxn), "rec-a", p);
		item(new Task(cxn), "task", p);

		DictAttr pref = new DictAttr();
		pref.put(BobStrings.RECORD, new DictAttr());
		// Only RECORD has an entry, so only the two InternalFile items pass, and sorting by NAME
		// puts rec-a first even though it was created second.
		assertEquals("rec-a, rec-b", names(p.getContents(new ProjContFilter(pref), BobStrings.NAME)));

		// tasks only: each content kind with no state to let through
		pref = new DictAttr();
		DictAttr none = new DictAttr();
		none.put(BobStrings.STATE, new ListAttr());
		pref.put(BobStrings.TEMPLATE, none);
		pref.put(BobStrings.RECORD, none);
		pref.put(BobStrings.FILE, none);
		pref.put(BobStrings.TASK, new DictAttr());
		assertEquals("task", names(p.getContents(new ProjContFilter(pref), null)));

		pref = new DictAttr();
		pref.put(BobStrings.FILE, new DictAttr());
		// The InternalFile items pass as records, not files, so a FILE-only filter lists nothing
		// here.
		assertEquals(0, p.getContents(new ProjContFilter(pref), null).size());
		ProjContFilter nothing = new ProjContFilter();
		nothing.passNothing();
		assertEquals(0, p.getContents(nothing, null).size());
	}

	private static String names(SmartList l)
	{
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < l.size(); i++)
			b.append(i > 0 ? ", " : "").append(((BobObject) l.elementAt(i)).getName());
		return b.toString();
	}

	@Test
	public void deleteObjectAndTree() throws Exception
	{
		Project a = project(cxn, "A", cxn.getRootProject());
		Project b = project(cxn, "B", a);
		BobObject r = item(new InternalFile(cxn), "r", a);

		r.destroy();
		assertTrue(r.isDeleted());
		assertFalse(other.objectExists(r.getID()));
		cxn.deleteProjectTree(a.getID());
		// A new Project built from the ID is enough to find the tree gone; its subproject B is
		// gone too.
		assertTrue(new Project(other, a.getID()).isDeleted());
		try {
			other.getAttr(b.getID(), BobStrings.NAME);
			fail("the subproject is still there");
		} catch (BobException e) {
			assertEquals(7, e.code);
		}
	}

	@Test
	public void lookups() throws Exception
	{
		Project a = project(cxn, "Alpha", cxn.getRootProject());
		Project b = project(cxn, "Beta", a);
		InternalFile r = new InternalFile(cxn);
		r.setPath("/alpha/rec.html");
		item(r, "rec", a);
		Task t = (Task) item(new Task(cxn), "todo", b);

		// objNameToOid returns a list; the same name under the wrong object type gives an empty
		// one.
		assertEquals(a.getID(), cxn.objNameToOid(BobStrings.PROJECT, "Alpha").stringAt(0));
		assertEquals(r.getID(), cxn.objNameToOid(BobStrings.RECORD, "rec").stringAt(0));
		assertEquals(0, cxn.objNameToOid(BobStrings.PROJECT, "rec").size());
		assertEquals(t.getID(), cxn.objNameToOid(t.getObjectType(), "todo").stringAt(0));
		// objPathToOid returns one ID; project paths use ">", while record paths are URL-like with
		// "/".
		assertEquals(b.getID(), cxn.objPathToOid(BobStrings.PROJECT, ">Alpha>Beta"));
		assertEquals(r.getID(), cxn.objPathToOid(BobStrings.RECORD, "/alpha/rec.html"));
		assertTrue(cxn.pathExists("/alpha/rec.html"));
		assertFalse(cxn.pathExists("/alpha/none.html"));
	}
}
