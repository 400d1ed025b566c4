/*
 * Both methods turn files into content Uris under the app's FileProvider authority. Each launches
 * a send intent with a read grant, so the receiving app can open files it has no path access to.
 */
package com.gardanex.imageocr.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * Sends pictures to other apps through the app's FileProvider.
 */
public class FileShareUtils {

    public static void signalShareImage(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, getUri(activity, new File(path)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    /**
     * An empty list still launches the chooser, with an empty stream list.
     */
    public static void originalShareImage(Activity activity, ArrayList<File> files) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (File file : files) {
            uris.add(getUri(activity, file));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    private static Uri getUri(Activity activity, File file) {
        // FileProvider throws IllegalArgumentException for a file outside the paths the provider
        // is set up to share.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file);
    }
}
