/*
 * Maps the device brand string from Build.BRAND to an integer code (2, 1, or 0 for any other
 * brand).
 */
package com.gardanex.imageocr.utils;

public class CheckPhoneType
{
    public static int getPhoneType()
    {
        LogUtil.i("-----------" + android.os.Build.BRAND);
        int iType = 0;
        // Tested first, so a brand matching both case-sensitive substring tests yields 2.
        if (android.os.Build.BRAND.contains("Meizu"))
        {
            iType = 2;
        }
        else if (android.os.Build.BRAND.contains("MI") || android.os.Build.BRAND.contains("mi"))
        {
            iType = 1;
        }
        return iType;
    }
}
