// Part of the BOB server stand-in (see BobServer): the verbs that read and change the objects it holds.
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

import java.io.IOException;
import java.util.Enumeration;

final class ObjectVerbs
{
	private static final String[] LOCK_ATTRS = { BobStrings.LOCKED_BY, BobStrings.LOCK_SESSION,
		BobStrings.LOCK_DEPTH, BobStrings.LOCK_TIME, BobStrings.LOCK_PERSISTENT };

	static void register(BobServer srv)
	{
		srv.register(BobStrings.GET_ATTR, ObjectVerbs::getAttr);
		srv.register(BobStrings.GET_OBJ, ObjectVerbs::getObj);
		srv.register(BobStrings.CREATE_OBJ, ObjectVerbs::createObj);
		srv.register(BobStrings.LOCKX, ObjectVerbs::lockX);
		srv.register(BobStrings.SET_ATTR, ObjectVerbs::setAttr);
		srv.register(BobStrings.APPEND_ATTR, ObjectVerbs::appendAttr);
		srv.register(BobStrings.REM_ATTR, ObjectVerbs::remAttr);
		srv.register(BobStrings.LOCK_PERSISTENT, ObjectVerbs::lockPersistent);
		srv.register(BobStrings.UNLOCK_PERSISTENT, ObjectVerbs::unlockPersistent);
		srv.register(BobStrings.DELETE_OBJ, ObjectVerbs::deleteObj);
		srv.register(BobStrings.MULTI, ObjectVerbs::multi);
		srv.register(BobStrings.NOTIFY_ADD_FOR, ObjectVerbs::notifyFor);
		srv.register(BobStrings.NOTIFY_REMOVE_FOR, ObjectVerbs::notifyFor);
		srv.register(BobStrings.AUTHN_IS_AUTHZD_TO, ObjectVerbs::isAuthzdTo);
	}

	/**
	 * GET_ATTR oid attr: the value; GET_ATTR oid attr attr...: a dict attr -> value;
	 * GET_ATTR [oids] attr...: a dict oid -> either. The attributes may also come as one list.
	 * A missing attribute is an Error 4 in its place (Nil in the [oids] form), a missing object an Error 7.
	 */
	static ListAttr getAttr(Session s, ListAttr req)
	{
		Store st = s.server.store;
		ListAttr names = flat(req, 2);
		if (req.elementAt(1) instanceof ListAttr) {
			ListAttr oids = req.listAt(1);
			DictAttr all = new DictAttr();
			for (int i = 0; i < oids.size(); i++)
				all.put(oids.stringAt(i), values(st.get(oids.stringAt(i)), oids.stringAt(i), names, NilAttr.nil));
			return BobServer.reply(req, all);
		}
		return BobServer.reply(req, values(st.get(req.stringAt(1)), req.stringAt(1), names, null));
	}

	/** The reply of a verb with no result: <code>[VERB, Nil, Nil]</code> (callers look for an Error at [2]). */
	static ListAttr done(ListAttr req)
	{
		return BobServer.reply(req, NilAttr.nil);
	}

	/** The elements of req from the index on, with those that are lists spread out. */
	static ListAttr flat(ListAttr req, int from)
	{
		ListAttr l = new ListAttr();
		for (int i = from; i < req.size(); i++) {
			if (req.elementAt(i) instanceof ListAttr)
				l.addList(req.listAt(i));
			else
				l.add(req.elementAt(i));
		}
		return l;
	}

	/** The one attribute, or a dict of the attributes, of obj; a missing one is missing (or an Error 4). */
	private static BobAttr values(DictAttr obj, String oid, ListAttr names, BobAttr missing)
	{
		if (obj == null)
			return noObject(oid);
		DictAttr d = new DictAttr();
		for (int i = 0; i < names.size(); i++) {
			BobAttr v = obj.get(names.stringAt(i));
			d.put(names.stringAt(i), v != null ? v : missing != null ? missing
				: new ErrorAttr("No attribute " + names.stringAt(i) + " on " + oid, ErrorAttr.BOB_NOATTR));
		}
		return names.size() == 1 ? d.get(names.stringAt(0)) : d;
	}

	/** GET_OBJ oid: its dict; GET_OBJ oid oid...: a dict oid -> dict (or Error). */
	static ListAttr getObj(Session s, ListAttr req)
	{
		Store st = s.server.store;
		if (req.size() == 2) {
			DictAttr obj = st.get(req.stringAt(1));
			return obj == null ? BobServer.error(req, noObject(req.stringAt(1))) : BobServer.reply(req, obj);
		}
		DictAttr all = new DictAttr();
		for (int i = 1; i < req.size(); i++) {
			DictAttr obj = st.get(req.stringAt(i));
			all.put(req.stringAt(i), obj != null ? (BobAttr) obj : noObject(req.stringAt(i)));
		}
		return BobServer.reply(req, all);
	}

	static ErrorAttr noObject(String oid)
	{
		return new ErrorAttr("No object " + oid, ErrorAttr.BOB_NOOBJ);
	}

	/**
	 * CREATE_OBJ class [dict]: a new object of the class (pr, ci, tk, ...) with the attributes
	 * (Nil ones left out), its creator, times and mod_count 1. Reply: oid, then its attributes.
	 */
	static ListAttr createObj(Session s, ListAttr req)
	{
		Store st = s.server.store;
		String cls = req.stringAt(1);
		if (st.get(Store.classOid(cls)) == null)
			return BobServer.error(req, ErrorAttr.BOB_TYPE, "No class " + cls);
		DictAttr obj = new DictAttr();
		DictAttr given = req.size() > 2 ? req.dictAt(2) : new DictAttr();
		for (Enumeration e = given.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (!(given.get(key) instanceof NilAttr))
				obj.put(key, given.get(key));
		}
		obj.remove(BobStrings.OID);
		obj.put(BobStrings.CREATED_BY, user(s));
		obj.put(BobStrings.CREATE_TIME, now());
		obj.put(BobStrings.MOD_COUNT, 0);
		touched(s, obj);
		String oid = st.create(cls, obj);
		return BobServer.reply(req, new StringAttr(oid), st.get(oid));
	}

	/** Marks a change: mod_count one up, who and when. */
	static void touched(Session s, DictAttr obj)
	{
		obj.put(BobStrings.MOD_COUNT, modCount(obj) + 1);
		obj.put(BobStrings.MODIFIED_BY, user(s));
		obj.put(BobStrings.MOD_TIME, now());
	}

	static int modCount(DictAttr obj)
	{
		IntAttr mc = obj.getInt(BobStrings.MOD_COUNT);
		return mc == null ? 0 : mc.getValue();
	}

	static BobAttr user(Session s)
	{
		return s.login == null ? (BobAttr) NilAttr.nil : new StringAttr(s.login.user);
	}

	static DateAttr now()
	{
		return new DateAttr(System.currentTimeMillis(), DateAttr.BASE_JAVA);
	}

	/**
	 * LOCKX oid modcount lock(-1 none, 0 lock, 1 force) subrequest|Nil unlock(0 leave, 1 unlock):
	 * locks the object for the session (locks nest: LockDepth), runs the sub-request through the
	 * verb registry, then unlocks one level. A modcount (0 or more) other than the object's is
	 * refused with a modcount of -1 and nothing done; a lock held elsewhere is a code-21 Error.
	 * Reply: [LockX, Nil, Nil, Nil, Nil, sub-reply|Nil, Nil, modcount].
	 */
	static ListAttr lockX(Session s, ListAttr req) throws IOException
	{
		Store st = s.server.store;
		String oid = req.stringAt(1);
		BobAttr[] r = { NilAttr.nil, NilAttr.nil, NilAttr.nil, NilAttr.nil, NilAttr.nil, NilAttr.nil };
		synchronized (st) {
			DictAttr obj = st.get(oid);
			if (obj == null)
				return BobServer.error(req, noObject(oid));
			int mc = req.integerAt(2), lock = req.integerAt(3);
			if (mc >= 0 && mc != modCount(obj)) {
				r[5] = new IntAttr(-1);
				return BobServer.reply(req, r);
			}
			if (heldElsewhere(s, obj) && lock == 0) {
				r[0] = lockedError(obj);
				return BobServer.reply(req, r);
			}
			// a lock taken and given back around the sub-request leaves the lock as it was: not written
			boolean around = lock >= 0 && req.integerAt(5) == 1 && !heldElsewhere(s, obj);
			if (lock >= 0 && !around) {
				if (heldElsewhere(s, obj))
					clearLock(obj);
				if (!obj.getBool(BobStrings.LOCK_PERSISTENT)) {
					IntAttr depth = obj.getInt(BobStrings.LOCK_DEPTH);
					obj.put(BobStrings.LOCKED_BY, user(s));
					obj.put(BobStrings.LOCK_SESSION, sessionId(s));
					obj.put(BobStrings.LOCK_DEPTH, depth == null ? 1 : depth.getValue() + 1);
					obj.put(BobStrings.LOCK_TIME, now());
				}
				st.put(oid, obj);
			}
			if (req.elementAt(4) instanceof ListAttr) {
				ListAttr sub = s.server.dispatch(s, req.listAt(4));
				if (sub.size() == 2 && sub.elementAt(1) instanceof ErrorAttr)
					sub.add(sub.elementAt(1)); // where the client looks for a sub-request's error
				r[3] = sub;
				r[5] = new IntAttr(-1); // left when the sub-request removed the object (a task completed)
				obj = st.get(oid);
				if (obj == null)
					return BobServer.reply(req, r);
			}
			if (req.integerAt(5) == 1 && !around && obj.get(BobStrings.LOCKED_BY) != null && !obj.getBool(BobStrings.LOCK_PERSISTENT)) {
				if (heldElsewhere(s, obj)) {
					r[4] = lockedError(obj);
				} else {
					int depth = obj.getInt(BobStrings.LOCK_DEPTH).getValue() - 1;
					if (depth > 0)
						obj.put(BobStrings.LOCK_DEPTH, depth);
					else
						clearLock(obj);
					st.put(oid, obj);
				}
			}
			r[5] = new IntAttr(modCount(obj));
			return BobServer.reply(req, r);
		}
	}

	private static IntAttr sessionId(Session s)
	{
		return new IntAttr(s.login == null ? 0 : s.login.sessionId);
	}

	/** Whether someone else holds a lock on obj: another session, or another user's persistent lock. */
	private static boolean heldElsewhere(Session s, DictAttr obj)
	{
		if (obj.get(BobStrings.LOCKED_BY) == null)
			return false;
		if (obj.getBool(BobStrings.LOCK_PERSISTENT))
			return !obj.get(BobStrings.LOCKED_BY).equals(user(s));
		return !sessionId(s).equals(obj.get(BobStrings.LOCK_SESSION));
	}

	private static ErrorAttr lockedError(DictAttr obj)
	{
		return new ErrorAttr(obj.getString(BobStrings.OID) + " is locked by "
			+ obj.getString(BobStrings.LOCKED_BY), ErrorAttr.BOB_LOCKED);
	}

	private static void clearLock(DictAttr obj)
	{
		for (int i = 0; i < LOCK_ATTRS.length; i++)
			obj.remove(LOCK_ATTRS[i]);
	}

	/** A change of an object: null when made, else the Error that refuses it. */
	interface Change
	{
		ErrorAttr on(DictAttr obj);
	}

	/** Makes the change to the object req[1] and writes it back; the object gone is an Error 7. */
	static ListAttr change(Session s, ListAttr req, Change c)
	{
		Store st = s.server.store;
		synchronized (st) {
			DictAttr obj = st.get(req.stringAt(1));
			ErrorAttr err = obj == null ? noObject(req.stringAt(1)) : c.on(obj);
			if (err != null)
				return BobServer.error(req, err);
			st.put(req.stringAt(1), obj);
		}
		return done(req);
	}

	/** SET_ATTR oid attr val [attr val...]: sets them (Nil removes one). */
	static ListAttr setAttr(final Session s, final ListAttr req)
	{
		return change(s, req, obj -> {
			for (int i = 2; i + 1 < req.size(); i += 2) {
				if (req.elementAt(i + 1) instanceof NilAttr)
					obj.remove(req.stringAt(i));
				else
					obj.put(req.stringAt(i), req.elementAt(i + 1));
			}
			touched(s, obj);
			return null;
		});
	}

	/** APPEND_ATTR oid attr val: adds val to the end of the list attribute (a new list if none). */
	static ListAttr appendAttr(final Session s, final ListAttr req)
	{
		return change(s, req, obj -> {
			ListAttr l = obj.getList(req.stringAt(2));
			l = l == null ? new ListAttr() : l;
			l.add(req.elementAt(3));
			obj.put(req.stringAt(2), l);
			touched(s, obj);
			return null;
		});
	}

	/** REM_ATTR oid attr: removes the attribute. */
	static ListAttr remAttr(final Session s, final ListAttr req)
	{
		return change(s, req, obj -> {
			obj.remove(req.stringAt(2));
			touched(s, obj);
			return null;
		});
	}

	/** LOCK_PERSISTENT oid: a lock of the user that outlives the session (no LockSession). */
	static ListAttr lockPersistent(final Session s, ListAttr req)
	{
		return change(s, req, obj -> {
			if (heldElsewhere(s, obj))
				return lockedError(obj);
			clearLock(obj);
			obj.put(BobStrings.LOCKED_BY, user(s));
			obj.put(BobStrings.LOCK_TIME, now());
			obj.put(BobStrings.LOCK_PERSISTENT, BobStrings.VGN_YES);
			return null;
		});
	}

	/** UNLOCK_PERSISTENT oid: removes the user's persistent lock. */
	static ListAttr unlockPersistent(final Session s, ListAttr req)
	{
		return change(s, req, obj -> {
			if (heldElsewhere(s, obj))
				return lockedError(obj);
			if (obj.getBool(BobStrings.LOCK_PERSISTENT))
				clearLock(obj);
			return null;
		});
	}

	/** DELETE_OBJ oid: removes it; a project that still holds something is refused (code 17). */
	static ListAttr deleteObj(Session s, ListAttr req)
	{
		Store st = s.server.store;
		String oid = req.stringAt(1);
		synchronized (st) {
			DictAttr obj = st.get(oid);
			if (obj == null)
				return BobServer.error(req, noObject(oid));
			if (ProjectVerbs.children(st, oid).size() > 0)
				return BobServer.error(req, ErrorAttr.BOB_PROJNOTEMPTY, "Project " + oid + " is not empty");
			st.delete(oid);
		}
		return done(req);
	}

	/** MULTI [request] [request]...: each sub-reply list (or its Error) in turn. */
	static ListAttr multi(Session s, ListAttr req) throws IOException
	{
		ListAttr r = BobServer.reply(req);
		for (int i = 1; i < req.size(); i++) {
			ListAttr sub = s.server.dispatch(s, req.listAt(i));
			r.add(sub.elementAt(1) instanceof ErrorAttr ? sub.elementAt(1) : sub);
		}
		return r;
	}

	/**
	 * NOTIFY_ADD_FOR informerId oid [attrs] / NOTIFY_REMOVE_FOR informerId oid: the informer
	 * hears of changes of those attributes of the object (its subscription's SET entry for the oid).
	 */
	static ListAttr notifyFor(Session s, ListAttr req)
	{
		Object[] informers = s.server.informers.toArray();
		for (int i = 0; i < informers.length; i++) {
			Session inf = (Session) informers[i];
			if (inf.id == req.integerAt(1)) {
				DictAttr sub = (DictAttr) inf.subscription.deepCopy();
				DictAttr set = sub.getDict(BobStrings.SET);
				set = set == null ? new DictAttr() : set;
				if (req.size() > 3)
					set.put(req.stringAt(2), req.listAt(3));
				else
					set.remove(req.stringAt(2));
				sub.put(BobStrings.SET, set);
				inf.subscription = sub;
				return done(req);
			}
		}
		return BobServer.error(req, ErrorAttr.BOB_NOCONN, "No informer " + req.elementAt(1));
	}

	/**
	 * AUTHN_IS_AUTHZD_TO command {vuid, bob_oid, Project, Type}: Nil if the user (vuid, else the
	 * session's) may; an Error 3001 if not. Administrators may do everything.
	 */
	static ListAttr isAuthzdTo(Session s, ListAttr req)
	{
		return AuthnVerbs.isAuthzdTo(s, req);
	}
}
