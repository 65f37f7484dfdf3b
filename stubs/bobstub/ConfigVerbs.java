// Part of the BOB server stand-in (see BobServer): the config variables it keeps (its host and ports)
// and the verbs that read them.
package bobstub;

import com.garderen.common.client.bob.BobStrings;
import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ErrorAttr;
import com.garderen.common.client.util.ListAttr;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Variables by full path (<code>/cms/vhs/PORT</code>), each a dict of VarName (the last part),
 * VarValue, DefaultValue and VarFlags; filled on first use, when the ports are known. None is
 * interpolated, so GET_CONFIG_VARS and GET_CONFIG_VARS_NOLOOKUP answer alike.
 */
final class ConfigVerbs
{
	private final BobServer srv;
	private Hashtable vars;

	private ConfigVerbs(BobServer srv)
	{
		this.srv = srv;
	}

	static void register(BobServer srv)
	{
		ConfigVerbs c = new ConfigVerbs(srv);
		srv.register(BobStrings.GET_CONFIG_VARS, c::getConfigVars);
		srv.register(BobStrings.GET_CONFIG_VARS_NOLOOKUP, c::getConfigVars);
		srv.register(BobStrings.GET_CONFIG_VARS_NODE, (s, req) -> c.node(req, false));
		srv.register(BobStrings.GET_CONFIG_NODES, (s, req) -> c.node(req, true));
	}

	private synchronized Hashtable vars()
	{
		if (vars == null) {
			vars = new Hashtable();
			put("/cms/bob/BOB_HOST", InetAddress.getLoopbackAddress().getHostName());
			put("/cms/bob/BOB_PORT", String.valueOf(srv.getPort()));
			put("/cms/vhs/PORT", String.valueOf(srv.getVhsPort()));
		}
		return vars;
	}

	private void put(String path, String value)
	{
		DictAttr v = new DictAttr();
		v.put("VarName", path.substring(path.lastIndexOf('/') + 1));
		v.put("VarValue", value);
		v.put("DefaultValue", value);
		v.put("VarFlags", "0");
		vars.put(path, v);
	}

	/** GET_CONFIG_VARS [paths]: a variable (or an Error 4) a path. */
	ListAttr getConfigVars(Session s, ListAttr req)
	{
		ListAttr paths = req.listAt(1);
		ListAttr found = new ListAttr();
		for (int i = 0; i < paths.size(); i++) {
			BobAttr v = (BobAttr) vars().get(paths.stringAt(i));
			found.add(v != null ? v : new ErrorAttr("No config variable " + paths.stringAt(i), ErrorAttr.BOB_NOATTR));
		}
		return BobServer.reply(req, found);
	}

	/** GET_CONFIG_VARS_NODE node: the variables right under it; GET_CONFIG_NODES node: the names of its child nodes. */
	ListAttr node(ListAttr req, boolean nodes)
	{
		String node = req.stringAt(1);
		String prefix = node.endsWith("/") ? node : node + "/";
		ListAttr found = new ListAttr();
		for (Enumeration e = vars().keys(); e.hasMoreElements(); ) {
			String path = (String) e.nextElement();
			if (!path.startsWith(prefix))
				continue;
			String rest = path.substring(prefix.length());
			int slash = rest.indexOf('/');
			if (!nodes && slash < 0)
				found.add((BobAttr) vars().get(path));
			else if (nodes && slash > 0 && !found.contains(rest.substring(0, slash)))
				found.add(rest.substring(0, slash));
		}
		return BobServer.reply(req, found);
	}
}
