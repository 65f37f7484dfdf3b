// Part of the BOB server stand-in (see BobServer): KEYWORD ADD / DEL / USED / STATS over the keyword registry
// (/kr/class CatKeyIds: category -> keyword -> its counts) and the keywords ("category:keyword") in content catalogs.
package bobstub;

import com.garderen.common.client.bob.BobStrings;
import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DateAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ErrorAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.NilAttr;
import com.garderen.common.client.util.StringAttr;

import java.util.Vector;

final class KeywordVerbs
{
	static void register(BobServer srv)
	{
		srv.register(BobStrings.KEYWORD, KeywordVerbs::keyword);
	}

	/**
	 * KEYWORD ADD [[cat, key]...]: adds them; KEYWORD DEL cat key: removes it, takes it out of the
	 * content catalogs and answers their oids; KEYWORD USED [[cat, key]...]: a bool each, whether a
	 * content catalog holds it; KEYWORD STATS: stamps LastStatTime.
	 */
	static synchronized ListAttr keyword(Session s, ListAttr req)
	{
		Store st = s.server.store;
		String kr = Store.classOid(BobStrings.KR);
		DictAttr registry = st.get(kr);
		DictAttr cats = registry.getDict(BobStrings.CAT_KEY_IDS);
		if (cats == null)
			cats = new DictAttr();
		String op = req.stringAt(1);
		BobAttr result = NilAttr.nil;
		if (BobStrings.USED.equals(op)) {
			ListAttr pairs = req.listAt(2);
			BobAttr[] used = new BobAttr[pairs.size()];
			for (int i = 0; i < pairs.size(); i++)
				used[i] = new StringAttr(!catalogs(st, pairs.listAt(i).toString(":"), false).isEmpty());
			return BobServer.reply(req, used);
		} else if (BobStrings.ADD.equals(op)) {
			ListAttr pairs = req.listAt(2);
			for (int i = 0; i < pairs.size(); i++) {
				DictAttr keys = cats.getDict(pairs.listAt(i).stringAt(0));
				if (keys == null)
					cats.put(pairs.listAt(i).stringAt(0), keys = new DictAttr());
				if (!keys.containsKey(pairs.listAt(i).stringAt(1)))
					keys.put(pairs.listAt(i).stringAt(1), new DictAttr());
			}
		} else if (BobStrings.DEL.equals(op)) {
			String cat = req.stringAt(2), key = req.stringAt(3);
			DictAttr keys = cats.getDict(cat);
			if (keys == null || !keys.containsKey(key))
				return BobServer.error(req, ErrorAttr.BOB_BADKEY, "No keyword " + cat + ":" + key);
			keys.remove(key);
			result = new ListAttr((String[]) catalogs(st, cat + ":" + key, true).toArray(new String[0]));
		} else if (BobStrings.STATS.equals(op)) {
			registry.put(BobStrings.LAST_STAT_TIME, new DateAttr(System.currentTimeMillis(), DateAttr.BASE_JAVA));
		} else {
			return BobServer.error(req, ErrorAttr.BOB_BADVALUE, "No keyword request " + op);
		}
		registry.put(BobStrings.CAT_KEY_IDS, cats);
		st.put(kr, registry);
		return BobServer.reply(req, result);
	}

	/** The content items whose catalog holds the keyword; with remove, it is taken out of them. */
	private static Vector catalogs(Store st, String keyword, boolean remove)
	{
		Vector oids = st.oids(BobStrings.CI), holders = new Vector();
		for (int i = 0; i < oids.size(); i++) {
			DictAttr ci = st.get((String) oids.elementAt(i));
			ListAttr catalog = ci == null ? null : ci.getList(BobStrings.CONTENT_CATALOG);
			if (catalog == null || !catalog.contains(keyword))
				continue;
			holders.add(oids.elementAt(i));
			if (remove) {
				catalog.remove(keyword);
				st.put((String) oids.elementAt(i), ci);
			}
		}
		return holders;
	}
}
