/*
 * Call CreateInform first: it posts the notification and starts the download on the shared thread
 * pool. The worker thread never touches the notification itself; it only sends progress,
 * completion or error messages to mHandler. mHandler then updates or cancels the notification and
 * starts the installer on its own looper. That looper belongs to the thread that built this
 * object, so construct it on the main thread.
 */
package com.gardanex.imageocr.useract;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.gardanex.imageocr.GardanexApplication;
import com.gardanex.imageocr.R;
import com.gardanex.imageocr.utils.LogUtil;
import com.gardanex.imageocr.utils.ThreadPoolUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new version's APK with a progress notification, then opens the installer on it.
 */
public class UpdateAppService {
    /**
     * One id for the whole download, so each progress update replaces the same notification and
     * the final cancel removes it.
     */
    private static final int NOTIFY_ID = 0x2001;
    private static final String CHANNEL_ID = "update";
    private static final int DOWN_PROGRESS = 1;
    private static final int DOWN_COMPLETE = 2;
    private static final int DOWN_ERROR = 3;

    private Context mContext;
    private NotificationManager mManager;
    private Notification.Builder mBuilder;

    public UpdateAppService(Context context) {
        mContext = context;
    }

    public void CreateInform(final String url) {
        mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android 8 and later a notification needs a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.update), NotificationManager.IMPORTANCE_LOW));
            mBuilder = new Notification.Builder(mContext, CHANNEL_ID);
        } else {
            mBuilder = new Notification.Builder(mContext);
        }
        // The maximum is 100 so that progress is a plain percentage. The notification is ongoing,
        // so the user cannot swipe it away while the download runs.
        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(mContext.getString(R.string.update_downloading))
                .setOngoing(true)
                .setProgress(100, 0, false);
        mManager.notify(NOTIFY_ID, mBuilder.build());

        // The file is named after everything past the last '/', query included, so
        // ".../app-2.1.apk" is saved as "app-2.1.apk".
        final File apk = new File(GardanexApplication.mSaveSDPath, url.substring(url.lastIndexOf('/') + 1));
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                download(url, apk);
            }
        });
    }

    private void download(String url, File apk) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            // When the length is unknown this is -1. The percentage then stays 0 and no progress
            // messages are sent.
            int total = connection.getContentLength();
            apk.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            int read;
            long done = 0;
            int lastPercent = 0;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                // The sum is done in long arithmetic because done * 100 as an int would overflow
                // above about 21 MB. For example, 5,242,880 bytes of 20,971,520 gives 25.
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                // A message goes out only when the whole percentage rises, so there are at most
                // 100 progress messages.
                if (percent > lastPercent) {
                    lastPercent = percent;
                    mHandler.sendMessage(Message.obtain(mHandler, DOWN_PROGRESS, percent, 0));
                }
            }
            out.close();
            in.close();
            connection.disconnect();
            mHandler.sendMessage(Message.obtain(mHandler, DOWN_COMPLETE, apk));
        } catch (Exception e) {
            LogUtil.i("----download failed: " + e);
            mHandler.sendEmptyMessage(DOWN_ERROR);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that runs this field's
     * initializer, which is the constructor's thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWN_PROGRESS:
                    mBuilder.setProgress(100, msg.arg1, false).setContentText(msg.arg1 + "%");
                    mManager.notify(NOTIFY_ID, mBuilder.build());
                    break;
                case DOWN_COMPLETE:
                    // The ongoing notification is removed before the installer opens.
                    mManager.cancel(NOTIFY_ID);
                    install((File) msg.obj);
                    break;
                case DOWN_ERROR:
                    mManager.cancel(NOTIFY_ID);
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.request_error), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void install(File apk) {
        // The installer reads the APK through the FileProvider Uri and the read grant. NEW_TASK is
        // needed because mContext need not be an Activity.
        Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileProvider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(intent);
    }
}
