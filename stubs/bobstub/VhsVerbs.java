// Part of the BOB server stand-in (see BobServer): content items through VHS (file bytes, versions,
// check in and out, launch and expire) and, on the BOB side, version labels and the template and path lookups.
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

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A template's text is its Body attribute; the bytes of other items are kept here by oid.
 * Each version is an entry of the item's VersionHistory (VNumber, Tags, Owner, VDate, Comments,
 * Deleted, paths) with its bytes kept here; CurrentVersion, VerDataModTime and VerDataModUser
 * follow every change. VHS requests come as <code>BOBREQUEST verb ...</code> (answered
 * <code>[REPLY, Nil, [verb, results...]]</code>) or directly (SUBMIT, LAUNCH, EXPIRE, SYNC_SEGMENTS).
 * It holds no segments and no browser features: SYNC_SEGMENTS and LIST_BROWSER_FEATURES answer empty lists.
 */
final class VhsVerbs
{
	private final Store store;
	/** Working bytes of the items that are not templates, by oid. */
	private final Hashtable files = new Hashtable();
	/** The bytes of each version, by "oid#number". */
	private final Hashtable versions = new Hashtable();

	private VhsVerbs(Store store)
	{
		this.store = store;
	}

	static void register(final BobServer srv)
	{
		VhsVerbs v = new VhsVerbs(srv.store);
		srv.register(BobStrings.BOBREQUEST, VhsVerbs::bobRequest);
		srv.register(BobStrings.GET_OBJ_FILE, v::getObjFile);
		srv.register(BobStrings.GET_OBJ_VERSION, v::getObjVersion);
		srv.register(BobStrings.CREATE_OBJ_VERSION, v::createObjVersion);
		srv.register(BobStrings.DELETE_OBJ_VERSION, v::deleteObjVersion);
		srv.register(BobStrings.RESTORE_OBJ_VERSION, v::restoreObjVersion);
		srv.register(BobStrings.SUBMIT, v::submit);
		srv.register(BobStrings.LAUNCH, (s, req) -> v.launchOrExpire(s, req, BobStrings.LIVE));
		srv.register(BobStrings.EXPIRE, (s, req) -> v.launchOrExpire(s, req, BobStrings.EXPIRED));
		srv.register(BobStrings.SYNC_SEGMENTS, (s, req) -> BobServer.reply(req, new ListAttr()));
		srv.register(BobStrings.LABEL_OBJ_VERSION, v::labelObjVersion);
		srv.register(BobStrings.CONTENT_MODIFIED, v::contentModified);
		srv.register(BobStrings.LABEL_EXISTS, v::labelExists);
		srv.register(BobStrings.LIST_TEMPLATES, v::listTemplates);
		srv.register(BobStrings.GET_TEMPLATE_TYPES, (s, req) -> BobServer.reply(req, templateTypes()));
		srv.register(BobStrings.TMPL_NAME_TO_OID, v::tmplNameToOid);
		srv.register(BobStrings.TMPL_NAME_EXISTS, (s, req) -> BobServer.reply(req,
			new StringAttr(v.find(BobStrings.TEMPLATE, BobStrings.NAME, req.stringAt(1)) instanceof StringAttr ? "y" : "n")));
		srv.register(BobStrings.TMPL_PATH_TO_OID,
			(s, req) -> BobServer.reply(req, v.find(BobStrings.TEMPLATE, BobStrings.PATHS, req.stringAt(1))));
		srv.register(BobStrings.FILE_PATH_TO_OID,
			(s, req) -> BobServer.reply(req, v.find(BobStrings.FILE, BobStrings.PATHS, req.stringAt(1))));
		srv.register(BobStrings.DOCROOT_PATH_TO_OID,
			(s, req) -> BobServer.reply(req, v.find(null, BobStrings.PATHS, req.stringAt(1))));
		srv.register(BobStrings.LIST_BROWSER_FEATURES, (s, req) -> BobServer.reply(req, new ListAttr()));
	}

	/**
	 * Store.get calls this on each read (d, a copy): the ci class's TemplateCount; a content item's
	 * State, Working until it is launched or expired. Never stored as such.
	 */
	static void computed(Hashtable objects, String oid, DictAttr d)
	{
		if (oid.equals(Store.classOid(BobStrings.CI))) {
			int n = 0;
			for (Enumeration e = objects.elements(); e.hasMoreElements(); ) {
				DictAttr obj = (DictAttr) e.nextElement();
				if (obj.getString(BobStrings.OID).startsWith(BobStrings.CI_PREFIX) && isTemplate(obj))
					n++;
			}
			d.put(BobStrings.TEMPLATE_COUNT, n);
		} else if (oid.startsWith(BobStrings.CI_PREFIX) && d.get(BobStrings.STATE) == null)
			d.put(BobStrings.STATE, BobStrings.WORKING);
	}

	/** BOBREQUEST verb args...: runs the verb; its reply comes back as [REPLY, Nil, [verb, results...]]. */
	static ListAttr bobRequest(Session s, ListAttr req) throws IOException
	{
		ListAttr r = s.server.dispatch(s, tail(req, 1));
		return r == null ? null : wrap(r);
	}

	/** A BOB reply [verb, status, results...] as VHS hands it on; a failed one as [REPLY, Nil, Error]. */
	static ListAttr wrap(ListAttr r)
	{
		ListAttr w = new ListAttr();
		w.add(BobStrings.REPLY);
		w.add(NilAttr.nil);
		if (r.elementAt(1) instanceof ErrorAttr) {
			w.add(r.elementAt(1));
			return w;
		}
		ListAttr inner = new ListAttr();
		inner.add(r.elementAt(0));
		for (int i = r.size() > 2 ? 2 : 1; i < r.size(); i++)
			inner.add(r.elementAt(i));
		w.add(inner);
		return w;
	}

	private static ListAttr tail(ListAttr l, int from)
	{
		ListAttr t = new ListAttr();
		for (int i = from; i < l.size(); i++)
			t.add(l.elementAt(i));
		return t;
	}

	private static boolean isTemplate(DictAttr obj)
	{
		return BobStrings.TEMPLATE.equals(obj.getString(BobStrings.TYPE));
	}

	/** The item's working bytes. */
	private byte[] bytes(DictAttr obj)
	{
		if (isTemplate(obj)) {
			String body = obj.getString(BobStrings.BODY);
			return body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		}
		byte[] b = (byte[]) files.get(obj.getString(BobStrings.OID));
		return b == null ? new byte[0] : b;
	}

	/** Sets the item's working bytes and who changed its version data when; the caller puts obj back. */
	private void setBytes(DictAttr obj, byte[] b, Session s)
	{
		if (isTemplate(obj))
			obj.put(BobStrings.BODY, new String(b, StandardCharsets.UTF_8));
		else
			files.put(obj.getString(BobStrings.OID), b);
		touched(obj, s, ObjectVerbs.now());
	}

	/** Who changed the item's version data (and so the item) when. */
	private static void touched(DictAttr obj, Session s, DateAttr when)
	{
		obj.put(BobStrings.VER_DATA_MOD_TIME, when);
		obj.put(BobStrings.VER_DATA_MOD_USER, ObjectVerbs.user(s));
		obj.put(BobStrings.MOD_TIME, when);
		obj.put(BobStrings.MODIFIED_BY, ObjectVerbs.user(s));
	}

	/** A content item by oid, or null. */
	private DictAttr item(String oid)
	{
		DictAttr obj = oid == null ? null : store.get(oid);
		return obj != null && oid.startsWith(BobStrings.CI_PREFIX) ? obj : null;
	}

	private static ListAttr history(DictAttr obj)
	{
		ListAttr h = obj.getList(BobStrings.VERSION_HISTORY);
		return h == null ? new ListAttr() : h;
	}

	/** The live version entry that <code>which</code> names by VNumber or Tag, or null. */
	private static DictAttr entry(ListAttr hist, DictAttr which)
	{
		IntAttr num = which == null ? null : which.getInt(BobStrings.VNUMBER);
		String tag = which == null ? null : which.getString(BobStrings.TAG);
		for (Enumeration e = hist.elements(); e.hasMoreElements(); ) {
			DictAttr v = (DictAttr) e.nextElement();
			if (v.getBool(BobStrings.DELETED))
				continue;
			ListAttr tags = v.getList(BobStrings.TAGS);
			if (num != null ? v.getInt(BobStrings.VNUMBER).equals(num) : tags != null && tags.contains(tag))
				return v;
		}
		return null;
	}

	private static ErrorAttr noVersion(String oid, DictAttr which)
	{
		return new ErrorAttr("No version " + which + " of " + oid, ErrorAttr.BOB_BADVERSION);
	}

	/** Moves the label to the version <code>to</code> (none: just removes it); false if it was on none and to is null. */
	private static boolean label(ListAttr hist, String tag, DictAttr to)
	{
		boolean had = false;
		for (Enumeration e = hist.elements(); e.hasMoreElements(); ) {
			ListAttr tags = ((DictAttr) e.nextElement()).getList(BobStrings.TAGS);
			if (tags != null && tags.contains(tag)) {
				tags.remove(tag);
				had = true;
			}
		}
		if (to != null) {
			ListAttr tags = to.getList(BobStrings.TAGS);
			if (tags == null)
				to.put(BobStrings.TAGS, tags = new ListAttr());
			tags.add(tag);
		}
		return had || to != null;
	}

	/** GET_OBJ_FILE oid [version]: the reply, then raw data=&lt;N&gt; and the bytes. */
	ListAttr getObjFile(Session s, ListAttr req) throws IOException
	{
		String oid = req.stringAt(1);
		DictAttr obj = item(oid);
		if (obj == null)
			return BobServer.error(req, ObjectVerbs.noObject(oid));
		if (req.size() == 2)
			return download(s, BobServer.reply(req), bytes(obj));
		DictAttr which = new DictAttr();
		which.put(BobStrings.VNUMBER, req.integerAt(2));
		DictAttr v = entry(history(obj), which);
		return v == null ? BobServer.error(req, noVersion(oid, which)) : download(s, BobServer.reply(req), version(oid, v));
	}

	/** The bytes of the item's version (its entry). */
	private byte[] version(String oid, DictAttr v)
	{
		return (byte[]) versions.get(oid + "#" + v.getInt(BobStrings.VNUMBER).getValue());
	}

	/** Sends the reply as VHS does, then the bytes raw; null: all is written. */
	private static ListAttr download(Session s, ListAttr reply, byte[] b) throws IOException
	{
		s.send(wrap(reply));
		s.out.writeBytes("data=<" + b.length + ">");
		s.out.write(b);
		s.out.flush();
		return null;
	}

	/** GET_OBJ_VERSION oid {VNumber | Tag}: the version's entry (a template's with its Body); other items' bytes follow raw. */
	ListAttr getObjVersion(Session s, ListAttr req) throws IOException
	{
		String oid = req.stringAt(1);
		DictAttr obj = item(oid);
		if (obj == null)
			return BobServer.error(req, ObjectVerbs.noObject(oid));
		DictAttr which = req.size() > 2 ? req.dictAt(2) : null;
		DictAttr v = entry(history(obj), which);
		if (v == null)
			return BobServer.error(req, noVersion(oid, which));
		byte[] b = version(oid, v);
		if (!isTemplate(obj))
			return download(s, BobServer.reply(req, v), b);
		v.put(BobStrings.BODY, new String(b, StandardCharsets.UTF_8));
		return BobServer.reply(req, v);
	}

	/** CREATE_OBJ_VERSION oid [{Tag, Comments}]: a new version of the working bytes, the current one. */
	synchronized ListAttr createObjVersion(Session s, ListAttr req)
	{
		String oid = req.stringAt(1);
		DictAttr obj = item(oid);
		if (obj == null)
			return BobServer.error(req, ObjectVerbs.noObject(oid));
		DictAttr args = req.size() > 2 ? req.dictAt(2) : new DictAttr();
		ListAttr hist = history(obj);
		int n = 0;
		for (Enumeration e = hist.elements(); e.hasMoreElements(); )
			n = Math.max(n, ((DictAttr) e.nextElement()).getInt(BobStrings.VNUMBER).getValue());
		DateAttr when = ObjectVerbs.now();
		DictAttr v = new DictAttr();
		v.put(BobStrings.VNUMBER, ++n);
		v.put(BobStrings.OWNER, ObjectVerbs.user(s));
		v.put(BobStrings.VDATE, when);
		v.put(BobStrings.DELETED, false);
		if (args.get(BobStrings.COMMENTS) != null)
			v.put(BobStrings.COMMENTS, args.get(BobStrings.COMMENTS));
		if (obj.get(BobStrings.PATHS) != null)
			v.put(BobStrings.PATHS, obj.get(BobStrings.PATHS));
		hist.add(v);
		if (args.getString(BobStrings.TAG) != null)
			label(hist, args.getString(BobStrings.TAG), v);
		versions.put(oid + "#" + n, bytes(obj));
		obj.put(BobStrings.VERSION_HISTORY, hist);
		obj.put(BobStrings.CURRENT_VERSION, n);
		touched(obj, s, when);
		store.put(oid, obj);
		return BobServer.reply(req, v);
	}

	/** DELETE_OBJ_VERSION oid {VNumber | Tag}: the version is marked Deleted and its bytes dropped. */
	synchronized ListAttr deleteObjVersion(Session s, ListAttr req)
	{
		String oid = req.stringAt(1);
		DictAttr obj = item(oid);
		if (obj == null)
			return BobServer.error(req, ObjectVerbs.noObject(oid));
		ListAttr hist = history(obj);
		DictAttr v = entry(hist, req.size() > 2 ? req.dictAt(2) : null);
		if (v == null)
			return BobServer.error(req, noVersion(oid, req.size() > 2 ? req.dictAt(2) : null));
		v.put(BobStrings.DELETED, true);
		versions.remove(oid + "#" + v.getInt(BobStrings.VNUMBER).getValue());
		obj.put(BobStrings.VERSION_HISTORY, hist);
		store.put(oid, obj);
		return BobServer.reply(req, v);
	}

	/**
	 * RESTORE_OBJ_VERSION ClientVersion v oid {VNumber | Tag, Comments}: the version's bytes become
	 * the working bytes and it the current version, unchanged since (VerDataModTime its VDate).
	 */
	synchronized ListAttr restoreObjVersion(Session s, ListAttr req)
	{
		int at = BobStrings.CLIENT_VERSION_IDENT.equals(req.stringAt(1)) ? 3 : 1;
		String oid = req.stringAt(at);
		DictAttr obj = item(oid);
		if (obj == null)
			return BobServer.error(req, ObjectVerbs.noObject(oid));
		DictAttr which = req.size() > at + 1 ? req.dictAt(at + 1) : null;
		DictAttr v = entry(history(obj), which);
		if (v == null)
			return BobServer.error(req, noVersion(oid, which));
		setBytes(obj, version(oid, v), s);
		obj.put(BobStrings.CURRENT_VERSION, v.get(BobStrings.VNUMBER));
		obj.put(BobStrings.VER_DATA_MOD_TIME, v.get(BobStrings.VDATE));
		store.put(oid, obj);
		return BobServer.reply(req, v);
	}

	/**
	 * SUBMIT {Resubmit, OID, VERSION}: answers, then reads raw <code>name=oid</code>,
	 * <code>data=&lt;N&gt;</code> and N bytes, a demarcation line and <code>EOF=EOF</code>;
	 * the bytes become the item's working bytes (checked in).
	 */
	ListAttr submit(Session s, ListAttr req) throws IOException
	{
		s.send(BobServer.reply(req, NilAttr.nil));
		String oid = line(s.in).substring("name=".length());
		byte[] key = new byte["data=<".length()];
		s.in.readFully(key);
		int len = 0;
		for (int c = s.in.read(); c >= '0' && c <= '9'; c = s.in.read())
			len = len * 10 + (c - '0');
		byte[] b = new byte[len];
		s.in.readFully(b);
		while (!line(s.in).startsWith("EOF="))
			;
		synchronized (this) {
			DictAttr obj = item(oid);
			if (obj == null)
				return BobServer.error(req, ObjectVerbs.noObject(oid));
			setBytes(obj, b, s);
			store.put(oid, obj);
		}
		return BobServer.reply(req);
	}

	/** One raw line, without its newline. */
	private static String line(DataInputStream in) throws IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0)
				throw new IOException("end of stream in a raw line");
			buf.write(c);
		}
		return new String(buf.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * LAUNCH [ClientVersion v] Nil [-r] oid / EXPIRE Nil [-r] oid: a content item becomes Live (Expired);
	 * for a project, its Ready to Launch (its unexpired) items do, with -r those of its subprojects too.
	 * The status comes at [2].
	 */
	synchronized ListAttr launchOrExpire(Session s, ListAttr req, String state)
	{
		String oid = req.stringAt(req.size() - 1);
		boolean recurse = BobStrings.RECURSIVE.equals(req.stringAt(req.size() - 2));
		DictAttr obj = oid == null ? null : store.get(oid);
		if (obj == null)
			return BobServer.reply(req, ObjectVerbs.noObject(oid));
		if (oid.startsWith(BobStrings.CI_PREFIX))
			setState(obj, state, s);
		else if (oid.startsWith(BobStrings.PR_PREFIX))
			launchOrExpire(oid, recurse, state, s);
		else
			return BobServer.reply(req, new ErrorAttr("Not content or a project: " + oid, ErrorAttr.BOB_TYPE));
		return BobServer.reply(req, NilAttr.nil);
	}

	private void launchOrExpire(String poid, boolean recurse, String state, Session s)
	{
		Enumeration e = select(null, BobStrings.PROJECT, poid).elements();
		while (e.hasMoreElements()) {
			DictAttr obj = (DictAttr) e.nextElement();
			String was = obj.getString(BobStrings.STATE);
			if (BobStrings.LIVE.equals(state) ? BobStrings.READY_TO_LAUNCH.equals(was) : !state.equals(was))
				setState(obj, state, s);
		}
		e = store.oids(BobStrings.PR).elements();
		while (recurse && e.hasMoreElements()) {
			String sub = (String) e.nextElement();
			DictAttr pr = store.get(sub);
			if (pr != null && poid.equals(pr.getString(BobStrings.PARENT_PROJECT)))
				launchOrExpire(sub, true, state, s);
		}
	}

	private void setState(DictAttr obj, String state, Session s)
	{
		obj.put(BobStrings.STATE, state);
		obj.put(BobStrings.MOD_TIME, ObjectVerbs.now());
		obj.put(BobStrings.MODIFIED_BY, ObjectVerbs.user(s));
		store.put(obj.getString(BobStrings.OID), obj);
	}

	/** LABEL_OBJ_VERSION oid {LabelOpn Apply|Remove, Tag} (a LOCKX sub-request; its status at [2]). */
	synchronized ListAttr labelObjVersion(Session s, ListAttr req)
	{
		String oid = req.stringAt(1);
		DictAttr obj = item(oid);
		if (obj == null)
			return BobServer.error(req, ObjectVerbs.noObject(oid));
		DictAttr args = req.dictAt(2);
		String tag = args.getString(BobStrings.TAG);
		ListAttr hist = history(obj);
		DictAttr to = null;
		if (BobStrings.APPLY.equals(args.getString(BobStrings.LABEL_OPN))) {
			DictAttr which = new DictAttr();
			if (obj.get(BobStrings.CURRENT_VERSION) != null)
				which.put(BobStrings.VNUMBER, obj.get(BobStrings.CURRENT_VERSION));
			if (which.size() == 0 || (to = entry(hist, which)) == null)
				return BobServer.error(req, ErrorAttr.BOB_BADVERSION, "No current version of " + oid);
		}
		if (!label(hist, tag, to))
			return BobServer.error(req, ErrorAttr.BOB_BADVERSION, "No version of " + oid + " named " + tag);
		obj.put(BobStrings.VERSION_HISTORY, hist);
		store.put(oid, obj);
		return BobServer.reply(req, NilAttr.nil);
	}

	/** contentModified oid (a LOCKX sub-request; its status at [2]): the item's file changed outside. */
	synchronized ListAttr contentModified(Session s, ListAttr req)
	{
		DictAttr obj = item(req.stringAt(1));
		if (obj == null)
			return BobServer.error(req, ObjectVerbs.noObject(req.stringAt(1)));
		touched(obj, s, ObjectVerbs.now());
		store.put(req.stringAt(1), obj);
		return BobServer.reply(req, NilAttr.nil);
	}

	/** LABEL_EXISTS label: whether a live version of any item carries it. */
	ListAttr labelExists(Session s, ListAttr req)
	{
		DictAttr which = new DictAttr();
		which.put(BobStrings.TAG, req.elementAt(1));
		for (Enumeration e = select(null, null, null).elements(); e.hasMoreElements(); )
			if (entry(history((DictAttr) e.nextElement()), which) != null)
				return BobServer.reply(req, new StringAttr("y"));
		return BobServer.reply(req, new StringAttr("n"));
	}

	/** The content items of the type (null: any) whose attr is, or lists, the value (null: any value). */
	private Vector select(String type, String attr, String value)
	{
		Vector found = new Vector();
		for (Enumeration e = store.oids(BobStrings.CI).elements(); e.hasMoreElements(); ) {
			DictAttr obj = store.get((String) e.nextElement());
			if (obj != null && (type == null || type.equals(obj.getString(BobStrings.TYPE)))
				&& (value == null || has(obj.get(attr), value)))
				found.add(obj);
		}
		return found;
	}

	private static boolean has(BobAttr a, String value)
	{
		return a instanceof ListAttr ? ((ListAttr) a).contains(value) : new StringAttr(value).equals(a);
	}

	/** The oid of the first such item, or Nil. */
	private BobAttr find(String type, String attr, String value)
	{
		Vector found = select(type, attr, value);
		return found.isEmpty() ? NilAttr.nil : ((DictAttr) found.get(0)).get(BobStrings.OID);
	}

	/** TMPL_NAME_TO_OID name: an oid or Nil; TMPL_NAME_TO_OID [names]: one such a name. */
	ListAttr tmplNameToOid(Session s, ListAttr req)
	{
		ListAttr names = req.elementAt(1) instanceof ListAttr ? req.listAt(1) : tail(req, 1);
		BobAttr[] oids = new BobAttr[names.size()];
		for (int i = 0; i < oids.length; i++)
			oids[i] = find(BobStrings.TEMPLATE, BobStrings.NAME, names.stringAt(i));
		return BobServer.reply(req, oids);
	}

	/**
	 * LIST_TEMPLATES filter sortKey|Nil [attrs] first count: [2] the number of templates with each
	 * filtered attribute among the filter's values (attr -&gt; [values]; no Subtype is Other), [3] their requested attributes.
	 */
	ListAttr listTemplates(Session s, ListAttr req)
	{
		DictAttr filter = req.dictAt(1);
		ListAttr attrs = req.listAt(3);
		ListAttr rows = new ListAttr();
		Enumeration e = select(BobStrings.TEMPLATE, null, null).elements();
		next:
		while (e.hasMoreElements()) {
			DictAttr obj = (DictAttr) e.nextElement();
			if (obj.get(BobStrings.SUBTYPE) == null)
				obj.put(BobStrings.SUBTYPE, BobStrings.OTHER);
			for (Enumeration k = filter.keys(); k.hasMoreElements(); ) {
				String key = (String) k.nextElement();
				ListAttr values = filter.getList(key);
				boolean passes = false;
				for (int i = 0; i < values.size() && !passes; i++)
					passes = has(obj.get(key), values.stringAt(i));
				if (!passes)
					continue next;
			}
			DictAttr row = new DictAttr();
			for (int i = 0; i < attrs.size(); i++)
				if (obj.get(attrs.stringAt(i)) != null)
					row.put(attrs.stringAt(i), obj.get(attrs.stringAt(i)));
			rows.add(row);
		}
		return BobServer.reply(req, new IntAttr(rows.size()), rows);
	}

	/** The template types: TypeId (from 1), Name and the Extension of the pages. */
	static ListAttr templateTypes()
	{
		String[] names = { BobStrings.TCL_TEMPLATE_TYPE, BobStrings.ASP_TEMPLATE_TYPE, BobStrings.JSP_TEMPLATE_TYPE };
		String[] exts = { "html", "asp", "jsp" };
		ListAttr types = new ListAttr();
		for (int i = 0; i < names.length; i++) {
			DictAttr t = new DictAttr();
			t.put("TypeId", i + 1);
			t.put(BobStrings.NAME, names[i]);
			t.put("Extension", exts[i]);
			types.add(t);
		}
		return types;
	}
}
