/*
 * Declares the storage operations that VgnConfigData forwards to, while null checks, encryption
 * and decryption stay on the caller's side. VgnConfigData follows each successful change with
 * commit(false).
 */
package com.garderen.common.client.cfgdatautil;

import java.util.Vector;

interface VgnConfigDataImpl
{
  final int STUB = 0;
  final int XML = 1;
  final int DB = 2;
  final int BOB_PROXY = 3;
  
  /**
   * VgnConfigData passes false after each single change and true only from its own public
   * commit().
   */
  VgnCfgStatus commit(boolean force);
  
  VgnCfgStatus createNode(String nodePath);
  
  VgnCfgStatus createReference(String nodePath, String varPath);
  
  VgnCfgStatus deleteNode(String nodePath);
  
  VgnCfgStatus deleteReference(String nodePath, String varPath);
  
  VgnCfgStatus deleteVariable(String variablePath);
  
  boolean doesNodeExist(String nodePath);
  
  VgnCfgStatus getChildNodes(String nodePath, Vector childPaths);
  
  VgnCfgStatus getReferences(String variablePath, Vector paths);
  
  VgnConfigVariable getVariable(String variablePath, VgnCfgStatus resStatus);
  
  VgnConfigVariable getVariableNoLookup(String variablePath, VgnCfgStatus resStatus);
  
  VgnCfgStatus getVariables(String nodePath, Vector variables);
  
  VgnCfgStatus setVariable(VgnConfigVariable var);
}
