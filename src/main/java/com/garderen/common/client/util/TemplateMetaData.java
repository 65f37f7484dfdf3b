package com.garderen.common.client.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletRequest;

/**
 * Manages information about the templates. The template meta data is read
 * from the meta data cache when {@link #initialize(String)} is called, and is
 * kept separately for each JSP configuration id. This metadata can then be
 * retrieved by other objects as needed, and updated later on.
 * <P>
 * 
 */

public class TemplateMetaData {

    /**
     ** Field name for template table
     */
    public static final String TABLENAME = "tableName";

    /**
     ** Field name for template objid
     */
    public static final String OBJID = "objid";

    /**
     ** Field name for template id
     */
    public static final String ID = "id";

    /**
     ** Field name for template extention
     */
    public static final String EXTENSION = "extension";

    /**
     * Created eagerly. All state lives in the static metaMap keyed by JSP config id, so this
     * instance holds none.
     */
    private final static TemplateMetaData singleton = new TemplateMetaData();

    /**
     * Synchronized so the unlocked getters can read while init() puts a new entry.
     */
    private static Map metaMap = Collections.synchronizedMap(new HashMap());

    /**
     * Prevent instantiation from other classes. Please use getInstance() to get
     * handle to the singleton.
     */
    private TemplateMetaData() {
    }

    /**
     * Returns the extension associated with the specified template ID.
     * 
     * @param tpType
     *            id of template
     * @return extension associated with the specified template
     */
    public String getExtension(int tpType) {
        // Every lookup uses the calling context's config id. A thread whose config was never
        // initialized gets IllegalStateException.
        String configID = VignettePageContext.getJspCfgId();
        MetaDataContents metaDataContents = (MetaDataContents) metaMap.get(configID);
        if (metaDataContents == null)
            throw new IllegalStateException("MetaDataContents object not initialized");

        String retVal = null;
        VgnMetaData mt = null;

        if (metaDataContents.mtReader == null)
            throw new IllegalStateException("TemplateMetaData.getExtension(" + tpType + ") : must call init first");
        mt = metaDataContents.mtReader.getMetaData(tpType);
        retVal = mt.getMExtension();
        return retVal;
    }

    /**
     * Returns the instance of this singleton.
     * 
     * @return TemplateMetaData singleton
     */
    public static TemplateMetaData getInstance() {
        return singleton;
    }

    /**
     * Returns the name of the db table storing metadata for the specified
     * template.
     * 
     * @param tpType
     *            the template id for which info is wanted
     * 
     * @return the name of the db table storing metadata for the specified
     *         template
     */
    public String getTableName(int tpType) {
        String configID = VignettePageContext.getJspCfgId();
        MetaDataContents metaDataContents = (MetaDataContents) metaMap.get(configID);
        if (metaDataContents == null)
            throw new IllegalStateException("MetaDataContents object not initialized");

        String retVal = null;
        VgnMetaData mt = null;

        if (metaDataContents.mtReader == null)
            throw new IllegalStateException("TemplateMetaData.getTableName(" + tpType + ") : must call init first");
        mt = metaDataContents.mtReader.getMetaData(tpType);
        retVal = mt.getMTableName();
        return retVal;
    }

    /**
     * Returns the id associated with the specified template path.
     * 
     * @param templatePath
     *            path of template to look up the id of
     * @return id number associated with the specified path
     */
    public int getTemplateId(String templatePath) {
        String configID = VignettePageContext.getJspCfgId();
        MetaDataContents metaDataContents = (MetaDataContents) metaMap.get(configID);
        if (metaDataContents == null)
            throw new IllegalStateException("MetaDataContents object not initialized");

        int templateId = 0;
        VgnMetaData vmd = null;

        if (metaDataContents.mtReader == null)
            throw new IllegalStateException("TemplateMetaData.getTemplateId(" + templatePath + ") : must call init first");
        // Checked after the init checks, so an uninitialized config reports IllegalStateException
        // even for a null path.
        if (templatePath == null)
            throw new IllegalArgumentException("TemplateMetaData.getTemplateId(" + templatePath + ") : templatePath cannot be null");

        vmd = metaDataContents.mtReader.getMetaData(templatePath);
        templateId = vmd.getMTemplateId();
        return templateId;
    }

    /**
     * Returns the OID associated with the specified template ID.
     * 
     * @param tpType
     *            id of template
     * @return OID associated with the specified template
     */
    public String getTemplateOid(int tpType) {
        String configID = VignettePageContext.getJspCfgId();
        MetaDataContents metaDataContents = (MetaDataContents) metaMap.get(configID);
        if (metaDataContents == null)
            throw new IllegalStateException("MetaDataContents object not initialized");

        String retVal = null;
        VgnMetaData mt = null;

        if (metaDataContents.mtReader == null)
            throw new IllegalStateException("TemplateMetaData.getTemplateOid(" + tpType + ") : must call init first");
        mt = metaDataContents.mtReader.getMetaData(tpType);
        retVal = mt.getMOid();
        return retVal;
    }

    /**
     * Returns the path associated with the specified template ID.
     * 
     * @param templateId
     *            id of template to look up the path of
     * @return path associated with the specified ID
     */
    public String getTemplatePath(int templateId) {
        String configID = VignettePageContext.getJspCfgId();
        MetaDataContents metaDataContents = (MetaDataContents) metaMap.get(configID);
        if (metaDataContents == null)
            throw new IllegalStateException("MetaDataContents object not initialized");

        if (metaDataContents.mtReader == null)
            throw new IllegalStateException("TemplateMetaData.getTemplatePath(" + templateId + ") : must call init first");
        return metaDataContents.mtReader.getTemplatePath(templateId);
    }

    /**
     * Returns the type of the specified template.
     * 
     * @param templateId
     *            id of template to look up the type of
     * @return type associated with the specified template id
     */
    public int getTemplateType(int templateId) {
        String configID = VignettePageContext.getJspCfgId();
        MetaDataContents metaDataContents = (MetaDataContents) metaMap.get(configID);
        if (metaDataContents == null)
            throw new IllegalStateException("MetaDataContents object not initialized");

        int retVal = 0;
        VgnMetaData mt = null;
        if (metaDataContents.mtReader == null)
            throw new IllegalStateException("TemplateMetaData.getTemplateType(" + templateId + ") : must call init first");
        mt = metaDataContents.mtReader.getMetaData(templateId);
        retVal = mt.getMTemplateType();
        return retVal;
    }

    /**
     * Initializes this object with data from its metadata datafile.
     * 
     * @param cacheDir
     *            directory path of the meta data cache.
     * @exception IllegalArgumentException
     *                thrown if cacheDir is null or an empty string.
     * @exception Exception
     *                if error occurred while initializing metadata
     */
    public synchronized void init(String cacheDir) throws IllegalArgumentException, Exception {
        // Re-checks under the instance lock, so only the first caller per config id creates a
        // reader. Later calls ignore cacheDir, even a different one.
        String configID = VignettePageContext.getJspCfgId();
        MetaDataContents metaDataContents = null;
        metaDataContents = (MetaDataContents) metaMap.get(configID);
        if (metaDataContents == null) {
            // cacheDir is validated only when no entry exists yet.
            if (cacheDir == null)
                throw new IllegalArgumentException("Path to template metadata cache cannot be NULL");
            if (cacheDir.length() == 0)
                throw new IllegalArgumentException("Path to template metadata cache cannot be an empty string");

            try {
                metaDataContents = new MetaDataContents();
                // The reader is built before the put, so a failure leaves no entry and a later
                // call can retry. Only the message of the failure is kept.
                metaDataContents.mtReader = VgnMTReader.getVgnMTReader(cacheDir, true);
                metaDataContents.initialized = true;
                metaMap.put(configID, metaDataContents);
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            }
        }
    }

    /**
     * Initializes this object with data from its metadata datafile, if not
     * already done for the current config id.
     * 
     * @param cacheDir
     *            directory path of the meta data cache.
     * @exception IllegalArgumentException
     *                thrown if cacheDir is null or an empty string.
     * @exception Exception
     *                if error occurred while initializing metadata
     */
    public static synchronized TemplateMetaData initialize(String cacheDir) throws Exception {
        String configID = VignettePageContext.getJspCfgId();
        MetaDataContents metaDataContents = null;
        metaDataContents = (MetaDataContents) metaMap.get(configID);
        // Holds the class lock, then init() takes the instance lock.
        if (metaDataContents == null)
            singleton.init(cacheDir);
        return singleton;
    }

    /**
     * Returns true if specified template should be cached (by the request
     * client).
     * 
     * @param tpType
     *            id of template
     * @return true if template should be cached, false otherwise
     */
    public boolean isCached(int tpType) {
        String configID = VignettePageContext.getJspCfgId();
        MetaDataContents metaDataContents = (MetaDataContents) metaMap.get(configID);
        if (metaDataContents == null)
            throw new IllegalStateException("MetaDataContents object not initialized");

        boolean retVal = false;
        VgnMetaData mt = null;

        if (metaDataContents.mtReader == null)
            throw new IllegalStateException("TemplateMetaData.isCached(" + tpType + ") : must call init first");
        mt = metaDataContents.mtReader.getMetaData(tpType);
        retVal = mt.getMCache();
        return retVal;
    }

    /**
     * Updates the metadata with the data posted in the "t" parameter of the
     * current request.
     * <P>
     * 
     * @exception IllegalStateException
     *                thrown if the metadata has not been initialized or the
     *                post data is missing
     * @exception IllegalArgumentException
     *                thrown if there is no current request.
     * 
     */
    public synchronized void sync() {
        // sync() and update() share the instance lock, so reader updates run one at a time. The
        // getters do not take this lock.
        String configID = VignettePageContext.getJspCfgId();
        MetaDataContents metaDataContents = (MetaDataContents) metaMap.get(configID);
        if (metaDataContents == null)
            throw new IllegalStateException("MetaDataContents object not initialized");

        if (metaDataContents.mtReader == null)
            throw new IllegalStateException("TemplateMetaData.sync() : must call init first");
        ServletRequest request = VignettePageContext.getRequest();
        if (request == null)
            throw new IllegalArgumentException("TemplateMetdaData.sync() : request cannot be null");
        // The new metadata is read from the request parameter "t".
        String paramVal = request.getParameter("t");
        if (paramVal == null)
            throw new IllegalStateException("TemplateMetdaData.sync() : post data cannot be null");
        metaDataContents.mtReader.updateMetaData(paramVal);
    }

    /**
     * Reloads the meta data for the specified template. This method should only
     * be used when type or template info may have changed since initialization.
     * 
     * @param templateId
     *            string with template id, type, path, etc. separated by ^. The
     *            minimum length string must contain type and path.
     */
    public synchronized void update(String templateId) {
        String configID = VignettePageContext.getJspCfgId();
        // Only update() rejects a null config id before the lookup.
        if (configID == null)
            throw new IllegalStateException("TemplateMetaData.update(" + templateId + ") : config id is not set right");
        MetaDataContents metaDataContents = (MetaDataContents) metaMap.get(configID);
        if (metaDataContents == null)
            throw new IllegalStateException("MetaDataContents object not initialized");
        if (metaDataContents.mtReader == null)
            throw new IllegalStateException("TemplateMetaData.update(" + templateId + ") : must call init first");
        if (templateId == null)
            throw new IllegalArgumentException("TemplateMetaData.update(" + templateId + ") : templateId cannot be null");

        if (templateId.length() == 0)
            throw new IllegalArgumentException("TemplateMetaData.update(" + templateId + ") : templateId cannot be an empty string");
        metaDataContents.mtReader.updateMetaData(templateId);
    }

    /**
     * An inner class, so each instance is bound to the singleton. Its fields are set directly by
     * init().
     */
    class MetaDataContents {
        public VgnMTReader mtReader = null;
        public boolean initialized = false;
    }
}
