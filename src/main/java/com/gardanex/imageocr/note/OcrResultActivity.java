/*
 * Shows OCR text passed in the "content" extra and lets users who are not of the normal type edit
 * it and share it as a PDF; normal users get a VIP prompt and see badge icons instead. Two views
 * hold the text, tvContent for reading and etContent for editing. bIsEditView and the visibility
 * toggles switch between them, and mContent keeps the last saved text. Sharing writes mContent to
 * a PDF on a worker thread; mHandler then dismisses the wait dialog on the main thread and sends
 * the file through a FileProvider URI. On leaving, the text goes to Configs.mContent and the last
 * PDF is deleted.
 */
package com.gardanex.imageocr.note;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardanex.imageocr.BaseActivity;
import com.gardanex.imageocr.GardanexApplication;
import com.gardanex.imageocr.R;
import com.gardanex.imageocr.customview.CustomDialog;
import com.gardanex.imageocr.customview.TransparentDialog;
import com.gardanex.imageocr.customview.VipDiaglog;
import com.gardanex.imageocr.utils.Configs;
import com.gardanex.imageocr.utils.CoverToPDF;
import com.gardanex.imageocr.utils.TimeUtil;
import com.siberiadante.titlelayoutlib.TitleBarLayout;
import com.wildma.idcardcamera.utils.FileUtils;

import java.io.File;

public class OcrResultActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvContent;
    private EditText etContent;

    /**
     * Saved text: it is set only from the intent and by the save button, never from edits still in
     * the editor.
     */
    private String mContent;
    /**
     * An empty string means no PDF has been written yet; the code checks this by length, not
     * against null.
     */
    private String mSharePath = "";
    private TitleBarLayout titleBarLayout;

    private boolean bIsEditView = false;

    private RelativeLayout rlButtom;

    private ImageView ivPDFSign;
    private ImageView ivEditSign;

    private TransparentDialog transparentDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr_result);

        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.title_line_color));
        getWindow().setStatusBarColor(getResources().getColor(R.color.title_line_color));

        mContent = getIntent().getStringExtra("content");
        init();
    }

    private void init() {
        tvContent = findViewById(R.id.tv_ocr_result_view);
        etContent = findViewById(R.id.et_ocr_result_view);
        titleBarLayout = findViewById(R.id.tb_ocr_result_title);
        rlButtom = findViewById(R.id.ll_ocr_result_act);

        ivPDFSign = findViewById(R.id.iv_vip_pdf_sign);
        ivEditSign = findViewById(R.id.iv_vip_edit_sign);


        findViewById(R.id.tv_ocr_result_edit).setOnClickListener(this);
        findViewById(R.id.tv_ocr_result_share).setOnClickListener(this);

        tvContent.setText(mContent);
        // Both views start with the same text, so entering edit mode shows the current content.
        etContent.setText(mContent);

        titleBarLayout.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside edit mode, etContent always matches mContent because saving and
                // discarding both bring them in line, so this stores the saved text.
                if (!bIsEditView) {
                    Configs.mContent = etContent.getText().toString();
                    finish();
                } else {
                    editTips();
                }
            }
        });

        titleBarLayout.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // peekDecorView returns null if the window's decor view has not been created yet,
                // so the keyboard is hidden only when there is a window token.
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }


                // Only spaces are stripped, so "   " is refused (length 0), while "\n" has length
                // 1 and is saved.
                if(etContent.getText().toString().replace(" ","").length() == 0){
                    Toast.makeText(OcrResultActivity.this,"空文档不允许保存",Toast.LENGTH_SHORT).show();
                }else{
                    bIsEditView = false;
                    titleBarLayout.setLeftTextViewVisible(View.GONE);
                    titleBarLayout.setRightTextViewVisible(View.GONE);
                    titleBarLayout.setLeftBackViewVisible(View.VISIBLE);
                    mContent = etContent.getText().toString();
                    tvContent.setText(mContent);
                    etContent.setVisibility(View.GONE);
                    tvContent.setVisibility(View.VISIBLE);
                    rlButtom.setVisibility(View.VISIBLE);
                }

            }
        });


        // The title bar's text buttons (discard and save) start hidden; edit mode shows them and
        // hides the back arrow.
        titleBarLayout.setLeftTextViewVisible(View.GONE);
        titleBarLayout.setRightTextViewVisible(View.GONE);

        if(GardanexApplication.mUserType == Configs.NORMAL_USER_TYPE){
            ivEditSign.setVisibility(View.VISIBLE);
            ivPDFSign.setVisibility(View.VISIBLE);
        }else{
            ivEditSign.setVisibility(View.GONE);
            ivPDFSign.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ocr_result_edit:
                if(GardanexApplication.mUserType == Configs.NORMAL_USER_TYPE){
                    VipDiaglog vipDiaglog = new VipDiaglog(this,ivEditSign);
                    vipDiaglog.vipDialog(getResources().getString(R.string.vip_edit_per),true);
                }else{
                    etContent.setVisibility(View.VISIBLE);
                    tvContent.setVisibility(View.GONE);
                    bIsEditView = true;
                    titleBarLayout.setLeftTextViewVisible(View.VISIBLE);
                    titleBarLayout.setRightTextViewVisible(View.VISIBLE);
                    titleBarLayout.setLeftBackViewVisible(View.GONE);
                    // Puts the cursor after the last character before the editor takes focus.
                    etContent.setSelection(etContent.getText().length());
                    etContent.setFocusable(true);
                    etContent.setFocusableInTouchMode(true);
                    etContent.requestFocus();

                    rlButtom.setVisibility(View.GONE);

                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.showSoftInput(etContent, 0);
                    }
                }

                break;
            case R.id.tv_ocr_result_share:
                if(GardanexApplication.mUserType == Configs.NORMAL_USER_TYPE){
                    VipDiaglog vipDiaglog = new VipDiaglog(this,ivPDFSign);
                    vipDiaglog.vipDialog(getResources().getString(R.string.vip_share_per),true);
                }else{
                    // mContent changes only on save, so sharing while the editor is open would
                    // leave unsaved edits out of the PDF; the toast asks the user to finish first.
                    if(etContent.getVisibility() == View.VISIBLE){
                        Toast.makeText(this,getResources().getString(R.string.edit_share_per),Toast.LENGTH_SHORT).show();
                    }else{
                      sharePdfToThird();
                    }

                }

                break;
        }
    }


    private void sharePdfToThird() {
        // The same spaces-only blank check as saving, applied to the saved text.
        if (mContent.replace(" ","").length() == 0) {
            Toast.makeText(this, "空文档", Toast.LENGTH_SHORT).show();
        } else {
            ShowDialog();
            // The PDF is written off the main thread. Each share makes a new file named by time
            // and deletes the one the previous share made.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // mSharePath is written on this worker thread and read later by the handler
                    // and by onDestroy.
                    if (mSharePath.length() > 0) {
                        FileUtils.deleteFile(mSharePath);
                    }
                    mSharePath = GardanexApplication.mSaveSDPath + TimeUtil.getNowTime() + ".pdf";
                    CoverToPDF.writePdfContent(mSharePath,mContent);
                    // The path goes to the main thread as the message object; the handler casts it
                    // back to a String.
                    Message message = Message.obtain();
                    message.obj = mSharePath;
                    mHandler.sendMessage(message);
                }
            }.start();
        }
    }


    /**
     * A Handler built without a Looper binds to the creating thread's looper. As a field it is
     * created while the activity is built on the main thread, so handleMessage can touch the
     * dialog and start activities.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DissDialog();
            String path = (String) msg.obj;
            sharePdf(path);
        }
    };

    private void sharePdf(String path){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        // The authority must match a provider declared with getPackageName() + ".fileProvider", or
        // getUriForFile throws IllegalArgumentException.
        Uri photoOutputUri = FileProvider.getUriForFile(OcrResultActivity.this, getPackageName() + ".fileProvider", new File(path));
        intent.putExtra(Intent.EXTRA_STREAM, photoOutputUri);
        startActivity(intent);
    }

    /**
     * Confirming discards edits: both views go back to mContent and the read-only layout returns.
     * Cancelling keeps the editor open.
     */
    private void editTips() {
        final CustomDialog customDialog = new CustomDialog(this, R.style.custom_dialog, false, 1);
        customDialog.show();
        customDialog.setDescText(getResources().getString(R.string.vip_text_edit), true);
        customDialog.setRightText(getResources().getString(R.string.action_ensure));
        customDialog.setOnEnsureClickListener(new CustomDialog.EnsureClickListener() {
            @Override
            public void ensure(String content) {

                bIsEditView = false;
                titleBarLayout.setLeftTextViewVisible(View.GONE);
                titleBarLayout.setRightTextViewVisible(View.GONE);
                titleBarLayout.setLeftBackViewVisible(View.VISIBLE);
                tvContent.setText(mContent);
                etContent.setText(mContent);
                etContent.setVisibility(View.GONE);
                tvContent.setVisibility(View.VISIBLE);
                customDialog.dismiss();
                rlButtom.setVisibility(View.VISIBLE);

            }
        });
    }

    private void ShowDialog() {
        transparentDialog = new TransparentDialog(this, R.style.dialog);
        Window window = transparentDialog.getWindow();

        // The layout params are read and set back unchanged.
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setAttributes(lp);

        transparentDialog.ShowTransparentDialog(getResources().getString(R.string.wait));
    }

    private void DissDialog() {
        // Guards against the dialog never having been created, when no share has started.
        if (null != transparentDialog) {
            transparentDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stores the saved text; edits not yet saved are dropped, as the title back button does.
        Configs.mContent = mContent;
    }

    @Override
    protected void onDestroy() {
        setResult(Configs.FROM_RESULT_BACK);
        // Earlier shared PDFs were deleted by the next share, so only the latest is left.
        if(mSharePath.length()>0){
            FileUtils.deleteFile(mSharePath);
        }
        super.onDestroy();
    }


}
