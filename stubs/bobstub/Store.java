// Part of the BOB server stand-in (see BobServer): the objects and users it holds, in memory.
package bobstub;

import com.garderen.common.client.bob.BobStrings;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ListAttr;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Objects by oid (<code>/&lt;class&gt;/&lt;hex&gt;</code>, class objects <code>/&lt;class&gt;/class</code>),
 * each an attribute dict holding its OID; users by name, each a dict holding NAME and PASS
 * (the clear password). Getters hand out copies; a change is put back.
 */
public class Store
{
	private final Hashtable objects = new Hashtable();
	private final Hashtable users = new Hashtable();
	private int lastOid;
	/** Told of each create, change and delete (NotifyVerbs). */
	NotifyVerbs notify;

	Store(String adminName, String adminPassword)
	{
		DictAttr root = new DictAttr();
		root.put(BobStrings.NAME, "Root");
		DictAttr prClass = new DictAttr();
		prClass.put(BobStrings.ROOT_PROJECT, create(BobStrings.PR, root));
		put(classOid(BobStrings.PR), prClass);
		String[] singletons = { BobStrings.CI, BobStrings.TK, BobStrings.AN, BobStrings.CF, BobStrings.KR };
		for (int i = 0; i < singletons.length; i++)
			put(classOid(singletons[i]), new DictAttr());

		DictAttr admin = new DictAttr();
		admin.put(BobStrings.NAME, adminName);
		admin.put(BobStrings.PASS, adminPassword);
		admin.put(BobStrings.ROLES, new ListAttr(BobStrings.SYSTEM_ROLE));
		admin.put(BobStrings.ENABLED, true);
		putUser(admin);
	}

	public static String classOid(String cls)
	{
		return "/" + cls + BobStrings.CLASS_SUFFIX;
	}

	/** Stores a new object of the class with the given attributes; returns its oid. */
	public synchronized String create(String cls, DictAttr attrs)
	{
		String oid = "/" + cls + "/" + Integer.toHexString(++lastOid);
		put(oid, attrs);
		return oid;
	}

	/** A copy of the object's attributes, or null if there is no such object. */
	public synchronized DictAttr get(String oid)
	{
		DictAttr d = (DictAttr) objects.get(oid);
		if (d == null)
			return null;
		d = (DictAttr) d.deepCopy();
		if (oid.startsWith(BobStrings.PR_PREFIX) && !oid.endsWith(BobStrings.CLASS_SUFFIX))
			d.put(counts(oid));
		TaskVerbs.computed(objects, oid, d);
		VhsVerbs.computed(objects, oid, d);
		return d;
	}

	/** The attributes a project has by what it holds (computed on each read, never stored). */
	private static final String[] COUNTED = { BobStrings.SUBPROJECTS, BobStrings.SUBPROJECTS_COUNT,
		BobStrings.TEMPLATES_COUNT, BobStrings.RECORDS_COUNT, BobStrings.FILES_COUNT, BobStrings.TASKS_COUNT };

	/** What a project holds: its subprojects and the count of each kind of item whose project it is. */
	private DictAttr counts(String pr)
	{
		ListAttr subs = new ListAttr();
		int[] n = new int[4];
		String[] kinds = { BobStrings.TEMPLATE, BobStrings.RECORD, BobStrings.FILE };
		for (Enumeration e = objects.elements(); e.hasMoreElements();) {
			DictAttr d = (DictAttr) e.nextElement();
			String oid = d.getString(BobStrings.OID);
			if (oid.startsWith(BobStrings.PR_PREFIX) && pr.equals(d.getString(BobStrings.PARENT_PROJECT)))
				subs.add(oid);
			else if (oid.startsWith(BobStrings.TK_PREFIX) && pr.equals(d.getString(BobStrings.PROJECT)))
				n[3]++;
			else if (oid.startsWith(BobStrings.CI_PREFIX) && pr.equals(d.getString(BobStrings.PROJECT)))
				for (int i = 0; i < kinds.length; i++)
					if (kinds[i].equals(d.getString(BobStrings.TYPE)))
						n[i]++;
		}
		DictAttr c = new DictAttr();
		c.put(COUNTED[0], subs);
		c.put(COUNTED[1], subs.size());
		for (int i = 0; i < n.length; i++)
			c.put(COUNTED[i + 2], n[i]);
		return c;
	}

	/** Removes the object; false if there was none. */
	public synchronized boolean delete(String oid)
	{
		Hashtable was = dependents(oid, (DictAttr) objects.get(oid), null);
		DictAttr old = (DictAttr) objects.remove(oid);
		if (old != null && notify != null)
			notify.stored(oid, old, null);
		told(was);
		return old != null;
	}

	/** The oids of the objects (not class objects) of the class, oldest first. */
	public synchronized Vector oids(String cls)
	{
		Vector v = new Vector();
		for (Enumeration e = objects.keys(); e.hasMoreElements();) {
			String oid = (String) e.nextElement();
			if (oid.startsWith("/" + cls + "/") && !oid.endsWith(BobStrings.CLASS_SUFFIX))
				v.add(oid);
		}
		Collections.sort(v, (a, b) -> Long.compare(number((String) a), number((String) b)));
		return v;
	}

	/** The number an oid ends in. */
	public static long number(String oid)
	{
		return Long.parseLong(oid.substring(oid.lastIndexOf('/') + 1), 16);
	}

	public synchronized void put(String oid, DictAttr attrs)
	{
		DictAttr d = (DictAttr) attrs.deepCopy();
		d.put(BobStrings.OID, oid);
		for (int i = 0; i < COUNTED.length; i++)
			d.remove(COUNTED[i]);
		Hashtable was = dependents(oid, (DictAttr) objects.get(oid), d);
		DictAttr old = (DictAttr) objects.put(oid, d);
		if (notify != null)
			notify.stored(oid, old, d);
		told(was);
	}

	/**
	 * Before a change of oid from a to b (null: none), the objects whose computed attributes it may change,
	 * as read then, by oid: a content item's ci class (TemplateCount), a task's content item (CurrentTask).
	 */
	private Hashtable dependents(String oid, DictAttr a, DictAttr b)
	{
		Hashtable was = new Hashtable();
		DictAttr[] ab = { a, b };
		for (int i = 0; i < ab.length; i++) {
			String dep = ab[i] == null || oid.endsWith(BobStrings.CLASS_SUFFIX) ? null
				: oid.startsWith(BobStrings.CI_PREFIX) ? classOid(BobStrings.CI)
				: oid.startsWith(BobStrings.TK_PREFIX) ? ab[i].getString(BobStrings.CONTENT_ITEM) : null;
			if (dep != null && objects.get(dep) != null)
				was.put(dep, get(dep));
		}
		return was;
	}

	/** After the change: tells the informers what it changed of those objects (as stored changes). */
	private void told(Hashtable was)
	{
		for (Enumeration e = was.keys(); e.hasMoreElements();) {
			String oid = (String) e.nextElement();
			if (notify != null && objects.get(oid) != null)
				notify.stored(oid, (DictAttr) was.get(oid), get(oid));
		}
	}

	/** A copy of the user's entry, or null if there is no such user. */
	public synchronized DictAttr user(String name)
	{
		DictAttr d = (DictAttr) users.get(name);
		return d == null ? null : (DictAttr) d.deepCopy();
	}

	/** Stores a user's entry under its NAME. */
	public synchronized void putUser(DictAttr entry)
	{
		users.put(entry.getString(BobStrings.NAME), entry.deepCopy());
	}

	public synchronized void removeUser(String name)
	{
		users.remove(name);
	}

	/** The names of the users. */
	public synchronized Vector userNames()
	{
		return new Vector(users.keySet());
	}
}
