/*
 * Shows one note's image and lets the user rename, rotate, recognize, share or delete it. The note
 * arrives as a serialized NoteItem extra, and initData decodes its image files once. A rotation
 * changes only the displayed copy until onDestroy writes it back to disk. Recognition uploads on a
 * worker thread, and the reply returns through the handler, which parses it and opens
 * OcrResultActivity; onActivityResult then stores the text found in Configs.mContent as the note's
 * OcrItem. Rename, rotate and delete each send a broadcast whose action depends on whether
 * Configs.mCurNoteBook is set.
 */
package com.gardanex.imageocr.note;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardanex.imageocr.ActivityStack;
import com.gardanex.imageocr.BaseActivity;
import com.gardanex.imageocr.GardanexApplication;
import com.gardanex.imageocr.R;
import com.gardanex.imageocr.customview.CustomDialog;
import com.gardanex.imageocr.customview.PopupWindows;
import com.gardanex.imageocr.customview.TransparentDialog;
import com.gardanex.imageocr.database.bean.Account;
import com.gardanex.imageocr.database.bean.NoteItem;
import com.gardanex.imageocr.database.bean.OcrItem;
import com.gardanex.imageocr.database.dao.AccountDao;
import com.gardanex.imageocr.database.dao.NoteItemDao;
import com.gardanex.imageocr.database.dao.OcrItemDao;
import com.gardanex.imageocr.useract.LoginActivity;
import com.gardanex.imageocr.utils.Configs;
import com.gardanex.imageocr.utils.ConnectionDetector;
import com.gardanex.imageocr.utils.FileEnumStatus;
import com.gardanex.imageocr.utils.FileShareUtils;
import com.gardanex.imageocr.utils.HvnOcrManager;
import com.gardanex.imageocr.utils.LogUtil;
import com.gardanex.imageocr.utils.LruCacheUtils;
import com.gardanex.imageocr.utils.RecogTypeEnum;
import com.gardanex.imageocr.utils.TimeUtil;
import com.siberiadante.titlelayoutlib.TitleBarLayout;
import com.wildma.idcardcamera.utils.FileUtils;
import com.wildma.idcardcamera.utils.ImageUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteInfoActivity extends BaseActivity implements View.OnClickListener{

    private TitleBarLayout titleBarLayout;
    private LinearLayout llBack;
    private TextView tvTitle,tvRecog;
    private NoteItem noteItem;
    private ImageView imageView;
    /**
     * bitmap is the decoded display file and is never rotated in place; resizedBitmap holds the
     * latest rotated copy of it and is what onDestroy saves when the angle is not zero.
     */
    private Bitmap bitmap,resizedBitmap;
    private TransparentDialog transparentDialog;
    private HvnOcrManager hvnOcrManager;
    /**
     * Set only when the note has an original image path. It is preferred over the displayed image
     * for recognition, and it is also rotated and saved on close.
     */
    private Bitmap mSrcBitmap = null;
    private OcrItemDao ocrItemDao;
    /**
     * Absolute rotation of the shown image relative to bitmap, kept at 0, 90, 180 or 270.
     */
    private int mRotateAlg = 0;  //默认角度
    private PopupWindows popupWindows;


    /**
     * Created on the main thread, so its messages run there even though the upload runs on a
     * worker thread. It is handed to HvnOcrManager, and both handled codes close the wait dialog
     * before reporting.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Configs.REQUEST_ERROR:
                    DissDialog();
                    Toast.makeText(NoteInfoActivity.this, getResources().getString(R.string.request_error), Toast.LENGTH_SHORT).show();
                    break;
                case Configs.REQUEST_UPLOAD_FILE:          //上传文件成功
                    DissDialog();
                    //解析json数据
                    String result = (String) msg.obj;
                    LogUtil.i("result:" + result);
                    // The raw reply is parsed on the main thread, so paraseResult can show toasts
                    // and start activities directly.
                    paraseResult(result);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_info);
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.title_line_color));
        getWindow().setStatusBarColor(getResources().getColor(R.color.title_line_color));
        // initData uses noteItem at once, so this extra must be present when the activity starts.
        noteItem = (NoteItem) getIntent().getSerializableExtra("note");
        ocrItemDao = new OcrItemDao(this);
        initData();
    }

    private void initData() {
        titleBarLayout = findViewById(R.id.tb_note_info_title);
        imageView = findViewById(R.id.iv_note_info_png);//图片的显示控件
        titleBarLayout.setTitle(noteItem.getStrNoteName());
        llBack = findViewById(R.id.ll_note_info_back);
        tvTitle = findViewById(R.id.tv_note_info_name);
        llBack.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        tvTitle.setText(noteItem.getStrNoteName());
        titleBarLayout.setTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeNoteName();
            }
        });
        // If the file cannot be decoded, the view is left without an image.
        bitmap = BitmapFactory.decodeFile(noteItem.getStrFilePath());
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        findViewById(R.id.tv_note_info_rotate).setOnClickListener(this);
        tvRecog = findViewById(R.id.tv_note_info_recog);
        tvRecog.setOnClickListener(this);
        findViewById(R.id.tv_note_info_share).setOnClickListener(this);
        findViewById(R.id.tv_note_info_del).setOnClickListener(this);
        // Uses the application context and the handler above, so replies from the upload arrive as
        // messages on that handler.
        hvnOcrManager = new HvnOcrManager(getApplicationContext(), handler);
        //初始化原始bitmap
        if (noteItem.getmOrgPath() != null && noteItem.getmOrgPath().length() > 0) {
            mSrcBitmap = BitmapFactory.decodeFile(noteItem.getmOrgPath());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void changeNoteName() {
        final CustomDialog customDialog = new CustomDialog(this, R.style.custom_dialog, false,0);
        customDialog.show();
        customDialog.setDescText(getResources().getString(R.string.book_rename), false);
        customDialog.setRightText(getResources().getString(R.string.action_complete));
        customDialog.setEditDefaultText(noteItem.getStrNoteName(), false);
        customDialog.setOnEnsureClickListener(new CustomDialog.EnsureClickListener() {
            @Override
            public void ensure(String content) {
                // Only an exact match with the current name is rejected here; other clashes are
                // checked in updateNoteItem. The dialog closes only when that update returns 0.
                if(content.equals(noteItem.getStrNoteName())){
                    Toast.makeText(NoteInfoActivity.this, getResources().getString(R.string.book_rename_same), Toast.LENGTH_SHORT).show();
                }
                else{
                   int ret = updateNoteItem(content);
                   if(ret == 0){
                       customDialog.dismiss();
                   }
                }
            }
        });
    }

    /**
     * Returns -1 and changes nothing when any stored note already has this name. Otherwise it
     * updates the in-memory note and its modify time, broadcasts it and refreshes both title
     * views, then returns 0.
     */
    private int updateNoteItem(String name){
        int ret = 0;
        NoteItemDao noteItemDao = new NoteItemDao(this);
        List<NoteItem> list = noteItemDao.getNoteItemByName(name);
        if (list.size() > 0) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.same_book_exist), Toast.LENGTH_SHORT).show();
            ret = -1;
        } else {
            noteItem.setStrNoteName(name);
            noteItem.setStrModifyTime(TimeUtil.getcurTimeYMDHM());
            // A null current notebook means the note was opened from the main list. Otherwise the
            // in-notebook action is used. EDIT_NOTE_ACTION is also sent after rotation in onDestroy,
            // and DEL_NOTE_ACTION on delete.
            if(Configs.mCurNoteBook == null) { //在主界面修改
                Intent intent = new Intent(Configs.UPDATE_FILE_LIST_ACTION);
                intent.putExtra("TYPE", Configs.EDIT_NOTE_ACTION);
                intent.putExtra("note", noteItem);
                sendBroadcast(intent);
            }
            else{  //在笔记本内部修改
                Intent intent = new Intent(Configs.UPDATE_FILE_LIST_INBOOK_ACTION);
                intent.putExtra("TYPE", Configs.EDIT_NOTE_ACTION);
                intent.putExtra("note", noteItem);
                sendBroadcast(intent);
            }
            //更新界面显示
            titleBarLayout.setTitle(name);
            tvTitle.setText(name);
        }

        return ret;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_note_info_back:
                finish();
                break;
            case R.id.tv_note_info_del:
                final CustomDialog customDialog = new CustomDialog(this, R.style.custom_dialog, false,1);
                customDialog.show();
                customDialog.setDescText(getResources().getString(R.string.file_del_tips), true);
                customDialog.setRightText(getResources().getString(R.string.action_delete));
                customDialog.setOnEnsureClickListener(new CustomDialog.EnsureClickListener() {
                    @Override
                    public void ensure(String content) {
                        delNoteItem();
                    }
                });
                break;
            case R.id.tv_note_info_name:
                changeNoteName();
                break;
            case R.id.tv_note_info_recog:
                // Stored results are looked up on each tap. If there are none, recognition starts
                // at once; otherwise a popup offers the stored result or a fresh run.
                final List<OcrItem> list = ocrItemDao.getOcrListByNoteId(noteItem.getStrNoteId());
                if (list.size() == 0) {
                    startRecog();
                } else {
                    popupWindows = new PopupWindows(this,tvRecog,getResources().getString(R.string.open_recog_result),getResources().getString(R.string.rerecog_action),0.0f);
                    popupWindows.setPopupClickBtnFirst(new PopupWindows.PopupClickBtnFirst() {
                        @Override
                        public void onClickFirstButton() {
                            popupWindows.dismiss();
                            Intent intent = new Intent(NoteInfoActivity.this, OcrResultActivity.class);
                            // Only the first stored result is shown, the same item that
                            // onActivityResult updates.
                            intent.putExtra("content", list.get(0).getStrOcrContent());
                            startActivityForResult(intent, Configs.FROM_RESULT_BACK);
                        }
                    });
                    popupWindows.setPopupClickBtnSecond(new PopupWindows.PopupClickBtnSecond() {
                        @Override
                        public void onClickSecondButton() {
                            popupWindows.dismiss();
                            startRecog();
                        }
                    });
                }
                break;
            case R.id.tv_note_info_rotate:
                // Each tap adds 90 and wraps, e.g. 270 becomes 360 % 360 = 0. The rotation is
                // always applied to the unrotated bitmap, so the angle is absolute rather than
                // stacked on the previous result.
                mRotateAlg = (mRotateAlg+90)%360;
                rotaingImageView(mRotateAlg, bitmap);
                break;
            case R.id.tv_note_info_share:
                FileShareUtils.signalShareImage(this,noteItem.getStrFilePath());
                break;
            default:
                break;
        }
    }

    //旋转显示图片
    public void rotaingImageView(int angle, Bitmap bitmap) {
        //旋转图片 动作
        resizedBitmap = ImageUtils.rotateBitmap(bitmap, angle);
        //显示最终图片
        imageView.setImageBitmap(resizedBitmap);
    }

    /**
     * Checks connectivity first; with no connection only a toast appears and no wait dialog opens.
     */
    private void startRecog() {
        ConnectionDetector detector = new ConnectionDetector(this);
        if (detector.isConnectingTOInternet()) {
            ShowDialog();
            // The worker thread only uploads. Its result comes back as a message on handler, which
            // closes the dialog opened just above.
            new Thread() {
                public void run() {
                    super.run();
                    if (mRotateAlg != 0) {//先判断旋转角度，如果不为0，重新识别时需要加上旋转的图片；角度为零，直接识别原图
                        // In each branch the original image wins over the displayed one. When
                        // rotated, it is turned by the same angle so the upload matches what the
                        // user sees.
                        if (mSrcBitmap != null) {
                            Bitmap mBitmap = ImageUtils.rotateBitmap(mSrcBitmap, mRotateAlg);
                            hvnOcrManager.UploadFiletoHvn(mBitmap, RecogTypeEnum.COMMON_TEXT);
                        } else {
                            //识别图片
                            hvnOcrManager.UploadFiletoHvn(resizedBitmap, RecogTypeEnum.COMMON_TEXT);
                        }
                    } else {
                        if (mSrcBitmap != null) {
                            hvnOcrManager.UploadFiletoHvn(mSrcBitmap, RecogTypeEnum.COMMON_TEXT);
                        } else {
                            //识别图片
                            hvnOcrManager.UploadFiletoHvn(bitmap, RecogTypeEnum.COMMON_TEXT);
                        }
                    }
                }
            }.start();
        } else {
            Toast.makeText(NoteInfoActivity.this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    //设置弹出的对话框
    private void ShowDialog() {
        // A new dialog is built on each call, and DissDialog dismisses only the latest one.
        transparentDialog = new TransparentDialog(this, R.style.dialog);
        Window window = transparentDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setAttributes(lp);
        transparentDialog.ShowTransparentDialog(getResources().getString(R.string.wait));
    }

    //隐藏弹出的对话框
    private void DissDialog() {
        if (transparentDialog != null) {
            transparentDialog.dismiss();
        }
    }

    /**
     * Only code 0 with a non-empty list opens the result screen. Code 424 logs the user out. Any
     * other code, or a list that is missing, empty or the text null, shows the failure toast.
     */
    private void paraseResult(String res) {
        try {
            JSONObject result = new JSONObject(res);
            // The code is read as a string and then converted, so both "0" and 0 in the JSON give
            // 0.
            Integer code = Integer.valueOf(result.getString("code"));
            if (code.intValue() == 0) {
                String mContent = "";
                String listResult = result.getString("list");
                if(listResult != null && !listResult.equals("null") && !listResult.isEmpty()) {
                    JSONArray list = new JSONArray(listResult);
                    if (list.length() == 0) {
                        Toast.makeText(NoteInfoActivity.this, getResources().getString(R.string.ocr_failed), Toast.LENGTH_SHORT).show();
                    } else {
                        int length = list.length();
                        // Contents are joined with a newline between items and none after the
                        // last, e.g. "a", "b", "c" give "a\nb\nc".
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
                        startActivityForResult(intent, Configs.FROM_RESULT_BACK);
                    }
                }
                else{
                    Toast.makeText(this, getResources().getString(R.string.ocr_failed), Toast.LENGTH_SHORT).show();
                }
            } else if (code.intValue() == 424) { //需要重新登录
                // The online account loses its token and signed-in state, the app-wide user fields
                // are reset, the activity stack is cleared, and the login screen is started in its
                // place.
                AccountDao accountDao = new AccountDao(this);
                Account account = accountDao.getOnLineAccount();
                //手动设置为已登出
                account.setStrToken("");
                account.setStrUserState(false);
                accountDao.updataUserAccount(account);//更改为登出状态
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request or result code and acts only on the shared Configs.mContent. The
        // first stored result for the note is updated; if none exists, a new one is added and
        // marked FILE_NOT_SYNC.
        if (Configs.mContent.length() > 0) {//有识别结果，就保存起来
            List<OcrItem> list = ocrItemDao.getOcrListByNoteId(noteItem.getStrNoteId());
            String time = TimeUtil.getcurTimeYMDHM();
            if (list.size() > 0) {
                OcrItem ocrItem = list.get(0);
                ocrItem.setStrOcrContent(Configs.mContent);
                ocrItem.setStrModifyTime(time);
                ocrItemDao.updataOcrItem(ocrItem);
            } else {
                OcrItem ocrItem = new OcrItem();
                ocrItem.setStrModifyTime(time);
                ocrItem.setStrOcrContent(Configs.mContent);
                ocrItem.setStrNoteId(noteItem.getStrNoteId());
                ocrItem.setStrCreeateTime(time);
                ocrItem.setmStatus(FileEnumStatus.FILE_NOT_SYNC);
                ocrItemDao.add(ocrItem);
            }
            // Emptied after saving so the same text is not stored again on a later return.
            Configs.mContent = "";
        }
    }

    /**
     * Deletes the first stored result and both image files, then sends DEL_NOTE_ACTION so the list
     * drops the note. The note row itself is not deleted here. A pending rotation is dropped, so
     * onDestroy writes no files back for the deleted note.
     */
    private void delNoteItem(){
        mRotateAlg = 0;
        List<OcrItem> list = ocrItemDao.getOcrListByNoteId(noteItem.getStrNoteId());
        if(list.size() > 0){
            ocrItemDao.deleteOcrItem(list.get(0));
        }
        FileUtils.deleteFile(noteItem.getStrFilePath());
        FileUtils.deleteFile(noteItem.getmOrgPath());
        // The broadcast action is chosen the same way as for a rename: the main list when no
        // notebook is current, otherwise the in-notebook list.
        if(Configs.mCurNoteBook == null){
            Intent intent = new Intent(Configs.UPDATE_FILE_LIST_ACTION);
            intent.putExtra("TYPE", Configs.DEL_NOTE_ACTION);
            intent.putExtra("note",noteItem);
            sendBroadcast(intent);
        }
        else{
            Intent intent = new Intent(Configs.UPDATE_FILE_LIST_INBOOK_ACTION);
            intent.putExtra("TYPE", Configs.DEL_NOTE_ACTION);
            intent.putExtra("note",noteItem);
            sendBroadcast(intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // bitmap can be recycled first because the save below reads only resizedBitmap and
        // mSrcBitmap.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        // Rotation reaches disk only here, on close. The original, if any, and the displayed file
        // are overwritten as JPEG, the cached image for this note id is dropped, and
        // EDIT_NOTE_ACTION tells the list the note changed.
        if(mRotateAlg != 0){
            if (mSrcBitmap != null) {// 需旋转保存原图
                Bitmap mSrc = ImageUtils.rotateBitmap(mSrcBitmap, mRotateAlg);
                ImageUtils.save(mSrc, noteItem.getmOrgPath(), Bitmap.CompressFormat.JPEG);
            }
            ImageUtils.save(resizedBitmap, noteItem.getStrFilePath(), Bitmap.CompressFormat.JPEG);
            LruCacheUtils.removeImageCache(noteItem.getStrNoteId());
            noteItem.setStrModifyTime(TimeUtil.getcurTimeYMDHM());
            if (Configs.mCurNoteBook == null) { //在主界面修改
                Intent intent = new Intent(Configs.UPDATE_FILE_LIST_ACTION);
                intent.putExtra("TYPE", Configs.EDIT_NOTE_ACTION);
                intent.putExtra("note", noteItem);
                sendBroadcast(intent);
            } else {  //在笔记本内部修改
                Intent intent = new Intent(Configs.UPDATE_FILE_LIST_INBOOK_ACTION);
                intent.putExtra("TYPE", Configs.EDIT_NOTE_ACTION);
                intent.putExtra("note", noteItem);
                sendBroadcast(intent);
            }
        }

        // Recycled only after the save above, which still reads it.
        if(resizedBitmap != null){
            resizedBitmap.recycle();
            resizedBitmap = null;
        }
        // Configs.mContent is shared across screens, so it is emptied on close to keep leftover
        // text from being stored later.
        Configs.mContent = "";
    }


}
