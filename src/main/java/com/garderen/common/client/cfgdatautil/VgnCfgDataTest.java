/*
 * Runs a console test sequence against a VgnConfigData store. main picks a cache file and
 * component id, using defaults when they are not given. doConfigDataTests opens the store and
 * seeds a fixture tree with vgncfgtst_BuildXMLTree when /var1 is missing. It then runs groups of
 * checks in a fixed order, printing passed or failed and returning at the first failure. The
 * single theConfig instance carries state from group to group, so later checks depend on what
 * earlier ones added or removed: the root count of 4 includes /nosuchvar1, which an earlier set
 * test adds. The status object res and the variable vgnvar are reused throughout.
 */
package com.garderen.common.client.cfgdatautil;

import java.util.Vector;

/**
 ** A test driver for the VgnConfigData class.
 */
public class VgnCfgDataTest {
	// names of the tested operations
	static String	m_testMessages[] = new String[]{"getVariable","getChildNodes","getVariables","setVariable","deleteVariable","createNode","deleteNode","createReference","deleteReference","getReferences","commit"};

	/**
	 * doConfigDataTests
	 * @param cacheFile
	 * @param componentId
	 * @return 0 on success, a negative code on failure
	 */
	int doConfigDataTests(String cacheFile, String componentId)
	{
		System.out.println("Begin VgnConfigData Tests");
		VgnConfigVariable	vgnvar;
		VgnCfgStatus		res = new VgnCfgStatus();
		// Construction failures come back in res rather than as an exception, so res has to be
		// checked before theConfig is used; a failure here ends the run with -1.
		VgnConfigData theConfig = new VgnConfigData(cacheFile,componentId,res,true);
		if (!res.isOk())
		{
			System.err.println(res.message());
			return -1;
		}
		// build a valid XML tree to work with when /var1 does not exist (status code 6)
		vgnvar = theConfig.getVariable("/var1",res);
		// Only the noSuch code triggers seeding. Any other failure falls through to the tests, and
		// a store that already holds /var1 is reused as it is, so every later count assumes its
		// contents match the fixture the builder writes.
		if (res.code() == VgnCfgStatus.noSuch)
		{
			// res is replaced by the builder's status. A seeding failure returns -2, which keeps
			// it apart from the -1 that every individual test failure returns.
			res = vgncfgtst_BuildXMLTree(theConfig);
		    if (!res.isOk())
			{
				System.err.println(res.message());
				return -2;
			}
		}

		System.out.println("\n\ngetVariable test: \n");
		System.out.print("\tnull argument test: ");
		// Null for both the path and the status object only checks that the call returns; the
		// result is never examined, and an exception would reach the catch in main.
		vgnvar = theConfig.getVariable(null,null);
		System.out.println("passed.");

		System.out.print("\tget root level test: ");
		// Every check below has the same shape. The call fills res; a positive case requires
		// isOk() and a negative case requires a non-ok status. On a mismatch it prints "failed!"
		// and the status message, then returns -1.
		vgnvar = theConfig.getVariable("/var1",res);
		if (!res.isOk())
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		else
			System.out.println("passed.");
		System.out.print("\tget one level test: ");
		vgnvar = theConfig.getVariable("/node1/var2",res);
		if (!res.isOk())
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		else
			System.out.println("passed.");
		System.out.print("\tget multi level test: ");
		vgnvar = theConfig.getVariable("/node2/node3/var3",res);
		if (!res.isOk())
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		else
			System.out.println("passed.");
		System.out.print("\tnon-existent path test: ");
		// The intermediate node is missing here, so any non-ok code passes. This differs from
		// several later cases, which demand noSuch specifically.
		vgnvar = theConfig.getVariable("/node1/nosuchnode/var1",res);
		if (res.isOk())
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		else
			System.out.println("passed.");
		System.out.print("\tnon-existent variable test: ");
		vgnvar = theConfig.getVariable("/node1/nosuchvar",res);
		if (res.isOk())
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		else
			System.out.println("passed.");
		System.out.print("\thierarchical lookup test 1: ");
		// The fixture seeds var6 only at /node2, not under /node2/node3, yet the test expects
		// success. Lookup must therefore fall back from the named node to its ancestors.
		vgnvar = theConfig.getVariable("/node2/node3/var6",res);
		if (!res.isOk())
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		else
			System.out.println("passed.");
		System.out.print("\thierarchical lookup test 2: ");
		// The fallback must not apply when an intermediate node is missing: var6 exists at /node2,
		// but this path still has to fail.
		vgnvar = theConfig.getVariable("/node2/nonexistentnode/var6",res);
		if (res.isOk())
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		else
			System.out.println("passed.");
		System.out.print("\thierarchical lookup test 3: ");
		// var1 is seeded only at the root, so this lookup succeeds only by searching two levels
		// up.
		vgnvar = theConfig.getVariable("/node2/node3/var1",res);
		if (!res.isOk())
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		else
			System.out.println("passed.");
		System.out.print("\thierarchical lookup test 4: ");
		// nonexistentvar exists at no level from /node2 up to the root, so the upward search ends
		// in failure.
		vgnvar = theConfig.getVariable("/node2/nonexistentvar",res);
		if (res.isOk())
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		else
			System.out.println("passed.");
		
		// This one vector is cleared before each positive case so that its size counts only the
		// paths the current call added.
		Vector	childPaths = new Vector();
		// test get child node functionality
		System.out.println("\n\ngetChildNodes test: \n");
		System.out.print("\tnull argument test: ");
		res = theConfig.getChildNodes(null,null);
		System.out.println("passed.");
		System.out.print("\tno children test: ");
		// The builder creates /node4 with no content. A node without children must report noSuch
		// and leave the vector empty; an ok status with an empty list fails the test.
		res = theConfig.getChildNodes("/node4",childPaths);
		if (res.isOk() || res.code() != VgnCfgStatus.noSuch || childPaths.size()!= 0)
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		else
			System.out.println("passed.");
		childPaths.clear();
		System.out.print("\tone child node test: ");
		// In the fixture, /node1 has exactly one child node, deletenode2. Its variables var2 and
		// deletevar2 do not count as nodes, so the expected size is 1.
		res = theConfig.getChildNodes("/node1",childPaths);
		if (!res.isOk() || childPaths.size()!= 1)
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		else
			System.out.println("passed.");
		childPaths.clear();		
		System.out.print("\tmulti child node test: ");
		// /node2 has the child nodes node3, node5 and node6, which gives the expected 3.
		res = theConfig.getChildNodes("/node2",childPaths);
		if (!res.isOk() || childPaths.size()!= 3)
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		else
			System.out.println("passed.");
		System.out.print("\tnon-existent path test: ");
		// /node4 exists but has no nosuchnode child, so the call has to fail.
		res = theConfig.getChildNodes("/node4/nosuchnode",childPaths);
		if (res.isOk())
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		else
			System.out.println("passed.");

		// test get variables functionality
		System.out.println("\n\ngetVariables test: ");
		Vector vars = new Vector();
		System.out.print("\tnull argument test: ");
		res = theConfig.getVariables(null,null);
		System.out.println("passed.");
		System.out.print("\tno children test: ");
		// /node4 holds no variables, so noSuch is required here, the same as for getChildNodes.
		res = theConfig.getVariables("/node4",vars);
		if (res.isOk() || res.code() != VgnCfgStatus.noSuch || vars.size()!= 0)
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		else
			System.out.println("passed.");
		vars.clear();
		System.out.print("\tone variable test: ");
		// /node2/node6 is seeded with var8 only.
		res = theConfig.getVariables("/node2/node6",vars);
		if (!res.isOk() || vars.size()!= 1)
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		else
			System.out.println("passed.");
		vars.clear();
		System.out.print("\tthree variable (root level) test: ");
		res = theConfig.getVariables("/node1",vars);
		// A freshly seeded /node1 holds var2 and deletevar2, which is 2; the check accepts 3 as
		// well.
		if (!res.isOk() || (vars.size()!= 3 && vars.size()!= 2))
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		else
			System.out.println("passed.");

		// test setVariable functionality
		System.out.println("\n\nsetVariable test: \n");
		System.out.print("\tnull argument test: ");
		// A null variable only has to return without throwing; res is not examined.
		res = theConfig.setVariable(null);
		System.out.println("passed.");
		// This object is created once. Later cases reuse whatever object getVariable last
		// returned, changing its path and value each time.
		vgnvar = new VgnConfigVariable(); // non-existant variable
		vgnvar.setPath("/nosuchvar1");
		vgnvar.setValue("nosuchvalue1");
		System.out.print("\tset root level (non-existent) test: ");
		res = theConfig.setVariable(vgnvar);
		if (!res.isOk())
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		vgnvar = theConfig.getVariable("/nosuchvar1",res);
		// Reading the value back confirms the write actually reached the store, rather than only
		// returning ok.
		if (!res.isOk() || !vgnvar.value().equals("nosuchvalue1"))
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		else
			System.out.println("passed.");
		System.out.print("\tset root level (existing) test: ");
		vgnvar.setPath("/var9"); // existing variable
		vgnvar.setValue("newvalue9");
		res = theConfig.setVariable(vgnvar);
		if (!res.isOk())
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		// test that variable wasn't added anew, but replaced 
		vars.clear();
		// The root must hold 4 variables: var1, var9 and deletevar1 from the fixture, plus
		// nosuchvar1 added above. A count of 5 would mean /var9 had been added a second time
		// instead of replaced.
		res = theConfig.getVariables("/",vars);
		if (!res.isOk() || vars.size()!= 4)
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		vgnvar = theConfig.getVariable("/var9",res);
		if (!res.isOk() || !vgnvar.value().equals("newvalue9"))
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		else
			System.out.println("passed.");
		System.out.print("\tset one level (non-existent) test: ");
		// /node2 exists but nosuchvar2 does not, so this is a new variable inside an existing
		// node.
		vgnvar.setPath("/node2/nosuchvar2");
		vgnvar.setValue("nosuchvalue2");
		res = theConfig.setVariable(vgnvar);
		if (!res.isOk())
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		vgnvar = theConfig.getVariable("/node2/nosuchvar2",res);
		if (!res.isOk() || !vgnvar.value().equals("nosuchvalue2"))
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		else
			System.out.println("passed.");
		System.out.print("\tset one level (existing) test: ");
		vgnvar.setPath("/node2/var6");
		vgnvar.setValue("newvalue6");
		res = theConfig.setVariable(vgnvar);
		if (!res.isOk())
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		vgnvar = theConfig.getVariable("/node2/var6",res);
		if (!res.isOk() || !vgnvar.value().equals("newvalue6"))
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		else
			System.out.println("passed.");
		System.out.print("\tset multi level (existing) test: ");
		vgnvar.setPath("/node2/node3/var4");
		vgnvar.setValue("newvalue4");
		res = theConfig.setVariable(vgnvar);
		if (!res.isOk())
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		// test that variable wasn't added anew, but replaced 
		vars.clear();
		// /node2/node3 holds var3, var4, var5 and deletevar3, which is 4. Replacing var4 must
		// leave the count at 4.
		res = theConfig.getVariables("/node2/node3",vars);
		if (!res.isOk() || vars.size()!= 4)
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		vgnvar = theConfig.getVariable("/node2/node3/var4",res);
		if (!res.isOk() || !vgnvar.value().equals("newvalue4"))
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		else
			System.out.println("passed.");
		System.out.print("\tnon-existent path test: ");
		// nosuchnode2 does not exist, yet the write must succeed and be readable afterwards.
		// setVariable is therefore expected to create missing intermediate nodes, while
		// getVariable fails on them. The builder relies on the same behaviour when it writes
		// /node1/var2 without creating /node1 first.
		vgnvar.setPath("/node1/nosuchnode2/nosuchvar1");
		vgnvar.setValue("nosuchvalue1");
		res = theConfig.setVariable(vgnvar);
		if (!res.isOk())
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		vgnvar = theConfig.getVariable("/node1/nosuchnode2/nosuchvar1",res);
		if (!res.isOk() || !vgnvar.value().equals("nosuchvalue1"))
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		else
			System.out.println("passed.");
		System.out.print("\tencrypted variable test: ");
		vgnvar.setPath("/node1/encryptedvar1");
		vgnvar.setValue("encryptedvalue1");
		// The value read back must equal the plaintext, so whatever the encrypt flag does to
		// storage has to be invisible to getVariable.
		vgnvar.setFlag(VgnCfgUtil.VGNCFG_ENCRYPT,true);
		res = theConfig.setVariable(vgnvar);
		if (!res.isOk())
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		vgnvar = theConfig.getVariable("/node1/encryptedvar1",res);
		if (!res.isOk() || !vgnvar.value().equals("encryptedvalue1"))
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		else
			System.out.println("passed.");

		// delete variable tests
		System.out.println("\n\ndeleteVariable test: \n");
		System.out.print("\tnull argument test: ");
		res = theConfig.deleteVariable(null);
		System.out.println("passed.");
		System.out.print("\tdelete root level variable test: ");
		// The builder seeds /deletevar1 only for this test. After the delete succeeds, the
		// read-back must fail with exactly noSuch.
		res = theConfig.deleteVariable("/deletevar1");
		if (!res.isOk())
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		vgnvar = theConfig.getVariable("/deletevar1",res);
		if (res.isOk() || res.code() != VgnCfgStatus.noSuch)
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		else
			System.out.println("passed.");
		System.out.print("\tdelete one level variable test: ");
		res = theConfig.deleteVariable("/node1/deletevar2");
		if (!res.isOk())
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		vgnvar = theConfig.getVariable("/node1/deletevar2",res);
		if (res.isOk() || res.code() != VgnCfgStatus.noSuch)
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		else
			System.out.println("passed.");
		System.out.print("\tdelete multi level variable test: ");
		res = theConfig.deleteVariable("/node2/node3/deletevar3");
		if (!res.isOk())
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		vgnvar = theConfig.getVariable("/node2/node3/deletevar3",res);
		if (res.isOk() || res.code() != VgnCfgStatus.noSuch)
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		else
			System.out.println("passed.");
		System.out.print("\tnon-existent path test: ");
		// Deleting through a missing intermediate node must fail; any non-ok code is accepted.
		res = theConfig.deleteVariable("/node1/nosuchnode/var1");
		if (res.isOk())
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		else
			System.out.println("passed.");
		System.out.print("\tnon-existent variable test: ");
		res = theConfig.deleteVariable("/node1/nosuchvar");
		if (res.isOk())
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		else
			System.out.println("passed.");

		// test create node functionality
		System.out.println("\n\ncreateNode test: \n");
		System.out.print("\tnull argument test: ");
		res = theConfig.createNode(null);
		System.out.println("passed.");
		System.out.print("\tcreate root level node test: ");
		// A successful status is not enough. doesNodeExist must also confirm the new node.
		res = theConfig.createNode("/createnode1");
		if (!res.isOk())
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		if (theConfig.doesNodeExist("/createnode1") == false)
		{
			System.out.println("failed!");
			return -1;
		}
		else
			System.out.println("passed.");
		System.out.print("\tcreate one level node test: ");
		res = theConfig.createNode("/node1/createnode2");
		if (!res.isOk())
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		if (theConfig.doesNodeExist("/node1/createnode2") == false)
		{
			System.out.println("failed!");
			return -1;
		}
		else
			System.out.println("passed.");
		System.out.print("\tcreate multi level node test: ");
		res = theConfig.createNode("/node2/node3/createnode3");
		if (!res.isOk())
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		if (theConfig.doesNodeExist("/node2/node3/createnode3") == false)
		{
			System.out.println("failed!");
			return -1;
		}
		else
			System.out.println("passed.");
		System.out.print("\tcreate existing node test: ");
		// /node2/node3 exists only because seeding wrote variables beneath it, and it must still
		// count as existing.
		res = theConfig.createNode("/node2/node3");
		// an existing node must be reported with status code 7
		if (res.isOk() || res.code() != VgnCfgStatus.existsAlready)
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		else
			System.out.println("passed.");
		System.out.print("\tinvalid path test: ");
		// A path without a leading slash has to be rejected, and doesNodeExist must also report
		// that nothing was created under that spelling.
		res = theConfig.createNode("node1/node2/node7");
		if (res.isOk())
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		if (theConfig.doesNodeExist("node1/node2/node7") == true)
		{
			System.out.println("failed!");
			return -1;
		}
		else
			System.out.println("passed.");

		// test delete node functionality
		System.out.println("\n\ndeleteNode test: \n");
		System.out.print("\tnull argument test: ");
		res = theConfig.deleteNode(null);
		System.out.println("passed.");
		System.out.print("\tdelete root level node test: ");
		// The builder creates /deletenode1 empty, specifically for this test.
		res = theConfig.deleteNode("/deletenode1");
		if (!res.isOk())
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		if (theConfig.doesNodeExist("/deletenode1") == true)
		{
			System.out.println("failed!");
			return -1;
		}
		else
			System.out.println("passed.");
		System.out.print("\tdelete one level node test: ");
		res = theConfig.deleteNode("/node1/deletenode2");
		if (!res.isOk())
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		if (theConfig.doesNodeExist("/node1/deletenode2") == true)
		{
			System.out.println("failed!");
			return -1;
		}
		else
			System.out.println("passed.");
		System.out.print("\tdelete multi level node (w/children) test: ");
		// This node holds two seeded variables, so the delete must succeed with its contents still
		// in place and remove the node as a whole.
		res = theConfig.deleteNode("/node2/node3/deletenodewithchildren1");
		if (!res.isOk())
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		if (theConfig.doesNodeExist("/node2/node3/deletenodewithchildren1") == true)
		{
			System.out.println("failed!");
			return -1;
		}
		else
			System.out.println("passed.");
		System.out.print("\tdelete non-existent node test: ");
		// Deleting a missing node must report noSuch specifically, not just any failure.
		res = theConfig.deleteNode("/node1/node7");
		if (res.isOk() || res.code() != VgnCfgStatus.noSuch)
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		else
			System.out.println("passed.");
		System.out.print("\tinvalid path test: ");
		res = theConfig.deleteNode("node1/node2/node7");
		if (res.isOk())
		{
			System.out.println("failed!");
			System.err.println(res.message());
			return -1;
		}
		else
			System.out.println("passed.");

		// test do node exist functionality
		System.out.println("\n\ndoesNodeExist test: \n");
		System.out.print("\tnull argument test: ");
		// Null must give false rather than an exception.
		if (theConfig.doesNodeExist(null) == true)
		{
			System.out.println("failed!");
			return -1;
		}
		else
			System.out.println("passed.");
		System.out.print("\tnon-existent root level node test: ");
		if (theConfig.doesNodeExist("/nosuchnode5") == true)
		{
			System.out.println("failed!");
			return -1;
		}
		else
			System.out.println("passed.");
		System.out.print("\tnon-existent one level node test: ");
		if (theConfig.doesNodeExist("/node1/nosuchnode6") == true)
		{
			System.out.println("failed!");
			return -1;
		}
		else
			System.out.println("passed.");
		System.out.print("\tnon-existent multi level node test: ");
		// /node1/node2 does not exist either, so the node is missing two levels deep.
		if (theConfig.doesNodeExist("/node1/node2/nosuchnode7") == true)
		{
			System.out.println("failed!");
			return -1;
		}
		else
			System.out.println("passed.");

		// test getReferences functionality; status code 23 means "Not Implemented"
		System.out.print("\n\ngetReferences test: ");
		Vector	refs = new Vector();
		// Only notImplemented passes. An ok status counts as a failure just as much as any other
		// error.
		res = theConfig.getReferences("/node1",refs);
	    if (res.code() != VgnCfgStatus.notImplemented)
		{
		    System.out.println("failed!");
		    System.err.println("XML implementation should give a \"Not Implemented\" response to this call.");
		    return -1;
		}
		else
			System.out.println("passed.");
		
		// test createReference functionality
		System.out.print("\n\ncreateReference test: ");
		// Only the status code is checked; the paths are arbitrary, because the call is expected
		// to do nothing.
		res = theConfig.createReference("/node1","/node1/node2/var6");
	    if (res.code() != VgnCfgStatus.notImplemented)
		{
		    System.out.println("failed!");
		    return -1;
		}
		else
			System.out.println("passed.");
		
		// test deleteReference functionality
		System.out.print("\n\ndeleteReference test: ");
		res = theConfig.deleteReference("/node1","/node1/node2/var6");
	    if (res.code() != VgnCfgStatus.notImplemented)
		{
		    System.out.println("failed!");
		    return -1;
		}
		else
			System.out.println("passed.");

		// test commit functionality
		System.out.println("\n\ncommit test: ");
		// commit runs after all the sets, creates and deletes above, so whatever it persists
		// reflects their combined effect. Later runs against the same cache file skip seeding and
		// start from this state.
		res = theConfig.commit();
		if (!res.isOk())
		{
			System.out.println("failed!");
			return -1;
		}
		else
			System.out.println("done.");
		System.out.println("\n\nVgnConfigData Tests Completed.\n\n");
		return 0;
	}
	public static void main(String[] args)
	{
		try
		{
			// The defaults are "xmltst.xml" and "/".
			String cacheFile = (args.length > 0) ? args[0] : "xmltst.xml";
			String componentId = (args.length > 1) ? args[1] : "/";
			VgnCfgDataTest tester = new VgnCfgDataTest();
			// A nonzero result is printed with its code, and any exception from the tests is
			// caught and printed. In both cases main returns normally.
			int intRes = tester.doConfigDataTests(cacheFile,componentId);
			if (intRes != 0)
				System.out.println("doConfigDataTests failed with error code: " + intRes);
		}
		catch (Exception ex)
		{
			System.out.println("Exception: " + ex);
		}
	}

	/**
	 * Seeds the fixture that every count and lookup in the tests relies on. Variables are written
	 * by path, which brings their nodes into being along the way; three empty nodes are then
	 * created explicitly, and the result is committed. The first non-ok status is returned
	 * unchanged, so a partly built tree may remain uncommitted.
	 */
	VgnCfgStatus vgncfgtst_BuildXMLTree(VgnConfigData theConfig)
	{
		VgnCfgStatus		res = new VgnCfgStatus();
		// The one variable object is re-pathed and re-valued before each setVariable call.
		VgnConfigVariable	vgnvar = new VgnConfigVariable();

		// build config tree
		vgnvar.setPath("/var1");
		vgnvar.setValue("value1");
		res = theConfig.setVariable(vgnvar);
	    if (!res.isOk())
		    return res;
		vgnvar.setPath("/var9");
		vgnvar.setValue("value9");
		res = theConfig.setVariable(vgnvar);
	    if (!res.isOk())
		    return res;
		vgnvar.setPath("/deletevar1");
		vgnvar.setValue("deletevalue1");
		res = theConfig.setVariable(vgnvar);
	    if (!res.isOk())
		    return res;
		vgnvar.setPath("/node1/var2");
		vgnvar.setValue("value2");
		res = theConfig.setVariable(vgnvar);
	    if (!res.isOk())
		    return res;
		vgnvar.setPath("/node1/deletevar2");
		vgnvar.setValue("deletevalue2");
		res = theConfig.setVariable(vgnvar);
	    if (!res.isOk())
		    return res;
		vgnvar.setPath("/node2/var6");
		vgnvar.setValue("value6");
		res = theConfig.setVariable(vgnvar);
	    if (!res.isOk())
		    return res;
		vgnvar.setPath("/node2/node3/var3");
		vgnvar.setValue("value3");
		res = theConfig.setVariable(vgnvar);
	    if (!res.isOk())
		    return res;
		vgnvar.setPath("/node2/node3/var4");
		vgnvar.setValue("value4");
		res = theConfig.setVariable(vgnvar);
	    if (!res.isOk())
		    return res;
		vgnvar.setPath("/node2/node3/var5");
		vgnvar.setValue("value5");
		res = theConfig.setVariable(vgnvar);
	    if (!res.isOk())
		    return res;
		vgnvar.setPath("/node2/node3/deletevar3");
		vgnvar.setValue("deletevalue3");
		res = theConfig.setVariable(vgnvar);
	    if (!res.isOk())
		    return res;
		vgnvar.setPath("/node2/node3/deletenodewithchildren1/deletenodevar1");
		vgnvar.setValue("deletenodevalue1");
		res = theConfig.setVariable(vgnvar);
	    if (!res.isOk())
		    return res;
		vgnvar.setPath("/node2/node3/deletenodewithchildren1/deletenodevar2");
		vgnvar.setValue("deletenodevalue2");
		res = theConfig.setVariable(vgnvar);
	    if (!res.isOk())
		    return res;
		vgnvar.setPath("/node2/node5/var7");
		vgnvar.setValue("value7");
		res = theConfig.setVariable(vgnvar);
	    if (!res.isOk())
		    return res;
		vgnvar.setPath("/node2/node6/var8");
		vgnvar.setValue("value8");
		res = theConfig.setVariable(vgnvar);
	    if (!res.isOk())
		    return res;
		// These three nodes hold no variables, so none of the writes above creates them.
		// /deletenode1 and /node1/deletenode2 are there for the delete tests, and /node4 for the
		// empty-node cases.
		res = theConfig.createNode("/deletenode1");
	    if (!res.isOk())
		    return res;
		res = theConfig.createNode("/node1/deletenode2");
	    if (!res.isOk())
		    return res;
		res = theConfig.createNode("/node4");
	    if (!res.isOk())
		    return res;
		// test commit functionality
		System.out.println("\n\ncommit test: ");
		// Committing here persists the seed before the tests start modifying the tree. The output
		// reuses the "commit test" heading.
		res = theConfig.commit();
		if (!res.isOk())
		{
			System.out.println("failed!");
			return res;
		}
		else
			System.out.println("done.");
		return res;
	}

	// a long string recording all flags that are set
	String vgncfgtst_flagNames(int flags)
	{
		// Builds a list of flag names separated by "; ", in _flagSet order. The loop stops at the
		// 0 sentinel, so that 0 must stay last. Bits that are not in the table are ignored, and
		// flags of 0 give an empty string. Example: ENCRYPT|NODE gives the ENCRYPT name, then ";
		// ", then the NODE name.
		int				i;
		StringBuffer	theProps = new StringBuffer();
		boolean			anyYet = false;

		// go through all property flags
		for (i = 0; _flagSet[i] != 0; i++)
		{
			// anyYet makes the separator appear only between names, never before the first one.
			if ((_flagSet[i] & flags) != 0)
			{
				if (anyYet)
					theProps.append("; ");
				theProps.append(VgnCfgUtil.flagName(_flagSet[i]));
				anyYet = true;
			}
		}
		return theProps.toString();
	}
	// constants representing each property, terminated by 0
	static int _flagSet[] =
	{
	VgnCfgUtil.VGNCFG_ENCRYPT,
	VgnCfgUtil.VGNCFG_PUBLISH,
	VgnCfgUtil.VGNCFG_INTERPVAR,
	VgnCfgUtil.VGNCFG_NODE,
	0,
	};
}
