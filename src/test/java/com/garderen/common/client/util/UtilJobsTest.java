/*
 * Covers the version stamp, template metadata read from .met files, zipping, and schedule and date
 * arithmetic. Command-line entry points run in a child JVM built from this JVM's java binary and
 * classpath, with stderr merged into stdout and a zero exit code required; library calls run in
 * process. The tests that fetch the metadata reader through getVgnMTReader each set their own
 * config id first and clear it in finally, so the next test starts without one.
 */
package com.garderen.common.client.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Issue 2, jobs 1, 2 and 6: Version, template metadata, standalone utilities. */
public class UtilJobsTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creating the parent folders first lets callers pass nested paths such as sub/deep/b.txt.
	 */
	private static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	private static String run(Class main, String... args) throws Exception {
		// The first four slots are the java binary, -cp, the classpath and the main class name;
		// the arguments follow from index 4.
		String[] cmd = new String[args.length + 4];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = main.getName();
		System.arraycopy(args, 0, cmd, 4, args.length);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		InputStream in = p.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The output is read to end of stream before waitFor, so the child cannot block on a full
		// pipe.
		for (int c; (c = in.read()) != -1;) out.write(c);
		assertEquals(0, p.waitFor());
		return out.toString();
	}

	@Test public void versionPrintsItsStamp() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			Version.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// trim removes trailing whitespace so that only the stamp itself is compared.
		assertEquals("6.0:010916-0423", out.toString().trim());
	}

	@Test public void templateMetaDataFromMetFiles() throws Exception {
		File dir = tmp.newFolder("meta");
		// Each .met file holds one dictionary; paths is a list, and a cache value of "y" or "n" is
		// what isCached reports.
		write(new File(dir, "42.met"), "{[\"id\", \"42\"], [\"TemplateType\", \"3\"], [\"cache\", \"y\"],"
			+ " [\"symbols\", \"\"], [\"tableName\", \"T_NEWS\"], [\"extension\", \"jsp\"],"
			+ " [\"paths\", [\"/news/a.jsp\", \"/news/b.jsp\"]], [\"objid\", \"0A1B\"]}");
		write(new File(dir, "7.met"), "{[\"id\", \"7\"], [\"TemplateType\", \"1\"], [\"cache\", \"n\"],"
			+ " [\"symbols\", \"x\"], [\"tableName\", \"T_HOME\"], [\"extension\", \"html\"],"
			+ " [\"paths\", [\"/home.html\"]], [\"objid\", \"0C2D\"]}");

		// With preloading on, the reader answers for template 42 with its first path.
		assertEquals("path: /news/a.jsp", run(VgnMTReader.class, dir.getPath(), "true", "42").trim());
		// not preloaded: read from its file on demand
		assertEquals("path: /home.html", run(VgnMTReader.class, dir.getPath(), "false", "7").trim());

		TemplateMetaData md = TemplateMetaData.initialize(dir.getPath());
		// Every path of a template maps back to that template's id.
		assertEquals(42, md.getTemplateId("/news/b.jsp"));
		assertEquals(7, md.getTemplateId("/home.html"));
		assertEquals("/home.html", md.getTemplatePath(7));
		assertEquals("T_NEWS", md.getTableName(42));
		assertEquals("html", md.getExtension(7));
		assertTrue(md.isCached(42));
		assertFalse(md.isCached(7));
		// Unknown ids and unknown paths throw IllegalStateException instead of returning a default
		// value.
		try {
			md.getTableName(99);
			fail("missing id answered");
		} catch (IllegalStateException e) {
		}
		try {
			md.getTemplateId("/nowhere.jsp");
			fail("missing path answered");
		} catch (IllegalStateException e) {
		}
	}

	/** A reader whose first start failed (its folder not there yet) starts on the next call. */
	@Test public void metaDataReaderStartsAfterAFailedStart() throws Exception {
		// The folder is named but not created, so the first fetch throws; once a file is written,
		// the same call must succeed instead of keeping the failed start.
		File dir = new File(tmp.getRoot(), "later");
		VignettePageContext.setJspCfgId("later");
		try {
			try {
				VgnMTReader.getVgnMTReader(dir.getPath(), true);
				fail("started without its folder");
			} catch (Exception expected) {
			}
			write(new File(dir, "7.met"), "{[\"id\", \"7\"], [\"paths\", [\"/home.html\"]]}");
			assertEquals("/home.html", VgnMTReader.getVgnMTReader(dir.getPath(), true).getTemplatePath(7));
		} finally {
			VignettePageContext.setJspCfgId(null);
		}
	}

	/** Updating a template whose file was deleted drops it. */
	@Test public void metaDataUpdateDropsADeletedTemplate() throws Exception {
		File dir = tmp.newFolder("gone");
		write(new File(dir, "7.met"), "{[\"id\", \"7\"], [\"paths\", [\"/home.html\"]]}");
		VignettePageContext.setJspCfgId("gone");
		try {
			VgnMTReader reader = VgnMTReader.getVgnMTReader(dir.getPath(), true);
			assertEquals("/home.html", reader.getTemplatePath(7));
			new File(dir, "7.met").delete();
			// After the file is deleted, updateMetaData with that id removes the entry, so the
			// path lookup returns null.
			reader.updateMetaData("7");
			assertNull(reader.getTemplatePath(7));
		} finally {
			VignettePageContext.setJspCfgId(null);
		}
	}

	@Test public void zipThenUnzipAFolder() throws Exception {
		File src = tmp.newFolder("src");
		write(new File(src, "a.txt"), "alpha");
		write(new File(src, "sub/deep/b.txt"), "beta\nline 2\n");
		File zip = new File(tmp.getRoot(), "out.zip");
		ZipUtil.zip(src, zip);
		File dest = new File(tmp.getRoot(), "dest");
		// unzip creates dest and its nested folders, and the file contents, newlines included,
		// come back unchanged.
		ZipUtil.unzip(zip, dest);
		assertEquals("alpha", new VFile(dest, "a.txt").read());
		assertEquals("beta\nline 2\n", new VFile(dest, "sub/deep/b.txt").read());
	}

	@Test public void nextTimeForEachRateThroughParse() {
		// Sunday 16 Sep 2001, 04:23:30 (VDate months count from 0)
		VDate at = new VDate(2001, 8, 16, 4, 23, 30);
		long now = at.getTime();
		Frequency[] freqs = { new Frequency(now), new MinuteFrequency(1, now),
			new HourFrequency(1, now), new DayFrequency(1, now), new WeekFrequency(1, now),
			new MonthFrequency(1, now), new YearFrequency(1, now),
			// every 2 years, asked before its first time (1 Jan 2002)
			new YearFrequency(2, now) };
		// Each expected time is the start of the next minute, hour, day, week, month or year after
		// at; the one-off rate has no time after its own, hence null.
		VDate[] next = { null, new VDate(2001, 8, 16, 4, 24, 0), new VDate(2001, 8, 16, 5, 0, 0),
			new VDate(2001, 8, 17), new VDate(2001, 8, 23), new VDate(2001, 9, 1),
			new VDate(2002, 0, 1), new VDate(2002, 0, 1) };
		for (int i = 0; i < freqs.length; i++) {
			// the schedule parses the frequency back from its attribute form
			Schedule s = new Schedule(freqs[i].toAttr(), now);
			VDate got = s.nextTime(at);
			// The Rate string labels each assertion so that a failure names the rate it came from.
			String rate = ((DictAttr)s.toAttr()).getString("Rate");
			if (next[i] == null)
				assertNull(rate, got);
			else
				assertTrue(rate + ": " + got.toListAttr(), next[i].equals(got));
		}
		// Parsing a yearly attribute must give back a YearFrequency, not the base class.
		assertTrue(Frequency.parse((DictAttr)freqs[6].toAttr(), now) instanceof YearFrequency);
		// Once: only its effective time, and only for a time before it
		assertTrue(new VDate(2001, 8, 16).equals(
			new Schedule(freqs[0].toAttr(), now).nextTime(new VDate(2001, 8, 15))));
	}

	@Test public void nextTimeWithAnIntervalAboveOne() {
		// issue 14: { frequency, asked at, next occurrence } with [y, m, d, h, mi, s] months from 1;
		// the first ask of each rate falls between its effective time and its first occurrence
		String[][] cases = {
			// every 3 minutes at :30 from 10:00:40: 10:01:30, 10:04:30, 10:07:30
			{ "[\"Minutely\",3,[30],[2001,9,19,10,0,40]]", "[2001,9,19,10,0,50]", "[2001,9,19,10,1,30]" },
			{ "[\"Minutely\",3,[30],[2001,9,19,10,0,40]]", "[2001,9,19,10,5,10]", "[2001,9,19,10,7,30]" },
			// every 2 hours at :42: from 14:50 15:42, 17:42; from 14:00 14:42, 16:42, 18:42
			{ "[\"Hourly\",2,[42],[2001,9,19,14,50,0]]", "[2001,9,19,14,55,0]", "[2001,9,19,15,42,0]" },
			{ "[\"Hourly\",2,[42],[2001,9,19,14,0,0]]", "[2001,9,19,18,11,0]", "[2001,9,19,18,42,0]" },
			// every 3 days at 9:00 from 19 Sep 10:00: 20, 23, 26 Sep
			{ "[\"Daily\",3,[9],[2001,9,19,10,0,0]]", "[2001,9,19,11,0,0]", "[2001,9,20,9,0,0]" },
			{ "[\"Daily\",3,[9],[2001,9,19,10,0,0]]", "[2001,9,24,10,0,0]", "[2001,9,26,9,0,0]" },
			// every 2 weeks on Sunday from Wed 19 Sep: 23 Sep; on Wednesday 10:00 from Mon 17 Sep: 19 Sep, 3 Oct
			{ "[\"Weekly\",2,[7],[2001,9,19,0,0,0]]", "[2001,9,20,0,0,0]", "[2001,9,23,0,0,0]" },
			{ "[\"Weekly\",2,[3,10],[2001,9,17,0,0,0]]", "[2001,10,1,0,0,0]", "[2001,10,3,10,0,0]" },
			// every 3 months on the 1st from 22 Oct 2008: 1 Nov, 1 Feb
			{ "[\"Monthly\",3,[1],[2008,10,22,0,0,0]]", "[2008,10,25,0,0,0]", "[2008,11,1,0,0,0]" },
			{ "[\"Monthly\",3,[1],[2008,10,22,0,0,0]]", "[2008,12,15,0,0,0]", "[2009,2,1,0,0,0]" },
			// every 3 years on 1 Jan from 1 May 2008: 2009, 2012
			{ "[\"Yearly\",3,[1,1],[2008,5,1,0,0,0]]", "[2008,6,1,0,0,0]", "[2009,1,1,0,0,0]" },
			{ "[\"Yearly\",3,[1,1],[2008,5,1,0,0,0]]", "[2010,3,1,0,0,0]", "[2012,1,1,0,0,0]" } };
		// Each case list holds rate, interval, times and effective time in that order and is
		// copied into a dictionary under these keys, the form Frequency.parse reads.
		String[] keys = { "Rate", "Interval", "Times", "Effective" };
		for (String[] c : cases) {
			ListAttr f = (ListAttr)BobTalk2.parseResponse(c[0].getBytes());
			DictAttr d = new DictAttr();
			for (int i = 0; i < keys.length; i++)
				d.put(keys[i], f.elementAt(i));
			VDate at = new VDate((ListAttr)BobTalk2.parseResponse(c[1].getBytes()));
			VDate got = Frequency.parse(d, 0).nextTime(at, false);
			// The result is compared in list form with spaces removed, to match the layout of the
			// case strings.
			assertEquals(c[0] + " after " + c[1], c[2], got.toListAttr().toString().replace(" ", ""));
		}
	}

	@Test public void vdateConversions() {
		VDate d = new VDate(2001, 8, 16, 4, 23, 5);
		// list form counts months from 1, VDate from 0
		assertEquals("[2001, 9, 16, 4, 23, 5]", d.toListAttr().toString());
		assertTrue(d.equals(new VDate(d.toListAttr())));
		// BOB dates: seconds since 1901, written "D<secs>" on the wire
		DateAttr bob = new DateAttr(d.getTime(), DateAttr.BASE_JAVA);
		ListAttr back = (ListAttr)BobTalk2.parseResponse(("[" + bob.toString(true) + "]").getBytes());
		assertTrue(d.equals(((DateAttr)back.elementAt(0)).getDate()));
		// Zero with the other base is the base instant itself.
		assertTrue(new VDate(1901, 0, 1).equals(new DateAttr(0, DateAttr.BASE_BOB).getDate()));
		// Weekday numbers differ between the forms: 1 on the Java side is 7 in the other, and the
		// reverse holds too.
		assertEquals(7, VDate.toBobWeekday(1));
		assertEquals(1, VDate.fromBobWeekday(7));
		// From the 31st of month 0 to the same date a year later spans a leap February, 366 days,
		// and ending on the 30th takes one off, giving 365.
		assertEquals(365, VDate.daysBetween(new VDate(2000, 0, 31), new VDate(2001, 0, 30)));
		// Months are counted by calendar month regardless of day: 2 years times 12, plus 0, minus
		// 11 gives 13.
		assertEquals(13, VDate.monthsBetween(new VDate(2000, 11, 31), new VDate(2002, 0, 1)));
		VDate e = new VDate(2000, 1, 27);
		// In a leap year, adding 3 days to the 27th of month 1 steps through the 28th and 29th
		// into the 1st of month 2.
		e.addDays(3);
		assertTrue(new VDate(2000, 2, 1).equals(e));
	}
}
