package com.garderen.common.client.util;

/**
 * Simple helpers for printing to standard output and standard error.
 * Convenience printing for quick output.  You may call these functions with any
 * kind of argument; the object is converted to a string for display on the console.
 */
public final class Pr {

public static void err(Object obj) {
   System.err.print(String.valueOf(obj));
}

public static void errln(Object obj) {
   errn(obj);
}

public static void errn() {
   System.err.println();
   Thread.yield();
}

public static void errn(Object obj) {
   System.err.println(String.valueOf(obj));
   Thread.yield();
}

public static void out(Object obj) {
   System.out.print(String.valueOf(obj));
}

public static void outln(Object obj) {
   outn(obj);
}

public static void outn() {
   System.out.println();
   Thread.yield();
}

public static void outn(Object obj) {
   System.out.println(String.valueOf(obj));
   Thread.yield();
}

}
