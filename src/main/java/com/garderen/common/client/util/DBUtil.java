/*
 * Prefixes a system table name with the configured system database user as schema, unless no
 * template user is set or both users match.
 */
package com.garderen.common.client.util;

import com.garderen.cds.client.impl.LocalConfigImpl;

public class DBUtil {

    private LocalConfigImpl config;

    public DBUtil(LocalConfigImpl config) {
        this.config = config;
    }

    public String sysUserTableName(String sTable) {
        String sTemplateSysDbUserName = config.getTemplateDBUserName();
        if (sTemplateSysDbUserName == null || sTemplateSysDbUserName.length() == 0)
            return sTable;
        String sSysDbUserName = config.getSysDBUserName(true);
        // Case is ignored, so SYS and sys leave the name bare; user SYS with table T gives SYS.T.
        if (sSysDbUserName.compareToIgnoreCase(sTemplateSysDbUserName) == 0)
            return sTable;
        return sSysDbUserName + "." + sTable;
    }

}
