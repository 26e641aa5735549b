/*
 * Reads an Android system property through android.os.SystemProperties, loaded by reflection, and
 * returns the given default when reflection fails.
 */
package cn.xiaoneng.xpush.manager;

import android.content.Context;

public class SystemPropertyReader {

    public static String getProperty(Context context, String key, String defaultValue)
    {
      String value;
      try
      {
        ClassLoader cl = context.getClassLoader();
        Class<?> systemProperties =  cl.loadClass("android.os.SystemProperties");
        // get is static, so the class object passed as receiver is ignored; a null defaultValue
        // makes new String throw, and the catch then returns null.
        value = (String)systemProperties.getMethod("get", new Class[] { String.class, String.class}).invoke(systemProperties, new Object[] { new String(key), new String(defaultValue) });
      }
      catch (Exception e)
      {
         return defaultValue;
      }
      return value;
    }

}
