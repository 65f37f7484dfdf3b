/*
 * Tests launching and expiring content through cxn.launch and cxn.expire, both on a single
 * template and on a project. The second argument chooses whether a project launch reaches
 * subprojects. TempListFilter is checked against template state and against its round trip through
 * a preference attribute. Other tests cover template lookup by subtype from the second connection
 * and config variables and nodes read back as ConfigUtil lists. Items come from the ContentTest
 * and ProjectTest helpers, so each is committed before use.
 */
package com.garderen.common.client.bob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garderen.common.client.cfgdata.ConfigUtil;
import com.garderen.common.client.cfgdata.ConfigVariable;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.SmartList;

import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** Launch and expire through the stand-in's VHS, template filters and listings, config variables (issue 6, jobs 4-5). */
public class LaunchListTest extends StandIn
{
	private Project root;

	@Before
	public void setUp() throws Exception
	{
		root = cxn.getRootProject();
	}

	@Test
	public void launchAndExpire() throws Exception
	{
		Template live = ContentTest.template(cxn, "live", "JSP", "/live.jsp", root);
		Template working = ContentTest.template(cxn, "working", "JSP", "/working.jsp", root);
		cxn.launch(live.getID(), false, null, null);
		// The launch acts on the server, so sync is needed before the local template shows its new
		// state.
		live.sync();
		assertTrue(live.isLive());
		assertEquals(BobStrings.LIVE, live.getState());

		TempListFilter f = new TempListFilter();
		f.passLive();
		assertTrue(f.templatePasses(cxn, live));
		assertFalse(f.templatePasses(cxn, working));
		// Saving the filter as a preference attribute and rebuilding it must give an equal filter.
		assertEquals(f, new TempListFilter((DictAttr) f.toPrefAttr()));

		cxn.expire(live.getID(), false, null, null);
		live.sync();
		assertTrue(live.isExpired());
		// templatePasses also accepts an ID; an expired template no longer passes a live-only
		// filter.
		assertFalse(f.templatePasses(cxn, live.getID()));
	}

	@Test
	public void projectLaunchTakesReadyItemsAndRecursesWhenAsked() throws Exception
	{
		Project sub = ProjectTest.project(cxn, "sub", root);
		Template ready = ContentTest.template(cxn, "ready", "JSP", "/ready.jsp", sub);
		// Sets the state directly so there is one item already ready to launch.
		ready.setAttr(BobStrings.STATE, BobStrings.READY_TO_LAUNCH); // as its workflow would
		ready.commit();
		Template working = ContentTest.template(cxn, "working", "JSP", "/working.jsp", sub);

		// Without recursion, launching the root leaves items in the subproject alone, so the ready
		// template is still ready.
		cxn.launch(root.getID(), false, null, null);
		assertTrue(other.getContent(ready.getID()).isReadyToLaunch());
		// With recursion the launch reaches sub, but it takes only the ready item: "ready" goes
		// live to the public while "working" stays working.
		cxn.launch(root.getID(), true, null, null);
		ready.sync();
		working.sync();
		assertTrue(ready.isLivePublic());
		assertTrue(working.isWorking());

		// Expiring sub without recursion still expires both of its own items, including the one
		// never launched.
		cxn.expire(sub.getID(), false, null, null);
		ready.sync();
		working.sync();
		assertTrue(ready.isExpired() && working.isExpired());

		try {
			// An ID the server does not have is refused with code 7.
			cxn.launch("/ci/fff", false, null, null);
			fail("launched an item that is not there");
		} catch (BobException e) {
			assertEquals(7, e.code);
		}
	}

	@Test
	public void templatesOfATypeAndConfig() throws Exception
	{
		Template entry = ContentTest.template(cxn, "entry", "JSP", "/entry.jsp", root);
		entry.setSubtype(BobStrings.ENTRY);
		entry.commit();
		Template item = ContentTest.template(cxn, "item", "TCL", "/item.html", root);
		item.setSubtype(BobStrings.ITEM);
		item.commit();
		SmartList entries = other.getTemplates(BobStrings.ENTRY);
		assertEquals(1, entries.size());
		assertEquals(entry.getID(), ((Template) entries.elementAt(0)).getID());
		Template plain = ContentTest.template(cxn, "plain", "JSP", "/plain.jsp", root);
		// Polls for up to about five seconds until other's template count reaches 3 through the
		// earlier notices.
		for (int i = 0; i < 50 && other.getCIClass().getTemplateCount() < 3; i++)
			Thread.sleep(100); // other's template count comes through the older notices to 3
		// "plain" has no subtype set, and the test expects it as the first template listed under
		// OTHER.
		assertEquals(plain.getID(), ((Template) other.getTemplates(BobStrings.OTHER).elementAt(0)).getID());

		ListAttr port = new ListAttr();
		port.add("/cms/vhs/PORT");
		// Asks by config ID; ConfigUtil then picks the variables under the /cms/vhs node, and the
		// first one is the port.
		ConfigVariable v = (ConfigVariable) ConfigUtil.getConfigVars("/cms/vhs", cxn.getConfigVars(port, true)).get(0);
		assertEquals("/cms/vhs/PORT", v.getConfigId());
		assertEquals(String.valueOf(srv.getVhsPort()), v.getValue());
		assertEquals(2, ConfigUtil.getConfigVars("/cms/bob", cxn.getConfigVarsNode("/cms/bob")).size());
		Vector nodes = ConfigUtil.getConfigNodes(cxn.getConfigNodes("/cms"));
		// Sorted so the check does not depend on the order the server lists nodes in.
		Collections.sort(nodes);
		assertEquals(Arrays.asList("bob", "vhs"), nodes);
	}
}
