package com.garderen.common.client.cfgdatautil;

import java.util.Collections;
import java.util.Vector;

/**
 * Facade over a VgnConfigDataImpl. Each change is followed by commit(false). Encrypted variables
 * are decrypted on read and encrypted on write.
 */
public class VgnConfigData
{
  public VgnConfigData(String cfgDataPath, String project, VgnCfgStatus resStatus, boolean autoCommit)
  {
    // The backend is always the XML implementation. resStatus is handed to it unchanged and is not
    // checked here.
    mImpl = new VgnConfigDataXML(cfgDataPath, project, resStatus, autoCommit);
  }
  
  // create node
  public VgnCfgStatus createNode(String nodePath)
  {
    if (nodePath == null)
    {
      return new VgnCfgStatus(VgnCfgStatus.invalidArg, "VgnConfigDataXML.createNode - null input parameter");
    }
    // forward the call to the implementation
    VgnCfgStatus res = mImpl.createNode(nodePath);
    // A failed change is returned as is, and no commit is attempted.
    if(res.isOk() == false){
      return res;
    }
    // if successful commit the implementation
    return mImpl.commit(false);
  }
  
  /**
   * Unlike createNode, null arguments are not checked here and go straight to the implementation.
   */
  public VgnCfgStatus createReference(String nodePath, String varPath)
  {
    // forward the call to the implementation
    VgnCfgStatus res = mImpl.createReference(nodePath, varPath);
    if (res.isOk() == false)
    {
      return res;
    }
    // if successful commit the implementation
    return mImpl.commit(false);
  }
  
  // decrypt paramter variable
  public VgnCfgStatus decrypt(VgnConfigVariable var)
  {
    // create StringBuffer for storing decrypted value
    StringBuffer tlsDecryptedData = new StringBuffer();
    
    // decrypt value
    if(VgnPassword.DecryptWithP0(var.value().getBytes(), tlsDecryptedData) == false)
    {
      // error during decryption 
      return new VgnCfgStatus(VgnCfgStatus.fail, "VgnConfigData::decrypt - Error during decryption");
    }
    // The value is replaced before the default is decrypted. If the default then fails, var keeps
    // a decrypted value with an encrypted default.
    var.setValue(tlsDecryptedData.toString());
    
    // decrypt default value
    tlsDecryptedData.setLength(0);
    // The buffer was cleared first so the default is not appended to the decrypted value.
    if(VgnPassword.DecryptWithP0(var.defaultValue().getBytes(), tlsDecryptedData) == false)
    {
      // error during decryption 
      return new VgnCfgStatus(VgnCfgStatus.fail, "VgnConfigData::decrypt - Error during decryption");
    }
    var.setDefaultValue(tlsDecryptedData.toString());
    return new VgnCfgStatus();
  }
  
  // delete node
  public VgnCfgStatus deleteNode(String nodePath)
  {
    if (nodePath == null)
    {
      return new VgnCfgStatus(VgnCfgStatus.invalidArg, "VgnConfigDataXML.deleteNode - null input parameter");
    }
    // forward the call to the implementation
    VgnCfgStatus res = mImpl.deleteNode(nodePath);
    if (res.isOk() == false)
    {
      return res;
    }
    // if successful commit the implementation
    return mImpl.commit(false);
  }
  
  public VgnCfgStatus deleteReference(String nodePath, String varPath)
  {
    // forward the call to the implementation
    VgnCfgStatus res = mImpl.deleteReference(nodePath, varPath);
    if (res.isOk() == false)
    {
      return res;
    }
    // if successful commit the implementation
    return mImpl.commit(false);
  }
  
  // delete a variable
  public VgnCfgStatus deleteVariable(String variablePath)
  {
    if (variablePath == null)
    {
      return new VgnCfgStatus(VgnCfgStatus.invalidArg, "VgnConfigDataXML.deleteVariable - null input parameter");
    }
    // forward the call to the implementation
    VgnCfgStatus res = mImpl.deleteVariable(variablePath);
    if (res.isOk() == false)
    {
      return res;
    }
    // if successful commit the implementation
    return mImpl.commit(false);
  }
  
  // determine if a node exists
  public boolean doesNodeExist(String path)
  {
    // A null path reports false without reaching the implementation.
    if (path == null)
    {
      return false;
    }
    return mImpl.doesNodeExist(path);
  }
  
  // encrypt parameter variable
  public static VgnCfgStatus encrypt(VgnConfigVariable var)
  {
    // create StringBuffer for storing encrypted value
    StringBuffer tlsEncryptedData = new StringBuffer();
    
    // encrypt value
    if(VgnPassword.EncryptWithP0(var.value(), tlsEncryptedData) == false)
    {
      // error during encryption 
      return new VgnCfgStatus(VgnCfgStatus.fail, "VgnConfigData.encrypt - Error during encryption");
    }
    // As in decrypt, a failure on the default leaves the value already encrypted.
    var.setValue(tlsEncryptedData.toString());
    
    // encrypt default value
    tlsEncryptedData.setLength(0);
    if(VgnPassword.EncryptWithP0(var.defaultValue(), tlsEncryptedData) == false)
    {
      // error during encryption 
      return new VgnCfgStatus(VgnCfgStatus.fail, "VgnConfigData.encrypt - Error during encryption");
    }
    var.setDefaultValue(tlsEncryptedData.toString());
    
    return new VgnCfgStatus();
  }
  
  // get child paths of the specified node
  public VgnCfgStatus getChildNodes(String nodePath, Vector childPaths)
  {
    // An empty node path is rejected as well as a null one.
    if (nodePath == null || nodePath.length() == 0 || childPaths == null)
    {
      return new VgnCfgStatus(VgnCfgStatus.invalidArg, "VgnConfigDataXML.getChildNodes - null input parameter");
    }
    // forward the call to the implementation
    return mImpl.getChildNodes(nodePath, childPaths);
  }
  
  // get paths that reference this variable
  public VgnCfgStatus getReferences(String variablePath, Vector paths)
  {
    // No argument checks, so nulls reach the implementation.
    return mImpl.getReferences(variablePath, paths);
  }
  
  // get a variable value
  public VgnConfigVariable getVariable(String variablePath, VgnCfgStatus resStatus)
  {
    // With a null resStatus there is nowhere to report the error, so null is the only signal.
    if (variablePath == null || resStatus == null)
    {
      if (resStatus != null)
      {
        resStatus.setCode(VgnCfgStatus.invalidArg);
        resStatus.setMessage("VgnConfigDataXML.getVariable - null input parameter.");
      }
      return null;
    }
    // forward the call to the implementation
    VgnConfigVariable var = mImpl.getVariable(variablePath, resStatus);
    // The implementation reports failure through resStatus, so var is used only when that is OK.
    if (resStatus.isOk() == false)
    {
      return null;
    }
    
    // flag bit 1 marks an encrypted variable
    if ((var.flags() & VgnCfgUtil.VGNCFG_ENCRYPT) != 0)
    {
      // The decrypt result overwrites resStatus, so a decryption failure makes this return null.
      VgnCfgStatus d = decrypt(var);
      resStatus.set(d.code(), d.message());
    }
    return resStatus.isOk() ? var : null;
  }
  
  /**
   * Same steps as getVariable but reads through getVariableNoLookup. The error message still names
   * getVariable.
   */
  public VgnConfigVariable getVariableNoLookup(String variablePath, VgnCfgStatus resStatus)
  {
    if (variablePath == null || resStatus == null)
    {
      if (resStatus != null)
      {
        resStatus.setCode(VgnCfgStatus.invalidArg);
        resStatus.setMessage("VgnConfigDataXML.getVariable - null input parameter.");
      }
      return null;
    }
    // forward the call to the implementation
    VgnConfigVariable var = mImpl.getVariableNoLookup(variablePath, resStatus);
    if (resStatus.isOk() == false)
    {
      return null;
    }
    
    if ((var.flags() & VgnCfgUtil.VGNCFG_ENCRYPT) != 0)
    {
      VgnCfgStatus d = decrypt(var);
      resStatus.set(d.code(), d.message());
    }
    return resStatus.isOk() ? var : null;
  }
  
  // get Variables for the specified node
  public VgnCfgStatus getVariables(String nodePath, Vector variables)
  {
    if (nodePath == null || nodePath.length() == 0 || variables == null)
    {
      return new VgnCfgStatus(VgnCfgStatus.invalidArg, "VgnConfigDataXML.getVariables - null input parameter");
    }
    // forward the call to the implementation
    VgnCfgStatus res = mImpl.getVariables(nodePath, variables);
    if (res.isOk() == false)
    {
      return res;
    }
    
    // decrypt if needed
    int cnt = variables.size();
    for (int i = 0; i < cnt; i++)
    {
      VgnConfigVariable var = (VgnConfigVariable) variables.elementAt(i);
      // Decryption changes the caller's Vector elements in place. An error stops the loop, leaving
      // earlier entries decrypted and the list unsorted.
      if ((var.flags() & VgnCfgUtil.VGNCFG_ENCRYPT) != 0)
      {
        res = decrypt(var);
        if (res.isOk() == false)
        {
          return res;
        }
      }
    }
    // sort the variables
    Collections.sort(variables);
    // When this is reached, res is OK: either the getVariables status or the last decrypt result.
    return res;
  }
  
  // set a variable
  public VgnCfgStatus setVariable(VgnConfigVariable var)
  {
    if (var == null)
    {
      return new VgnCfgStatus(VgnCfgStatus.invalidArg, "VgnConfigDataXML.setVariable - null input parameter");
    }
    // save the original variable
    VgnCfgStatus res = new VgnCfgStatus();
    // The old value, decrypted if flagged, is kept so it can be written back if the commit fails.
    VgnConfigVariable oldV = getVariable(var.path(), res);
    
    // code 6: the variable does not exist yet
    if ((res.isOk() == false) && (res.code() != VgnCfgStatus.noSuch))
    {
      return res;
    }
    
    // encrypt varible's value if needed
    VgnConfigVariable encryptedVar = (VgnConfigVariable) var.clone();
    // Only the clone is encrypted, so the caller's var keeps its plain value.
    if ((var.flags() & VgnCfgUtil.VGNCFG_ENCRYPT) != 0)
    {
      res = encrypt(encryptedVar);
      if(res.isOk() == false){
        return res;
      }
    }
    res = mImpl.setVariable(encryptedVar);
    
    if (res.isOk() == false){
      return res;
    }
    
    // Rollback happens only when the commit fails and a previous value existed. A new variable
    // that fails to commit is left in the implementation.
    res = mImpl.commit(false);
    if ((res.isOk() == false) && (oldV != null))
    {
      // getVariable gave the old value decrypted
      if ((oldV.flags() & VgnCfgUtil.VGNCFG_ENCRYPT) != 0)
      {
        encrypt(oldV);
      }
      // No commit follows the restore, so it only resets the implementation's state.
      VgnCfgStatus rstRes = mImpl.setVariable(oldV);
      if (rstRes.isOk() == false)
      {
        // A failed restore replaces the commit error with this message.
        res = new VgnCfgStatus(VgnCfgStatus.fail, "VgnConfigData::setVariable\n" +
        "Could not restore original variable after commit failed.");
      }
    }
    return res;
  }
  
  /**
   * The public commit forces, while the single-change methods above use commit(false).
   */
  public VgnCfgStatus commit()
  {
    return mImpl.commit(true);
  }
  
  /**
   * Assigned only in the constructor.
   */
  private VgnConfigDataImpl mImpl;
}
