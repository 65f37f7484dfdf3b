/*
 * Tests templates and external files: cxn creates and commits them, other looks them up by name,
 * path and ID, and their contents travel through files in a per-test temporary folder. The two
 * static helpers build and commit one Template or ExternalFile, and LaunchListTest reuses them.
 * The version tests check the order of operations: set contents, create a version, name or move
 * labels, then read the history from other and extract by number or name. Refusals are checked by
 * error code: 4002 for bad paths and 16 for missing versions or labels.
 */
package com.garderen.common.client.bob;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garderen.common.client.util.StringList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Content items through the stand-in's VHS: create and find, check in and out, versions (issue 6, jobs 1-3). */
public class ContentTest extends StandIn
{
	/**
	 * Gives each test its own empty folder, which the rule deletes afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Commits before returning, so the template already has a server ID; a refused commit throws
	 * out of the helper.
	 */
	static Template template(BobConnection cxn, String name, String type, String path, Project p) throws BobException
	{
		Template t = new Template(cxn);
		t.setName(name);
		t.setTemplateType(type);
		t.setPath(path);
		t.setProject(p);
		t.commit();
		return t;
	}

	static ExternalFile file(BobConnection cxn, String name, String path, Project p) throws BobException
	{
		ExternalFile f = new ExternalFile(cxn);
		f.setName(name);
		// A null path leaves the path unset, which createAndFind uses to check that such a commit
		// is refused with 4002.
		if (path != null)
			f.setPath(path);
		f.setProject(p);
		f.commit();
		return f;
	}

	/**
	 * Writes to the same "out" file each time, overwriting the last result. A null version reads
	 * the current contents. A leading digit selects by number, so "1" calls extractContents(1,
	 * ...). Anything else, such as "release", selects by version name.
	 */
	private byte[] extract(ExternalFile f, String version) throws Exception
	{
		File out = new File(tmp.getRoot(), "out");
		if (version == null)
			f.extractContents(out.getPath());
		else if (Character.isDigit(version.charAt(0)))
			f.extractContents(Integer.parseInt(version), out.getPath());
		else
			f.extractContents(version, out.getPath());
		return Files.readAllBytes(out.toPath());
	}

	@Test
	public void createAndFind() throws Exception
	{
		Project root = cxn.getRootProject();
		// The template-type array is indexed from zero while JSP_TYPE_INT is one-based, hence the
		// minus one; the type's NAME is what setTemplateType takes.
		String jsp = cxn.getTemplateTypes()[Template.JSP_TYPE_INT - 1].getString(BobStrings.NAME);
		Template t = template(cxn, "home", jsp, "/home.jsp", root);
		ExternalFile f = file(cxn, "logo", "/img/logo.gif", root);
		// A freshly committed template starts in the working state.
		assertTrue(t.isWorking());

		assertFalse(other.templateNameInUse("away"));
		assertTrue(other.templateNameInUse("home"));
		Template t2 = other.getTemplateWithName("home");
		assertEquals(t.getID(), t2.getID());
		assertTrue(t2.isJSP());
		assertEquals(t.getID(), other.getTemplateWithPath("/home.jsp").getID());
		assertEquals(f.getID(), other.getExternalFileWithPath("/img/logo.gif").getID());
		assertNull(other.getTemplateWithName("away"));
		assertEquals(1, other.getRootProject().getTemplates().size());
		assertEquals(f.getID(), ((ExternalFile) other.getRootProject().getFiles().elementAt(0)).getID());

		try {
			// The failed commit adds nothing: the root still lists one file afterwards.
			file(cxn, "nopath", null, root);
			fail("an external file without a path was committed");
		} catch (BobException e) {
			assertEquals(4002, e.code);
		}
		assertEquals(1, other.getRootProject().getFiles().size());
	}

	/** A connection that asked before another made a template hears the template count change and finds it. */
	@Test
	public void templateMadeLaterIsFound() throws Exception
	{
		// cxn asks before the template exists, so it must learn of it later from the server.
		assertFalse(cxn.templateNameInUse("home"));
		Template t = template(other, "home", "JSP", "/home.jsp", other.getRootProject());
		// Polls up to 50 times at 100 ms, about five seconds, for the notice of the new template
		// to reach cxn.
		for (int i = 0; i < 50 && !cxn.templateNameInUse("home"); i++)
			Thread.sleep(100);
		assertEquals(t.getID(), cxn.getTemplateWithName("home").getID());
	}

	@Test
	public void checkInAndOut() throws Exception
	{
		ExternalFile f = file(cxn, "logo", "/logo.gif", cxn.getRootProject());
		// Includes a zero byte, 0xff, CR LF and 0x80, so a round trip shows that no byte is
		// altered by text or line-ending conversion.
		byte[] gif = { 'G', 'I', 'F', 0, (byte) 0xff, '\r', '\n', (byte) 0x80 };
		f.setContentsFromBytes(gif);
		assertArrayEquals(gif, extract(f, null));
		// A second write replaces the contents; extraction returns only the latest bytes.
		f.setContentsFromBytes("second".getBytes(StandardCharsets.US_ASCII));
		assertEquals("second", new String(extract(f, null), StandardCharsets.US_ASCII));

		Template t = template(cxn, "home", "JSP", "/home.jsp", cxn.getRootProject());
		// The non-ASCII é checks that the body survives the round trip to the other connection
		// unchanged.
		t.setBody("<p>caf\u00e9</p>");
		t.commit();
		assertEquals("<p>caf\u00e9</p>", other.getTemplateWithName("home").getBody());
		// Submits straight through the VHS client by template ID, bypassing the template object,
		// so sync is what brings the new body into t.
		cxn.getVhsClient().submit("<p>two</p>".getBytes(StandardCharsets.UTF_8), t.getID(), true);
		t.sync();
		assertEquals("<p>two</p>", t.getBody());
	}

	@Test
	public void versions() throws Exception
	{
		ExternalFile f = file(cxn, "logo", "/logo.gif", cxn.getRootProject());
		f.setContentsFromBytes(new byte[] { 1 });
		VersionData vd = f.getVersionData();
		// Each createVersion snapshots the current contents, so version 1 holds {1} and version 2
		// holds {2}.
		vd.createVersion(null, "first");
		f.setContentsFromBytes(new byte[] { 2 });
		vd.createVersion(null, "second");
		// Labels the current version, version 2, as "release".
		vd.nameCurrentVersion("release");
		assertTrue(cxn.versionNameInUse("release"));

		// Read fresh through the other connection, so the counts and labels come from the server,
		// not from vd.
		VersionData h = other.getContent(f.getID()).getVersionData();
		assertEquals(2, h.getNumber());
		assertEquals(StandIn.ADMIN, h.getModUser());
		assertEquals(StandIn.ADMIN, h.getEntry(1).getOwner());
		assertEquals(new StringList("release"), h.getEntry(2).getTagList());
		assertEquals(2, h.findVersionName("release"));
		assertEquals(2, other.getContent(f.getID()).getVersionHistory().size());
		assertArrayEquals(new byte[] { 1 }, extract(f, "1"));
		assertArrayEquals(new byte[] { 2 }, extract(f, "release"));

		// Makes version 1's contents current again; a freshly read VersionData then reports that
		// restoring "1" is not needed.
		vd.restoreVersion("1", "back");
		assertArrayEquals(new byte[] { 1 }, extract(f, null));
		assertFalse(new VersionData(cxn, f.getID()).needsRestore("1"));
		vd.removeVersionName("release");
		assertFalse(cxn.versionNameInUse("release"));
	}

	@Test
	public void labelsMoveAndMissingVersionsAreRefused() throws Exception
	{
		ExternalFile f = file(cxn, "logo", "/logo.gif", cxn.getRootProject());
		VersionData vd = f.getVersionData();
		try {
			// With no versions yet, there is no current version to name, so the server refuses
			// with code 16.
			vd.nameCurrentVersion("x");
			fail("named the current version of an item without versions");
		} catch (BobException e) {
			assertEquals(16, e.code);
		}
		f.setContentsFromBytes(new byte[] { 1 });
		vd.createVersion("x", null);
		f.setContentsFromBytes(new byte[] { 2 });
		// Naming a second version "x" moves the label, so the lookup finds version 2, not 1.
		vd.createVersion("x", null);
		assertEquals(2, new VersionData(cxn, f.getID()).findVersionName("x"));
		try {
			// "9" starts with a digit, so it is taken as version number 9, which does not exist.
			extract(f, "9");
			fail("extracted a version that is not there");
		} catch (BobException e) {
			assertEquals(16, e.code);
		}
		try {
			vd.removeVersionName("y");
			fail("removed a label that no version has");
		} catch (BobException e) {
			assertEquals(16, e.code);
		}
	}

	/** An item not yet in a project nor stored: no ancestor, no version names. */
	@Test
	public void newItemHasNoAncestorNorVersionNames() throws Exception
	{
		ExternalFile f = new ExternalFile(cxn);
		assertFalse(f.hasAncestor(cxn.getRootProject()));
		assertFalse(f.getVersionData().hasVersionName("x"));
		// A name not found gives -1 rather than an exception.
		assertEquals(-1, f.getVersionData().findVersionName("x"));
	}

	@Test
	public void templatePathsOutOfTheRootAreRefused() throws Exception
	{
		Template t = new Template(cxn);
		// Each path contains a ".." segment and is refused with 4002, whether at the start, in the
		// middle or at the end.
		for (String path : new String[] { "..", "../up.jsp", "a/../b", "/a/.." }) {
			try {
				t.setPath(path);
				fail("took the path " + path);
			} catch (BobException e) {
				assertEquals(4002, e.code);
			}
		}
		t.setPath("a/b.jsp");
		// A relative path is stored with a leading slash as the first entry of the path list.
		assertEquals("/a/b.jsp", t.getPathList().stringAt(0));
	}
}
