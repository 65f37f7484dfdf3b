/*
 * Orders HourTime objects by offset, through one shared instance, since the constructor is
 * private.
 */
package com.garderen.common.client.util;

public class HourTimeComp
implements VComparator
{
   public static HourTimeComp cmp = new HourTimeComp();
   
   private
   HourTimeComp()
   {
      super();
   }
   
   public int
   compare( Object a, Object b )
   {
      HourTime ta = (HourTime)a;
      HourTime tb = (HourTime)b;
      
      int oa = ta.getOffset();
      int ob = tb.getOffset();
      
      // The sign gives the order: offsets 30 and 90 return -60, so a sorts first.
      return( oa - ob );
   }
}
