/*
 * Asks the package manager whether this app's own package holds a named permission, returning true
 * only for PERMISSION_GRANTED and false when the check throws, for example on a null context.
 */
package com.renrovan.framework.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {
    public static boolean checkPermission(Context context, String permission) {
        boolean result = false;
        try {
            int status = context.getPackageManager().checkPermission(permission, context.getPackageName());
            if(status == PackageManager.PERMISSION_GRANTED){
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  result;
    }
}
