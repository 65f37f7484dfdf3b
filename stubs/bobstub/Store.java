// Part of the BOB server stand-in (see BobServer): the objects and users it holds, in memory.
package bobstub;

import com.garderen.common.client.bob.BobStrings;
import com.garderen.common.client.util.DictAttr;

import java.util.Hashtable;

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
		return d == null ? null : (DictAttr) d.deepCopy();
	}

	public synchronized void put(String oid, DictAttr attrs)
	{
		DictAttr d = (DictAttr) attrs.deepCopy();
		d.put(BobStrings.OID, oid);
		objects.put(oid, d);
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
}
