/*
 * Orders Int objects by wrapped value, through one shared instance.
 */
package com.garderen.common.client.util;

public class IntComp
implements VComparator
{
   public static IntComp cmp = new IntComp();
   
   private
   IntComp()
   {
      super();
   }
   
   public int
   compare( Object a, Object b )
   {
      int ia = ((Int)a).getValue();
      int ib = ((Int)b).getValue();
      
      // Values 5 and 2 return 3, so a sorts after b.
      return ia - ib;
   }
}
