package com.garderen.common.client.bob;

import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.StringList;

/*
* This class is stubbed out - that is, it always returns null
* if called.
*/


public class URObjectFactory implements BobObjectFactory
{
    
    public URObjectFactory(BobConnection cxn)
    {
    }

    public BobObject createObject(String className, DictAttr details)
    {
	return null;
    }

    public StringList getSummaryAttrs()
    {
	return new StringList();
    }

    public void onDisconnect()
    {
    }

}
