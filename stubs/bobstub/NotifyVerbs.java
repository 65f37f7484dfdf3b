// Part of the BOB server stand-in (see BobServer): pushes [NOTIFY, CREATE|SET|DELETE, ...] to the informer
// sockets whose subscription covers a stored change; the Store tells it of each create, change and delete.
package bobstub;

import com.garderen.common.client.bob.BobStrings;
import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.NilAttr;

import java.io.IOException;
import java.util.Enumeration;

final class NotifyVerbs
{
	private final BobServer srv;

	private NotifyVerbs(BobServer srv)
	{
		this.srv = srv;
	}

	static void register(BobServer srv)
	{
		srv.store.notify = new NotifyVerbs(srv);
	}

	/**
	 * An object was stored: old null for a new object, now null for a deleted one.
	 * The acting session is the Session thread that made the change (0 for none).
	 */
	void stored(String oid, DictAttr old, DictAttr now)
	{
		Thread t = Thread.currentThread();
		Session.Login login = t instanceof Session ? ((Session) t).login : null;
		int session = login == null ? 0 : login.sessionId;
		String type = oid.endsWith(BobStrings.CLASS_SUFFIX) ? oid : oid.substring(1, oid.lastIndexOf('/'));
		Object[] informers = srv.informers.toArray();
		for (int i = 0; i < informers.length; i++) {
			Session inf = (Session) informers[i];
			DictAttr sub = inf.subscription;
			ListAttr frame = new ListAttr();
			frame.add(BobStrings.NOTIFY);
			if (now == null || old == null) {
				ListAttr types = sub.getList(now == null ? BobStrings.DELETE : BobStrings.CREATE);
				if (types == null || !types.contains(type))
					continue;
				frame.add(now == null ? BobStrings.DELETE : BobStrings.CREATE);
				frame.add(oid);
				if (now != null)
					frame.add(now);
			} else {
				DictAttr changes = changes(sub.getDict(BobStrings.SET), type, oid, old, now);
				if (changes == null)
					continue;
				frame.add(BobStrings.SET);
				frame.add(oid);
				frame.add(changes);
			}
			frame.add(session);
			try {
				inf.send(frame);
			} catch (IOException e) {
				inf.close();
			}
		}
	}

	/**
	 * The changed attributes that SET subscribes to for the object's type or for the object
	 * itself (NOTIFY_ADD_FOR), removed ones as Nil, with the mod_count; null if none.
	 */
	private static DictAttr changes(DictAttr set, String type, String oid, DictAttr old, DictAttr now)
	{
		if (set == null)
			return null;
		ListAttr byType = set.getList(type), byOid = set.getList(oid);
		DictAttr changes = new DictAttr();
		DictAttr both = new DictAttr(old);
		both.put(now);
		for (Enumeration e = both.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			BobAttr v = now.containsKey(key) ? now.get(key) : NilAttr.nil;
			if (old.containsKey(key) && old.get(key).toString(true).equals(v.toString(true)))
				continue;
			if ((byType != null && byType.contains(key)) || (byOid != null && byOid.contains(key)))
				changes.put(key, v);
		}
		if (changes.size() == 0)
			return null;
		if (now.containsKey(BobStrings.MOD_COUNT))
			changes.put(BobStrings.MOD_COUNT, now.get(BobStrings.MOD_COUNT));
		return changes;
	}
}
