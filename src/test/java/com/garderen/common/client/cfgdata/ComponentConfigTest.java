/*
 * Checks the component configuration classes against a config cache file written in the test's
 * temporary folder. One test writes path and value pairs through VgnConfigData, commits them and
 * opens the file with ConfigSpaceXML. Component objects built from dictionaries that hold only a
 * config ID then resolve host, port, names and database settings through that config space, some
 * by following variables whose value is another config path. The other tests parse reply strings
 * with ConfigUtil and build ConfigVariable objects from parts to check their flags.
 */
package com.garderen.common.client.cfgdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garderen.common.client.cfgdatautil.VgnCfgStatus;
import com.garderen.common.client.cfgdatautil.VgnConfigData;
import com.garderen.common.client.cfgdatautil.VgnConfigVariable;
import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ListAttr;

import java.io.File;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Job 5: component config read through ConfigSpaceXML, and server replies parsed by ConfigUtil.
public class ComponentConfigTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Path and value pairs read two at a time; some values are paths themselves, such as
     * /SYSTEM_DB naming /db/db_cms or /cms/MYHOST naming /hosts/h1, which components follow to
     * reach the setting.
     */
    private static final String[] VARS = {
        "/VERSION", "6.0", "/SYSTEM_DB", "/db/db_cms", "/TEMPLATE_SYSTEM_DB", "/db/db_tmpl",
        "/db/db_cms/DB_TYPE", "oracle", "/db/db_cms/DB_DATABASE", "cmsdb", "/db/db_cms/DB_SERVER_NAME", "dbhost",
        "/db/db_cms/DB_SID", "ORCL", "/db/db_cms/DB_USERNAME", "vgn",
        "/cms/MYHOST", "/hosts/h1", "/hosts/h1/INSTALL_PATH", "/opt/vgn",
        "/cms/bob/BOB_HOST", "bobhost", "/cms/bob/BOB_PORT", "7500", "/cms/vhs/HOST", "vhshost", "/cms/vhs/PORT", "7600",
        "/mcs1/MCS_HOST", "mcshost", "/mcs1/MCS_PORT", "7700", "/mcs1/DEV_CDS/CONFIG_ID", "/cds1",
        "/oms1/HOST", "omshost", "/oms1/PORT", "7800", "/oms1/omd/VISITOR_DB", "/db/db_visitors",
        "/cds1/ws1/HOST", "wshost", "/cds1/ws1/PORT", "80", "/cds1/ws1/MYHOST", "/hosts/h1",
    };

    @Test
    public void componentsReadTheirValuesFromACacheFile() throws Exception {
        String file = new File(tmp.getRoot(), "cms.cache").getPath();
        VgnCfgStatus res = new VgnCfgStatus();
        // Opened at root "/" without autocommit, so nothing reaches the file until commit; every
        // setVariable must be ok first.
        VgnConfigData data = new VgnConfigData(file, "/", res, false);
        for (int i = 0; i < VARS.length; i += 2) {
            VgnConfigVariable v = new VgnConfigVariable();
            v.setPath(VARS[i]);
            v.setValue(VARS[i + 1]);
            assertTrue(data.setVariable(v).isOk());
        }
        assertTrue(data.commit().isOk());
        // Every component below reads its values from this config space over the committed file.
        IConfigSpace cs = new ConfigSpaceXML(VgnConfigLocal.getVgnConfig(), file);

        // Each service dictionary holds only a config ID; CMS builds a service object for each,
        // and the bob entry becomes a BOB.
        DictAttr services = new DictAttr();
        services.put("bob", component("/cms/bob"));
        services.put("vhs", component("/cms/vhs"));
        CMS cms = new CMS(services, cs);
        // /cms/MYHOST names /hosts/h1, whose INSTALL_PATH gives /opt/vgn.
        assertEquals("/opt/vgn", cms.getInstallation());
        CMSService bob = service(cms, "bob");
        assertTrue(bob instanceof BOB);
        assertEquals("bobhost", bob.getHost());
        assertEquals("7500", bob.getPort());
        // The version comes from the top-level /VERSION, the only version variable written.
        assertEquals("6.0", bob.getVersion());
        CMSService vhs = service(cms, "vhs");
        assertEquals("vhshost", vhs.getHost());
        assertEquals("7600", vhs.getPort());
        assertEquals(ConfigStrings.REQUEST_SERVICE, vhs.getLabel());

        DictAttr mcsDict = component("/mcs1");
        // The MCS dictionary lists its daemons under mcd; the daemon name mcd1 is the last segment
        // of its config ID.
        mcsDict.put("mcd", list(component("/mcs1/mcd1")));
        MCS mcs = new MCS(cms, mcsDict, cs);
        cms.addMCS(mcs);
        // /mcs1/DEV_CDS/CONFIG_ID names /cds1, so once added to the CMS this CDS is listed by the
        // MCS and counts as development, not live.
        CDS cds = new CDS(cms, component("/cds1"), cs);
        cms.addCDS(cds);
        assertEquals("mcshost", mcs.getHost());
        assertEquals("7700", mcs.getPort());
        assertEquals("mcd1", mcs.getDaemonNames(false).elementAt(0));
        assertEquals("cds1", mcs.getCDSNames().elementAt(0));
        assertTrue(cds.isDev());
        assertFalse(cds.isLive());

        DictAttr omsDict = component("/oms1");
        omsDict.put("vrd", list(component("/oms1/vrd1")));
        omsDict.put("cld", list(component("/oms1/cld1")));
        OMS oms = new OMS(cms, omsDict, cs);
        assertEquals("omshost", oms.getHost());
        assertEquals("7800", oms.getPort());
        // The database name visitors comes from the last segment of /db/db_visitors, named by
        // /oms1/omd/VISITOR_DB.
        assertEquals("visitors", oms.getDbDefinitionName());
        assertEquals(1, oms.getCldList().size());
        assertEquals(ConfigStrings.ROUTER, ((VRD) oms.getVrdList().elementAt(0)).getLabel());

        // The web server follows its own MYHOST, /hosts/h1, to the same /opt/vgn plugin path; http
        // is returned with no protocol variable written.
        WS ws = new WS(cds, component("/cds1/ws1"), cs);
        assertEquals("wshost", ws.getHost());
        assertEquals("80", ws.getPort());
        assertEquals("http", ws.getProtocol());
        assertEquals("/opt/vgn", ws.getPluginPath());

        // The DBDef is named by the path in /SYSTEM_DB: /db/db_cms gives the name cms, and its
        // fields come from that node's DB_ variables.
        DBDef db = new DBDef(cms, cs.getConfigVariableAsString("/" + ConfigStrings.SYSTEM_DB), cs);
        assertEquals("cms", db.getDbDefinitionName());
        assertEquals("oracle", db.getDbType());
        assertEquals("cmsdb", db.getDbName());
        assertEquals("dbhost", db.getDbServer());
        assertEquals("ORCL", db.getDbSID());
        assertEquals("vgn", db.getDbUser());
        // Not a template database, since /TEMPLATE_SYSTEM_DB names /db/db_tmpl.
        assertFalse(db.isTemplateDB());
    }

    @Test
    public void parsesGetConfigVarsAndNodesReplies() {
        // The first element of the reply is skipped; each later dictionary gives one variable
        // whose config ID is the node path joined to VarName, and VarFlags 1 marks it encrypted.
        Vector vars = ConfigUtil.getConfigVars("/cms/vhs", "[\"skipped\", {[\"VarName\", \"PORT\"], "
                + "[\"VarValue\", \"7600\"], [\"DefaultValue\", \"7000\"], [\"VarFlags\", \"1\"]}]");
        assertEquals(1, vars.size());
        ConfigVariable port = (ConfigVariable) vars.elementAt(0);
        assertEquals("/cms/vhs/PORT", port.getConfigId());
        assertEquals("7600", port.getValue());
        assertEquals("7000", port.getDefaultValue());
        assertTrue(port.isEncrypted());
        assertEquals("[/cms/bob, /cms/vhs]", ConfigUtil.getConfigNodes("[\"/cms/bob\", \"/cms/vhs\"]").toString());
    }

    @Test
    public void cmsWithoutATemplateDatabaseNamesItsSystemDatabase() throws Exception {
        String file = new File(tmp.getRoot(), "sys.cache").getPath();
        VgnConfigData data = new VgnConfigData(file, "/", new VgnCfgStatus(), false);
        VgnConfigVariable v = new VgnConfigVariable();
        v.setPath("/SYSTEM_DB");
        v.setValue("/db/db_cms");
        assertTrue(data.setVariable(v).isOk());
        assertTrue(data.commit().isOk());
        // A CMS with no service dictionary and only /SYSTEM_DB set still names its database cms
        // from that path.
        CMS cms = new CMS(null, new ConfigSpaceXML(VgnConfigLocal.getVgnConfig(), file));
        assertEquals("cms", cms.getDbDefinitionName());
    }

    @Test
    public void variableMadeFromItsPartsKnowsItsFlags() {
        // Arguments are name, value, default and flags; flags 1 and 4 give an encrypted and an
        // interpolated variable.
        assertTrue(new ConfigVariable("PW", "x", "", "1").isEncrypted());
        assertTrue(new ConfigVariable("URL", "$(HOST)", "", "4").isInterpVar());
    }

    /**
     * A component dictionary carrying only its config ID under CONFIG_ID_ATTR.
     */
    private static DictAttr component(String configId) {
        DictAttr d = new DictAttr();
        d.put(ConfigStrings.CONFIG_ID_ATTR, configId);
        return d;
    }

    private static ListAttr list(BobAttr item) {
        ListAttr l = new ListAttr();
        l.add(item);
        return l;
    }

    /**
     * Linear search of the service list by name; fails the test with an AssertionError when no
     * service matches.
     */
    private static CMSService service(CMS cms, String name) {
        for (int i = 0; i < cms.getServiceList().size(); i++) {
            CMSService s = (CMSService) cms.getServiceList().elementAt(i);
            if (s.getName().equals(name)) {
                return s;
            }
        }
        throw new AssertionError("no service " + name);
    }
}
