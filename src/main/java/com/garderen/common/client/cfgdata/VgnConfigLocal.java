/*
 * Answers configuration queries from local files, caching one parsed VgnConfigData tree per file
 * path in a lazily created single instance. Each query looks up the tree, parses the file on first
 * use through createConfigTree, and prefixes a slash to the requested id if needed. It reports the
 * outcome in a fresh ConfigResult that holds a status and either an error message or the result
 * text.
 */
package com.garderen.common.client.cfgdata;

import com.garderen.common.client.cfgdatautil.VgnCfgStatus;
import com.garderen.common.client.cfgdatautil.VgnConfigData;
import com.garderen.common.client.cfgdatautil.VgnConfigVariable;

import java.util.Hashtable;
import java.util.Vector;

public class VgnConfigLocal{

	private static final boolean debug = false;
	private static VgnConfigLocal vgnConfig;
	/**
	 * Maps a config file path to its parsed tree. Entries are added and never removed.
	 */
	private Hashtable configTable;

	private VgnConfigLocal(){
		configTable = new Hashtable();
	}

	private boolean createConfigTree(String configFile, ConfigResult result){
		VgnCfgStatus res = new VgnCfgStatus();
		VgnConfigData configTree = new VgnConfigData(configFile, "/",res,false);
		if(!res.isOk()){
			result.setStatus(false);
			result.setError(res.message());
			return false;
		}
		// Only a successful parse is cached, so a file that failed is parsed again on the next
		// query.
		configTable.put(configFile, configTree);
		return true;

	}

	public ConfigResult getChildNodes(String configFile, String nodeId, Vector childNodes){

		ConfigResult result = new ConfigResult();
		VgnConfigData configTree = (VgnConfigData)configTable.get(configFile);
		// When parsing fails, result already holds the error set by createConfigTree and is
		// returned as is.
		if (configTree == null && !createConfigTree(configFile, result)){ 
			return result;
		}

		VgnCfgStatus res = new VgnCfgStatus();
		configTree = (VgnConfigData)configTable.get(configFile);
		String newNodeId = nodeId;

		// nodeId must be non-empty, because charAt(0) is read. "a/b" becomes "/a/b", while "/a/b"
		// is kept.
		if(newNodeId.charAt(0) != '/') newNodeId = "/"+nodeId;
		res = configTree.getChildNodes(newNodeId,childNodes);
		if(!res.isOk()){
			result.setStatus(false);
			result.setError(res.message());
			return result;
		}
		result.setStatus(true);
		// The template is the toString text of the caller's vector after the tree has added nodes
		// to it.
		result.setTemplate(childNodes.toString());
		return result;
	}

	public ConfigResult getConfigVariable(String configFile, String varId){

		ConfigResult result = new ConfigResult();
		VgnConfigData configTree = (VgnConfigData)configTable.get(configFile);
		if (configTree == null && !createConfigTree(configFile, result)){ 
				return result;
		}
			
		VgnCfgStatus res = new VgnCfgStatus();  
		configTree = (VgnConfigData)configTable.get(configFile);
		String newVarId = varId;
		if(varId.charAt(0) != '/') newVarId = "/"+varId;

		VgnConfigVariable var = configTree.getVariable(newVarId, res);
		if(!res.isOk()){
			result.setStatus(false);
			result.setError(res.message());
		}
		else{
				result.setStatus(true);
				result.setTemplate(var.value());
				result.setFlags(var.flags());
		}
		return result;
	}

	public ConfigResult getVarsAtNode(String configFile, String nodeId, Vector childNodes){

		ConfigResult result = new ConfigResult();
		VgnConfigData configTree = (VgnConfigData)configTable.get(configFile);
	    if (configTree == null && !createConfigTree(configFile, result)){ 
		    return result;
	    }

		VgnCfgStatus res = new VgnCfgStatus();
		configTree = (VgnConfigData)configTable.get(configFile);
		String newNodeId = nodeId;

		if(newNodeId.charAt(0) != '/') newNodeId = "/"+nodeId;
		res = configTree.getVariables(newNodeId,childNodes);
		if(!res.isOk()){
			result.setStatus(false);
			result.setError(res.message());
			return result;
		}
		result.setStatus(true);
		result.setTemplate(childNodes.toString());
		return result;
	}

	public static VgnConfigLocal getVgnConfig(){
		if(vgnConfig == null) vgnConfig = new VgnConfigLocal();
		return vgnConfig;
	}
}
