/*
 * Loads native libraries through a JNI loader library kept in a configured bin directory. The
 * first load call runs init, which takes the home directory from setVgnHome or the
 * com.garderen.home property, requires setVgnBinDir to have been called, loads the loader from
 * that directory and passes the home to the native setEnv. Each loadLibrary call then has the
 * native loader prepare the named library before System.load loads it. Once init succeeds its
 * results are fixed, so the setters must be called before the first load.
 */
package com.garderen.common.client.util;

import java.io.File;

public class VSystem
{

	/**
	 * Set only after the loader loads and setEnv returns, so a failed init is retried in full on
	 * the next call.
	 */
	private static boolean mInitialized = false;
	private static String  mVgnHome     = null;
	private static String  mVgnBinDir   = null;
	private static String  mLibPath     = null;
	
	final static private String JAVA_LIBRARY_PATH = "java.library.path";
	final static private String LIB_LOADER = "VgnJNILoader";
	final static private String ALREADY_LOADED_MSG = "already loaded";
	final static private String VGN_HOME_PROP = "com.garderen.home";
    final static private boolean debug = false;
	
    /**
     * Adds the platform prefix and suffix: on an os.name containing SunOS, VgnJNILoader becomes
     * libVgnJNILoader.so, elsewhere VgnJNILoader.dll.
     */
    private static String getNativeLibName(String libName)
    {
        String nativeLibName = "";


		if(System.getProperty("os.name").indexOf("SunOS") > -1) {
            nativeLibName += "lib" + libName + ".so";}
    	else {
            nativeLibName += libName + ".dll";}
            
        return nativeLibName;
    }


    private static void init() throws VSystemException
    {
        File dir;
		String libDir, absPath, libPath, err;

		if (!mInitialized)
		{
            if ( mVgnHome == null ) {
                mVgnHome = System.getProperty(VGN_HOME_PROP);}
            if ( mVgnHome == null ) {
                throw new VSystemException(VGN_HOME_PROP + " property is missing",
            							VSystemException.NOT_INITIALIZED_ERROR);}
            if ( mVgnBinDir == null ) {
                throw new VSystemException("bin directory is missing",
            							VSystemException.NOT_INITIALIZED_ERROR);}
   			libDir  =  mVgnBinDir;

            dir     = new File(libDir);
            absPath = dir.getAbsolutePath();
            // Absolute bin directory, reused by loadLibrary(String) as the directory of every
            // later library.
            mLibPath = absPath;
            libPath = absPath + File.separatorChar;
            libPath += getNativeLibName(LIB_LOADER);
			try {
				System.load(libPath);
			}
			catch (SecurityException se) {
	            throw new VSystemException("Insufficient permission to " +
									        "load native library:" + libPath,
											VSystemException.LIBRARY_LOAD_PERMISSION_ERROR,
											se);
			}
			catch (UnsatisfiedLinkError le) {
				err = le.getMessage();
				// a library that is already loaded is not an error
				if (err.indexOf(ALREADY_LOADED_MSG) <= 0) {
					throw new VSystemException("Can't find library:" + libPath,
                								VSystemException.LIBRARY_LOAD_ERROR,
                								le);
				}
			}
            
			// setEnv is itself native, so it can run only once the loader library is loaded.
			setEnv("VGN_HOME",mVgnHome);
			mInitialized = true;
		}
    }


    public static void loadLibrary(String libName) throws VSystemException
    {
        init();
        loadLibrary(mLibPath, libName);
    }


    public static void loadLibrary(String libDir, String libName) throws VSystemException
    {
		String nativeLibName, absPath, fullLibPath;
        File   dir;

        init();
        dir = new File(libDir);
        absPath = dir.getAbsolutePath();
        StringBuffer buffer = new StringBuffer();
        // On failure the native loader writes its reason into buffer, which becomes the exception
        // message.
        if (!loadLibraryNative(absPath, libName, buffer))
		{
            throw new VSystemException(buffer.toString(),
                                        VSystemException.LIBRARY_LOAD_ERROR);
        }

        /* load the library itself */
        nativeLibName = getNativeLibName(libName);
        fullLibPath = libDir + File.separatorChar + nativeLibName ;
        System.load(fullLibPath);
    }


    private static native boolean loadLibraryNative(String dirPath, String libName, StringBuffer err);


    public static native void setEnv(String name, String value);


    public static void setVgnBinDir(String vgnBinDir) {
        mVgnBinDir = vgnBinDir;
    }


    public static void setVgnHome(String vgnHome) {
        mVgnHome = vgnHome;
    }
}
