// Stand-in for the IDCardCamera library's Constant: only the members this app calls.
package com.wildma.idcardcamera.global;

import android.os.Environment;

public class Constant {
    /** Folder for the cropped picture, ending in "/". */
    public static final String DIR_ROOT =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/idcardcamera/";
}
