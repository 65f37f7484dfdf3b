package com.garderen.common.client.util;

import javax.servlet.ServletRequest;

/**
 ** Interface to the native implementation for retrieving Template information
 ** from the Vignette Template cache
 **/
class TemplateMetaDataImpl {

    private boolean loaded = false;

    TemplateMetaDataImpl() throws VSystemException {
        if (!loaded) {
            VSystem.loadLibrary("jnicfgdata");
            loaded = true;
        }
    }

    /**
     ** Extension used to construct path of template.
     **/
    native String getExtension(int templateId);

    /**
     ** Retrieve the name of the table that stores the provided template type
     **/
    native String getTableName(int templateId);

    /**
     ** Retrieve the TemplateId for the input path
     **/
    native int getTemplateId(String templatePath);

    /**
     ** Template OID (Object Identifier)
     **/
    native String getTemplateOid(int templateId);

    /**
     ** Retrieve the path of the template with the given id.
     **/
    native String getTemplatePath(int id);

    /**
     ** Retrieve the type of the template with the given id.
     **/
    native int getTemplateType(int id);

    /**
     ** Read the metadata from the metadata cache
     **/
    static native void init(String cacheDir);

    /**
     ** Whether the template should be cached.
     **/
    native boolean isCached(int templateTypeId);

    /**
     ** Update the metadata from the given request.
     **/
    static native void sync(ServletRequest request);

    /**
     ** Retrieve the metadata of a metadata type and store it in the metadata
     ** cache.
     **/
    static native void update(String templateId);
}
