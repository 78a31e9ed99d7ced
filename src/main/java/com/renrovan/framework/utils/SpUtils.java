/*
 * Stores and reads single preference values of type String, Integer, Boolean, Float or Long in the
 * shared preferences file named by ConstantUtils, picking the editor call or getter by the value's
 * simple class name. Writes run on the ThreadPoolUtils pool, so a getSpData call right after
 * saveSpData may still see the old value or the default.
 */
package com.renrovan.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.renrovan.framework.error.ErrorUtils;

public class SpUtils {
    /**
     * Set to the same constant before every read and write, so it never holds any other name.
     */
    private static String mFileName;

    public static void saveSpData(final Context context, final String key, final Object object)
    {
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mFileName = ConstantUtils.SHARED_PREFERENCES_NAME;
                    //getSimpleName 类型 String Integer Boolean Float Long
                    String type = object.getClass().getSimpleName();

                    SharedPreferences mySharedPreferences = context.getSharedPreferences(mFileName, Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    // A value of any other type matches no branch, so commit writes nothing new; a
                    // null object throws on getClass and is only logged.
                    if ("String".equals(type))
                    {
                        editor.putString(key, (String) object);
                    }
                    else if("Integer".equals(type))
                    {
                        editor.putInt(key, (Integer) object);
                    }
                    else if("Boolean".equals(type))
                    {
                        editor.putBoolean(key, (Boolean) object);
                    }
                    else if("Float".equals(type))
                    {
                        editor.putFloat(key, (Float) object);
                    }
                    else if("Long".equals(type))
                    {
                        editor.putLong(key, (Long) object);
                    }

                    // commit blocks until the write finishes, but only the pool thread waits.
                    editor.commit();
                }catch (Exception e)
                {
                    ErrorUtils.printExceptionInfo(e);
                }
            }
        });


    }

    /**
     * The passed object is both the type selector and the default; for example getSpData(ctx, key,
     * 0) reads an int and returns 0 when the key is absent. An unsupported type or a null object
     * returns null, and a key stored under another type makes the getter throw, which is logged
     * and also returns null.
     */
    public static Object getSpData(final Context context, final String key, final Object object)
    {
        Object result = null;
        try {
            mFileName = ConstantUtils.SHARED_PREFERENCES_NAME;
            //getSimpleName 类型 String Integer Boolean Float Long
            String type = object.getClass().getSimpleName();

            SharedPreferences mySharedPreferences = context.getSharedPreferences(mFileName, Activity.MODE_PRIVATE);

            if ("String".equals(type))
            {
                result = mySharedPreferences.getString(key, (String)object);
            }
            else if("Integer".equals(type))
            {
                result = mySharedPreferences.getInt(key, (Integer) object);
            }
            else if("Boolean".equals(type))
            {
                result = mySharedPreferences.getBoolean(key, (Boolean) object);
            }
            else if("Float".equals(type))
            {
                result = mySharedPreferences.getFloat(key, (Float) object);
            }
            else if("Long".equals(type))
            {
                result = mySharedPreferences.getLong(key, (Long) object);
            }
        }catch (Exception e)
        {
            ErrorUtils.printExceptionInfo(e);
        }
        return result;
    }
}
