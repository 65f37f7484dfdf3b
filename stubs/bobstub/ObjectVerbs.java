// Part of the BOB server stand-in (see BobServer): the verbs that read and change the objects it holds.
package bobstub;

import com.garderen.common.client.bob.BobStrings;
import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ErrorAttr;
import com.garderen.common.client.util.ListAttr;

final class ObjectVerbs
{
	static void register(BobServer srv)
	{
		srv.register(BobStrings.GET_ATTR, ObjectVerbs::getAttr);
		srv.register(BobStrings.GET_OBJ, ObjectVerbs::getObj);
	}

	/**
	 * GET_ATTR oid attr: the value; GET_ATTR oid attr attr...: a dict attr -> value;
	 * GET_ATTR [oids] attr...: a dict oid -> either. A missing attribute is an Error 4 in its place.
	 */
	static ListAttr getAttr(Session s, ListAttr req)
	{
		Store st = s.server.store;
		if (req.elementAt(1) instanceof ListAttr) {
			ListAttr oids = req.listAt(1);
			DictAttr all = new DictAttr();
			for (int i = 0; i < oids.size(); i++)
				all.put(oids.stringAt(i), values(st.get(oids.stringAt(i)), oids.stringAt(i), req));
			return BobServer.reply(req, all);
		}
		BobAttr v = values(st.get(req.stringAt(1)), req.stringAt(1), req);
		return v instanceof ErrorAttr ? BobServer.error(req, (ErrorAttr) v) : BobServer.reply(req, v);
	}

	/** The one attribute req[2], or a dict of the attributes req[2...], of obj. */
	private static BobAttr values(DictAttr obj, String oid, ListAttr req)
	{
		if (obj == null)
			return noObject(oid);
		if (req.size() == 3)
			return value(obj, oid, req.stringAt(2));
		DictAttr d = new DictAttr();
		for (int i = 2; i < req.size(); i++)
			d.put(req.stringAt(i), value(obj, oid, req.stringAt(i)));
		return d;
	}

	private static BobAttr value(DictAttr obj, String oid, String attr)
	{
		BobAttr v = obj.get(attr);
		return v != null ? v : new ErrorAttr("No attribute " + attr + " on " + oid, ErrorAttr.BOB_NOATTR);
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
}
