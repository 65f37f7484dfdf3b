// Part of the BOB server stand-in (see BobServer): the verbs of a session, from IDENTITY to login.
package bobstub;

import com.garderen.common.client.bob.BobStrings;
import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DateAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ErrorAttr;
import com.garderen.common.client.util.IntAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.StringAttr;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

final class SessionVerbs
{
	private static final SecureRandom random = new SecureRandom();

	static void register(final BobServer srv)
	{
		srv.register(BobStrings.IDENTITY, SessionVerbs::identity);
		srv.register(BobStrings.VERSION, (s, req) -> BobServer.reply(req, new StringAttr(BobServer.VERSION)));
		srv.register(BobStrings.CURRENT_TIME,
			(s, req) -> BobServer.reply(req, new DateAttr(System.currentTimeMillis(), DateAttr.BASE_JAVA)));
		srv.register(BobStrings.NOTIFY_SET_FOR, SessionVerbs::notifySetFor);
		srv.register(BobStrings.AUTHN_LOGIN, SessionVerbs::login);
		srv.register(BobStrings.AUTHN_CREDS, SessionVerbs::creds);
		srv.register(BobStrings.AUTHN_GET_SESSION_ID, (s, req) -> {
			Session.Login login = (Session.Login) srv.logins.get(req.stringAt(1));
			return login == null ? badCreds(req) : BobServer.reply(req, new IntAttr(login.sessionId));
		});
		srv.register(BobStrings.AUTHN_GET_VUID_FROM_CREDS, (s, req) -> {
			Session.Login login = (Session.Login) srv.logins.get(req.stringAt(1));
			return login == null ? badCreds(req) : BobServer.reply(req, new StringAttr(login.user));
		});
		srv.register(BobStrings.AUTHN_GET_VUID_ENTRY, SessionVerbs::vuidEntry);
	}

	/** IDENTITY what type [caps]: the socket's id; a "Notification" socket becomes an informer (and stays open). */
	static ListAttr identity(Session s, ListAttr req)
	{
		s.id = s.server.nextId();
		if ("Notification".equals(req.stringAt(2)))
			s.server.informers.add(s);
		return BobServer.reply(req, new IntAttr(s.id));
	}

	/** NOTIFY_SET_FOR informerId {CREATE: [types], DELETE: [types], SET: {type: [attrs]}} */
	static ListAttr notifySetFor(Session s, ListAttr req)
	{
		Object[] informers = s.server.informers.toArray();
		for (int i = 0; i < informers.length; i++) {
			Session inf = (Session) informers[i];
			if (inf.id == req.integerAt(1)) {
				inf.subscription = req.dictAt(2);
				return BobServer.reply(req);
			}
		}
		return BobServer.error(req, ErrorAttr.BOB_NOCONN, "No informer " + req.elementAt(1));
	}

	/** AUTHN_LOGIN user pass [newPass] (passwords as PasswordEncoder.encode sends them): new creds. */
	static ListAttr login(Session s, ListAttr req)
	{
		Store st = s.server.store;
		String name = req.stringAt(1);
		DictAttr user = st.user(name);
		if (user == null)
			return BobServer.error(req, ErrorAttr.AUTH_UNKVUID, "Unknown user " + name);
		if (!password(req.stringAt(2)).equals(user.getString(BobStrings.PASS)))
			return BobServer.error(req, ErrorAttr.AUTH_BADPASSWD, "Wrong password for " + name);
		if (!user.getBool(BobStrings.ENABLED))
			return BobServer.error(req, ErrorAttr.AUTH_ACCOUNT_DISABLED, name + " is disabled");
		if (req.size() > 3) {
			user.put(BobStrings.PASS, password(req.stringAt(3)));
			st.putUser(user);
		}
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuffer creds = new StringBuffer();
		for (int i = 0; i < b.length; i++)
			creds.append(Integer.toHexString((b[i] & 0xff) | 0x100).substring(1));
		s.login = new Session.Login(name, creds.toString(), s.server.nextId());
		s.server.logins.put(s.login.creds, s.login);
		return BobServer.reply(req, new StringAttr(s.login.creds));
	}

	/** The clear password from what PasswordEncoder.encode made of it: Base64 of its UTF-8 bytes. */
	static String password(String sent)
	{
		return new String(Base64.getDecoder().decode(sent), StandardCharsets.UTF_8);
	}

	/** AUTHN_CREDS creds request...: runs the request as the user of those creds. */
	static ListAttr creds(Session s, ListAttr req) throws IOException
	{
		s.login = (Session.Login) s.server.logins.get(req.stringAt(1));
		if (s.login == null)
			return badCreds(req);
		if (req.size() == 2)
			return BobServer.reply(req);
		ListAttr rest = new ListAttr();
		for (int i = 2; i < req.size(); i++)
			rest.add(req.elementAt(i));
		return s.server.dispatch(s, rest);
	}

	/** AUTHN_GET_VUID_ENTRY name...: a user's entry (without its password) or an Error, a name. */
	static ListAttr vuidEntry(Session s, ListAttr req)
	{
		BobAttr[] entries = new BobAttr[req.size() - 1];
		for (int i = 1; i < req.size(); i++) {
			DictAttr user = s.server.store.user(req.stringAt(i));
			if (user != null)
				user.remove(BobStrings.PASS);
			entries[i - 1] = user != null ? user
				: new ErrorAttr("Unknown user " + req.stringAt(i), ErrorAttr.AUTH_UNKVUID);
		}
		return BobServer.reply(req, entries);
	}

	private static ListAttr badCreds(ListAttr req)
	{
		return BobServer.error(req, ErrorAttr.AUTH_BADCREDS, "Bad credentials");
	}
}
