/*
 * Checks by reflection whether android.os.Build declares a public hasSmartBar method; getMethod
 * throws rather than returning null when the method is absent, so that case reaches the catch and
 * yields false.
 */
package cn.xiaoneng.xpush.manager;

import android.os.Build;

public final class SmartBarChecker
{
  public static boolean isFlymeDevice()
  {
    boolean result = false;
    try
    {
      if (Build.class.getMethod("hasSmartBar") != null)
        result = true;
      else
        result = false;
    }
    catch(java.lang.Exception e)
    {
      return false;
    }
    return result;
  }
  
}
