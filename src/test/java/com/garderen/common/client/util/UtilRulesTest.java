/*
 * Pins down rules of the attribute wire grammar, list sorting, file and zip helpers, the date
 * setter under a changed shared time zone, the copy helpers, thread halting, the weak-value map
 * and path equality. Most cases write a value or file, read it back through BobTalk2 or the
 * helper, and compare the two. The file-descriptor and /dev/full cases use assumeTrue, so they are
 * skipped where those devices are missing.
 */
package com.garderen.common.client.util;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import java.io.*;
import java.util.Iterator;
import java.util.TimeZone;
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
		// The string mixes quotes, hash signs, brackets, braces, a newline and non-ASCII chars,
		// which the wire form has to carry without breaking its structure.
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
		// Eight keys go in, so eight must come back, and each value is compared by its wire form.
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
			// A complete value followed by more bytes is a syntax error, not a value with the rest
			// ignored.
			BobTalk2.parseResponse("[1] 2".getBytes());
			fail("trailing bytes accepted");
		} catch (BobSyntaxException e) {
		}
	}

	@Test public void sortOrdersAscending() {
		SmartList list = new SmartList();
		Vector expect = new Vector();
		for (int i = 0; i < 200; i++) {
			// Multiplying by 7919 and taking the remainder mod 61 scatters i over 61 keys, so the
			// 200 strings include duplicates in mixed order.
			String s = "k" + ((i * 7919) % 61);
			list.add(s);
			expect.add(s);
		}
		java.util.Collections.sort(expect);
		// The sorted list must equal the Collections.sort result element by element, duplicates
		// included.
		list.sort(StringComp.comp);
		for (int i = 0; i < expect.size(); i++)
			assertEquals(expect.elementAt(i), list.elementAt(i));
	}

	@Test public void valueEndingTheMessage() {
		// A top-level value may end at the last byte of the message with no delimiter after it.
		assertEquals("42", BobTalk2.parseResponse("42".getBytes()).toString());
		// 3000000000 exceeds the int range, so the seconds of a date must be read as a long.
		assertEquals("D3000000000", BobTalk2.parseResponse("D3000000000".getBytes()).toString());
	}

	@Test public void trailingWhitespaceAfterTheValue() {
		assertEquals("[1]", BobTalk2.parseResponse("[1]\n".getBytes()).toString());
	}

	@Test public void fileWithUtf8Text() throws IOException {
		File f = File.createTempFile("bt2", ".met");
		f.deleteOnExit();
		OutputStream o = new FileOutputStream(f);
		// #3# counts 3 bytes: h plus the two UTF-8 bytes of é, so parseFile must decode them as
		// UTF-8 to give back the single char é.
		o.write("{[\"s\", #3#h\u00e9]}".getBytes("UTF-8"));
		o.close();
		assertEquals("h\u00e9", ((DictAttr)BobTalk2.parseFile(f.getPath())).getString("s"));
	}

	@Test public void printsLongValuesInTheAskedForm() {
		DictAttr d = new DictAttr();
		d.put("k", "a long value, longer than the 72 columns a line has, so printed on its own");
		StringWriter w = new StringWriter();
		PrintWriter pw = new PrintWriter(w);
		// The value is longer than a line, and the printed text must still contain its
		// toString(false) form unbroken.
		d.print(pw, 0, false, false);
		pw.flush();
		assertTrue(w.toString(), w.toString().contains(d.get("k").toString(false)));
	}

	@Test public void setterKeepsTheInstantInTheSharedZone() {
		TimeZone old = VDate.timeZone;
		// The shared zone is switched to a zone different from the current one; setting the second
		// to its own value must then leave the instant unchanged.
		VDate.timeZone = TimeZone.getTimeZone("America/New_York".equals(old.getID()) ? "Asia/Tokyo" : "America/New_York");
		try {
			VDate v = new VDate(1000000000000L);
			v.setSecond(v.getSecond());
			assertEquals(1000000000000L, v.getTime());
		} finally {
			VDate.timeZone = old;
		}
	}

	private static File tree() throws IOException {
		File src = File.createTempFile("zip", "");
		// createTempFile reserves a unique name, and deleting it lets that same path be made into
		// a folder.
		src.delete();
		new File(src, "d").mkdirs();
		Writer w = new FileWriter(new File(src, "d/f.txt"));
		w.write("hello");
		w.close();
		return src;
	}

	@Test public void unzipReleasesTheArchive() throws IOException {
		File fds = new File("/proc/self/fd");
		assumeTrue(fds.isDirectory());
		File zip = File.createTempFile("zip", ".zip");
		ZipUtil.zip(tree(), zip);
		// The count of open descriptors is compared before and after unzip, so an equal count
		// shows unzip closed the archive and every file it wrote.
		int before = fds.list().length;
		ZipUtil.unzip(zip, new File(zip.getPath() + ".d"));
		assertEquals(before, fds.list().length);
	}

	@Test public void zipReportsAFailedClose() throws IOException {
		File full = new File("/dev/full");
		// On Linux /dev/full opens for writing but every write fails, so zip has to report the
		// failure as an IOException.
		assumeTrue(full.canWrite());
		try {
			ZipUtil.zip(tree(), full);
			fail("a zip that could not be written was reported done");
		} catch (IOException e) {
		}
	}

	// a second copy made while the first is inside its read, as another thread's would be
	@Test public void copiesAtOnceKeepTheirData() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The outer read runs a nested 4-byte copy before it returns, so any buffer the two copies
		// shared would overwrite the outer data before it is written.
		IOUtil.copyBytes(new ByteArrayInputStream("aaaa".getBytes()) {
			public int read(byte[] b, int off, int len) {
				int n = super.read(b, off, len);
				try {
					IOUtil.copyBytes(new ByteArrayInputStream("bbbb".getBytes()), new ByteArrayOutputStream(), 4);
				} catch (IOException e) {
				}
				return n;
			}
		}, bytes, 4);
		assertEquals("aaaa", bytes.toString());
		CharArrayWriter chars = new CharArrayWriter();
		IOUtil.copyChars(new StringReader("xxxx") {
			public int read(char[] b, int off, int len) throws IOException {
				int n = super.read(b, off, len);
				IOUtil.copyChars(new StringReader("yyyy"), new CharArrayWriter(), 4);
				return n;
			}
		}, chars, 4);
		assertEquals("xxxx", chars.toString());
	}

	/**
	 * The timeout fails the test if halt blocks on a thread that has already ended by throwing.
	 */
	@Test(timeout = 10000) public void haltAfterAFailedRun() throws InterruptedException {
		HaltableThread t = new HaltableThread() {
			protected void doRun() {
				throw new IllegalStateException("failed");
			}
		};
		// An empty handler stops the thrown exception from being printed.
		t.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread th, Throwable e) {
			}
		});
		t.start();
		t.join();
		t.halt();
	}

	@Test public void weakMapIteratorAndCollectedValues() {
		WeakValueHashMap m = new WeakValueHashMap();
		String[] v = { "1", "2", "3" };
		for (int i = 0; i < v.length; i++) m.put("k" + i, v[i]);
		Iterator it = m.entrySet().iterator();
		int n = 0;
		// hasNext is called twice per step and again before remove, so it must not advance the
		// iterator; n counts all 3 entries, and only k1 is removed.
		while (it.hasNext() && it.hasNext()) {
			java.util.Map.Entry e = (java.util.Map.Entry)it.next();
			n++;
			if (it.hasNext() && e.getKey().equals("k1")) it.remove();
		}
		assertEquals(3, n);
		assertFalse(m.containsKey("k1"));
		assertEquals(2, m.size());
		m.put("gone", new Object());
		// Up to 20 gc calls try to clear the only reference to the new Object; if it survives
		// them, assumeTrue skips the rest instead of failing.
		for (int i = 0; i < 20 && m.get("gone") != null; i++) System.gc();
		assumeTrue(m.get("gone") == null);
		assertFalse(m.containsKey("gone"));
	}

	@Test public void pathComparedWithAnEmptyOne() {
		// An empty path compares as not equal to a non-empty one, without throwing.
		assertFalse(new VgnPath("/a").equals(new VgnPath()));
	}
}
