// Part of the BOB server stand-in (see BobServer): users, groups and roles (the AUTHN_* requests, the counts,
// the security and authentication modes) and the authorization rule of AUTHN_IS_AUTHZD_TO.
package bobstub;

import com.garderen.common.client.bob.BobStrings;
import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ErrorAttr;
import com.garderen.common.client.util.IntAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.NilAttr;
import com.garderen.common.client.util.StringAttr;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Groups and roles by name, each a dict with its Description (a role also its System flag).
 * Who belongs to them is held on the users' entries in the {@link Store}: Groups and Roles, lists of names.
 */
final class AuthnVerbs
{
	/** The roles the client compares against (Authn.isAdmin, isDeveloper, isBizUser). */
	private static final String[] SYSTEM_ROLES = { BobStrings.SYSTEM_ROLE, BobStrings.DEVELOPER_ROLE,
		BobStrings.BUSINESS_FULL_ROLE, BobStrings.BUSINESS_PARTIAL_ROLE };

	private final Store store;
	private final Hashtable groups = new Hashtable();
	private final Hashtable roles = new Hashtable();

	private AuthnVerbs(Store store)
	{
		this.store = store;
		for (int i = 0; i < SYSTEM_ROLES.length; i++) {
			DictAttr role = new DictAttr();
			role.put(BobStrings.DESCRIPTION, "");
			role.put(BobStrings.SYSTEM, true);
			roles.put(SYSTEM_ROLES[i], role);
		}
	}

	static void register(BobServer srv)
	{
		final AuthnVerbs a = new AuthnVerbs(srv.store);
		srv.register(BobStrings.AUTHN_GET_VUIDS, (s, req) -> BobServer.reply(req, names(srv.store.userNames())));
		srv.register(BobStrings.AUTHN_GET_GROUPS, (s, req) -> BobServer.reply(req, names(a.groups.keySet())));
		srv.register(BobStrings.AUTHN_GET_ROLES, (s, req) -> BobServer.reply(req, names(a.roles.keySet())));
		srv.register(BobStrings.USER_COUNT, (s, req) -> BobServer.reply(req, new IntAttr(srv.store.userNames().size())));
		srv.register(BobStrings.GROUP_COUNT, (s, req) -> BobServer.reply(req, new IntAttr(a.groups.size())));
		srv.register(BobStrings.AUTHN_GET_GROUP_ENTRY, a::groupEntry);
		srv.register(BobStrings.AUTHN_GET_ROLE_ENTRY, a::roleEntry);
		srv.register(BobStrings.AUTHN_ADD_VUID, a::setVuid);
		srv.register(BobStrings.AUTHN_MODIFY_VUID, a::setVuid);
		srv.register(BobStrings.AUTHN_DEL_VUID, a::delVuid);
		srv.register(BobStrings.AUTHN_ADD_GROUP, a::setGroup);
		srv.register(BobStrings.AUTHN_MODIFY_GROUP, a::setGroup);
		srv.register(BobStrings.AUTHN_DEL_GROUP, a::delGroup);
		srv.register(BobStrings.AUTHN_ADD_ROLE, a::setRole);
		srv.register(BobStrings.AUTHN_MODIFY_ROLE, a::setRole);
		srv.register(BobStrings.AUTHN_DELETE_ROLE, a::delRole);
		srv.register(BobStrings.AUTHN_ADD_ROLE_TO_USER, a::roleOfUser);
		srv.register(BobStrings.AUTHN_REMOVE_ROLE_FROM_USER, a::roleOfUser);
		srv.register(BobStrings.AUTHN_GET_ROLES_FOR_USER, a::rolesForUser);
		srv.register(BobStrings.AUTHN_GET_USERS_IN_GROUP, (s, req) -> a.members(req, BobStrings.GROUPS));
		srv.register(BobStrings.AUTHN_GET_USERS_FOR_ROLE, (s, req) -> a.members(req, BobStrings.ROLES));
		// the users are this server's own, no external repository (LDAP); it holds no password rules
		srv.register(BobStrings.AUTHN_EUR, (s, req) -> BobServer.reply(req, new StringAttr("Internal")));
		srv.register(BobStrings.GET_SECURITY, AuthnVerbs::security);
		srv.register(BobStrings.GET_AUTHMODE, AuthnVerbs::authMode);
	}

	/** GET_SECURITY: whether this session is encrypted. */
	static ListAttr security(Session s, ListAttr req)
	{
		DictAttr d = new DictAttr();
		d.put("Encryption", s.encrypted() ? "yes" : "no");
		return BobServer.reply(req, d);
	}

	/** GET_AUTHMODE: users log in by password only (this server has no AUTHN_LOGIN_CERT). */
	static ListAttr authMode(Session s, ListAttr req)
	{
		DictAttr d = new DictAttr();
		d.put("Certificate", "no");
		d.put("Password", "yes");
		return BobServer.reply(req, d);
	}

	private static ListAttr names(Collection c)
	{
		Vector v = new Vector(c);
		Collections.sort(v);
		return new ListAttr((String[]) v.toArray(new String[v.size()]));
	}

	/** The Error for an unknown user (what: Vuids), group (Groups) or role (Roles). */
	private static ErrorAttr unknown(String what, String name)
	{
		int code = what.equals(BobStrings.GROUPS) ? ErrorAttr.AUTH_UNKNOWN_GROUP
			: what.equals(BobStrings.ROLES) ? ErrorAttr.AUTH_UNKNOWN_ROLE : ErrorAttr.AUTH_UNKVUID;
		return new ErrorAttr("Unknown " + what + ": " + name, code);
	}

	/** A user's list of group or role names (a new one if it has none). */
	private static ListAttr listOf(DictAttr user, String key)
	{
		ListAttr l = user.getList(key);
		return l != null ? l : new ListAttr();
	}

	/** A list of the one name. */
	private static ListAttr one(String name)
	{
		ListAttr l = new ListAttr();
		l.add(name);
		return l;
	}

	/** The names of a, then those of b that a lacks. */
	private static ListAttr joined(ListAttr a, ListAttr b)
	{
		ListAttr l = new ListAttr(a);
		for (int i = 0; i < b.size(); i++)
			if (!l.contains(b.stringAt(i)))
				l.add(b.stringAt(i));
		return l;
	}

	/**
	 * Tells the informers of changed users, groups and roles, as Authn.attrChanged reads them: a change of
	 * /an/class whose Vuids, Groups and Roles are the names of those that changed (an empty list is left out).
	 */
	private void changed(ListAttr vuids, ListAttr groups, ListAttr roles)
	{
		String[] keys = { BobStrings.VUIDS, BobStrings.GROUPS, BobStrings.ROLES };
		ListAttr[] names = { vuids, groups, roles };
		DictAttr now = new DictAttr();
		for (int i = 0; i < keys.length; i++)
			if (names[i].size() > 0)
				now.put(keys[i], names[i]);
		store.notify.stored(Store.classOid(BobStrings.AN), new DictAttr(), now);
	}

	/** AUTHN_GET_GROUP_ENTRY name...: a group's dict with its members (Vuids) or an Error, a name. */
	synchronized ListAttr groupEntry(Session s, ListAttr req)
	{
		return entries(req, groups, BobStrings.GROUPS);
	}

	/** AUTHN_GET_ROLE_ENTRY name...: a role's dict with its users (Vuids) or an Error, a name. */
	synchronized ListAttr roleEntry(Session s, ListAttr req)
	{
		return entries(req, roles, BobStrings.ROLES);
	}

	/** The entries of the named groups or roles (table, key), each with the users that hold it (Vuids). */
	private ListAttr entries(ListAttr req, Hashtable table, String key)
	{
		BobAttr[] entries = new BobAttr[req.size() - 1];
		for (int i = 1; i < req.size(); i++) {
			DictAttr d = (DictAttr) table.get(req.stringAt(i));
			if (d != null) {
				d = (DictAttr) d.deepCopy();
				d.put(BobStrings.VUIDS, holders(key, req.stringAt(i)));
			}
			entries[i - 1] = d != null ? (BobAttr) d : unknown(key, req.stringAt(i));
		}
		return BobServer.reply(req, entries);
	}

	/** The users whose list (Groups or Roles) holds the name. */
	private ListAttr holders(String key, String name)
	{
		Vector names = store.userNames();
		ListAttr l = new ListAttr();
		for (int i = 0; i < names.size(); i++)
			if (listOf(store.user((String) names.elementAt(i)), key).contains(name))
				l.add((String) names.elementAt(i));
		return l;
	}

	/** AUTHN_GET_USERS_IN_GROUP name / AUTHN_GET_USERS_FOR_ROLE name: its members. */
	synchronized ListAttr members(ListAttr req, String key)
	{
		Hashtable table = key.equals(BobStrings.GROUPS) ? groups : roles;
		if (!table.containsKey(req.stringAt(1)))
			return BobServer.error(req, unknown(key, req.stringAt(1)));
		return BobServer.reply(req, holders(key, req.stringAt(1)));
	}

	/**
	 * AUTHN_ADD_VUID / AUTHN_MODIFY_VUID name {attrs}: stores the user's attributes; its Password
	 * (as PasswordEncoder.encode sent it) in the clear; an OldPassword must be the current one; Nil removes an attribute;
	 * its Groups and Roles must exist.
	 */
	synchronized ListAttr setVuid(Session s, ListAttr req)
	{
		String name = req.stringAt(1);
		DictAttr attrs = req.dictAt(2);
		DictAttr user = store.user(name);
		boolean add = BobStrings.AUTHN_ADD_VUID.equals(req.stringAt(0));
		if (add && user != null)
			return BobServer.error(req, ErrorAttr.AUTH_VUIDEXISTS, "User " + name + " exists");
		if (!add && user == null)
			return BobServer.error(req, unknown(BobStrings.VUIDS, name));
		String old = attrs.getString(BobStrings.OLD_PASSWORD);
		if (!add && old != null && !SessionVerbs.password(old).equals(user.getString(BobStrings.PASS)))
			return BobServer.error(req, ErrorAttr.AUTH_BADPASSWD, "Wrong password for " + name);
		ErrorAttr err = missing(attrs.getList(BobStrings.GROUPS), groups, BobStrings.GROUPS);
		if (err == null)
			err = missing(attrs.getList(BobStrings.ROLES), roles, BobStrings.ROLES);
		if (err != null)
			return BobServer.error(req, err);
		ListAttr wasGroups = add ? new ListAttr() : listOf(user, BobStrings.GROUPS);
		ListAttr wasRoles = add ? new ListAttr() : listOf(user, BobStrings.ROLES);
		if (add) {
			user = new DictAttr();
			user.put(BobStrings.NAME, name);
		}
		for (Enumeration e = attrs.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			BobAttr v = attrs.get(key);
			if (key.equals(BobStrings.PASS))
				user.put(key, SessionVerbs.password(((StringAttr) v).getValue()));
			else if (v instanceof NilAttr)
				user.remove(key);
			else if (!key.equals(BobStrings.OLD_PASSWORD))
				user.put(key, v);
		}
		store.putUser(user);
		changed(one(name), joined(wasGroups, listOf(user, BobStrings.GROUPS)), joined(wasRoles, listOf(user, BobStrings.ROLES)));
		return BobServer.reply(req, NilAttr.nil);
	}

	/** The first name of the list that the table lacks, as an Error; null if there is none. */
	private static ErrorAttr missing(ListAttr names, Hashtable table, String what)
	{
		for (int i = 0; names != null && i < names.size(); i++)
			if (!table.containsKey(names.stringAt(i)))
				return unknown(what, names.stringAt(i));
		return null;
	}

	/** AUTHN_DEL_VUID name */
	synchronized ListAttr delVuid(Session s, ListAttr req)
	{
		DictAttr user = store.user(req.stringAt(1));
		if (user == null)
			return BobServer.error(req, unknown(BobStrings.VUIDS, req.stringAt(1)));
		store.removeUser(req.stringAt(1));
		changed(one(req.stringAt(1)), listOf(user, BobStrings.GROUPS), listOf(user, BobStrings.ROLES));
		return BobServer.reply(req, NilAttr.nil);
	}

	/** AUTHN_ADD_GROUP / AUTHN_MODIFY_GROUP name {Description, Vuids}: Vuids are then its only members. */
	synchronized ListAttr setGroup(Session s, ListAttr req)
	{
		String name = req.stringAt(1);
		DictAttr attrs = req.dictAt(2);
		ListAttr err = exists(req, groups, BobStrings.AUTHN_ADD_GROUP, BobStrings.GROUPS);
		if (err != null)
			return err;
		ListAttr vuids = attrs.getList(BobStrings.VUIDS);
		for (int i = 0; vuids != null && i < vuids.size(); i++)
			if (store.user(vuids.stringAt(i)) == null)
				return BobServer.error(req, unknown(BobStrings.VUIDS, vuids.stringAt(i)));
		ListAttr was = holders(BobStrings.GROUPS, name);
		describe(groups, name, attrs);
		if (vuids != null)
			setMembers(name, vuids);
		changed(vuids != null ? joined(was, vuids) : new ListAttr(), one(name), new ListAttr());
		return BobServer.reply(req, NilAttr.nil);
	}

	/** For an ADD request an Error if the name is taken; for another an Error if it is unknown; else null. */
	private static ListAttr exists(ListAttr req, Hashtable table, String addVerb, String what)
	{
		boolean add = addVerb.equals(req.stringAt(0));
		if (add == table.containsKey(req.stringAt(1)))
			return add ? BobServer.error(req, ErrorAttr.BOB_EXISTS, req.stringAt(1) + " exists")
				: BobServer.error(req, unknown(what, req.stringAt(1)));
		return null;
	}

	/** Stores the Description of a group or role, making the entry if it is new. */
	private static void describe(Hashtable table, String name, DictAttr attrs)
	{
		DictAttr d = (DictAttr) table.get(name);
		if (d == null) {
			d = new DictAttr();
			d.put(BobStrings.DESCRIPTION, "");
			table.put(name, d);
		}
		if (attrs.getString(BobStrings.DESCRIPTION) != null)
			d.put(BobStrings.DESCRIPTION, attrs.getString(BobStrings.DESCRIPTION));
	}

	/** Makes the users of the list (none: an empty list) the only members of the group. */
	private void setMembers(String group, ListAttr vuids)
	{
		Vector names = store.userNames();
		for (int i = 0; i < names.size(); i++)
			hold((String) names.elementAt(i), BobStrings.GROUPS, group, vuids.contains((String) names.elementAt(i)));
	}

	/** Adds the name to, or removes it from, the user's list (Groups or Roles). */
	private void hold(String vuid, String key, String name, boolean in)
	{
		DictAttr user = store.user(vuid);
		ListAttr l = listOf(user, key);
		if (in == l.contains(name))
			return;
		if (in)
			l.add(name);
		else
			l.remove(name);
		user.put(key, l);
		store.putUser(user);
	}

	/** AUTHN_DEL_GROUP name: the group goes, and with it every membership. */
	synchronized ListAttr delGroup(Session s, ListAttr req)
	{
		ListAttr err = exists(req, groups, BobStrings.AUTHN_ADD_GROUP, BobStrings.GROUPS);
		if (err != null)
			return err;
		ListAttr was = holders(BobStrings.GROUPS, req.stringAt(1));
		groups.remove(req.stringAt(1));
		setMembers(req.stringAt(1), new ListAttr());
		changed(was, one(req.stringAt(1)), new ListAttr());
		return BobServer.reply(req, NilAttr.nil);
	}

	/** AUTHN_ADD_ROLE / AUTHN_MODIFY_ROLE name {Description} */
	synchronized ListAttr setRole(Session s, ListAttr req)
	{
		ListAttr err = exists(req, roles, BobStrings.AUTHN_ADD_ROLE, BobStrings.ROLES);
		if (err != null)
			return err;
		describe(roles, req.stringAt(1), req.dictAt(2));
		changed(new ListAttr(), new ListAttr(), one(req.stringAt(1)));
		return BobServer.reply(req, NilAttr.nil);
	}

	/** AUTHN_DELETE_ROLE name: the role goes, and the users lose it. */
	synchronized ListAttr delRole(Session s, ListAttr req)
	{
		ListAttr err = exists(req, roles, BobStrings.AUTHN_ADD_ROLE, BobStrings.ROLES);
		if (err != null)
			return err;
		ListAttr was = holders(BobStrings.ROLES, req.stringAt(1));
		roles.remove(req.stringAt(1));
		Vector names = store.userNames();
		for (int i = 0; i < names.size(); i++)
			hold((String) names.elementAt(i), BobStrings.ROLES, req.stringAt(1), false);
		changed(was, new ListAttr(), one(req.stringAt(1)));
		return BobServer.reply(req, NilAttr.nil);
	}

	/** AUTHN_ADD_ROLE_TO_USER / AUTHN_REMOVE_ROLE_FROM_USER vuid role */
	synchronized ListAttr roleOfUser(Session s, ListAttr req)
	{
		if (store.user(req.stringAt(1)) == null)
			return BobServer.error(req, unknown(BobStrings.VUIDS, req.stringAt(1)));
		if (!roles.containsKey(req.stringAt(2)))
			return BobServer.error(req, unknown(BobStrings.ROLES, req.stringAt(2)));
		hold(req.stringAt(1), BobStrings.ROLES, req.stringAt(2),
			BobStrings.AUTHN_ADD_ROLE_TO_USER.equals(req.stringAt(0)));
		changed(one(req.stringAt(1)), new ListAttr(), one(req.stringAt(2)));
		return BobServer.reply(req, NilAttr.nil);
	}

	/** AUTHN_GET_ROLES_FOR_USER vuid */
	synchronized ListAttr rolesForUser(Session s, ListAttr req)
	{
		DictAttr user = store.user(req.stringAt(1));
		return user == null ? BobServer.error(req, unknown(BobStrings.VUIDS, req.stringAt(1)))
			: BobServer.reply(req, listOf(user, BobStrings.ROLES));
	}

	/**
	 * AUTHN_IS_AUTHZD_TO cmd {vuid, bob_oid, Project, Type, ...} (registered by ObjectVerbs): Nil when the user (vuid, else the
	 * session's) may do cmd (pr/tk/ci + cr/del/mod), an Error 3001 when not. An administrator may do all;
	 * so may the creator or owner of the object, an owner (Producers) of the project in question (the one
	 * given, else the object's own project; for a project, itself, or its parent when it is deleted),
	 * and, for content items, a user (Authz) of that project.
	 */
	static ListAttr isAuthzdTo(Session s, ListAttr req)
	{
		Store store = s.server.store;
		String cmd = req.stringAt(1);
		DictAttr args = req.size() > 2 ? req.dictAt(2) : new DictAttr();
		String vuid = args.getString("vuid");
		if (vuid == null && s.login != null)
			vuid = s.login.user;
		DictAttr user = vuid == null ? null : store.user(vuid);
		if (user == null)
			return BobServer.error(req, unknown(BobStrings.VUIDS, vuid));
		String oid = args.getString(BobStrings.OID);
		DictAttr obj = oid == null ? null : store.get(oid);
		if (oid != null && obj == null)
			return BobServer.error(req, ObjectVerbs.noObject(oid));
		String project = args.getString(BobStrings.PROJECT);
		if (project == null && obj != null)
			project = !cmd.startsWith(BobStrings.PR) ? obj.getString(BobStrings.PROJECT)
				: cmd.endsWith("del") ? obj.getString(BobStrings.PARENT_PROJECT) : oid;
		DictAttr pr = project == null ? null : store.get(project);
		ListAttr who = listOf(user, BobStrings.GROUPS);
		who.add(vuid);
		if (listOf(user, BobStrings.ROLES).contains(BobStrings.SYSTEM_ROLE)
			|| obj != null && (vuid.equals(obj.getString(BobStrings.CREATED_BY)) || vuid.equals(obj.getString(BobStrings.OWNER)))
			|| pr != null && (shares(pr.getList(BobStrings.PRODUCERS), who)
				|| cmd.startsWith(BobStrings.CI) && shares(pr.getList(BobStrings.AUTHZ), who)))
			return BobServer.reply(req, NilAttr.nil);
		return BobServer.error(req, ErrorAttr.AUTH_UNAUTHZD, vuid + " may not " + cmd);
	}

	/** Whether the list holds one of the names. */
	private static boolean shares(ListAttr list, ListAttr names)
	{
		for (int i = 0; list != null && i < names.size(); i++)
			if (list.contains(names.stringAt(i)))
				return true;
		return false;
	}
}
