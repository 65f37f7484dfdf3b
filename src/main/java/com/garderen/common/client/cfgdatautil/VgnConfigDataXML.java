/*
 * Keeps a configuration tree in memory and stores it in a file as encrypted XML. The constructor
 * gets the mP1 password through VgnPassword, then either decrypts and parses an existing file into
 * a tree of VgnConfigComponent objects or starts a new tree with only a root. Path-based methods
 * find, create, list and delete nodes and variables, and each one resolves its path through
 * getXMLElement against that shared root. Edits change only the in-memory tree; commit serializes
 * the tree, encrypts it and overwrites the file, either on each call or, when auto-commit is off,
 * only when forced after a change has been recorded.
 */
package com.garderen.common.client.cfgdatautil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Implements VgnConfigDataImpl over one cache file; paths use '/' as separator with "/" as the
 * root, and every lookup assumes m_cachefileXML is non-null, which the constructor guarantees only
 * on its success paths.
 */
class VgnConfigDataXML implements VgnConfigDataImpl {
    /**
     * Root of the in-memory tree; getXMLElement reads it, and loadXML or genNewRootNode replaces
     * it as a whole.
     */
    private VgnConfigComponent m_cachefileXML;
    /**
     * Path of the file read by the constructor and overwritten by commit.
     */
    private String mCacheFile;
    private VgnPassword mPasswordModule;
    /**
     * Password passed to both PB_Decrypt and PB_Encrypt, so a file written by commit can be read
     * back only with the same value; the retry loop may replace it.
     */
    private String mP1;
    /**
     * When true, every commit call writes the file; when false, writes happen only through
     * commit(true) after a pending change.
     */
    private boolean mAutoCommit;
    /**
     * Set when a non-forced commit is deferred and cleared only after a successful write; a forced
     * commit with auto-commit off does nothing while this is false.
     */
    private boolean mNeedsCommit;
    /**
     * Class name loaded by reflection in loadXML to create the SAX XMLReader.
     */
    static final String DEFAULT_PARSER_NAME = "org.apache.xerces.parsers.SAXParser";

    public VgnConfigDataXML(String str_CFGName, String str_Project, VgnCfgStatus res_CacheIsReadable, boolean autocommit) {
        String instPath = VgnCfgUtil.snagInstancePath(str_CFGName);

        //
        // Get the internal password and decrypt cache file data
        //

        //
        // Initialize the password API
        //

        mPasswordModule = new VgnPassword();
        // Without a working password module no password can be fetched, so the object is left
        // without a tree and the caller sees fail in the status it passed in.
        if (!mPasswordModule.Initialize(instPath)) {
            res_CacheIsReadable.setCode(VgnCfgStatus.fail);
            res_CacheIsReadable.setMessage("VgnConfigDataXML constructor - Could not initialize password API for the " + instPath + " instance.\n\t" + VgnPassword.LastError());
            return;
        }

        //
        // Get the first part of the internal password
        //

        mP1 = mPasswordModule.GetP1(str_CFGName);
        // The status object passed in is the constructor's only way to report errors, so each
        // early return sets its code and message first.
        if (mP1 == null) {
            res_CacheIsReadable.setCode(VgnCfgStatus.fail);
            res_CacheIsReadable.setMessage("VgnConfigDataXML constructor - Could not retrieve internal password.\n\t" + VgnPassword.LastError());
            return;
        }

        FileInputStream fis = null;

        // These two fields are set only after the password steps succeed, so an instance that
        // failed earlier never gets a file path.
        mCacheFile = str_CFGName;
        mAutoCommit = autocommit;
        try {
            File fp_cacheFile = new File(mCacheFile);
            // A missing file, or one of length zero, skips this branch and falls through to
            // creating an empty root.
            if (fp_cacheFile.exists()) {
                long fileLen = fp_cacheFile.length();
                if (fileLen > 0) {
                    //
                    // The file is not empty.  Try to open the file for reading and
                    // read the whole file.
                    //

                    fis = new FileInputStream(fp_cacheFile);

                    //
                    // Read the password salt
                    //

                    byte[] bsalt = new byte[Cryptography.SALT_LENGTH];

                    // The file layout is SALT_LENGTH salt bytes followed by the ciphertext, which
                    // matches the order in which commit writes them.
                    int i_bytesRead = fis.read(bsalt, 0, Cryptography.SALT_LENGTH);
                    // A file shorter than the salt is reported as notUsable instead of fail, so
                    // callers can tell a damaged cache from a password problem.
                    if (i_bytesRead < Cryptography.SALT_LENGTH) {
                        res_CacheIsReadable.setCode(VgnCfgStatus.notUsable);
                        res_CacheIsReadable.setMessage(new String("VgnConfigDataXML::VgnConfigDataXML constructor - Cannot read cache: " + mCacheFile));
                        return;
                    }

                    //
                    // Read the rest of the file
                    //

                    int dataSize = (int) fileLen - Cryptography.SALT_LENGTH;
                    byte[] brawData = new byte[dataSize];

                    // The ciphertext length is the file length minus SALT_LENGTH, and a short read
                    // of it is treated as an unreadable cache.
                    i_bytesRead = fis.read(brawData, 0, dataSize);

                    if (i_bytesRead < dataSize) {
                        res_CacheIsReadable.setCode(VgnCfgStatus.notUsable);
                        res_CacheIsReadable.setMessage(new String("VgnConfigDataXML::VgnConfigDataXML constructor - Cannot read cache: " + mCacheFile));
                        return;
                    }

                    int clearTextLen = dataSize;
                    // Allocates one byte more than the ciphertext; the real clear-text length
                    // comes back through the MutableInteger and only that many bytes are turned
                    // into a String.
                    byte[] psz_clearText = new byte[clearTextLen + 1];
                    int cRes;

                    // Each pass tries one password value: success parses the XML and returns,
                    // failure asks the module to retry, and the loop ends when no further password
                    // can be obtained.
                    do {
                        clearTextLen = dataSize;

                        MutableInteger mi = new MutableInteger();

                        cRes = Cryptography.PB_Decrypt(mP1,
                                brawData,
                                psz_clearText,
                                mi,
                                bsalt);

                        if (cRes == Cryptography.NoError) {
                            // Uses the platform default charset, as commit's getBytes does, so the
                            // bytes round-trip only when both run with the same default.
                            String str_clearTxt = new String(psz_clearText, 0, mi.getValue());

                            // A parse failure copies its code and message into the caller's
                            // status, but the constructor returns either way because the password
                            // was accepted.
                            VgnCfgStatus res = this.loadXML(str_clearTxt);
                            if (!res.isOk()) {
                                res_CacheIsReadable.setCode(res.code());
                                res_CacheIsReadable.setMessage(res.message());
                            }
                            return;
                        }

                        // When the module will not retry, the decryption status string from
                        // Cryptography is added to the message to explain the failure.
                        if (!mPasswordModule.RetryP1(str_CFGName)) {
                            res_CacheIsReadable.setCode(VgnCfgStatus.fail);
                            res_CacheIsReadable.setMessage("VgnConfigDataXML::VgnConfigDataXML constructor - Decryption of configuration file failed.\n" + Cryptography.GetStatusString(cRes));
                            return;
                        }
                        mP1 = mPasswordModule.GetP1(str_CFGName);
                    } while (mP1 != null);

                    // Reached only when GetP1 returns null after a retry, which is reported as a
                    // password retrieval failure and not as a decryption error.
                    res_CacheIsReadable.setCode(VgnCfgStatus.fail);
                    res_CacheIsReadable.setMessage("VgnConfigDataXML constructor - Could not retrieve internal password.\n\t" + VgnPassword.LastError());
                    return;
                }
            }
            //
            // The file does not exist, or it is zero size.  These are not errors.
            //
            if (m_cachefileXML == null) {
                // A new file gets just a root node; commit(false) writes it right away only when
                // auto-commit is on, and otherwise only marks it pending, so the file may not
                // exist until a forced commit.
                this.genNewRootNode();
                VgnCfgStatus res = this.commit(false);
                res_CacheIsReadable.set(res.code(), res.message());
            }
        } catch (FileNotFoundException fnfe) {
            // FileNotFoundException is caught before IOException because it is a subclass; both
            // are reported as cantOpen.
            res_CacheIsReadable.set(VgnCfgStatus.cantOpen, "VgnConfigDataXML::VgnConfigDataXML constructor - Cannot open cache file: ." + mCacheFile + ".\n" + fnfe);
        } catch (IOException ioe) {
            res_CacheIsReadable.set(VgnCfgStatus.cantOpen, "VgnConfigDataXML::VgnConfigDataXML constructor - Error writing to file: ." + mCacheFile + ".\n" + ioe);
        } finally {
            // Closing happens on every exit path, and a close failure overwrites any status set
            // earlier with cantOpen.
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                res_CacheIsReadable.set(VgnCfgStatus.cantOpen, "VgnConfigDataXML::VgnConfigDataXML constructor - Error closing file: " + mCacheFile + ".\n" + e);
            }
        }
    }

    /**
     * Decision table: auto-commit off with no force records a pending change and returns ok;
     * auto-commit off with force but nothing pending returns ok without writing; auto-commit on,
     * or force with a pending change, writes the file. In the constructor, a new file with
     * auto-commit off only sets mNeedsCommit.
     */
    public VgnCfgStatus commit(boolean force) {
        VgnCfgStatus res = new VgnCfgStatus();

        if (!mAutoCommit && !force) {
            mNeedsCommit = true;
            return new VgnCfgStatus();
        } else if (!mAutoCommit && !mNeedsCommit) {
            return new VgnCfgStatus();
        }

        FileOutputStream fos = null;
        DataOutputStream dos = null;
        int cRes;

        try {
            StringWriter sw = new StringWriter(1024);
            // Writes the whole tree to a string as XML, which is the same form loadXML parses.
            m_cachefileXML.serialize(sw, -8000);
            String cacheData = sw.toString();

            // An empty serialization is reported as fail so that the existing file is never
            // truncated to nothing.
            if (cacheData == null || cacheData.length() == 0) {
                return new VgnCfgStatus(VgnCfgStatus.fail, "VgnConfigDataXML::commit - Could not generate the XML representation of the cache data.");
            }

            byte[] cacheBytes = cacheData.getBytes();
            // Leaves PAD_LENGTH extra bytes so the ciphertext may be longer than the clear text;
            // PB_Encrypt receives this capacity in the MutableInteger and sets the number of bytes
            // it produced.
            int outSize = cacheBytes.length + Cryptography.PAD_LENGTH;
            byte[] psz_encryptedData = new byte[outSize + 1];

            MutableInteger mi = new MutableInteger(outSize);

            byte[] salt = new byte[Cryptography.SALT_LENGTH];

            // The salt buffer handed to PB_Encrypt is the one written ahead of the ciphertext,
            // which gives the salt-then-data layout the constructor expects.
            cRes = Cryptography.PB_Encrypt(mP1,
                    cacheBytes,
                    psz_encryptedData,
                    mi,
                    salt);

            if (cRes != Cryptography.NoError) {
                res = new VgnCfgStatus(VgnCfgStatus.fail, "VgnConfigDataXML::commit - Encryption of configuration file failed.\n" + Cryptography.GetStatusString(cRes));
            } else {
                // FileOutputStream truncates or creates the file, so the old contents are lost
                // from here on even if a later write fails.
                fos = new FileOutputStream(mCacheFile);
                dos = new DataOutputStream(fos);
                dos.write(salt, 0, salt.length);
                // Only the length reported by PB_Encrypt is written, not the whole padded buffer.
                dos.write(psz_encryptedData, 0, mi.getValue());
                // The pending flag is cleared only after both writes return, so a failed write
                // keeps the change marked for the next forced commit.
                mNeedsCommit = false;
            }

        } catch (IOException e) {
            // Any IOException while opening or writing returns cantOpen; the finally block still
            // closes both streams.
            return new VgnCfgStatus(VgnCfgStatus.cantOpen, "VgnConfigDataXML::commit - Could not open, truncate, or create the cache file " + mCacheFile + "\n" + e);
        } finally {
            try {
                // Both the file stream and its wrapper are closed, each in its own try, so a
                // failure on one still lets the other be attempted and replaces res.
                if (fos != null) {
                    fos.close();
                    fos = null;
                }
            } catch (IOException e) {
                res = new VgnCfgStatus(VgnCfgStatus.cantOpen, "VgnConfigDataXML::VgnConfigDataXML constructor - Error closing file: " + mCacheFile + ".\n" + e);
            }
            try {
                if (dos != null) {
                    dos.close();
                    dos = null;
                }
            } catch (IOException e) {
                res = new VgnCfgStatus(VgnCfgStatus.cantOpen, "VgnConfigDataXML::VgnConfigDataXML constructor - Error closing file: " + mCacheFile + ".\n" + e);
            }
        }
        return res;
    }

    /**
     * Creates any missing parent nodes by recursion. For "/a/b/c" with only "/" present: "/a/b" is
     * missing, createNode("/a/b") recurses to "/a", which attaches "a" under the root "/", then
     * "b" under "/a", and finally "c" under "/a/b".
     */
    public VgnCfgStatus createNode(String str_NodePath) {
        StringBuffer reassembledPath = new StringBuffer();
        VgnCfgStatus res = new VgnCfgStatus();
        String str_fullPath = str_NodePath;
        VgnConfigComponent theElem;
        VgnConfigComponent attachElem = null;

        //
        // Ensure that the node does not already exist.
        //

        theElem = getXMLElement(str_fullPath, true, reassembledPath, res);
        // Any successful lookup as a node means the path is already taken, and existsAlready is
        // returned.
        if (res.isOk()) {
            return new VgnCfgStatus(VgnCfgStatus.existsAlready, "VgnConfigDataXML::createNode - Node \"" + str_NodePath + "\" already exists! ");
        }

        int lastSlash;

        // Paths without any '/' cannot be split into a parent and a name and are rejected.
        if ((lastSlash = str_fullPath.lastIndexOf("/")) == -1) {
            return new VgnCfgStatus(VgnCfgStatus.notACfgVariable, "VgnConfigDataXML::createNode - invalid node path (" + str_NodePath + ").");
        }

        //
        // Get the node part of the path.  If the slash is the first character,
        // this is a top level node (from the root node /).  In this case, the
        // node value is the slash.  In all other cases, the node part
        // is the first portion of the path string exluding the last node in the
        // path.
        //

        String str_NodePart;
        // With lastSlash 0, as in "/a", the parent is "/", which getXMLElement resolves only when
        // it finds the cachefile root.
        if (lastSlash == 0) {
            str_NodePart = str_fullPath.substring(0, 1);
        } else {
            str_NodePart = str_fullPath.substring(0, lastSlash);
        }
        //
        // Now try to resolve the node part.  If not found, that is ok.  The next
        // call will create the missing node(s).  Otherwise, if some other error
        // occurred, detect it and return the appropriate error.
        //

        attachElem = null;
        attachElem = getXMLElement(str_NodePart,
                true,
                reassembledPath,
                res);

        // Only noSuch starts recursive creation; other lookup errors, such as the parent being a
        // variable, fall through to the check below and are returned.
        if (res.code() == VgnCfgStatus.noSuch) {
            //
            // The node needs to be created.
            //

            res = this.createNode(str_NodePart);
            if (!res.isOk()) {
                return res;
            }
            // After the recursive call the parent is looked up again so that attachElem points to
            // the node just created.
            attachElem = getXMLElement(str_NodePart,
                    true,
                    reassembledPath,
                    res);
        }

        if (!res.isOk()) {
            return res;
        }

        // if we are creating the root node, then return
        // res which is VgnCfgStatus object with success
        if (str_fullPath.equals("/")) {
            return res;
        }

        // The new node's name is everything after the last slash, so "/a/b/c" yields "c".
        String str_nodeName = str_fullPath.substring(lastSlash + 1);

        return this.createNodeAtElem(attachElem, str_nodeName);
    }

    /**
     * Attaches a new, empty VgnConfigNode as a child of attachElem; the caller must have checked
     * that the parent exists and is a node.
     */
    private VgnCfgStatus createNodeAtElem(VgnConfigComponent attachElem, String name) {
        VgnConfigComponent newElem = new VgnConfigNode(name);

        if (newElem == null) {
            return new VgnCfgStatus(VgnCfgStatus.fail, "VgnConfigDataXML::createNodeAtElem - Could no initialize element, allocation failure");
        }

        attachElem.addComponent(newElem);
        return new VgnCfgStatus();
    }

    /**
     * References are not supported by this storage format, so this and the other reference methods
     * always return notImplemented.
     */
    public VgnCfgStatus createReference(String str_NodePath, String str_ReferencePath) {
        return new VgnCfgStatus(VgnCfgStatus.notImplemented, "VgnConfigDataXML.createReference - this function is undefined in the XML implementation.");
    }

    /**
     * Builds the stored variable from theVar: the name is the last path segment from
     * VgnCfgUtil.baseName, and flags, value and default value are copied before the new element is
     * added under attachElem.
     */
    private VgnCfgStatus createVariableAtElem(VgnConfigComponent attachElem, VgnConfigVariable theVar) {
        String str_fullPath = theVar.path();

        String str_varName = VgnCfgUtil.baseName(str_fullPath);
        // A null base name means the path has no usable last segment, which is reported as
        // invalidArg.
        if (str_varName == null) {
            return new VgnCfgStatus(VgnCfgStatus.invalidArg,
                    "VgnConfigDataXML::createVariableAtElem - Could not get variable name off of end of path ("
                    + str_fullPath
                    + ").");
        }

        VgnConfigComponent newElem = new VgnConfigVariableXML(str_varName);

        if (newElem == null) {
            return new VgnCfgStatus(VgnCfgStatus.fail, "VgnConfigDataXML::createVariableAtElem - Could no initialize element, allocation failure");
        }

        newElem.flags(theVar.flags());
        newElem.value(theVar.value());

        newElem.defaultValue(theVar.defaultValue());
        attachElem.addComponent(newElem);
        return new VgnCfgStatus();
    }

    /**
     * Returns the lookup status as it is: noSuch or notACfgNode when the path is not a node, and
     * ok when it was removed.
     */
    public VgnCfgStatus deleteNode(String str_NodePath) {
        StringBuffer reassembledPath = new StringBuffer();
        VgnCfgStatus res = new VgnCfgStatus();
        VgnConfigComponent currElem = null;
        //
        //  Get the XML element. If the node is resolved, remove it from the
        //  xml tree and set the current element to null. Otherwise return
        //  the error code.
        //

        currElem = getXMLElement(str_NodePath, true, reassembledPath, res);
        if (res.isOk()) {
            VgnConfigComponent parent = currElem.getParent();
            // A component with no parent, such as the root, is left in place, yet the status stays
            // ok.
            if (parent != null) {
                parent.removeComponent(currElem);
                currElem = null;
            }
        }
        return res;
    }

    public VgnCfgStatus deleteReference(String str_NodePath, String str_ReferencePath) {
        return new VgnCfgStatus(VgnCfgStatus.notImplemented, "VgnConfigDataXML.deleteReference - this function is undefined in the XML implementation.");
    }

    /**
     * Looks the path up as a variable, so a node at that path gives notACfgVariable and nothing is
     * removed.
     */
    public VgnCfgStatus deleteVariable(String str_VariablePath) {
        StringBuffer reassembledPath = new StringBuffer();
        VgnConfigComponent currElem = null;
        VgnCfgStatus res = new VgnCfgStatus();

        //
        // Verify that the variable exists
        //

        currElem = getXMLElement(str_VariablePath, false, reassembledPath, res);
        if (!res.isOk()) {
            return res;
        }
        //
        //  Remove the resolved element from the xml tree and set the
        //  current element to null.
        //

        VgnConfigComponent parent = currElem.getParent();
        if (parent != null) {
            parent.removeComponent(currElem);
            currElem = null;
        }
        return new VgnCfgStatus();
    }

    /**
     * True only when the path resolves to a node, or to the cachefile root for "/"; a variable at
     * the path counts as absent.
     */
    public boolean doesNodeExist(String str_NodePath) {
        StringBuffer reassembledPath = new StringBuffer();
        VgnCfgStatus res = new VgnCfgStatus();
        VgnConfigComponent currElem = null;

        currElem = getXMLElement(str_NodePath, true, reassembledPath, res);
        if (res.isOk()) {
            return true;
        }
        return false;
    }

    /**
     * Replaces the whole tree with a new cachefile root named "/" tied to mCacheFile, and discards
     * any earlier contents.
     */
    private void genNewRootNode() {
        if (m_cachefileXML != null) {
            m_cachefileXML = null;
        }
        m_cachefileXML = new VgnConfigCachefile(new String("/"), mCacheFile);
    }

    /**
     * Adds to childPaths the full path of each child that is a VgnConfigNode and skips variables;
     * the count goes into the status's results count.
     */
    public VgnCfgStatus getChildNodes(String str_NodePath, Vector childPaths) {

        VgnConfigComponent varXMLElem = null;
        StringBuffer reassembledPath = new StringBuffer();
        VgnCfgStatus res = new VgnCfgStatus();

        varXMLElem = getXMLElement(str_NodePath, true, reassembledPath, res);
        if (!res.isOk()) {
            return res;
        }

        if (varXMLElem == null) {
            return new VgnCfgStatus(VgnCfgStatus.notUsable, "VgnConfigDataXML::getChildNodes - Corrupt state, successful search with null result.");
        }

        Iterator comps = varXMLElem.getChildren();
        // A node with no children at all gives noSuch, the same result as a node that has only
        // variable children.
        if (!comps.hasNext()) {
            return new VgnCfgStatus(VgnCfgStatus.noSuch, "VgnConfigDataXML::getChildNodes - no nodes were found beneath " + str_NodePath);
        }
        int i_hits = 0;
        while (comps.hasNext()) {
            // getChildren yields map entries whose values are the child components, so the
            // component is taken from getValue.
            Map.Entry e = (Map.Entry) comps.next();
            VgnConfigComponent pcomp = (VgnConfigComponent) e.getValue();
            VgnConfigNode pNode = null;
            if (pcomp instanceof VgnConfigNode) {
                pNode = (VgnConfigNode) pcomp;
                i_hits++;

                StringBuffer str_scratch = new StringBuffer(str_NodePath);
                // Adds a separator only when the parent path does not already end in '/', so "/"
                // plus "x" gives "/x" and "/a" plus "x" gives "/a/x".
                if (str_scratch.charAt(str_scratch.length() - 1) != '/') {
                    str_scratch.append("/");
                }
                str_scratch.append(pNode.Name());

                childPaths.addElement(str_scratch.toString());
            }
        }

        if (i_hits == 0) {
            return new VgnCfgStatus(VgnCfgStatus.noSuch, "VgnConfigDataXML::getChildNodes - no nodes were found beneath " + str_NodePath);

        }

        res.setCode(VgnCfgStatus.ok);
        res.setMessage("Success: " + i_hits + " subnodes found.");
        res.setResultsCount(i_hits);

        return res;
    }

    public VgnCfgStatus getReferences(String str_NodePath, Vector refs) {
        return new VgnCfgStatus(VgnCfgStatus.notImplemented, "VgnConfigDataXML.getReferences - this function is undefined in the XML implementation.");
    }

    /**
     * Looks for the variable's name in the given node and then in each ancestor. For "/a/b/v" it
     * tries "/a/b/v", then "/a/v", then "/v", and returns the first match with its path set to
     * where it was found.
     */
    public VgnConfigVariable getVariable(String str_VariablePath, VgnCfgStatus res) {
        //
        // Walk backwards through the path, using referencing to resolve at each step
        //
        VgnConfigComponent varXMLElem = null;

        StringBuffer errPath = new StringBuffer();

        int lastSlash = str_VariablePath.lastIndexOf('/');
        String varPart;
        // With a leading slash only, or no slash, the whole string is the variable part; otherwise
        // varPart keeps its leading '/', so "/a/b/v" gives "/v".
        if (lastSlash == 0 || lastSlash == -1) {
            varPart = str_VariablePath;
        } else {
            varPart = str_VariablePath.substring(lastSlash);
        }
        String pathPart = null;
        String path = str_VariablePath;

        // Try to resolve the variable at full path,
        // When not resolved, use referencing to get the next path to test.
        // Resolve that and try to resolve the full path again.
        // Repeat until resolve or error.
        do {
            varXMLElem = getXMLElement(path, false, errPath, res);
            if (res.isOk()) {
                //
                // We have hit the variable
                //
                if (varXMLElem != null) {
                    VgnConfigVariable var = new VgnConfigVariable();

                    var.setPath(path);
                    setCfgVarPropAndValuesFromXML(varXMLElem, var);
                    return var;
                } else {
                    res.setCode(VgnCfgStatus.notUsable);
                    res.setMessage("VgnConfigDataXML::getVariable - Corrupt state, successful search with null result.");
                    return null;
                }
            }

            //
            // If we were searching relative to the root node, we have no place left to go.  Bail out.
            //
            if (lastSlash == 0 || errPath.toString().startsWith(str_VariablePath.substring(0, lastSlash))) {
                //
                // Update the next slash position we intend to skip.  If that puts us at -1, we are done.
                //
                lastSlash = str_VariablePath.lastIndexOf('/', lastSlash - 1);
                pathPart = null;
                if (lastSlash > 0) {
                    pathPart = str_VariablePath.substring(0, lastSlash);
                    path = pathPart + varPart;
                } else {
                    path = varPart;
                }
            } else {
                return null;
            }
        } while (lastSlash != -1);

        return null;
    }

    /**
     * Same result shape as getVariable, but it looks only at the exact path given and does not
     * search the parent nodes.
     */
    public VgnConfigVariable getVariableNoLookup(String str_VariablePath, VgnCfgStatus res) {
        VgnConfigComponent varXMLElem = null;

        StringBuffer errPath = new StringBuffer();
        varXMLElem = getXMLElement(str_VariablePath, false, errPath, res);
        if (!res.isOk()) {
            return null;
        }
        //
        // We have hit the variable
        //
        if (varXMLElem != null) {
            VgnConfigVariable var = new VgnConfigVariable();

            var.setPath(str_VariablePath);
            setCfgVarPropAndValuesFromXML(varXMLElem, var);
            return var;
        } else {
            res.setCode(VgnCfgStatus.notUsable);
            res.setMessage("VgnConfigDataXML::getVariable - Corrupt state, successful search with null result.");
            return null;
        }
    }

    /**
     * Adds to vars a detached VgnConfigVariable copy of each variable child of the node and skips
     * child nodes; unlike getChildNodes, finding no variables among existing children still
     * returns ok with a count of zero.
     */
    public VgnCfgStatus getVariables(String str_NodePath, Vector vars) {

        VgnConfigComponent varXMLElem = null;

        StringBuffer reassembledPath = new StringBuffer();
        VgnCfgStatus res = new VgnCfgStatus();

        varXMLElem = this.getXMLElement(str_NodePath, true, reassembledPath, res);

        if (!res.isOk()) {
            return res;
        }

        if (varXMLElem == null) {
            return new VgnCfgStatus(VgnCfgStatus.notUsable, "VgnConfigDataXML::getVariables - Corrupt state, successful search with null result.");
        }

        Iterator comps = varXMLElem.getChildren();
        if (!comps.hasNext()) {
            return new VgnCfgStatus(VgnCfgStatus.noSuch, "VgnConfigDataXML::getVariables - no nodes were found beneath " + str_NodePath);
        }
        int i_hits = 0;
        while (comps.hasNext()) {
            Map.Entry e = (Map.Entry) comps.next();
            VgnConfigComponent pcomp = (VgnConfigComponent) e.getValue();
            VgnConfigVariableXML pVar = null;
            if (pcomp instanceof VgnConfigVariableXML) {
                pVar = (VgnConfigVariableXML) pcomp;
                i_hits++;

                StringBuffer str_scratch = new StringBuffer(str_NodePath);
                if (str_scratch.charAt(str_scratch.length() - 1) != '/') {
                    str_scratch.append("/");
                }
                str_scratch.append(pVar.Name());

                // Each returned variable gets its full path built from the node path and the
                // child's name, with the same rule about the separator as in getChildNodes.
                VgnConfigVariable currVar = new VgnConfigVariable();
                currVar.setPath(str_scratch.toString());
                setCfgVarPropAndValuesFromXML(pVar, currVar);
                vars.addElement(currVar);
            }
        }
        res.setCode(VgnCfgStatus.ok);
        res.setMessage("Success: " + i_hits + "  variables found.");
        res.setResultsCount(i_hits);
        return res;
    }

    /**
     * Central lookup. It resolves the path from the root through findComponent, then checks the
     * kind: wantNode requires a node, or the cachefile for "/", and otherwise a
     * VgnConfigVariableXML is required. On success only the status code is set to ok; on a miss
     * the status is noSuch.
     */
    private VgnConfigComponent getXMLElement(String str_varPath, boolean wantNode, StringBuffer reassembledPath, VgnCfgStatus res) {
        // Null or empty paths are rejected as invalidArg before the tree is touched.
        if (str_varPath == null || str_varPath.length() == 0) {
            res.setCode(VgnCfgStatus.invalidArg);
            res.setMessage("VgnConfigDataXML::getXMLElement - The empty string is not a legitimate variable ID.");
            return null;
        }

        String rwstrPath;
        rwstrPath = str_varPath;

        VgnConfigComponent theComp = m_cachefileXML.findComponent(rwstrPath, reassembledPath);

        // An empty buffer is set to "/" so the noSuch message always names a point the resolution
        // reached.
        if (reassembledPath == null || reassembledPath.length() == 0) {
            reassembledPath.append("/");
        }

        if (theComp != null) {
            if (wantNode) {
                boolean bgotit = false;
                // The root is a cachefile component and not a node, so "/" needs its own type
                // check.
                if (rwstrPath.equals("/")) {
                    if (theComp.isCachefile()) {
                        bgotit = true;
                    }
                } else {
                    if (theComp.isNode()) {
                        bgotit = true;
                    }
                }
                if (!bgotit) {
                    res.setCode(VgnCfgStatus.notACfgNode);
                    res.setMessage("VgnConfigDataXML::getXMLElement - Path exists, but it is a variable, not a node.");
                    return null;
                }
                res.setCode(VgnCfgStatus.ok);
                return theComp;
            } else {
                if (!(theComp instanceof VgnConfigVariableXML)) {
                    res.setCode(VgnCfgStatus.notACfgVariable);
                    res.setMessage("VgnConfigDataXML::getXMLElement - Path exists, but it is a node, not a variable.");
                    return null;
                }
                res.setCode(VgnCfgStatus.ok);
                return theComp;
            }
        }

        res.setCode(VgnCfgStatus.noSuch);

        // The message names both the requested path and reassembledPath, the point the resolution
        // reached before it failed.
        res.setMessage("VgnConfigDataXML::getXMLElement - Could not resolve the path \"" + str_varPath + "\" beyond \"" + reassembledPath + "\".");
        return null;
    }

    /**
     * Parses decrypted XML text into a new tree; VgnCfgDataSAXHandler builds the components while
     * parsing, and its root replaces m_cachefileXML only when parsing finishes without an
     * exception.
     */
    private VgnCfgStatus loadXML(String str_XMLData) {

        try {
            InputSource is = new InputSource(new StringReader(str_XMLData));

            VgnCfgDataSAXHandler handler = new VgnCfgDataSAXHandler();
            XMLReader parser = (XMLReader) Class.forName(DEFAULT_PARSER_NAME).newInstance();
            parser.setContentHandler(handler);
            parser.setErrorHandler(handler);
            // Validation, namespace handling and external general and parameter entities are all
            // switched off, so parsing works only on the text given.
            parser.setFeature("http://xml.org/sax/features/validation", false);
            parser.setFeature("http://xml.org/sax/features/namespaces", false);
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.parse(is);

            this.m_cachefileXML = handler.getRootComponent();

            // A parse that raises no error but yields no root component is still reported as fail.
            if (m_cachefileXML != null) {
                return new VgnCfgStatus();
            } else {
                return new VgnCfgStatus(VgnCfgStatus.fail, "VgnConfigDataXML::loadXML - ERROR\nSAXParser could not parse the following string:\n" + str_XMLData);
            }
        } catch (SAXException se) {
            // When a SAXException wraps another exception, the trace of the wrapped one is printed
            // because it holds the real cause.
            if (se.getException() != null) {
                se.getException().printStackTrace(System.err);
            } else {
                se.printStackTrace(System.err);
            }
            return new VgnCfgStatus(VgnCfgStatus.fail, "VgnConfigDataXML::loadXML - ERROR\nSAXParser:\n" + se);
        } catch (InstantiationException ie) {
            ie.printStackTrace(System.err);
            return new VgnCfgStatus(VgnCfgStatus.fail, "VgnConfigDataXML::loadXML - ERROR\nSAXParser:\n" + ie);
        } catch (Exception e) {
            e.printStackTrace(System.err);
            return new VgnCfgStatus(VgnCfgStatus.fail, "VgnConfigDataXML::loadXML - ERROR\nSAXParser:\n" + e);
        }
    }

    /**
     * Copies flags, value and default value from the stored element into the caller's variable
     * object; flags and value are first reset to 0 and "".
     */
    private void setCfgVarPropAndValuesFromXML(VgnConfigComponent XMLElem, VgnConfigVariable var) {
        var.setFlags(0);
        var.setValue("");

        var.setFlags(XMLElem.flags());

        var.setValue(XMLElem.value());
        var.setDefaultValue(XMLElem.defaultValue());
    }

    /**
     * Inserts or replaces a variable and creates any missing parent nodes first, like createNode.
     * For "/a/b/v" with nothing under the root, it creates "/a" and "/a/b", then attaches "v".
     */
    public VgnCfgStatus setVariable(VgnConfigVariable var) {
        StringBuffer reassembledPath = new StringBuffer();
        VgnConfigComponent theElem;
        String str_fullPath = var.path();
        int lastSlash = var.path().lastIndexOf('/');

        // A path without a slash cannot name a variable inside a node and returns notACfgVariable.
        if (lastSlash == -1) {
            return new VgnCfgStatus(VgnCfgStatus.notACfgVariable, "VgnConfigDataXML::setVariable - a node already exists by the name (" + var.path() + ").");
        }

        VgnCfgStatus res = new VgnCfgStatus();
        VgnConfigComponent attachElem = null;

        //
        // If the variable already exists, replace it.
        //

        theElem = getXMLElement(str_fullPath, false, reassembledPath, res);
        // An existing variable is removed and rebuilt under the same parent, so all of its fields
        // come from var and none are merged from the old entry.
        if (res.isOk()) {
            // delete and recreate
            VgnConfigComponent parent = theElem.getParent();
            parent.removeComponent(theElem);
            return this.createVariableAtElem(parent, var);
        }

        String str_NodePart;
        //
        // Get the node part of the path.  If the slash is the first character,
        // this is a top level node (from the root node /).  In this case, the
        // node value is the slash.  In all other cases, the node part
        // is the first portion of the path string exluding the last node in the
        // path.
        //

        if (lastSlash == 0) {
            // As in createNode, lastSlash 0 makes the parent the root "/".
            str_NodePart = str_fullPath.substring(0, 1);
        } else {
            str_NodePart = str_fullPath.substring(0, lastSlash);
        }
        //
        // Now try to resolve the node part.  If not found, that is ok.  The next
        // call will create the missing node(s).  Otherwise, if some other error
        // occurred, detect it and return the appropriate error.
        //

        attachElem = getXMLElement(str_NodePart,
                true,
                reassembledPath,
                res);

        // Only a missing parent starts node creation; a parent that exists as a variable fails
        // with notACfgNode at the check below.
        if (res.code() == VgnCfgStatus.noSuch) {
            //
            // The node needs to be created.
            //

            res = this.createNode(str_NodePart);
            if (!res.isOk()) {
                return res;
            }
            attachElem = getXMLElement(str_NodePart,
                    true,
                    reassembledPath,
                    res);
        }

        if (!res.isOk()) {
            return res;
        }

        // Reached only once the parent node resolves; the new variable takes its name from the
        // last segment of var's path.
        return this.createVariableAtElem(attachElem, var);
    }
}
