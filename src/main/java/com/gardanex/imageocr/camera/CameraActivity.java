/*
 * Opens the camera or the gallery as soon as it is created and sets no layout of its own. The
 * request code is the chosen type, and onActivityResult uses it to choose where the picture's path
 * comes from. It then passes that path on to the crop screen and closes itself.
 */
package com.gardanex.imageocr.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.gardanex.imageocr.BaseActivity;
import com.gardanex.imageocr.R;
import com.gardanex.imageocr.utils.LogUtil;

import java.io.File;

/**
 * Gets a picture for a new note, from the camera (type 1) or the gallery (type 2), and hands its
 * file path to CameraCropActivity. A camera shot is written to external storage as test.jpg, which
 * the crop screen deletes once it has loaded it.
 */
public class CameraActivity extends BaseActivity {
    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_GALLERY = 2;

    public static void toCameraActivity(Activity activity, int type) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    private File mShotFile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before either branch because onActivityResult reads it again for camera requests.
        mShotFile = new File(Environment.getExternalStorageDirectory(), "test.jpg");
        // A missing extra means the camera, and so does any value other than 2, since only
        // TYPE_GALLERY takes the first branch.
        int type = getIntent().getIntExtra("type", TYPE_CAMERA);
        Intent intent;
        if (type == TYPE_GALLERY) {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
        } else {
            // The camera app can only write into the shot file through this content Uri. The write
            // grant added below lets it do so.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", mShotFile);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // Using the type as the request code lets the result be matched to its source. A type of
        // 3, for example, matches neither branch there, so the path stays null and the error toast
        // shows.
        startActivityForResult(intent, type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String path = null;
            // A gallery result that carries no data leaves the path null.
            if (requestCode == TYPE_GALLERY && data != null) {
                path = GetPhotoFromPhotoAlbum.getRealPathFromUri(this, data.getData());
            } else if (requestCode == TYPE_CAMERA) {
                path = mShotFile.getAbsolutePath();
            }
            LogUtil.i("----picture path:" + path);
            if (path != null && new File(path).exists()) {
                Intent intent = new Intent(this, CameraCropActivity.class);
                intent.putExtra("path", path);
                startActivity(intent);
            } else {
                Toast.makeText(this, getResources().getString(R.string.request_error), Toast.LENGTH_SHORT).show();
            }
        }
        // Runs on every result, including a cancel, so the user never comes back to this empty
        // screen.
        finish();
    }
}
