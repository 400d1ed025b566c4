/*
 * Guides the user through one card-recognition type, given by the "mRegType" extra, and sends a
 * chosen image off for recognition. A photo comes from the camera, the gallery or
 * ExperienseMoreImg. A worker thread passes it through ImageUtils.getMatrixBitmap and hands it to
 * HvnOcrManager.UploadFiletoHvn. Replies reach mHandler as REQUEST_UPLOAD_FILE messages carrying
 * JSON text: code 0 opens ExperienseResultActivity, and any other code shows an error toast. The
 * static mBitmap holds the image being uploaded, and the result screen reads it. A waiting dialog
 * is shown before each upload and dismissed when a reply arrives or the activity is destroyed.
 */
package com.gardanex.imageocr.useract;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardanex.imageocr.BaseActivity;
import com.gardanex.imageocr.GardanexApplication;
import com.gardanex.imageocr.R;
import com.gardanex.imageocr.camera.GetPhotoFromPhotoAlbum;
import com.gardanex.imageocr.customview.PopupWindows;
import com.gardanex.imageocr.customview.ShapeCornerBgView;
import com.gardanex.imageocr.customview.TransparentDialog;
import com.gardanex.imageocr.utils.Configs;
import com.gardanex.imageocr.utils.ConnectionDetector;
import com.gardanex.imageocr.utils.HvnOcrManager;
import com.gardanex.imageocr.utils.LogUtil;
import com.gardanex.imageocr.utils.RecogTypeEnum;
import com.wildma.idcardcamera.utils.ImageUtils;
import com.wildma.idcardcamera.utils.PermissionUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperienseRegActivity extends BaseActivity implements View.OnClickListener
{
    private TextView tvRegType, tvRegTypeDesc, tvTakePhotoInfo,tvDesc1,tvDesc2,tvDesc3;
    private ShapeCornerBgView scTakePhoto, scGetMore;
    private ImageView ivRegType;
    private RecogTypeEnum mRegType;
    private String mRegTypeDesc = "", mRegTypeDescInfo = "", mGetMore;
    private Bitmap bitmap;
    private HvnOcrManager hvnOcrManager;
    private File cameraSavePath;
    /**
     * Output URI given to the camera; before API 24 it is also where the captured file path is
     * read back from.
     */
    private Uri uri;
    /**
     * File path of the last captured or picked image, read by the upload thread; null means
     * nothing to upload.
     */
    private String photoPath = null;
    /**
     * Limits the "open permissions manually" toast to one per permission callback.
     */
    private boolean isToast = true;
    /**
     * Static so ExperienseResultActivity can display the uploaded image; written by the upload
     * threads and cleared in onDestroy.
     */
    public static Bitmap mBitmap = null;
    private TransparentDialog transparentDialog;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so this
     * runs on the main thread. HvnOcrManager receives it in onCreate, and messages it posts are
     * handled here even though the upload itself runs on a worker thread.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case Configs.REQUEST_UPLOAD_FILE:// recognition result
                    try {
                        int code = 1;
                        JSONObject obj = new JSONObject(msg.obj.toString());

                        // The value is read as text and parsed, so a numeric or string "code" both
                        // work, because org.json's getString coerces numbers. A missing key throws
                        // JSONException, which skips both branches; the dialog is still closed
                        // below.
                        code = Integer.valueOf(obj.getString("code"));
                        if (code != 0) {
                            // Cleared like after a success, so a cancelled pick uploads nothing.
                            photoPath = null;
                            DissDialog();
                            Toast.makeText(ExperienseRegActivity.this,"识别错误!",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        //跳转ExperienseResultActivity
                        Intent intent = new Intent(ExperienseRegActivity.this,ExperienseResultActivity.class);
                        // The enum travels as a Serializable extra, and the full JSON reply is
                        // forwarded unparsed for the result screen to decode.
                        intent.putExtra("mRegType",mRegType);
                        intent.putExtra("result",msg.obj.toString());
                        startActivity(intent);
                        photoPath = null;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
            // Reached after a success, a JSON parse failure or any other message type; the error
            // branch has already closed the dialog and returned.
            DissDialog();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experiense_reg);
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.title_line_color));
        getWindow().setStatusBarColor(getResources().getColor(R.color.title_line_color));
        Intent intent=getIntent();
        if (intent!=null){
            // initView switches on this value, so it must be read first; a missing extra leaves it
            // null, and switching on a null enum throws NullPointerException.
            mRegType = (RecogTypeEnum) intent.getSerializableExtra("mRegType");
        }
        initView();
        // The same file is reused for every capture, so each new photo overwrites the previous
        // one. The name is appended directly to mSaveSDPath with no separator added.
        cameraSavePath = new File(GardanexApplication.mSaveSDPath+"ticket.jpg");
        hvnOcrManager = new HvnOcrManager(this,mHandler);
    }

    private void initView()
    {
        tvRegType = findViewById(R.id.tv_experiense_reg_type);
        tvRegTypeDesc = findViewById(R.id.tv_experiense_reg_type_desc);
        ivRegType = findViewById(R.id.iv_experiense_reg_type_img);
        scTakePhoto = findViewById(R.id.sc_experiense_photo);
        scGetMore = findViewById(R.id.sc_experiense_select);
        tvTakePhotoInfo = findViewById(R.id.tv_experiense_reg_more);
        tvDesc1 = findViewById(R.id.tv_experiense_desc_1);
        tvDesc2 = findViewById(R.id.tv_experiense_desc_2);
        tvDesc3 = findViewById(R.id.tv_experiense_desc_3);
        // Each of the six cases loads the sample image, title, description, select-button text and
        // three tip lines. A type not listed leaves bitmap and mGetMore null and both descriptions
        // empty.
        switch (mRegType)
        {
            case RAILYWAY_CARD:
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.reg_railyway);
                mRegTypeDesc = getResources().getString(R.string.raily_reg);
                mRegTypeDescInfo = getResources().getString(R.string.raily_reg_desc);
                mGetMore = getResources().getString(R.string.experinese_no_raily);
                tvDesc1.setText(getResources().getString(R.string.tick_desc1));
                tvDesc2.setText(getResources().getString(R.string.tick_desc2));
                tvDesc3.setText(getResources().getString(R.string.tick_desc3));
                break;
            case BUSSINESS_CARD:
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.reg_business);
                mRegTypeDesc = getResources().getString(R.string.bussiness_reg);
                mRegTypeDescInfo = getResources().getString(R.string.bussiness_reg_desc);
                mGetMore = getResources().getString(R.string.experinese_no_business);
                tvDesc1.setText(getResources().getString(R.string.business_desc1));
                tvDesc2.setText(getResources().getString(R.string.business_desc2));
                tvDesc3.setText(getResources().getString(R.string.business_desc3));
                break;
            case IDENTITY_CARD:
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.reg_idcert);
                mRegTypeDesc = getResources().getString(R.string.identity_reg);
                mRegTypeDescInfo = getResources().getString(R.string.identity_reg_desc);
                mGetMore = getResources().getString(R.string.experinese_no_identity);
                tvDesc1.setText(getResources().getString(R.string.identity_desc1));
                tvDesc2.setText(getResources().getString(R.string.identity_desc2));
                tvDesc3.setText(getResources().getString(R.string.identity_desc3));
                break;
            case BARNK_CARD:
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.reg_bank);
                mRegTypeDesc = getResources().getString(R.string.bank_reg);
                mRegTypeDescInfo = getResources().getString(R.string.bank_reg_desc);
                mGetMore = getResources().getString(R.string.experinese_no_bank);
                tvDesc1.setText(getResources().getString(R.string.bank_desc1));
                tvDesc2.setText(getResources().getString(R.string.bank_desc2));
                tvDesc3.setText(getResources().getString(R.string.bank_desc3));
                break;
            case DRIVER_CARD:
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.reg_driver);
                mRegTypeDesc = getResources().getString(R.string.driver_reg);
                mRegTypeDescInfo = getResources().getString(R.string.driver_reg_desc);
                mGetMore = getResources().getString(R.string.experinese_no_driver);
                tvDesc1.setText(getResources().getString(R.string.driver_desc1));
                tvDesc2.setText(getResources().getString(R.string.driver_desc2));
                tvDesc3.setText(getResources().getString(R.string.driver_desc3));
                break;
            case DRIVING_CARD:
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.reg_driving);
                mRegTypeDesc = getResources().getString(R.string.driving_reg);
                mRegTypeDescInfo = getResources().getString(R.string.driving_reg_desc);
                mGetMore = getResources().getString(R.string.experinese_no_driving);
                tvDesc1.setText(getResources().getString(R.string.driving_desc1));
                tvDesc2.setText(getResources().getString(R.string.driving_desc2));
                tvDesc3.setText(getResources().getString(R.string.driving_desc3));
                break;
        }
        tvRegType.setText(mRegTypeDesc);
        tvRegTypeDesc.setText(mRegTypeDescInfo);
        ivRegType.setImageBitmap(bitmap);
        scGetMore.setText(mGetMore);
        scTakePhoto.setOnClickListener(this);
        tvTakePhotoInfo.setOnClickListener(this);
        scGetMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.sc_experiense_photo:
                // Request code 19 covers storage and camera access. When this returns false, the
                // chooser is reached only through onRequestPermissionsResult once every requested
                // permission is granted.
                boolean checkPermissionFirst = PermissionUtils.checkPermissionFirst(this,19, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA});
                if (checkPermissionFirst) {
                    selectGetPhotoWay();
                }
                break;
            case R.id.sc_experiense_select:
                Intent intent = new Intent(this, ExperienseMoreImg.class);
                intent.putExtra("mType", mRegType);
                // Request code 100. onActivityResult uploads mBitmap for any result code other
                // than RESULT_CANCELED.
                startActivityForResult(intent,100);
                break;
            case R.id.tv_experiense_reg_more:
                Intent intent1 = new Intent(this, ExperienseTips.class);
                startActivity(intent1);
                break;
        }
    }

    /**
     * The request code is not checked, so any permission callback where all permissions are
     * granted opens the photo chooser. An empty permissions array, which Android delivers when a
     * request is interrupted, also counts as granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isPermissions = true;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                isPermissions = false;
                // After a denial, a false rationale result means the system will not ask again, so
                // the user is told to enable the permission in settings.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]) && isToast) {
                    Toast.makeText(this, "请手动打开该应用需要的权限", Toast.LENGTH_SHORT).show();
                    isToast = false;
                }
            }
        }
        // Reset so the next callback can show the toast again.
        isToast = true;
        if (isPermissions) {
            Log.d("onRequestPermission", "onRequestPermissionsResult: 允许所有权限");
            //如果弹框同意了权限，则打开选择照片的方式
            selectGetPhotoWay();

        } else {
            Log.d("onRequestPermission", "onRequestPermissionsResult: 有权限不允许");
        }
    }

    private void selectGetPhotoWay() {
        // The popup is anchored to the take-photo button, with camera and album as its two
        // choices; each handler launches its intent and then dismisses the popup.
        final PopupWindows popupWindows = new PopupWindows(this, scTakePhoto, getResources().getString(R.string.experiense_take_photo), getResources().getString(R.string.experiense_take_photo_local), 0.0f);
        popupWindows.setPopupClickBtnFirst(new PopupWindows.PopupClickBtnFirst() {
            @Override
            public void onClickFirstButton() {
                goCamera();
                popupWindows.dismiss();
            }
        });
        popupWindows.setPopupClickBtnSecond(new PopupWindows.PopupClickBtnSecond() {
            @Override
            public void onClickSecondButton() {
                goPhotoAlbum();
                popupWindows.dismiss();
            }
        });
    }

    private void goPhotoAlbum() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Request code 2; onActivityResult turns the returned content URI into a file path.
        startActivityForResult(intent, 2);
    }

    private void goCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", cameraSavePath);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(cameraSavePath);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Request code 1; the camera writes the full image to cameraSavePath, so the path is taken
        // from there rather than from the returned intent.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 comes from ExperienseMoreImg. No path is involved: the upload uses
        // whatever mBitmap already holds.
        if (requestCode==100){
            if (resultCode!=RESULT_CANCELED){
                ShowDialog();
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        super.run();
                        // The processed bitmap replaces the static one so the result screen shows
                        // the same image that was uploaded.
                        mBitmap = ImageUtils.getMatrixBitmap(mBitmap);
                        hvnOcrManager.UploadFiletoHvn(mBitmap,mRegType);
                    }
                }.start();
            }
        }else {
            if (requestCode == 1 && resultCode == RESULT_OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoPath = String.valueOf(cameraSavePath);
                } else {
                    photoPath = uri.getEncodedPath();
                }
                LogUtil.i("拍照返回图片路径:" + photoPath);
            } else if (requestCode == 2 && resultCode == RESULT_OK) {
                photoPath =
                        GetPhotoFromPhotoAlbum.getRealPathFromUri(this, data.getData());
            }

            // If no branch above matched (cancel, or another code), photoPath keeps its earlier
            // value, which is null after any recognition reply.
            LogUtil.i("拍照返回图片路径:" + photoPath);

            // Both a connection and a path are required. Online with a null path, for example
            // after a cancelled pick, does nothing and shows no message.
            if (new ConnectionDetector(this).isConnectingTOInternet() && photoPath != null) {
                ShowDialog();
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        super.run();
                        // Decoding runs on the worker thread; decodeFile returns null if the file
                        // cannot be decoded.
                        Bitmap mOrgBitmap = BitmapFactory.decodeFile(photoPath);
                        mBitmap = ImageUtils.getMatrixBitmap(mOrgBitmap);
                        hvnOcrManager.UploadFiletoHvn(mBitmap, mRegType);
                    }
                }.start();
            } else if (!new ConnectionDetector(this).isConnectingTOInternet()) {
                Toast.makeText(this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
            }
        }

    }

    private void ShowDialog()
    {
        // A new dialog is created on every call and replaces the field, so DissDialog only
        // dismisses the most recent one.
        transparentDialog = new TransparentDialog(this, R.style.dialog);
        Window w = transparentDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        w.setAttributes(lp);
        transparentDialog.ShowTransparentDialog(getResources().getString(R.string.wait));
    }

    private void DissDialog()
    {
        // Null when no upload has started yet, as in onDestroy before any photo was taken.
        if (transparentDialog != null)
            transparentDialog.dismiss();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy()
    {
        if (bitmap != null)
        {
            bitmap.recycle();
            bitmap = null;
        }

        // mBitmap is static, so clearing it here also leaves ExperienseRegActivity.mBitmap null
        // for any screen that reads it later.
        if (mBitmap != null)
        {
            mBitmap.recycle();
            mBitmap = null;
        }
        DissDialog();
        super.onDestroy();
    }
}
