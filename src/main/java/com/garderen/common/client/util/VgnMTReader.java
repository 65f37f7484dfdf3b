/*
 * Keeps a cache of template metadata read from ".met" files in a directory, with one cache per
 * value of VignettePageContext.getJspCfgId(). getVgnMTReader creates one shared instance and calls
 * createReaderContents, which registers fresh contents for the current config id and runs
 * initLocal. initLocal checks the directory and can preload every matching file through
 * loadFromDisk. Each file is parsed by loadFile into a DictAttr, converted by loadDictAttr into
 * VgnMetaData, and indexed by putCache under both its id and its paths. Lookups by id fall back to
 * disk on a miss, while lookups by path read only the cache; updateMetaData drops and re-reads
 * listed ids. Every method looks up the contents again by config id, so callers must first
 * initialize that same config.
 */
package com.garderen.common.client.util;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

public class VgnMTReader
{
    /**
     * Status codes returned by loadFromDisk, putCache, removeCache and updateMetaData; OK and Ok
     * are both 0, so a comparison against either matches.
     */
    public final static int	OK                =  0;
    public final static int	Ok                =  0;
    public final static int	GeneralError	  =  1;
    public final static int	NotInitialized    =  2;
    public final static int	AlreadyInitialized=  3;
    public final static int	NotFound          =  4;
    public final static int	CacheError        =  5;
    public final static int	FileError         =  6;
    public final static int	LockError         =  7;
    
    /**
     * Used both by the file filter and by loadFile; loadFromDisk strips its four characters from
     * names, so "123.met" yields id 123.
     */
    public final static String EXTENSION = ".met";
    /**
     * Maps config id to VgnMTReaderContents; the synchronized wrapper guards each single get or
     * put, but not the get-then-put sequence in createReaderContents, which relies on that
     * method's own lock.
     */
    public static Map mtReaderMap = Collections.synchronizedMap(new HashMap());
    public static String _thisClass = "VgnMTReader";
    /**
     * Set by getVgnMTReader and returned again by initLocal; initLocal's preload calls
     * loadFromDisk on it, so it must already be non-null when preloading.
     */
    public static VgnMTReader _reader = null;
       
    /**
     * Per-config state: after putCache, every path in pathId maps to an id present in idMetadata,
     * and removeCache removes from both tables.
     */
    class VgnMTReaderContents {
        public boolean _initialized = false;
        public String _templateDir = null;
        public Hashtable pathId = new Hashtable();		// templatePath=>templateId
        public Hashtable idMetadata = new Hashtable();  // templateId=>MetaData
        public VgnMTReaderFilenameFilter _fileFilter;
        /**
         * Number of cached templates whose variations flag is set; putCache adds one only when the
         * id was not yet cached, and removeCache subtracts one.
         */
        public int mVariationsCounter = 0;
       
      	public VgnMTReaderContents() {
	        mVariationsCounter   = 0;
	        _fileFilter = new VgnMTReaderFilenameFilter();
      	}
    }

    	
        /**
         * Matches by suffix only and is case sensitive, so "7.MET" is rejected, while "a.met"
         * passes and then fails id parsing in loadFromDisk.
         */
        class VgnMTReaderFilenameFilter implements FilenameFilter {
    	// Accept meta data files only
    	    public boolean accept(File dir, String file){
           	    if (file.endsWith(EXTENSION))
        		    return true;
    	        return false;
    	    }
        }

    private VgnMTReader(String templateDir) {
        return;
        }

    /**
     * Locks the shared instance. Contents that already exist and are initialized are left as they
     * are, so repeated calls cost little. Otherwise new contents go into the map before initLocal
     * runs, because initLocal reads them back from the map. _initialized is set only after
     * initLocal returns; if initLocal throws, the uninitialized contents stay and the next call
     * rebuilds them.
     */
    public synchronized void createReaderContents(String metaTemplateDir, boolean preloadFromDisk) throws Exception {
	      String configID = VignettePageContext.getJspCfgId();
	      Log.debug(_thisClass+".createReaderContents: JspCfgId = "+configID);
	      VgnMTReaderContents mtReaderContents = (VgnMTReaderContents)mtReaderMap.get(configID);
	      if (mtReaderContents == null || !mtReaderContents._initialized) {
		      mtReaderContents = new VgnMTReaderContents();
		      if (mtReaderContents != null && mtReaderMap != null) {
		         mtReaderMap.put(configID,mtReaderContents);
		         _reader = initLocal(metaTemplateDir, preloadFromDisk);
		         mtReaderContents._initialized = true;
		      }
		   }
    }

    /**
     * The id stored inside the file must equal the requested id, or it throws before caching; for
     * example, 42.met declaring id 41 fails.
     */
    public VgnMetaData getFromDisk(int id) {
    	VgnMetaData md = loadFile(id);
    	if (md.getMTemplateId()!=id)
    		throw new IllegalStateException("Invalid id for template: "+id);
    	putCache(md);
    	return md;
    }
    
    /**
     * Checks the cache first; on a miss getFromDisk both loads and caches, so a second call for
     * the same id is served from memory.
     */
    public VgnMetaData getMetaData(int id) {
        VgnMetaData md = new VgnMetaData();
        String configID = VignettePageContext.getJspCfgId();
        VgnMTReaderContents mtReaderContents = (VgnMTReaderContents)mtReaderMap.get(configID);
    	
        if(mtReaderContents==null)
        	throw new IllegalStateException("VgnMTReaderContents Not initialized");
        if(!mtReaderContents._initialized)
        	throw new IllegalStateException("Not initialized");
        
    	md = (VgnMetaData)mtReaderContents.idMetadata.get(new Integer(id));
        if (md != null) 
        	return md;
    	return getFromDisk(id); 
    }
    
    /**
     * Never falls back to disk, so a path is only known if its template was preloaded or fetched
     * by id earlier. An empty path is only logged and then fails the lookup; a null path reaches
     * Hashtable.get, which throws NullPointerException.
     */
    public VgnMetaData getMetaData(String path) {
    	if(path==null || path.length()< 1)
    		Log.error(_thisClass + ".getMetaData(path) method called with empty path"); 
		Log.debug(_thisClass + ".getMetaData(" + path + ")");
        VgnMetaData md = new VgnMetaData();
        String configID = VignettePageContext.getJspCfgId();
        VgnMTReaderContents mtReaderContents = (VgnMTReaderContents)mtReaderMap.get(configID);

        if(mtReaderContents==null)
        	throw new IllegalStateException("VgnMTReaderContents Not initialized");
        if (!mtReaderContents._initialized)
			throw new IllegalStateException("VgnMTReader Not initialized");
        Integer i =(Integer) mtReaderContents.pathId.get(path);
        int id;
        if (i != null)
        	id = i.intValue();
        else
        	throw new IllegalStateException("Unable to find template for path: " + path);

        md = (VgnMetaData)mtReaderContents.idMetadata.get(new Integer(id));
        if(md==null)
        	throw new IllegalStateException("Error loading medadata for template: " + path);
        return md;
    }

    /**
     * Returns the first path of the template, or null on any failure, including an unknown id, a
     * missing file or a template with no path list.
     */
    public String getTemplatePath(int id) {
    	String configID = VignettePageContext.getJspCfgId();
        VgnMTReaderContents mtReaderContents = (VgnMTReaderContents)mtReaderMap.get(configID);
        if(mtReaderContents==null)
	        throw new IllegalStateException("VgnMTReaderContents Not initialized");
                
    	try {VgnMetaData md = getMetaData(id);
        return md.getMPath().stringAt(0);
    	} catch (Exception e) {return null;}
    }

    /**
     * Every call runs createReaderContents, so each new config id gets its own contents under the
     * same instance; the directory and preload flag take effect only when that config is not yet
     * initialized.
     */
    public static synchronized VgnMTReader getVgnMTReader(String metaTemplateDir, boolean preloadFromDisk) throws Exception {
        Log.debug(_thisClass + ".getVgnMTReader(" + metaTemplateDir + "," + preloadFromDisk + ")");
    	if (_reader==null) 
    	   _reader = new VgnMTReader(metaTemplateDir);
        _reader.createReaderContents(metaTemplateDir, preloadFromDisk);
    	return _reader;
    }
    
   /**
    *  Initialize for a single local file system.
    *	@param	metaTemplateDir		fully qulified path name of the meta-template dir
    *  @param	preloadFromDisk		should the table be preloaded with the content of the store
    */
   private static VgnMTReader initLocal(String metaTemplateDir, boolean preloadFromDisk ) throws Exception {
      Log.debug(_thisClass + ".initLocal(" + metaTemplateDir + "," + preloadFromDisk + ")");
      
      String configID = VignettePageContext.getJspCfgId();
      VgnMTReaderContents mtReaderContents = (VgnMTReaderContents)mtReaderMap.get(configID);
      if(mtReaderContents==null)
      	throw new Exception(" VgnMTReaderContents object is null");
      
      // loadFile joins directory, id and suffix directly, so "/meta" must become "/meta/" to give
      // "/meta/12.met".
      if (!metaTemplateDir.endsWith(File.separator))
		   metaTemplateDir += File.separator;
   	  mtReaderContents._templateDir = metaTemplateDir;	    
   	  
   	  File dir = new File(metaTemplateDir); 
   	  String cachePath = dir.getAbsolutePath();
   		
   	  // Each failure clears _templateDir before throwing, leaving the contents without a
   	  // directory.
   	  if(!dir.exists()) {
   		   Log.error(cachePath + " directory does not exist");
   		   mtReaderContents._templateDir = null;
   		   throw new Exception(cachePath + " directory does not exist");
   	  }
   	   
   	  if(!dir.isDirectory()) {
   		   Log.error(cachePath + " is not a directory");
   		   mtReaderContents._templateDir = null;
   		   throw new Exception(cachePath + " is not a directory");
   	  }
   	  
      // A FileError result becomes an IllegalStateException here, while IllegalStateException
      // thrown for a single file propagates unchanged.
      if ( preloadFromDisk ) {
      	if ((_reader.loadFromDisk(metaTemplateDir))!=VgnMTReader.OK) {
	   		mtReaderContents._templateDir = null;
	   		Log.error("Cannot initialize from directory : " + metaTemplateDir);
         	throw new IllegalStateException("Cannot initialize from directory : " + metaTemplateDir); 
         }
   	  }
   	  return _reader;
    }
    
   /**
    *  Converts a DictAttr to a VgnMetaData object.
    */
   private VgnMetaData loadDictAttr(DictAttr dictAttr) {
      VgnMetaData md = new VgnMetaData();
      try {
	   // The id is mandatory: a missing or non-numeric "id" lands in the outer catch and becomes
	   // an IllegalStateException.
	   md = new VgnMetaData(Integer.parseInt(dictAttr.getString("id")));
	
		// The remaining keys are optional: no TemplateType leaves 0, cache is true only for
		// exactly "y", variations is true when "symbols" is non-empty, and failing paths give
		// null.
		try {
		   md.setMTemplateType(Integer.parseInt(dictAttr.getString("TemplateType")));
		} catch(NullPointerException npe) {
		} catch(NumberFormatException nfe) {}
	
		try {
		   md.setMCache( "y".equals(dictAttr.getString("cache")) );
		} catch(NullPointerException npe) {
		   md.setMCache(false);
		}
	
		try {
         md.setMVariations( dictAttr.getString("symbols").length() > 0 );
		} catch(NullPointerException npe) {
			md.setMVariations(false);
		}

		try {
			md.setMTableName( dictAttr.getString("tableName") );
		} catch(NullPointerException npe) {}
	
		try {
			md.setMExtension( dictAttr.getString("extension") );
		} catch(NullPointerException npe) {}

      try {
			md.setMPath( dictAttr.getList("paths") );
		} catch (Exception e) {
			md.setMPath( null );
		}
				
		try {
			md.setMOid( dictAttr.getString("objid") );
		} catch(Exception e) {}
	} catch(Exception e) {
      e.printStackTrace();
      throw new IllegalStateException(
         "Error loading DictAttr: " + dictAttr);
   }
      return md;
   }

    
   private VgnMetaData loadFile(int id) {
      String configID = VignettePageContext.getJspCfgId();
      VgnMTReaderContents mtReaderContents = (VgnMTReaderContents)mtReaderMap.get(configID);
      if(mtReaderContents==null)
         throw new IllegalStateException("VgnMTReaderContents Not initialized");
      String filename = mtReaderContents._templateDir + Integer.toString(id) + EXTENSION;
      Log.debug("VgnMTReader.loadFile(" + id + ") : " + filename);

      File metaFile = new File(filename);
      if(metaFile.exists() && metaFile.canRead()) {
         return loadFile(metaFile);
      }
      throw new IllegalStateException(
         "Cannot read meta data file for id: "+id);
    }

    /**  Read a File in the metastore directory.
    */
    private VgnMetaData loadFile(File metaFile) {
      // IOException becomes an unchecked IllegalStateException carrying only the message, which
      // loadFromDisk rethrows instead of returning FileError.
      DictAttr dictAttr;
      VgnMetaData md = new VgnMetaData();
      try {
         dictAttr = (DictAttr) BobTalk2.parseFile(metaFile.getAbsolutePath());
      } catch (IOException e) {
         throw new IllegalStateException(e.getMessage()); 
      }
      return loadDictAttr(dictAttr);
   }
      
    /**
    Load the MTReader with the Meta Templates from the
    directory */
   private int loadFromDisk(String metaTemplateDir) {
      Log.debug("loadFromDisk(" + metaTemplateDir + ")");
      
      String configID = VignettePageContext.getJspCfgId();
      VgnMTReaderContents mtReaderContents = (VgnMTReaderContents)mtReaderMap.get(configID);
      if(mtReaderContents==null)
         throw new IllegalStateException("VgnMTReaderContents Not initialized");
      // list returns bare names filtered by suffix, so new File(name).getName() below yields the
      // name itself.
      String[] fileList = new File(metaTemplateDir).list(mtReaderContents._fileFilter);
      
      VgnMetaData md;
      DictAttr dictAttr = null;
      int templateID;
	   for (int i = 0; i < fileList.length; i++) {
         try {
            StringBuffer sb = new StringBuffer(new File(fileList[i]).getName());
            // Cuts the suffix, e.g. "305.met" becomes "305", which is parsed as the template id.
            sb.setLength(sb.length()-(EXTENSION.length()));
            templateID = Integer.parseInt(sb.toString());
            // A file whose inner id differs from its name throws IllegalStateException and aborts
            // the whole preload.
            md = getFromDisk(templateID);
            if (md==null) {
               throw new IllegalStateException("File error");
            }
            if ((putCache(md)) != OK) {
               throw new IllegalStateException("Problem populating cache");
            }
			} 
         catch (IllegalStateException ise) {
					throw ise;
			} 
         catch(Exception e) {
				return FileError;
			}
	}
      return OK;
   }
    
    /**  Test routine. */
   public static void main(String [] args) {
      // args[0] is the directory, args[1] an optional preload flag defaulting to true, and args[2]
      // an optional id whose first path is printed.
      boolean loadFromDisk = true;
      try { loadFromDisk = Boolean.valueOf(args[1]).booleanValue(); } catch (Exception e) {}
      try { _reader = VgnMTReader.getVgnMTReader(args[0], loadFromDisk); } catch (Exception e) { e.printStackTrace(); System.exit(1); }
      Log.debug("_reader: " + _reader.toString());
      if (args.length> 2) {
      	System.err.println("path: "+_reader.getTemplatePath(Integer.valueOf(args[2]).intValue()));
      }	
      Log.debug("_reader: " + _reader.toString());
      System.exit(0);
   }

    
    /**
    * Bounces template before inserting into cache.
    */
    private int putCache(VgnMetaData md)
    {
      // Needs contents for the current config id; it indexes the template under all its paths, and
      // then under its id.
      Log.debug( _thisClass + ".putCache(" + md.getMTemplateId() + ")");
      String configID = VignettePageContext.getJspCfgId();
      VgnMTReaderContents mtReaderContents = (VgnMTReaderContents)mtReaderMap.get(configID);
      if(mtReaderContents==null)
        throw new IllegalStateException("VgnMTReaderContents Not initialized");
         
		// A path already mapped to another template is reassigned to this id.
		int id = md.getMTemplateId();
		String[] paths = md.splitPaths();
		if (paths!=null) 
			for (int i=0; i<paths.length; i++) 
				mtReaderContents.pathId.put(paths[i], new Integer(id));
		
		// counted once per template: loading from disk already puts it
		if (mtReaderContents.idMetadata.put(new Integer(id),md) == null && md.getMVariations()) 
			mtReaderContents.mVariationsCounter++;
		return OK;
    }

    /**
    Remove an entry from the metstore.*/
    private int removeCache(VgnMetaData md)   {
      // Throws if the id is not cached. Otherwise it drops every path mapped to the id, not only
      // the paths listed in md, and adjusts the counter by md's own flag.
      Log.debug(_thisClass+".remove("+md+")");
      String configID = VignettePageContext.getJspCfgId();
      VgnMTReaderContents mtReaderContents = (VgnMTReaderContents)mtReaderMap.get(configID);
      if(mtReaderContents==null)
         throw new IllegalStateException("VgnMTReaderContents Not initialized");   
                      
                       	
      int id = md.getMTemplateId();
      
      if(!mtReaderContents.idMetadata.containsKey(new Integer(id))) 
      	throw new IllegalStateException("id map does not contain entry for id: "+id); 
      
		mtReaderContents.idMetadata.remove(new Integer(id));
		for(Enumeration enumeration = mtReaderContents.pathId.keys();enumeration.hasMoreElements();) {
			String path = (String) enumeration.nextElement();
			if(((Integer)mtReaderContents.pathId.get(path)).intValue() == id)
				mtReaderContents.pathId.remove(path);
		}
      
		if(md.getMVariations())
         mtReaderContents. mVariationsCounter--;

      return Ok;
    }

   /**
    * Expects contents registered for the current config id; with none, reading the counter throws
    * NullPointerException.
    */
   public String toString() {
      String configID = VignettePageContext.getJspCfgId();
      VgnMTReaderContents mtReaderContents = (VgnMTReaderContents)mtReaderMap.get(configID);
   	  return  "[ " +
   	  _thisClass + " " +
      "mVariationsCounter:" + mtReaderContents.mVariationsCounter + " " +
      "pathId:" + mtReaderContents.pathId.size() + " " +
		"idMetadata:" + mtReaderContents.idMetadata.size() + " "+ "]";
   }


   /**
   Update the store with the new/changed Meta Data.
   @param	id		id of the template to update
   */
   private int updateMetaData(int id) {
      // Reloads one id: a cached entry is removed and then re-read, so changed file content
      // replaces it. If the file has since been deleted, the entry stays removed and Ok is
      // returned. If the id was never cached and has no file, getMetaData throws.
      Log.debug(_thisClass+".updateMetaData("+id+")");
      String configID = VignettePageContext.getJspCfgId();
      VgnMTReaderContents mtReaderContents = (VgnMTReaderContents)mtReaderMap.get(configID);
      if(mtReaderContents==null)
         throw new IllegalStateException("VgnMTReaderContents Not initialized");
      if (!mtReaderContents._initialized)    
         return NotInitialized;
            
   	  VgnMetaData md = getMetaData(id);
   	  if (md!=null) // this template is in our metastore
	  	  removeCache(md);
      try { 	md = getFromDisk(id); }
      catch(Exception e) {          return Ok; }// the store doesn't have it
      try { return putCache(md);	}
      catch(Exception e) {
	  		throw new IllegalStateException(e.getMessage());
      }
   }

   /**
   Update the store with the new/changed Meta Data.
   @param	templateIds		a list of template ids to update
   */
   public int updateMetaData(String templateIds) {
      // Tokens are split on spaces, and runs of spaces are skipped, so "12  40 7" gives 12, 40 and
      // 7. Non-numeric or failing ids are skipped, and a non-Ok result such as NotInitialized
      // stops the loop, yet the method still returns OK.
      Log.debug(_thisClass + ".updateMetaData("+templateIds+")");
      String configID = VignettePageContext.getJspCfgId();
      VgnMTReaderContents mtReaderContents = (VgnMTReaderContents)mtReaderMap.get(configID);
      if(mtReaderContents==null)
         throw new IllegalStateException("VgnMTReaderContents Not initialized");
      if (!mtReaderContents._initialized)
         return NotInitialized;
      
      StringTokenizer st = new StringTokenizer(templateIds, " ");
      // Locks pathId so that concurrent batch updates for the same config do not interleave; other
      // methods do not take this lock.
      synchronized(mtReaderContents.pathId) {
			while(st.hasMoreTokens()) {
			  try {
			    int id = (new Integer(st.nextToken())).intValue();
			    if((updateMetaData(id)) != Ok) break;
			  } catch(Exception e) {
			    // ids that cannot be updated are skipped
			  }
			}
      }
      return OK;
   }    
}
