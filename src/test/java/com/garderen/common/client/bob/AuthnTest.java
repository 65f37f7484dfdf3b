/*
 * Exercises users, groups, roles, permission checks and keywords through real client objects
 * against a BobServer that each test starts fresh in start() and stops in stop(). Most tests write
 * through the administrator connection admin, then read back through a second connection from
 * StandIn.login, so what is checked is what the server holds rather than the writer's own objects.
 * The helpers user(), login() and loginCode() share one rule: a user's password is its name
 * followed by "pw". projectAndFile() writes projects and files straight into srv.store to set up
 * ownership cases without the client.
 */
package com.garderen.common.client.bob;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bobstub.BobServer;

import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ErrorAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.SmartList;
import com.garderen.common.client.util.StringList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Users, groups, roles, authorization and keywords: Vuid, Group, Role, Authn, the auth checks and KR against the stand-in. */
public class AuthnTest
{
	/**
	 * A new server for each test, so users, groups and roles made by one test never reach another.
	 */
	private BobServer srv;
	/**
	 * Logged in as StandIn.ADMIN; the tests use it to create and commit everything.
	 */
	private BobConnection admin;

	@Before
	public void start() throws Exception
	{
		srv = StandIn.start();
		admin = StandIn.login(srv);
	}

	@After
	public void stop() throws Exception
	{
		srv.stop();
	}

	/** A new user, committed by the administrator; its password is its name + "pw". */
	private Vuid user(String name) throws BobException
	{
		// commit() sends the new user to the server; a second create of the same name fails with
		// AUTH_VUIDEXISTS, as refusals() checks.
		Vuid v = new Vuid(admin);
		v.setName(name);
		v.setPassword(name + "pw");
		v.commit();
		return v;
	}

	private BobConnection login(String name) throws BobException
	{
		// Each call opens a fresh connection, so the login meets the server's current state for
		// that user.
		BobConnection cxn = StandIn.connect(srv);
		cxn.login(name, name + "pw");
		return cxn;
	}

	/**
	 * Turns the login outcome into a number, 0 on success and otherwise the BobException code, so
	 * tests can compare refusal reasons with assertEquals.
	 */
	private int loginCode(String name) throws BobException
	{
		try {
			login(name);
			return 0;
		} catch (BobException e) {
			return e.code;
		}
	}

	@Test
	public void users() throws Exception
	{
		Authn authn = admin.getAuthn();
		// Counted before the commit so the check is on an increase of one, whatever users the
		// server starts with.
		int before = authn.getUsers().size();
		Vuid ann = new Vuid(admin);
		ann.setName("ann");
		ann.setPassword("annpw");
		ann.setRealName("Ann Lee");
		ann.setEmail("ann@example.org");
		ann.commit();
		assertEquals(before + 1, authn.getUsers().size());
		assertTrue(authn.getUsers().contains(ann));
		assertEquals("ann", login("ann").getMyVuid());

		ann.setEnabled(false);
		ann.setRealName("Ann Berg");
		ann.commit();
		// Read through a fresh administrator connection so the values come from the server and not
		// from the ann object just edited.
		Vuid seen = StandIn.login(srv).getAuthn().getVuid("ann");
		assertFalse(seen.getEnabled());
		assertEquals("Ann Berg", seen.getRealName());
		// The email set before the first commit survives the second commit, which changed only the
		// enabled flag and the real name.
		assertEquals("ann@example.org", seen.getEmail());
		// A disabled account gets AUTH_ACCOUNT_DISABLED, a different code from the AUTH_UNKVUID
		// seen after destroy().
		assertEquals(ErrorAttr.AUTH_ACCOUNT_DISABLED, loginCode("ann"));

		ann.destroy();
		// The same Authn that saw the user created must now report it gone.
		assertFalse(authn.isUser("ann"));
		assertNull(StandIn.login(srv).getAuthn().getVuid("ann"));
		assertEquals(ErrorAttr.AUTH_UNKVUID, loginCode("ann"));
	}

	@Test
	public void groups() throws Exception
	{
		user("bob");
		user("cy");
		Group g = new Group(admin);
		g.setName("editors");
		// "bob cy" gives a list of two member names.
		g.setVuidNameList(new StringList("bob cy"));
		g.commit();

		// other is a separate connection; the lookups below check the stored membership from the
		// group's side and from the user's side.
		Authn other = StandIn.login(srv).getAuthn();
		assertEquals(new StringList("bob cy"), other.getGroup("editors").getVuidNameList());
		assertEquals(new StringList("editors"), other.getGroupsForUser("cy"));
		assertEquals(new StringList("bob cy"), other.getUsersForGroup("editors"));
		assertTrue(other.isMember(new StringList("editors"), "cy"));

		// With bob alone committed, the earlier connection other must see cy dropped, so isMember
		// can't be answered from an old copy.
		g.setVuidNameList(new StringList("bob"));
		g.commit();
		assertFalse(other.isMember(new StringList("editors"), "cy"));
		assertEquals(new StringList("bob"), StandIn.login(srv).getAuthn().getUsersForGroup("editors"));
	}

	@Test
	public void roles() throws Exception
	{
		user("bob");
		user("cy");
		Role r = new Role(admin);
		r.setName("Reviewers");
		r.setVuidNameList(new StringList("bob"));
		r.commit();

		Authn other = StandIn.login(srv).getAuthn();
		assertEquals(new StringList("Reviewers"), other.getRolesForUser("bob"));
		assertEquals(new StringList("bob"), other.getUsersForRole("Reviewers"));
		assertTrue(other.hasRole("bob", "Reviewers"));
		assertFalse(other.hasRole("cy", "Reviewers"));
		assertTrue(other.hasRole("Reviewers"));  // the administrator holds every role

		assertTrue(admin.isAdmin());
		Authn bob = login("bob").getAuthn();
		// A plain user holds none of the three system roles.
		assertFalse(bob.isAdmin() || bob.isDeveloper() || bob.isBizUser());
		// The built-in developer role is fetched by name and edited like any other role.
		Role dev = admin.getAuthn().getRole(BobStrings.DEVELOPER_ROLE);
		assertTrue(dev.isSystem());
		dev.setVuidNameList(new StringList("bob"));
		dev.commit();
		// Logged in again so the new connection's Authn reflects the role change.
		bob = login("bob").getAuthn();
		assertTrue(bob.isDeveloper());
		assertFalse(bob.isAdmin() || bob.isBizUser());

		// emptied on a connection that read the role through getRole
		Role read = StandIn.login(srv).getAuthn().getRole(BobStrings.DEVELOPER_ROLE);
		// An empty list clears the role; other, opened earlier, must then report no users for it,
		// and bob loses developer rights.
		read.setVuidNameList(new StringList());
		read.commit();
		assertEquals(new StringList(), other.getUsersForRole(BobStrings.DEVELOPER_ROLE));
		assertFalse(login("bob").getAuthn().isDeveloper());
	}

	/** A member, group or role lookup that fails while a group or user is committed: what the server holds stays. */
	@Test
	public void failedLookupsAreNotCommittedAsEmpty() throws Exception
	{
		Vuid bob = user("bob");
		Group g = new Group(admin);
		g.setName("editors");
		g.setVuidNameList(new StringList("bob"));
		g.commit();
		Role r = new Role(admin);
		r.setName("Reviewers");
		r.setVuidNameList(new StringList("bob"));
		r.commit();
		// Any request for the three verbs below now gets an error reply with code -1.
		BobServer.Verb down = (s, req) -> BobServer.error(req, -1, "down");
		srv.register(BobStrings.AUTHN_GET_USERS_IN_GROUP, down);
		srv.register(BobStrings.AUTHN_GET_VUID_ENTRY, down);
		srv.register(BobStrings.AUTHN_GET_ROLES_FOR_USER, down);

		// These commits make the client look up group members, the user entry and the user's
		// roles, all of which now fail.
		g.setDescription("Web editors");
		g.commit();
		bob.setRealName("Bob");
		bob.commit();
		// Read straight from the server's store to see what the two commits left.
		DictAttr held = srv.store.user("bob");
		// bob still belongs to editors and Reviewers: a failed lookup must not be sent back as an
		// empty list.
		assertEquals(new StringList("editors"), held.getList(BobStrings.GROUPS).toStringList());
		assertEquals(new StringList("Reviewers"), held.getList(BobStrings.ROLES).toStringList());
	}

	/** A project under the root whose owners (Producers) are the given names, and a file in it made by creator. */
	private String[] projectAndFile(String producers, String creator)
		throws BobException
	{
		// Built in the store directly, with the root project as parent so it sits in the tree the
		// client reads.
		DictAttr pr = new DictAttr();
		pr.put(BobStrings.NAME, "Site");
		pr.put(BobStrings.PARENT_PROJECT, admin.getRootProject().getID());
		// The producers are the project's owners; the tests vary them between the administrator
		// and a group.
		pr.put(BobStrings.PRODUCERS, new ListAttr(producers));
		String prOid = srv.store.create(BobStrings.PR, pr);
		DictAttr ci = new DictAttr();
		ci.put(BobStrings.NAME, "page.html");
		ci.put(BobStrings.TYPE, BobStrings.FILE);
		ci.put(BobStrings.PROJECT, prOid);
		ci.put(BobStrings.CREATED_BY, creator);
		// Project oid first, file oid second; the tests index the array that way.
		return new String[] { prOid, srv.store.create(BobStrings.CI, ci) };
	}

	@Test
	public void authorization() throws Exception
	{
		user("bob");
		// Project and file are both owned and created by the administrator, so bob has no rights
		// on them.
		String[] oids = projectAndFile(StandIn.ADMIN, StandIn.ADMIN);
		BobConnection bobCxn = login("bob");

		Project p = (Project) admin.getObject(oids[0]);
		BobObject file = admin.getObject(oids[1]);
		// Asked on the administrator's connection on behalf of bob.
		assertFalse(p.authToCreate("bob", "Project"));
		assertFalse(file.authToDelete("bob"));
		assertFalse(file.authToPerform("cimod", "bob", oids[1], null, null, new DictAttr()));
		// The checks without a user name answer for the connection's own user, the administrator.
		assertTrue(p.canModify() && file.canDelete() && file.canModify());

		Project bp = (Project) bobCxn.getObject(oids[0]);
		BobObject bfile = bobCxn.getObject(oids[1]);
		// From bob's connection, questions about the administrator still succeed; only bob's own
		// rights fail.
		assertTrue(bp.authToCreate(StandIn.ADMIN, "Template"));
		assertTrue(bfile.authToDelete(StandIn.ADMIN));
		assertTrue(bfile.authToPerform("cimod", StandIn.ADMIN, oids[1], null, null, new DictAttr()));
		assertFalse(bp.authToCreate("Project") || bp.canModify() || bfile.canDelete() || bfile.canModify());
	}

	/** The owner and creator rules: a group among the producers, the creator of an item. */
	@Test
	public void ownersAndCreators() throws Exception
	{
		user("bob");
		Group g = new Group(admin);
		g.setName("web");
		g.setVuidNameList(new StringList("bob"));
		g.commit();
		// Owned by the group web, whose only member is bob.
		String[] oids = projectAndFile("web", StandIn.ADMIN);
		// Owned by the administrator, but its file is created by bob.
		String[] bobs = projectAndFile(StandIn.ADMIN, "bob");
		Project p = (Project) admin.getObject(oids[0]);
		// Granted through membership of web, since bob is not named among the producers himself.
		assertTrue(p.authToCreate("bob", "Task"));
		assertTrue(admin.getObject(oids[1]).authToDelete("bob"));
		// The creator may delete the file without owning its project.
		assertTrue(admin.getObject(bobs[1]).authToDelete("bob"));
		// Having created an item in the project does not grant creating in it.
		assertFalse(((Project) admin.getObject(bobs[0])).authToCreate("bob", "File"));
		// A user who doesn't exist is granted nothing.
		assertFalse(p.authToCreate("nobody", "File"));
	}

	/** Refusals: a member or role that doesn't exist, a taken name, a wrong old password; a deleted role. */
	@Test
	public void refusals() throws Exception
	{
		Group g = new Group(admin);
		g.setName("ghosts");
		// nobody was never created, so the commit is refused.
		g.setVuidNameList(new StringList("nobody"));
		try {
			g.commit();
			fail("a group of an unknown user");
		} catch (BobException e) {
			assertEquals(ErrorAttr.AUTH_UNKVUID, e.code);
		}
		Vuid dan = user("dan");
		// No role named Nope exists.
		dan.setRoleNameList(new StringList("Nope"));
		try {
			dan.commit();
			fail("an unknown role");
		} catch (BobException e) {
			assertEquals(ErrorAttr.AUTH_UNKNOWN_ROLE, e.code);
		}
		try {
			// dan was committed just above, so a second create is refused.
			user("dan");
			fail("the same user twice");
		} catch (BobException e) {
			assertEquals(ErrorAttr.AUTH_VUIDEXISTS, e.code);
		}

		Vuid mine = login("dan").getAuthn().getVuid("dan");
		// The second argument is the old password; dan's is "danpw", so "wrong" is refused at
		// commit.
		mine.setPassword("new", "wrong");
		try {
			mine.commit();
			fail("a password change with a wrong old password");
		} catch (BobException e) {
			assertEquals(ErrorAttr.AUTH_BADPASSWD, e.code);
		}

		Role r = new Role(admin);
		r.setName("Temp");
		r.setVuidNameList(new StringList("dan"));
		r.commit();
		Authn other = StandIn.login(srv).getAuthn();
		assertNotNull(other.getRole("Temp"));
		// Destroying the role must clear it from the user as other reads it.
		r.destroy();
		assertEquals(new StringList(), other.getRolesForUser("dan"));
		// Marks the held role for reload, so the next getRole asks the server, which no longer has
		// Temp.
		other.getRole("Temp").setReload(true);
		assertNull(other.getRole("Temp"));
	}

	/** Keywords added one at a time and the categories read after each: no deadlock with the /kr/class notices. */
	@Test(timeout = 30000)
	public void keywordsOneAtATime() throws Exception
	{
		// The 30-second timeout turns a hang in addKeywords or getCategoryNames into a failure
		// instead of a blocked build.
		KR kr = admin.getKRClass();
		for (int i = 1; i <= 24; i++) {
			// Each round adds its own category C1, C2 and so on, so the category count equals i
			// after round i.
			kr.addKeywords(new StringList("C" + i + ":k"));
			assertEquals(i, kr.getCategoryNames().size());
		}
	}

	@Test
	public void keywords() throws Exception
	{
		KR kr = admin.getKRClass();
		// Written as Category:Keyword; these three give the two categories Color and Size.
		kr.addKeywords(new StringList("Color:Red Color:Blue Size:Large"));
		StringList cats = kr.getCategoryNames();
		assertTrue(cats.size() == 2 && cats.contains("Color") && cats.contains("Size"));
		assertTrue(kr.keywordExists("Color:Blue"));
		assertFalse(kr.keywordExists("Color:Green") || kr.keywordExists("Shape:Red"));

		DictAttr ci = new DictAttr();
		ci.put(BobStrings.NAME, "page.html");
		// The item lists Color:Red, so that keyword is in use and Blue is not.
		ci.put(BobStrings.CONTENT_CATALOG, new ListAttr("Color:Red"));
		String oid = srv.store.create(BobStrings.CI, ci);
		Category color = kr.getCategory("Color");
		SmartList keys = new SmartList();
		keys.add(color.getKeyword("Red"));
		keys.add(color.getKeyword("Blue"));
		// One answer per keyword, in the order of the list: Red true, Blue false.
		assertArrayEquals(new boolean[] { true, false }, kr.keywordsInUse(keys));

		kr.queryStats();
		// The statistics time is visible from another connection after queryStats.
		assertNotNull(StandIn.login(srv).getKRClass().getStatTime());

		// Returns the oids of the items that held the keyword, here the one item made above.
		ListAttr holders = kr.deleteKeyword("Color:Red");
		assertEquals(new StringList(oid), holders.toStringList());
		// Called again so the categories read below reflect the deletion.
		kr.queryStats();
		assertNull(kr.getCategory("Color").getKeyword("Red"));
		assertNotNull(kr.getCategory("Color").getKeyword("Blue"));
		try {
			kr.deleteKeyword("Color:Red");
			fail("deleted a keyword that is gone");
		} catch (BobException e) {
			// refused
		}
	}
}
