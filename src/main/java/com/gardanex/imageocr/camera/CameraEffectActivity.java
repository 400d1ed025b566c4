/*
 * Takes the cropped image file named by the "path" extra and shows it beside three versions made
 * from it by ImageUtils filters, each built on its own thread. The user picks one of the four as
 * the image to recognise or save. The OCR button uploads the chosen bitmap through HvnOcrManager,
 * and the reply comes back to handler. paraseResult then opens OcrResultActivity with the joined
 * text, reports a failure, or logs the user out on code 424. The complete button stores a new
 * note, plus any recognised text held in Configs.mContent, and writes the chosen and original
 * images to disk. It then broadcasts the note and finishes both this screen and
 * CameraCropActivity.
 */
package com.gardanex.imageocr.camera;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardanex.imageocr.ActivityStack;
import com.gardanex.imageocr.BaseActivity;
import com.gardanex.imageocr.GardanexApplication;
import com.gardanex.imageocr.R;
import com.gardanex.imageocr.customview.TransparentDialog;
import com.gardanex.imageocr.database.bean.Account;
import com.gardanex.imageocr.database.bean.NoteItem;
import com.gardanex.imageocr.database.bean.OcrItem;
import com.gardanex.imageocr.database.dao.AccountDao;
import com.gardanex.imageocr.database.dao.NoteItemDao;
import com.gardanex.imageocr.database.dao.OcrItemDao;
import com.gardanex.imageocr.note.OcrResultActivity;
import com.gardanex.imageocr.useract.LoginActivity;
import com.gardanex.imageocr.utils.Configs;
import com.gardanex.imageocr.utils.ConnectionDetector;
import com.gardanex.imageocr.utils.FileEnumStatus;
import com.gardanex.imageocr.utils.HvnOcrManager;
import com.gardanex.imageocr.utils.LogUtil;
import com.gardanex.imageocr.utils.RecogTypeEnum;
import com.gardanex.imageocr.utils.TimeUtil;
import com.siberiadante.titlelayoutlib.TitleBarLayout;
import com.wildma.idcardcamera.utils.ImageUtils;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraEffectActivity extends BaseActivity implements View.OnClickListener {
    static {
        // Loaded once when the class is initialised, so it is in place before onCreate or any
        // filter thread of an instance runs.
        System.loadLibrary("opencv_java3");
    }

    private String path;
    private ImageView ivBackground;
    private ImageView ivOrgView;
    private ImageView ivBinView;
    private ImageView ivAmeView;
    private ImageView ivGrayView;
    private Bitmap mOrgBitmap;
    private Bitmap mBinBitmap;
    private Bitmap mAmeBitmap;
    private Bitmap mGrayBitmap;
    private Bitmap mOcrBitmap;
    private TextView tvBinSelect;
    private TextView tvOrgSelect;
    private TextView tvAmeSelect;
    private TextView tvGraySelect;
    private TitleBarLayout tbTitle;
    private String mCreateTime;
    private TransparentDialog transparentDialog;
    private ProgressDialog pd;
    /**
     * Counts filter results delivered to handler. It starts at 0 and is never reset, since
     * processThread runs once per instance from init. onDestroy also reads it to tell whether all
     * three filter threads have finished with the original.
     */
    private int mCount = 0;
    /**
     * Created on the main thread, so every case runs there and may touch views. Codes 0, 1 and 2
     * come from the three filter threads in processThread. They can arrive in any order, and the
     * wait dialog closes once the third has been counted.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ivAmeView.setImageBitmap(mAmeBitmap);
                    mCount++;
                    if (mCount >= 3) {
                        DissDialog();
                    }
                    break;
                case 1:
                    ivBinView.setImageBitmap(mBinBitmap);
                    mCount++;
                    if (mCount >= 3) {
                        DissDialog();
                    }
                    break;
                case 2:
                    ivGrayView.setImageBitmap(mGrayBitmap);
                    mCount++;
                    if (mCount >= 3) {
                        DissDialog();
                    }
                    break;
                // hvnOcrManager is built with this handler. This code carries the recognition
                // reply as a String in msg.obj, and Configs.REQUEST_ERROR is reported as a request
                // error. Both close the dialog first.
                case Configs.REQUEST_UPLOAD_FILE:
                    DissDialog();
                    String result = (String) msg.obj;
                    LogUtil.i("result:" + result);
                    paraseResult(result);
                    break;
                case Configs.REQUEST_ERROR:
                    DissDialog();
                    Toast.makeText(CameraEffectActivity.this, getResources().getString(R.string.request_error), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_effect);
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.page_buttom_color));
        getWindow().setStatusBarColor(getResources().getColor(R.color.page_buttom_color));

        // Both extras come from CameraCropActivity.confirm: path is the saved crop file and time
        // is used as the title text.
        Intent intent = getIntent();
        if (intent != null) {
            path = intent.getStringExtra("path");
            mCreateTime = intent.getStringExtra("time");
        }

        // init starts the filter threads, but the DAOs are used only in save after a click, so
        // they exist by the time it runs.
        init();
        noteItemDao = new NoteItemDao(this);
        ocrItemDao = new OcrItemDao(this);
    }


    private void init() {
        ivBackground = findViewById(R.id.iv_image_effect_img);
        tbTitle = findViewById(R.id.tb_image_effect_title);
        tbTitle.setTitle(mCreateTime);

        findViewById(R.id.tv_image_effcet_ocr).setOnClickListener(this);
        findViewById(R.id.tv_image_effect_complete).setOnClickListener(this);

        ivOrgView = findViewById(R.id.iv_image_effect_org);
        ivBinView = findViewById(R.id.iv_image_effect_bin);
        ivAmeView = findViewById(R.id.iv_image_effect_ame);
        ivGrayView = findViewById(R.id.iv_image_effect_gray);

        ivOrgView.setOnClickListener(this);
        ivGrayView.setOnClickListener(this);
        ivAmeView.setOnClickListener(this);
        ivBinView.setOnClickListener(this);

        tvBinSelect = findViewById(R.id.tv_effect_bin_select);
        tvOrgSelect = findViewById(R.id.tv_effect_org_select);
        tvAmeSelect = findViewById(R.id.tv_effect_ame_select);
        tvGraySelect = findViewById(R.id.tv_effect_gray_select);
        // The filters start before hvnOcrManager exists; it is read only on a later OCR click.
        processThread();
        hvnOcrManager = new HvnOcrManager(getApplicationContext(), handler);
    }

    private void processThread() {
        ShowDialog();
        // Decoded on the main thread at full size. The original is shown large and is the default
        // OCR and save target until a thumbnail is picked.
        mOrgBitmap = BitmapFactory.decodeFile(path);
        ivBackground.setImageBitmap(mOrgBitmap);
        ivOrgView.setImageBitmap(mOrgBitmap);
        mOcrBitmap = mOrgBitmap;
        // Three threads read mOrgBitmap at the same time. Each writes only its own field, and does
        // so before sending its what code (0, 1 or 2).
        new Thread() {
            @Override
            public void run() {
                super.run();
                mAmeBitmap = ImageUtils.sharpenImageAmeliorate(mOrgBitmap);
                handler.sendEmptyMessage(0);
            }
        }.start();
        new Thread() {
            @Override
            public void run() {
                super.run();
                mBinBitmap = ImageUtils.opencvBinBitmap(mOrgBitmap);
                handler.sendEmptyMessage(1);
            }
        }.start();
        new Thread() {
            @Override
            public void run() {
                super.run();
                mGrayBitmap = ImageUtils.opencvGrayBitmap(mOrgBitmap);
                handler.sendEmptyMessage(2);
            }
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Each thumbnail click shows that version large and makes it mOcrBitmap for both OCR and
        // save. It moves the highlight to its label and clears the other three.
        switch (v.getId()) {
            case R.id.iv_image_effect_ame:
                ivBackground.setImageBitmap(mAmeBitmap);
                mOcrBitmap = mAmeBitmap;
                tvAmeSelect.setBackground(getResources().getDrawable(R.drawable.effect_select_rectagle));
                tvOrgSelect.setBackground(null);
                tvBinSelect.setBackground(null);
                tvGraySelect.setBackground(null);
                break;
            case R.id.iv_image_effect_bin:
                ivBackground.setImageBitmap(mBinBitmap);
                mOcrBitmap = mBinBitmap;
                tvBinSelect.setBackground(getResources().getDrawable(R.drawable.effect_select_rectagle));
                tvOrgSelect.setBackground(null);
                tvGraySelect.setBackground(null);
                tvAmeSelect.setBackground(null);
                break;
            case R.id.iv_image_effect_gray:
                ivBackground.setImageBitmap(mGrayBitmap);
                mOcrBitmap = mGrayBitmap;
                tvGraySelect.setBackground(getResources().getDrawable(R.drawable.effect_select_rectagle));
                tvAmeSelect.setBackground(null);
                tvOrgSelect.setBackground(null);
                tvBinSelect.setBackground(null);
                break;
            case R.id.iv_image_effect_org:
                ivBackground.setImageBitmap(mOrgBitmap);
                mOcrBitmap = mOrgBitmap;
                tvOrgSelect.setBackground(getResources().getDrawable(R.drawable.effect_select_rectagle));
                tvBinSelect.setBackground(null);
                tvGraySelect.setBackground(null);
                tvAmeSelect.setBackground(null);
                break;
            case R.id.tv_image_effcet_ocr:
                // Without a connection only a toast appears and no dialog opens. Otherwise the
                // upload runs off the main thread with the dialog up, and handler closes it on
                // either reply code.
                if (new ConnectionDetector(this).isConnectingTOInternet()) {
                    ShowDialog();
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            hvnOcrManager.UploadFiletoHvn(mOcrBitmap,
                                    RecogTypeEnum.COMMON_TEXT);
                        }
                    }.start();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.network_not_connected),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_image_effect_complete:
                save();
                break;
        }
    }

    /**
     * Each call builds a new dialog and replaces the field, so DissDialog closes only the one
     * shown last.
     */
    private void ShowDialog() {
        transparentDialog = new TransparentDialog(this, R.style.dialog);
        Window window = transparentDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setAttributes(lp);
        transparentDialog.ShowTransparentDialog(getResources().getString(R.string.wait));
    }

    private void DissDialog() {
        if (transparentDialog != null) {
            transparentDialog.dismiss();
        }
    }


    /**
     * Only code 0 with a non-empty list opens the result screen. A missing key or bad JSON ends in
     * the catch with the request error toast, and the dialog has already been closed by then.
     */
    private void paraseResult(String res) {
        try {
            JSONObject result = new JSONObject(res);
            // The code is fetched with getString and converted, so a JSON value of either "0" or 0
            // ends up as 0.
            Integer code = Integer.valueOf(result.getString("code"));
            if (code == 0) {
                String mContent = "";
                String listResult = result.getString("list");
                // getString turns a JSON null into the text "null", hence that check. An empty
                // string or an empty array also counts as a failed recognition.
                if (listResult != null && !listResult.equals("null") && !listResult.isEmpty()) {
                    JSONArray list = new JSONArray(listResult);
                    if (list.length() == 0) {
                        Toast.makeText(this, getResources().getString(R.string.ocr_failed), Toast.LENGTH_SHORT).show();
                    } else {
                        int length = list.length();
                        // Joins each entry's content with a newline between entries and none after
                        // the last: [{"content":"a"},{"content":"b"}] gives "a\nb".
                        for (int i = 0; i < length; i++) {
                            String conten = list.getJSONObject(i).getString("content");
                            if (i != (length - 1)) {
                                mContent = mContent + conten + "\n";
                            } else {
                                mContent = mContent + conten;
                            }
                        }
                        LogUtil.i("mContent:" + mContent);
                        Intent intent = new Intent(this, OcrResultActivity.class);
                        intent.putExtra("content", mContent);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.ocr_failed), Toast.LENGTH_SHORT).show();
                }
            } else if (code == 424) {
                // For code 424, the token and online state of the current account are cleared in
                // the database, along with the cached user fields. The activity stack is then
                // cleared, LoginActivity opens and this screen finishes.
                AccountDao accountDao = new AccountDao(this);
                Account account = accountDao.getOnLineAccount();
                account.setStrToken("");
                account.setStrUserState(false);
                accountDao.updataUserAccount(account);
                GardanexApplication.mUserName = "";
                GardanexApplication.mUserType = 0;
                ActivityStack.getScreenManager().clearAllActivity();
                Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(this, getResources().getString(R.string.ocr_failed), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.request_error), Toast.LENGTH_SHORT).show();
        }
    }

    //upload ocr picture
    HvnOcrManager hvnOcrManager;
    private NoteItemDao noteItemDao;
    private OcrItemDao ocrItemDao;
    /**
     * The new UUID is both the note id and the base of both image file names: mSavePicturePath +
     * id + ".jpg" for the chosen version, and mSrcPath + id + ".jpg" for the original.
     */
    private void save() {
        NoteItem noteItem = new NoteItem();
        noteItem.setmFileType(1);
        noteItem.setmStatus(FileEnumStatus.FILE_NOT_SYNC);
        // Without a current notebook, the user name is stored as the book id, and the broadcast
        // below goes to the general file list instead of the notebook's list.
        if (Configs.mCurNoteBook != null)
            noteItem.setStrBookId(Configs.mCurNoteBook.getStrBookId());
        else
            noteItem.setStrBookId(GardanexApplication.mUserName);

        // One timestamp serves as the creation time, modify time and note name, and is reused for
        // the OCR item.
        String time = TimeUtil.getcurTimeYMDHM();
        noteItem.setStrCreeateTime(time);
        noteItem.setStrModifyTime(time);
        noteItem.setStrNoteName(time);
        noteItem.setStrNoteId(UUID.randomUUID().toString());
        noteItem.setStrUserName(GardanexApplication.mUserName);
        String savePath = GardanexApplication.mSavePicturePath + noteItem.getStrNoteId() + ".jpg";
        String mSrcPath =  GardanexApplication.mSrcPath + noteItem.getStrNoteId() + ".jpg";
        noteItem.setStrFilePath(savePath);
        noteItem.setmOrgPath(mSrcPath);
        // The record is added before either image file is written.
        noteItemDao.add(noteItem);

        // An OcrItem linked by the note id is stored only when Configs.mContent is not empty.
        if (Configs.mContent.length() > 0) {
            OcrItem ocrItem = new OcrItem();
            ocrItem.setmStatus(FileEnumStatus.FILE_NOT_SYNC);
            ocrItem.setStrCreeateTime(time);
            ocrItem.setStrModifyTime(time);
            ocrItem.setStrNoteId(noteItem.getStrNoteId());
            ocrItem.setStrOcrContent(Configs.mContent);
            ocrItemDao.add(ocrItem);
        }

        // The selected version goes to the note's file path, and the decoded original goes to its
        // source path.
        ImageUtils.save(mOcrBitmap, savePath, Bitmap.CompressFormat.JPEG);
        ImageUtils.save(mOrgBitmap, mSrcPath, Bitmap.CompressFormat.JPEG);


        if (Configs.mCurNoteBook == null) {
            Intent intent = new Intent(Configs.UPDATE_FILE_LIST_ACTION);
            intent.putExtra("TYPE", Configs.ADD_NOTE_ACTION);
            intent.putExtra("note", noteItem);
            sendBroadcast(intent);
            // install is the newest crop screen; it is finished here along with this one, so both
            // close after a save.
            CameraCropActivity.install.finish();
        }
        else {
            Intent intent = new Intent(Configs.UPDATE_FILE_LIST_INBOOK_ACTION);
            intent.putExtra("TYPE", Configs.ADD_NOTE_ACTION);
            intent.putExtra("note", noteItem);
            sendBroadcast(intent);
            CameraCropActivity.install.finish();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mOcrBitmap is always null or one of these four bitmaps, so it is not recycled
        // separately. Until all three filters have posted, a filter thread may still read the
        // original, so it is then left to the garbage collector.
        if (mOrgBitmap != null && mCount >= 3) {
            mOrgBitmap.recycle();
        }
        if (mBinBitmap != null) {
            mBinBitmap.recycle();
        }
        if (mAmeBitmap != null) {
            mAmeBitmap.recycle();
        }
        if (mGrayBitmap != null) {
            mGrayBitmap.recycle();
        }
        // save reads this shared text, so clearing it keeps text from this screen off any later
        // note.
        Configs.mContent = "";
    }
}
