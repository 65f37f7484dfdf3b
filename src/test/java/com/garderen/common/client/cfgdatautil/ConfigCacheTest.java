/*
 * Exercises the config cache: VgnConfigData holds variables by path, looks them up toward the
 * root, commits them to an encrypted file and reads them back, and ConfigSpaceXML reads the same
 * file. Each test works on a file in a temporary folder; open() demands an ok status from the
 * constructor and set() an ok status from each setVariable. writeCache builds files by hand, salt
 * then password-encrypted XML, so older layouts and undecryptable values can be fed in. The status
 * object res is shared within a test and is overwritten by every call that takes it, so each code
 * is read right after its call.
 */
package com.garderen.common.client.cfgdatautil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garderen.common.client.cfgdata.ConfigSpaceXML;
import com.garderen.common.client.cfgdata.VgnConfigLocal;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Job 4: the config cache library.
public class ConfigCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final VgnCfgStatus res = new VgnCfgStatus();

    @Test
    public void setGetListDeleteCommitThenReadBack() throws Exception {
        String file = new File(tmp.getRoot(), "c.cache").getPath();
        VgnConfigData cfg = open(file);
        set(cfg, "/PORT", "7000", 0);
        set(cfg, "/cms/HOST", "cmshost", 0);
        set(cfg, "/cms/vhs/a", "1", 0);
        set(cfg, "/cms/vhs/Z", "2", 0);
        set(cfg, "/cms/vhs/DB_PASSWORD", "s3cret", VgnCfgUtil.VGNCFG_ENCRYPT);
        set(cfg, "/cms/vhs/GONE", "x", 0);
        // The deleted variable is not committed; after reopening, its lookup sets code 6 in res.
        assertTrue(cfg.deleteVariable("/cms/vhs/GONE").isOk());
        // looked up toward the root
        assertEquals("7000", cfg.getVariable("/cms/vhs/PORT", res).value());
        // HOST is set only at /cms, so /cms/vhs/HOST resolves one level up, just as PORT resolved
        // from the root.
        assertEquals("cmshost", cfg.getVariable("/cms/vhs/HOST", res).value());
        assertTrue(cfg.commit().isOk());

        VgnConfigData again = open(file);
        Vector vars = new Vector();
        // getVariables lists only variables directly at /cms/vhs, sorted by path with uppercase
        // before lowercase (Z before a), and the encrypted one reads back decrypted.
        assertTrue(again.getVariables("/cms/vhs", vars).isOk());
        assertEquals("[/cms/vhs/DB_PASSWORD, /cms/vhs/Z, /cms/vhs/a]", paths(vars));
        assertEquals("s3cret", ((VgnConfigVariable) vars.elementAt(0)).value());
        again.getVariable("/cms/vhs/GONE", res);
        assertEquals(6, res.code());

        ConfigSpaceXML cs = new ConfigSpaceXML(VgnConfigLocal.getVgnConfig(), file);
        // ConfigSpaceXML takes a path without the leading slash and also resolves PORT toward the
        // root.
        assertEquals("7000", cs.getConfigVariableAsString("cms/vhs/PORT"));
        assertEquals("s3cret", cs.getConfigVariable("/cms/vhs/DB_PASSWORD").value());
        assertTrue(cs.getConfigVariable("/cms/vhs/DB_PASSWORD").isEncrypted());
        assertEquals(paths(vars), paths(cs.getVarsAtNode("/cms/vhs")));
        // Only nodes are children; /cms/HOST is a variable, so /cms/vhs is the one child.
        assertEquals("[/cms/vhs]", cs.getChildNodes("/cms").toString());
    }

    @Test
    public void markupInNamesAndValuesSurvivesCommitAndReopen() throws Exception {
        // File, node and variable names and both values carry &, a quote and <, which commit must
        // escape in the XML and reading must restore.
        String file = new File(tmp.getRoot(), "a&\"b<.cache").getPath();
        String v = "jdbc:x://h:1521/db?user=x&ssl=\"on\"<";
        VgnConfigVariable var = new VgnConfigVariable();
        var.setPath("/n&\"<1/V&\"<");
        var.setValue(v);
        var.setDefaultValue(v + "d");
        VgnConfigData cfg = open(file);
        assertTrue(cfg.setVariable(var).isOk());
        assertTrue(cfg.commit().isOk());
        VgnConfigVariable back = open(file).getVariable(var.path(), res);
        assertEquals(v, back.value());
        assertEquals(v + "d", back.defaultValue());
    }

    @Test
    public void autocommitWritesWithoutCommit() {
        String file = new File(tmp.getRoot(), "auto.cache").getPath();
        set(new VgnConfigData(file, "/", res, true), "/HOST", "h", 0);
        // With autocommit on, setVariable writes the file itself, so a fresh open finds HOST
        // though commit was never called.
        assertEquals("h", open(file).getVariable("/HOST", res).value());
    }

    @Test
    public void readsOldStyleFile() throws Exception {
        String file = new File(tmp.getRoot(), "old.cache").getPath();
        // Older layout of nested CFG_NODE and CFG_VAR elements, the outer node named by the file
        // path, encrypted with the GetP0 password.
        writeCache(file, VgnPassword.GetP0(), "<CFG_NODE Name=\"" + file + "\">"
                + "<CFG_VAR Name=\"TOP\"><CFG_VALUE>t</CFG_VALUE></CFG_VAR>"
                + "<CFG_NODE Name=\"cms\"><CFG_VAR Name=\"HOST\"><CFG_VALUE>h</CFG_VALUE>"
                + "<CFG_DEF_VALUE>d</CFG_DEF_VALUE><CFG_PROP>PUBLISH</CFG_PROP></CFG_VAR></CFG_NODE></CFG_NODE>");
        VgnConfigData cfg = open(file);
        VgnConfigVariable host = cfg.getVariable("/cms/HOST", res);
        assertEquals("h", host.value());
        assertEquals("d", host.defaultValue());
        // The PUBLISH property text maps to the VGNCFG_PUBLISH flag.
        assertEquals(VgnCfgUtil.VGNCFG_PUBLISH, host.flags());
        // TOP sits at the root node, so /cms/TOP resolves by the lookup toward the root.
        assertEquals("t", cfg.getVariable("/cms/TOP", res).value());
    }

    @Test
    public void readsOldStyleFileWithMixedCaseTags() throws Exception {
        String file = new File(tmp.getRoot(), "mixed.cache").getPath();
        // The same layout with mixed-case tags, which the reader must match regardless of case.
        writeCache(file, VgnPassword.GetP0(), "<CFG_NODE Name=\"" + file + "\"><CFG_Var Name=\"HOST\">"
                + "<CFG_Value>h</CFG_Value><CFG_Def_Value>d</CFG_Def_Value><CFG_Prop>PROPS=0</CFG_Prop></CFG_Var></CFG_NODE>");
        VgnConfigVariable host = open(file).getVariable("/HOST", res);
        assertEquals("h", host.value());
        assertEquals("d", host.defaultValue());
    }

    @Test
    public void splitOutIDGivesParentAndChild() {
        StringBuffer parent = new StringBuffer();
        StringBuffer child = new StringBuffer();
        // The last segment is the child and everything before its slash the parent.
        assertTrue(new VgnCfgUtil().splitOutID("/cms/vhs/PORT", parent, child).isOk());
        assertEquals("/cms/vhs", parent.toString());
        assertEquals("PORT", child.toString());
    }

    @Test
    public void nonAsciiValueCommitsAndReadsBack() {
        String file = new File(tmp.getRoot(), "u.cache").getPath();
        // Characters outside ASCII, some taking three bytes in UTF-8, must come back unchanged
        // after encryption and reopening.
        String v = "Z\u00fcrich \u2013 M\u00fcnchen, 5 \u20ac, 10 \u20ac, 20 \u20ac";
        VgnConfigData cfg = open(file);
        set(cfg, "/CITY", v, 0);
        assertTrue(cfg.commit().isOk());
        assertEquals(v, open(file).getVariable("/CITY", res).value());
    }

    @Test
    public void cacheFileThatCannotBeOpenedIsAnError() {
        // A directory given as the cache path makes the constructor set code 14.
        new VgnConfigData(tmp.getRoot().getPath(), "/", res, false);
        assertEquals(14, res.code());
    }

    @Test
    public void encryptedVariableRestoredAfterAFailedCommitStillDecrypts() {
        // The file is created through autocommit in a directory that is then removed, so the next
        // write cannot happen.
        File dir = new File(tmp.getRoot(), "d");
        File file = new File(dir, "c.cache");
        assertTrue(dir.mkdir());
        VgnConfigData cfg = new VgnConfigData(file.getPath(), "/", res, true);
        set(cfg, "/PW", "old", VgnCfgUtil.VGNCFG_ENCRYPT);
        assertTrue(file.delete() && dir.delete());
        VgnConfigVariable v = new VgnConfigVariable();
        v.setPath("/PW");
        v.setValue("new");
        v.setFlags(VgnCfgUtil.VGNCFG_ENCRYPT);
        // The failed write reports 14, and PW keeps its old value, which still decrypts.
        assertEquals(14, cfg.setVariable(v).code());
        assertEquals("old", cfg.getVariable("/PW", res).value());
    }

    @Test
    public void commitAfterAFailedOneWrites() {
        // The directory exists only after the first commit has failed with 14; the variable stays
        // pending and the second commit writes it.
        File dir = new File(tmp.getRoot(), "later");
        String file = new File(dir, "c.cache").getPath();
        VgnConfigData cfg = open(file);
        set(cfg, "/HOST", "h", 0);
        assertEquals(14, cfg.commit().code());
        assertTrue(dir.mkdir());
        assertTrue(cfg.commit().isOk());
        assertEquals("h", open(file).getVariable("/HOST", res).value());
    }

    /**
     * The 20-second timeout fails the test if opening with a wrong password never returns.
     */
    @Test(timeout = 20000)
    public void fileInsideAnInstanceUsesThatInstancesPassword() throws Exception {
        // snagInstancePath maps a file under the instance's conf folder back to the instance
        // directory.
        File inst = new File(tmp.getRoot(), "inst-web1");
        new File(inst, "logs").mkdirs();
        File conf = new File(inst, "conf");
        conf.mkdirs();
        String file = new File(conf, "i.cache").getPath();
        String instPath = inst.getAbsolutePath();
        assertEquals(instPath, VgnCfgUtil.snagInstancePath(file));

        CfgPasswordModule store = new CfgPasswordModule();
        // setPassword returns 1 each time; a second password for the same file replaces the first,
        // so GetP1 gives secret, and a file with no entry falls back to GetP0.
        assertEquals(1, store.setPassword("other", "/other.cache", instPath));
        assertEquals(1, store.setPassword("first", file, instPath));
        assertEquals(1, store.setPassword("secret", file, instPath));
        VgnPassword pw = new VgnPassword();
        assertTrue(pw.Initialize(VgnCfgUtil.snagInstancePath(file)));
        assertEquals("secret", pw.GetP1(file));
        assertEquals("other", pw.GetP1("/other.cache"));
        assertEquals(VgnPassword.GetP0(), pw.GetP1("/unknown.cache"));

        VgnConfigData cfg = open(file);
        set(cfg, "/HOST", "h", 0);
        assertTrue(cfg.commit().isOk());
        assertEquals("h", open(file).getVariable("/HOST", res).value());

        // a password that does not open the file is refused, not retried forever
        store.setPassword("wrong", file, instPath);
        // After the stored password changes, opening the file written under the old one sets code
        // 17.
        new VgnConfigData(file, "/", res, false);
        assertEquals(17, res.code());
    }

    @Test
    public void encryptedValueThatDoesNotDecryptIsAnError() throws Exception {
        String file = new File(tmp.getRoot(), "bad.cache").getPath();
        // "not encrypted" in Base64, flagged as encrypted
        writeCache(file, VgnPassword.GetP0(), "<CONFIG_CACHEFILE FILENAME=\"" + file + "\">"
                + "<VAR NAME=\"PW\" VALUE=\"bm90IGVuY3J5cHRlZA==\" DEFAULT=\"\" FLAGS=\"1\" /></CONFIG_CACHEFILE>");
        VgnConfigData cfg = open(file);
        // Failed decryption shows as code 17 from listing, a null from getVariable with the
        // message in res, and a null with code 17 from getVariableNoLookup.
        assertEquals(17, cfg.getVariables("/", new Vector()).code());
        assertNull(cfg.getVariable("/PW", res));
        assertEquals("VgnConfigData::decrypt - Error during decryption", res.message());
        VgnCfgStatus s = new VgnCfgStatus();
        assertNull(cfg.getVariableNoLookup("/PW", s));
        assertEquals(17, s.code());
    }

    /**
     * Opens without autocommit; fails the test with the status message unless res is ok.
     */
    private VgnConfigData open(String file) {
        VgnConfigData cfg = new VgnConfigData(file, "/", res, false);
        assertTrue(res.message(), res.isOk());
        return cfg;
    }

    private static void set(VgnConfigData cfg, String path, String value, int flags) {
        VgnConfigVariable v = new VgnConfigVariable();
        v.setPath(path);
        v.setValue(value);
        v.setFlags(flags);
        VgnCfgStatus s = cfg.setVariable(v);
        assertTrue(s.message(), s.isOk());
    }

    /**
     * Paths in list order, as the Vector's bracketed string, so two lists compare by one string.
     */
    private static String paths(Vector vars) {
        Vector p = new Vector();
        for (int i = 0; i < vars.size(); i++) {
            p.addElement(((VgnConfigVariable) vars.elementAt(i)).path());
        }
        return p.toString();
    }

    // a cache file as VgnConfigDataXML writes it: salt, then the encrypted XML
    static void writeCache(String file, String password, String xml) throws Exception {
        // An 8-byte salt goes to PB_Encrypt and is written ahead of the ciphertext; the buffer
        // allows the XML length plus 8, len receives the bytes produced, and PB_Encrypt must
        // return 0.
        byte[] salt = new byte[8];
        byte[] enc = new byte[xml.length() + 8];
        MutableInteger len = new MutableInteger();
        assertEquals(0, Cryptography.PB_Encrypt(password, xml.getBytes(), enc, len, salt));
        FileOutputStream out = new FileOutputStream(file);
        out.write(salt);
        out.write(enc, 0, len.getValue());
        out.close();
    }
}
