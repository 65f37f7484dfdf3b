package com.garderen.common.client.cfgdatautil;

import java.util.Vector;

interface VgnConfigDataImpl
{
  final int STUB = 0;
  final int XML = 1;
  final int DB = 2;
  final int BOB_PROXY = 3;
  
  abstract VgnCfgStatus commit(boolean force);
  
  abstract VgnCfgStatus createNode(String paramString);
  
  abstract VgnCfgStatus createReference(String paramString1, String paramString2);
  
  abstract VgnCfgStatus deleteNode(String paramString);
  
  abstract VgnCfgStatus deleteReference(String paramString1, String paramString2);
  
  abstract VgnCfgStatus deleteVariable(String paramString);
  
  abstract boolean doesNodeExist(String paramString);
  
  abstract VgnCfgStatus getChildNodes(String paramString, Vector paramVector);
  
  abstract VgnCfgStatus getReferences(String paramString, Vector paramVector);
  
  abstract VgnConfigVariable getVariable(String paramString, VgnCfgStatus paramVgnCfgStatus);
  
  abstract VgnConfigVariable getVariableNoLookup(String paramString, VgnCfgStatus paramVgnCfgStatus);
  
  abstract VgnCfgStatus getVariables(String paramString, Vector paramVector);
  
  abstract VgnCfgStatus setVariable(VgnConfigVariable paramVgnConfigVariable);
}
