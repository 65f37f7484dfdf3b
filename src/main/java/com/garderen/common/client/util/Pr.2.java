package com.garderen.common.client.util;

/**
 * Simple helpers for printing to standard output and standard error.
 */
public final class Pr
{

     public static void out(Object o)
     {
          System.out.print(String.valueOf(o));
     }

     public static void outn(Object o)
     {
          System.out.println(String.valueOf(o));
          Thread.yield();
     }

     public static void outln(Object o)
     {
          outn(o);
     }

     public static void outn()
     {
          System.out.println();
          Thread.yield();
     }

     public static void err(Object o)
     {
          System.err.print(String.valueOf(o));
     }

     public static void errn(Object o)
     {
          System.err.println(String.valueOf(o));
          Thread.yield();
     }

     public static void errln(Object o)
     {
          errn(o);
     }

     public static void errn()
     {
          System.err.println();
          Thread.yield();
     }
}
