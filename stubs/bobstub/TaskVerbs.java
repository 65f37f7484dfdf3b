// Part of the BOB server stand-in (see BobServer): workflow tasks (class tk): their list, their states,
// and what a task and a content item have by what the server holds.
package bobstub;

import com.garderen.common.client.bob.BobStrings;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.VDate;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A new task is Assigned to its people, or Scheduled if it runs a program; a launch or expire
 * of one content item ("launch /ci/1f") is that item's task. Starting it (State Working) makes the
 * user its Owner; going back to Assigned, or a new who list, frees it. A Complete task leaves the
 * task list: it is added to its project's History and removed (LOCKX answers a modcount of -1).
 */
final class TaskVerbs
{
	static void register(BobServer srv)
	{
		srv.register(BobStrings.LIST_TASKS, TaskVerbs::listTasks);
		srv.register(BobStrings.CREATE_OBJ, TaskVerbs::createObj);
		srv.register(BobStrings.SET_ATTR, TaskVerbs::setAttr);
	}

	/** CREATE_OBJ tk [dict]: a task in its first state; other classes as ObjectVerbs makes them. */
	static ListAttr createObj(Session s, ListAttr req)
	{
		if (!BobStrings.TK.equals(req.stringAt(1)))
			return ObjectVerbs.createObj(s, req);
		DictAttr d = req.size() > 2 ? (DictAttr) req.dictAt(2).deepCopy() : new DictAttr();
		if (d.get(BobStrings.STATE) == null)
			d.put(BobStrings.STATE, BobStrings.PROGRAM.equals(d.getString(BobStrings.TYPE))
				? BobStrings.SCHEDULED : BobStrings.ASSIGNED);
		String[] words = String.valueOf(d.getString(BobStrings.INVOCATION)).split(" ");
		if (words.length == 2 && words[1].startsWith(BobStrings.CI_PREFIX) && d.get(BobStrings.CONTENT_ITEM) == null
			&& s.server.store.get(words[1]) != null)
			d.put(BobStrings.CONTENT_ITEM, words[1]);
		ListAttr r = new ListAttr();
		r.add(req.elementAt(0));
		r.add(BobStrings.TK);
		r.add(d);
		return ObjectVerbs.createObj(s, r);
	}

	/** SET_ATTR oid attr val...: as ObjectVerbs sets it, then, for a task, what its state and people entail. */
	static ListAttr setAttr(Session s, ListAttr req)
	{
		Store st = s.server.store;
		String oid = req.stringAt(1);
		synchronized (st) {
			ListAttr r = ObjectVerbs.setAttr(s, req);
			DictAttr t = st.get(oid);
			if (t == null || !oid.startsWith(BobStrings.TK_PREFIX))
				return r;
			String state = null;
			for (int i = 2; i + 1 < req.size(); i += 2) {
				if (BobStrings.WHO.equals(req.stringAt(i)))
					t.remove(BobStrings.OWNER);
				if (BobStrings.STATE.equals(req.stringAt(i)))
					state = req.stringAt(i + 1);
			}
			if (BobStrings.WORKING.equals(state)) {
				t.put(BobStrings.OWNER, ObjectVerbs.user(s));
				t.put(BobStrings.STARTED, ObjectVerbs.now());
			} else if (BobStrings.ASSIGNED.equals(state)) {
				t.remove(BobStrings.OWNER);
			} else if (BobStrings.COMPLETE.equals(state)) {
				t.put(BobStrings.ENDED, ObjectVerbs.now());
				DictAttr pr = st.get(String.valueOf(t.getString(BobStrings.PROJECT)));
				if (pr != null) {
					ListAttr history = pr.getList(BobStrings.HISTORY);
					history = history == null ? new ListAttr() : history;
					history.add(t);
					pr.put(BobStrings.HISTORY, history);
					ObjectVerbs.touched(s, pr);
					st.put(pr.getString(BobStrings.OID), pr);
				}
				st.delete(oid);
				return r;
			}
			st.put(oid, t);
			return r;
		}
	}

	/**
	 * LIST_TASKS {who: [users], Project: [op, [oids]]} [attrs]: the tasks that pass the filter, oldest
	 * first, each a dict of the attributes asked that it has. A task passes "who" when its Owner, else
	 * one of its people, is one of the users or shares a group with them; "Project" when its project
	 * is ("=") or is not ("!=") one of those. A key left out passes every task.
	 */
	static ListAttr listTasks(Session s, ListAttr req)
	{
		Store st = s.server.store;
		DictAttr filter = req.dictAt(1);
		ListAttr attrs = req.listAt(2);
		ListAttr users = filter.getList(BobStrings.WHO);
		ListAttr proj = filter.getList(BobStrings.PROJECT);
		ListAttr found = new ListAttr();
		Vector oids = st.oids(BobStrings.TK);
		for (int i = 0; i < oids.size(); i++) {
			DictAttr t = st.get((String) oids.get(i));
			if (t == null)
				continue;
			if (users != null) {
				ListAttr who = t.get(BobStrings.OWNER) != null ? new ListAttr(t.getString(BobStrings.OWNER))
					: t.getList(BobStrings.WHO);
				if (!meets(st, users, who))
					continue;
			}
			if (proj != null && proj.listAt(1).contains(t.getString(BobStrings.PROJECT)) == "!=".equals(proj.stringAt(0)))
				continue;
			DictAttr d = new DictAttr();
			for (int j = 0; j < attrs.size(); j++)
				if (t.get(attrs.stringAt(j)) != null)
					d.put(attrs.stringAt(j), t.get(attrs.stringAt(j)));
			found.add(d);
		}
		return BobServer.reply(req, found);
	}

	/** Whether one of the names of a is one of the names of b, a user's names being it and its groups. */
	private static boolean meets(Store st, ListAttr a, ListAttr b)
	{
		for (int i = 0; b != null && i < b.size(); i++)
			for (int j = 0; j < a.size(); j++)
				if (names(st, b.stringAt(i)).contains(a.stringAt(j)) || names(st, a.stringAt(j)).contains(b.stringAt(i)))
					return true;
		return false;
	}

	private static ListAttr names(Store st, String name)
	{
		DictAttr user = st.user(name);
		ListAttr l = user == null || user.getList(BobStrings.GROUPS) == null ? new ListAttr() : user.getList(BobStrings.GROUPS);
		l.add(name);
		return l;
	}

	/**
	 * Store.get calls this on each read of an object (d, a copy): a task's Late, ProjectName and
	 * ContentItemName; a content item's CurrentTask (a task of the item). Never stored as such.
	 */
	static void computed(Hashtable objects, String oid, DictAttr d)
	{
		if (oid.endsWith(BobStrings.CLASS_SUFFIX))
			return;
		if (oid.startsWith(BobStrings.TK_PREFIX)) {
			VDate due = d.getDate(BobStrings.SCHEDULED_TIME);
			d.put(BobStrings.LATE, due != null && due.getTime() < System.currentTimeMillis());
			d.put(BobStrings.PROJECT_NAME, name(objects, d.getString(BobStrings.PROJECT)));
			d.put(BobStrings.CONTENT_ITEM_NAME, name(objects, d.getString(BobStrings.CONTENT_ITEM)));
		} else if (oid.startsWith(BobStrings.CI_PREFIX)) {
			d.remove(BobStrings.CURRENT_TASK);
			for (Enumeration e = objects.elements(); e.hasMoreElements();) {
				DictAttr t = (DictAttr) e.nextElement();
				if (oid.equals(t.getString(BobStrings.CONTENT_ITEM)))
					d.put(BobStrings.CURRENT_TASK, t.getString(BobStrings.OID));
			}
		}
	}

	private static String name(Hashtable objects, String oid)
	{
		DictAttr d = oid == null ? null : (DictAttr) objects.get(oid);
		return d == null ? null : d.getString(BobStrings.NAME);
	}
}
