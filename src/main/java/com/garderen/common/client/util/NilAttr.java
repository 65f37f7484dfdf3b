package com.garderen.common.client.util;

import java.io.PrintStream;

/**
 * NilAttr is a class that implements the Bob Attribute "Null".
 */
public class NilAttr extends BobAttr {
   /** The shared Null object */
   public static final NilAttr nil = new NilAttr();

private NilAttr() {
}

/** Creates a copy of this object including any contained objects */
public BobAttr deepCopy() {
   return new NilAttr();
}

/**
*  Determines if another object is equal to nil.
*  @return true If the object is a Nil object
*/
public boolean equals(Object o) {
   return (o instanceof NilAttr);
}

/** Use normal attribute string format for the output */
public String toString(boolean wireMode) {
   return "Nil";
}

/** Print the attribute in text form */
public void trace(PrintStream ps, int indent) {
   printSpaces(ps, indent);
   ps.print("Null");
}

}
