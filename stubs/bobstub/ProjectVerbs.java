// Part of the BOB server stand-in (see BobServer): the project tree: listing a project, deleting a tree,
// and finding objects by name or path.
package bobstub;

import com.garderen.common.client.bob.BobStrings;
import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DateAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ErrorAttr;
import com.garderen.common.client.util.IntAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.NilAttr;
import com.garderen.common.client.util.StringAttr;
import com.garderen.common.client.util.VDate;

import java.time.Instant;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Vector;

final class ProjectVerbs
{
	private static final String[] CLASSES = { BobStrings.PR, BobStrings.CI, BobStrings.TK };

	static void register(BobServer srv)
	{
		srv.register(BobStrings.LIST_PROJECT, ProjectVerbs::listProject);
		srv.register(BobStrings.DELETE_PROJECT_TREE, ProjectVerbs::deleteProjectTree);
		srv.register(BobStrings.OBJ_NAME_TO_OID, ProjectVerbs::objNameToOid);
		srv.register(BobStrings.OBJ_PATH_TO_OID, ProjectVerbs::objPathToOid);
		srv.register(BobStrings.PATH_EXISTS, ProjectVerbs::pathExists);
	}

	/** The attributes of the objects of the classes, class by class, each oldest first. */
	private static Vector objects(Store st, String[] classes)
	{
		Vector v = new Vector();
		for (int c = 0; c < classes.length; c++) {
			Vector oids = st.oids(classes[c]);
			for (int i = 0; i < oids.size(); i++) {
				DictAttr obj = st.get((String) oids.get(i));
				if (obj != null)
					v.add(obj);
			}
		}
		return v;
	}

	/** What the project holds, oldest first: its subprojects, then its content items and tasks. */
	static Vector children(Store st, String pr)
	{
		Vector v = objects(st, CLASSES);
		for (int i = v.size() - 1; i >= 0; i--) {
			DictAttr obj = (DictAttr) v.get(i);
			boolean isPr = obj.getString(BobStrings.OID).startsWith(BobStrings.PR_PREFIX);
			if (!pr.equals(obj.getString(isPr ? BobStrings.PARENT_PROJECT : BobStrings.PROJECT)))
				v.remove(i);
		}
		return v;
	}

	/**
	 * LIST_PROJECT oid filter sortKey [ciAttrs] [tkAttrs] start count: the content items and tasks
	 * of the project that the filter lets through ({Template|Record|File|Task: {State: [states],
	 * CreateTime: [op, date]}}; a kind not named is left out), sorted by the key ("bobdb__objid" the
	 * oid, "" none), from start, count of them (-1 all), each a dict of the attributes asked for its
	 * kind. Reply: the total, then the list (Nil if empty).
	 */
	static ListAttr listProject(Session s, ListAttr req)
	{
		Store st = s.server.store;
		String oid = req.stringAt(1);
		if (st.get(oid) == null)
			return BobServer.error(req, ObjectVerbs.noObject(oid));
		DictAttr filter = req.dictAt(2);
		final String key = req.stringAt(3);
		Vector hits = new Vector();
		Vector all = children(st, oid);
		for (int i = 0; i < all.size(); i++) {
			DictAttr obj = (DictAttr) all.get(i);
			String id = obj.getString(BobStrings.OID);
			DictAttr f = id.startsWith(BobStrings.PR_PREFIX) ? null
				: filter.getDict(id.startsWith(BobStrings.TK_PREFIX) ? BobStrings.TASK : obj.getString(BobStrings.TYPE));
			if (f != null && passes(f, obj))
				hits.add(obj);
		}
		if (key != null && key.length() > 0)
			Collections.sort(hits, (a, b) -> compare(sortValue((DictAttr) a, key), sortValue((DictAttr) b, key)));
		ListAttr list = new ListAttr();
		int start = req.integerAt(6), count = req.integerAt(7);
		for (int i = start; i < hits.size() && (count < 0 || i < start + count); i++) {
			DictAttr obj = (DictAttr) hits.get(i);
			ListAttr names = req.listAt(obj.getString(BobStrings.OID).startsWith(BobStrings.TK_PREFIX) ? 5 : 4);
			DictAttr d = new DictAttr();
			for (int j = 0; names != null && j < names.size(); j++) {
				BobAttr v = obj.get(names.stringAt(j));
				d.put(names.stringAt(j), v == null ? NilAttr.nil : v);
			}
			list.add(d);
		}
		return BobServer.reply(req, new IntAttr(hits.size()), list.size() == 0 ? (BobAttr) NilAttr.nil : list);
	}

	/** Whether obj's State is one of the filter's states and its CreateTime's day compares as asked. */
	private static boolean passes(DictAttr f, DictAttr obj)
	{
		ListAttr states = f.getList(BobStrings.STATE);
		if (states != null && (obj.getString(BobStrings.STATE) == null || !states.contains(obj.getString(BobStrings.STATE))))
			return false;
		ListAttr date = f.getList(BobStrings.CREATE_TIME);
		BobAttr created = obj.get(BobStrings.CREATE_TIME);
		if (date == null || created == null)
			return true;
		int c = Long.compare(day(created), day(date.elementAt(1)));
		String op = date.stringAt(0);
		return op.equals("<") ? c < 0 : op.equals("=") ? c == 0 : c > 0;
	}

	private static long day(BobAttr date)
	{
		long ms = date instanceof DateAttr ? ((DateAttr) date).getTime(DateAttr.BASE_JAVA) : new VDate((ListAttr) date).getTime();
		return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay();
	}

	private static BobAttr sortValue(DictAttr obj, String key)
	{
		if (key.equals("bobdb__objid"))
			return new IntAttr((int) Store.number(obj.getString(BobStrings.OID)));
		return obj.get(key);
	}

	/** Missing values first, numbers and dates by value, the rest by their text. */
	private static int compare(BobAttr a, BobAttr b)
	{
		if (a == null || a instanceof NilAttr || b == null || b instanceof NilAttr)
			return (a == null || a instanceof NilAttr ? 0 : 1) - (b == null || b instanceof NilAttr ? 0 : 1);
		if (a instanceof IntAttr && b instanceof IntAttr)
			return Integer.compare(((IntAttr) a).getValue(), ((IntAttr) b).getValue());
		if (a instanceof DateAttr && b instanceof DateAttr)
			return Long.compare(((DateAttr) a).getTime(DateAttr.BASE_JAVA), ((DateAttr) b).getTime(DateAttr.BASE_JAVA));
		return text(a).compareTo(text(b));
	}

	private static String text(BobAttr a)
	{
		return a instanceof StringAttr ? ((StringAttr) a).getValue() : a.toString();
	}

	/** DELETE_PROJECT_TREE oid: the project, its subprojects, and the content items and tasks of all of them. */
	static ListAttr deleteProjectTree(Session s, ListAttr req)
	{
		Store st = s.server.store;
		String oid = req.stringAt(1);
		synchronized (st) {
			if (st.get(oid) == null)
				return BobServer.error(req, ObjectVerbs.noObject(oid));
			if (!oid.startsWith(BobStrings.PR_PREFIX))
				return BobServer.error(req, ErrorAttr.BOB_TYPE, oid + " is not a project");
			deleteTree(st, oid);
		}
		return ObjectVerbs.done(req);
	}

	private static void deleteTree(Store st, String oid)
	{
		Vector kids = children(st, oid);
		for (int i = 0; i < kids.size(); i++)
			deleteTree(st, ((DictAttr) kids.get(i)).getString(BobStrings.OID));
		st.delete(oid);
	}

	/** Whether the object is of the type: its Type attribute, or its class (pr, ci, tk; Project, Task as getObjectType() gives them). */
	private static boolean isOfType(DictAttr obj, String type)
	{
		String oid = obj.getString(BobStrings.OID), cls = oid.substring(1, oid.lastIndexOf('/'));
		return type.equals(cls) || type.equals(cls.equals(BobStrings.PR) ? BobStrings.PROJECT : cls.equals(BobStrings.TK) ? BobStrings.TASK : null)
				|| new StringAttr(type).equals(obj.get(BobStrings.TYPE));
	}

	/** OBJ_NAME_TO_OID type name: the oids of the objects of the type with that Name (Nil if none). */
	static ListAttr objNameToOid(Session s, ListAttr req)
	{
		ListAttr r = BobServer.reply(req);
		Vector all = objects(s.server.store, CLASSES);
		for (int i = 0; i < all.size(); i++) {
			DictAttr obj = (DictAttr) all.get(i);
			if (isOfType(obj, req.stringAt(1)) && req.stringAt(2).equals(obj.getString(BobStrings.NAME)))
				r.add(obj.get(BobStrings.OID));
		}
		if (r.size() == 2)
			r.add(NilAttr.nil);
		return r;
	}

	/**
	 * OBJ_PATH_TO_OID type path: a project by its path of names ("Root>A>B" or ">A>B"), another
	 * object of the type by one of its paths. Reply: the oid, or Nil.
	 */
	static ListAttr objPathToOid(Session s, ListAttr req)
	{
		Store st = s.server.store;
		String type = req.stringAt(1), path = req.stringAt(2);
		if (type.equals(BobStrings.PROJECT) || type.equals(BobStrings.PR)) {
			String oid = st.get(Store.classOid(BobStrings.PR)).getString(BobStrings.ROOT_PROJECT);
			String root = st.get(oid).getString(BobStrings.NAME);
			String[] names = (path.startsWith(root) ? path.substring(root.length()) : path).split(">");
			for (int i = 0; i < names.length && oid != null; i++) {
				if (names[i].length() == 0)
					continue;
				Vector kids = children(st, oid);
				oid = null;
				for (int j = 0; j < kids.size() && oid == null; j++) {
					DictAttr kid = (DictAttr) kids.get(j);
					if (isOfType(kid, BobStrings.PR) && names[i].equals(kid.getString(BobStrings.NAME)))
						oid = kid.getString(BobStrings.OID);
				}
			}
			return BobServer.reply(req, oid == null ? (BobAttr) NilAttr.nil : new StringAttr(oid));
		}
		DictAttr obj = withPath(st, path);
		return BobServer.reply(req, obj != null && isOfType(obj, type) ? obj.get(BobStrings.OID) : NilAttr.nil);
	}

	/** The content item one of whose paths is the path, or null. */
	private static DictAttr withPath(Store st, String path)
	{
		Vector all = objects(st, new String[] { BobStrings.CI });
		for (int i = 0; i < all.size(); i++) {
			DictAttr obj = (DictAttr) all.get(i);
			ListAttr paths = obj.getList(BobStrings.PATHS);
			if (paths != null && paths.contains(path))
				return obj;
		}
		return null;
	}

	/** PATH_EXISTS path... (or one list of them): "y" or "n" a path, whether a content item has it. */
	static ListAttr pathExists(Session s, ListAttr req)
	{
		ListAttr paths = ObjectVerbs.flat(req, 1);
		ListAttr r = BobServer.reply(req);
		for (int i = 0; i < paths.size(); i++)
			r.add(withPath(s.server.store, paths.stringAt(i)) != null);
		return r;
	}
}
