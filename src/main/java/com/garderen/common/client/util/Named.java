/*
 * Supplies the name that NameComp sorts on.
 */
package com.garderen.common.client.util;

public abstract interface Named
{
    public abstract String getName();
}
