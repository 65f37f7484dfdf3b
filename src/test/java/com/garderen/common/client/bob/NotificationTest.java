/*
 * Checks how changes made on connection b reach connection a, using a fresh server and two logins
 * per test. Heard records into one queue what a class listener or an object observer is told.
 * Tests poll that queue with timeouts, so a notice that never arrives fails after about ten
 * seconds instead of hanging. Creation entries carry the session ID, which lets a test confirm a
 * notice came from b. The tests cover creation, renaming, deletion, removed listeners,
 * disconnects, detail subscriptions, blocked delivery, new users and roles, and staleness from
 * another session's commit.
 */
package com.garderen.common.client.bob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bobstub.BobServer;

import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.StringList;
import com.garderen.common.client.util.Watchable;
import com.garderen.common.client.util.Watcher;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Change notifications: what connection B changes, connection A's listeners, observers and cache hear. */
public class NotificationTest
{
	/**
	 * A new server for each test, stopped in stop() after both connections close.
	 */
	private BobServer srv;
	private BobConnection a, b;

	@Before
	public void start() throws Exception
	{
		srv = StandIn.start();
		a = StandIn.login(srv);
		b = StandIn.login(srv);
	}

	@After
	public void stop() throws Exception
	{
		// disconnectIsWatchedAndOthersStillHear disconnects a itself, so a is closed only if still
		// connected; b always stays connected.
		if (a.isConnected())
			a.disconnect();
		b.disconnect();
		srv.stop();
	}

	/** Records what a class listener or an observer hears. */
	static class Heard extends ClassAdapter implements Watcher
	{
		/**
		 * Notices can arrive on another thread; the blocking queue lets the test thread wait for
		 * them with a timeout.
		 */
		private final LinkedBlockingQueue q = new LinkedBlockingQueue();

		/**
		 * Includes the creating session, so tests can tell b's creation from any other.
		 */
		public void objectCreated(IBobObject obj, DictAttr attrs, int session) { q.add("create " + obj.getID() + " by " + session); }
		public void objectChanged(IBobObject obj, DictAttr changes, int session) { q.add("change " + obj.getID()); }
		public void objectDeleted(IBobObject obj, int session) { q.add("delete " + obj.getID()); }
		/**
		 * Deletion by object and by oid produce the same string, so await matches either form.
		 */
		public void objectDeleted(String oid, int session) { q.add("delete " + oid); }
		/**
		 * Observer arguments are stored as given: a DictAttr of changes, or
		 * BobConnection.DISCONNECT.
		 */
		public void update(Watchable w, Object arg) { q.add(arg); }

		Object poll(int secs) throws InterruptedException
		{
			return q.poll(secs, TimeUnit.SECONDS);
		}

		/** Waits for what, skipping what comes before it. */
		void await(Object what) throws InterruptedException
		{
			// Drops each entry that does not match; each poll waits up to ten seconds, and a null
			// from a timeout fails the assertion.
			for (Object o = poll(10); !what.equals(o); o = poll(10))
				assertNotNull("never heard " + what, o);
		}

		/** Waits for an observer's changes that hold key (B's lock and unlock come around them). */
		DictAttr change(String key) throws InterruptedException
		{
			// Returns the first change set holding key, skipping other entries such as lock
			// changes; ten seconds of silence fails.
			for (Object o = poll(10); ; o = poll(10)) {
				assertNotNull("never heard of " + key, o);
				if (o instanceof DictAttr && ((DictAttr) o).containsKey(key))
					return (DictAttr) o;
			}
		}
	}

	private static Project project(BobConnection c, String name) throws BobException
	{
		return ProjectTest.project(c, name, c.getRootProject());
	}

	/** A project of B's as A reads it. */
	private Project read(Project p)
	{
		Project mine = a.getProject(p.getID());
		// Reading the name makes a fetch the project's attributes before the test starts
		// observing.
		mine.getName();
		return mine;
	}

	@Test
	public void listenerHearsCreationOnce() throws Exception
	{
		Heard heard = new Heard();
		a.addProjectListener(heard);
		Project p = project(b, "Docs");
		// The first entry must be b's creation, and a further two-second wait must bring nothing,
		// so it is heard once.
		assertEquals("create " + p.getID() + " by " + b.getSessionId(), heard.poll(10));
		assertNull("heard twice", heard.poll(2));
	}

	@Test
	public void observerHearsRenameAndCacheHoldsIt() throws Exception
	{
		Project pb = project(b, "Old");
		Project pa = read(pb);
		Heard heard = new Heard();
		pa.addObserver(heard);
		pb.setName("New");
		pb.commit();
		assertEquals("New", heard.change(BobStrings.NAME).getString(BobStrings.NAME));
		// a's cache keeps the same object for that ID and updates it in place.
		assertSame(pa, a.findObject(pb.getID()));
		assertEquals("New", pa.getName());
	}

	@Test
	public void deletionIsHeardAndForgotten() throws Exception
	{
		Project pb = project(b, "Gone");
		Project pa = read(pb);
		Heard heard = new Heard();
		a.addProjectListener(heard);
		pb.destroy();
		heard.await("delete " + pb.getID());
		assertTrue(pa.isDeleted());
		// The object is marked deleted and is no longer in a's cache.
		assertNull(a.findObject(pb.getID()));
	}

	@Test
	public void removedListenerHearsNothing() throws Exception
	{
		Heard gone = new Heard(), kept = new Heard();
		a.addProjectListener(gone);
		a.addProjectListener(kept);
		a.removeProjectListener(gone);
		Project p = project(b, "Quiet");
		kept.await("create " + p.getID() + " by " + b.getSessionId());
		// poll(0) returns at once; kept has already heard the creation, so gone would have heard
		// it by now if still registered.
		assertNull(gone.poll(0));
	}

	@Test
	public void disconnectIsWatchedAndOthersStillHear() throws Exception
	{
		Heard watcher = new Heard(), heard = new Heard();
		a.addObserver(watcher);
		b.addProjectListener(heard);
		a.disconnect();
		// The watcher on a hears the disconnect, and b's own listener keeps working afterwards.
		watcher.await(BobConnection.DISCONNECT);
		Project p = project(b, "After");
		heard.await("create " + p.getID() + " by " + b.getSessionId());
	}

	/** A detail is heard only while loaded: NOTIFY_ADD_FOR (in a MULTI) subscribes to it, NOTIFY_REMOVE_FOR ends that. */
	@Test
	public void detailIsHeardWhileLoaded() throws Exception
	{
		Project pb = project(b, "Detail");
		Project pa = read(pb);
		pa.loadDetail(BobStrings.PREVIEW_TEMPLATE);
		Heard heard = new Heard();
		pa.addObserver(heard);
		pb.setPreviewTemplate("/one.tmpl");
		pb.commit();
		assertEquals("/one.tmpl", heard.change(BobStrings.PREVIEW_TEMPLATE).getString(BobStrings.PREVIEW_TEMPLATE));

		// Drops the detail, which ends the subscription; the next change set names NAME but
		// carries no PREVIEW_TEMPLATE.
		pa.flushDetails(new StringList(BobStrings.PREVIEW_TEMPLATE));
		pb.setPreviewTemplate("/two.tmpl");
		pb.setName("Renamed");
		pb.commit();
		assertFalse(heard.change(BobStrings.NAME).containsKey(BobStrings.PREVIEW_TEMPLATE));
	}

	@Test
	public void blockedNotificationsWaitForUnblock() throws Exception
	{
		Project pb = project(b, "Held");
		Project pa = read(pb);
		Heard heard = new Heard();
		pa.addObserver(heard);
		a.blockNotifications(true);
		pb.setName("Released");
		pb.commit();
		// While a's notifications are blocked, nothing arrives within two seconds and the cached
		// name stays the old one.
		assertNull(heard.poll(2));
		assertEquals("Held", pa.getName());
		// Unblocking delivers the held change, and the observer then hears the new name.
		a.blockNotifications(false);
		assertEquals("Released", heard.change(BobStrings.NAME).getString(BobStrings.NAME));
	}

	/** Through /an/class: A's URObject listener hears a user B makes, and her open session a role B gives her. */
	@Test
	public void userMadeAndRoleGivenAreHeard() throws Exception
	{
		LinkedBlockingQueue made = new LinkedBlockingQueue();
		a.getAuthn();
		a.addURObjectListener(new ClassAdapter() {
			public void objectCreated(IBobObject obj, DictAttr attrs, int session) { made.add(((URObject) obj).getName()); }
		});
		Vuid lena = new Vuid(b);
		lena.setName("lena");
		lena.setPassword("lenapw");
		lena.commit();
		assertEquals("lena", made.poll(10, TimeUnit.SECONDS));

		// A third connection, logged in as the new user, so a role change must reach an already
		// open session.
		BobConnection hers = StandIn.connect(srv);
		hers.login("lena", "lenapw");
		assertFalse(hers.getAuthn().isDeveloper());
		Role dev = b.getAuthn().getRole(BobStrings.DEVELOPER_ROLE);
		dev.setVuidNameList(new StringList("lena"));
		dev.commit();
		// Polls for up to about ten seconds until her session sees the developer role.
		for (int i = 0; i < 100 && !hers.getAuthn().isDeveloper(); i++)
			Thread.sleep(100);
		assertTrue(hers.getAuthn().isDeveloper());
		hers.disconnect();
	}

	/** Another session's change to an object with uncommitted changes makes it stale: its commit is refused. */
	@Test
	public void otherSessionsChangeMakesPendingChangesStale() throws Exception
	{
		Project pb = project(b, "Base");
		Project pa = read(pb);
		pa.setName("Mine");
		pb.setName("Theirs");
		pb.commit();
		// Polls for up to about ten seconds until the notice of b's commit marks pa stale; the
		// commit is then refused with 4000, not the 4004 of BobObjectTest, where no notice
		// arrives.
		for (int i = 0; i < 100 && !pa.isStale(); i++)
			Thread.sleep(100);
		try {
			pa.commit();
			fail("committed over another session's change");
		} catch (BobException e) {
			assertEquals(4000, e.code);
		}
	}
}
