package com.garderen.common.client.util;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** The value grammar (../shared/PROTOCOL.md) and list sorting the jobs rest on. */
public class UtilRulesTest {

	// the client sends each char's low byte
	private static BobAttr wire(BobAttr a) {
		String s = a.toString(true);
		byte[] b = new byte[s.length()];
		for (int i = 0; i < b.length; i++) b[i] = (byte)s.charAt(i);
		return BobTalk2.parseResponse(b);
	}

	@Test public void wireFormRoundTrips() {
		DictAttr d = new DictAttr();
		d.put("s", "say \"h\u00e9\" #3# [x, y] {z}\n\u20ac");
		d.put("empty", "");
		d.put("n", new IntAttr(-42));
		d.put("f", new FloatAttr("1.5"));
		d.put("nil", NilAttr.nil);
		d.put("date", new DateAttr(1000000000000L, DateAttr.BASE_JAVA));
		d.put("exp", new ExpAttr("a and (b or c)"));
		ListAttr l = new ListAttr();
		l.add(7);
		l.add(new ListAttr());
		l.add(new DictAttr());
		d.put("list", l);
		DictAttr back = (DictAttr)wire(d);
		assertEquals(8, back.size());
		for (java.util.Enumeration e = d.keys(); e.hasMoreElements();) {
			String k = (String)e.nextElement();
			assertEquals(k, d.get(k).toString(true), back.get(k).toString(true));
		}
		assertEquals(d.getString("s"), back.getString("s"));
		// quoted strings with escapes are read too
		ListAttr q = (ListAttr)BobTalk2.parseResponse("[\"a\\\"b\\n\\101\" 3]".getBytes());
		assertEquals("a\"b\nA", ((StringAttr)q.elementAt(0)).getValue());
		try {
			BobTalk2.parseResponse("[1] 2".getBytes());
			fail("trailing bytes accepted");
		} catch (BobSyntaxException e) {
		}
	}

	@Test public void sortOrdersAscending() {
		SmartList list = new SmartList();
		Vector expect = new Vector();
		for (int i = 0; i < 200; i++) {
			String s = "k" + ((i * 7919) % 61);
			list.add(s);
			expect.add(s);
		}
		java.util.Collections.sort(expect);
		list.sort(StringComp.comp);
		for (int i = 0; i < expect.size(); i++)
			assertEquals(expect.elementAt(i), list.elementAt(i));
	}
}
