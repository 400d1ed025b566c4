/*
 * Collects feedback text and a contact from two fields and sends them to the server as a
 * background request. Tapping the title bar's right text runs commitFeedBack, which checks both
 * fields, shows a wait dialog, and then either posts a no-network message or hands a MyRunnable to
 * the thread pool. Every reply comes back through the handler built in initHandler. The handler
 * first closes the wait dialog, then shows a toast or parses the server's code. A code of 0 closes
 * the activity.
 */
package com.gardanex.imageocr.useract;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.gardanex.imageocr.BaseActivity;
import com.gardanex.imageocr.R;
import com.gardanex.imageocr.customview.TransparentDialog;
import com.gardanex.imageocr.utils.Configs;
import com.gardanex.imageocr.utils.ConnectionDetector;
import com.gardanex.imageocr.utils.HvnRequestJson;
import com.gardanex.imageocr.utils.HvnUrl;
import com.gardanex.imageocr.utils.MyRunnable;
import com.gardanex.imageocr.utils.ThreadPoolUtils;
import com.siberiadante.titlelayoutlib.TitleBarLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {
    private EditText    mEtContent;
    private EditText    mEtContact;
    private TitleBarLayout titleBarLayout;
    /**
     * Wait dialog shown while a request is pending; the handler dismisses it and clears the field
     * on every message it receives.
     */
    private TransparentDialog transparentDialog;

    private Handler handler;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.title_line_color));
        getWindow().setStatusBarColor(getResources().getColor(R.color.title_line_color));
        initView();
    }

    private void initView() {
        mEtContent = findViewById(R.id.et_feedback_content);
        titleBarLayout=findViewById(R.id.tb_user_feed_title);
        mEtContact = findViewById(R.id.et_feedback_contact);
        titleBarLayout.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBarLayout.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitFeedBack();
            }
        });
        initHandler();
    }

    private void initHandler()
    {
         handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(transparentDialog!=null)
                {
                    transparentDialog.Dismiss();
                    transparentDialog=null;
                }
                // what 0 is posted by commitFeedBack itself when no connection is found; a
                // REQUEST_FEEDBACK_TYPE reply carries the server text under the "result" key of
                // the message data.
                switch (msg.what)
                {
                    case 0:
                        Toast.makeText(FeedBackActivity.this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_LONG).show();
                        break;
                    // request failed
                    case Configs.REQUEST_ERROR:
                        Toast.makeText(FeedBackActivity.this, getResources().getString(R.string.request_error), Toast.LENGTH_LONG).show();
                        break;
                    // feedback request answered
                    case Configs.REQUEST_FEEDBACK_TYPE:
                        String result=msg.getData().getString("result");
                        parseResult(result,msg.what);
                        break;
                }
            }
        };
    }

    private void ShowDialog()
    {
        transparentDialog=new TransparentDialog(this,R.style.dialog);
        Window window=transparentDialog.getWindow();
        WindowManager.LayoutParams lp=window.getAttributes();
        window.setAttributes(lp);
        transparentDialog.ShowTransparentDialog(getString(R.string.wait));
    }

    public boolean isMailNO(String mail){
        //正则表达式
        Pattern p = Pattern.compile("^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)$");
        Matcher m = p.matcher(mail);
        return m.matches();
    }

    /**
     * Needs a 1, then one or more of 3, 5, 6, 7, 8 or 9, then exactly nine digits, and matches()
     * covers the whole string: "13812345678" is 1, 3 and nine digits, so it passes.
     */
    private boolean isPhone(String phone) {
        //正则表达式
        Pattern p = Pattern.compile("[1][356789]+\\d{9}");
        Matcher mp = p.matcher(phone);
        return mp.matches();
    }

    private void commitFeedBack()
    {
        if (mEtContent.getText().toString().length() == 0)
        {
            Toast.makeText(this, getString(R.string.feedback_content_null), Toast.LENGTH_SHORT).show();
            return;
        }
        // The contact must be non-empty and match either the email or the phone pattern; both
        // failures share the same toast.
        if(mEtContact.getText().toString().length()==0||(!isMailNO(mEtContact.getText().toString())&&!isPhone(mEtContact.getText().toString())))
        {
            Toast.makeText(this, getString(R.string.feedback_contact_null), Toast.LENGTH_SHORT).show();
            return;
        }else
         {
             // The dialog opens before the connectivity check, so the no-network message, like any
             // other message, closes it again in the handler.
             ShowDialog();
             ConnectionDetector cd = new ConnectionDetector(FeedBackActivity.this);
             if (!cd.isConnectingTOInternet()) {
                 handler.sendEmptyMessage(0);
             }else {
                 JSONObject jsonObject = new JSONObject();
                 try {
                     jsonObject.put("content", mEtContent.getText().toString());
                     // An email and a phone number are both sent under the "mobile" key.
                     jsonObject.put("mobile", mEtContact.getText().toString());

                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
                 //请求Json
                 JSONObject json = HvnRequestJson.getFeedBackJson(jsonObject.toString());
                 // Runs off the main thread, and this.handler receives the reply, either as
                 // REQUEST_FEEDBACK_TYPE or as REQUEST_ERROR.
                 ThreadPoolUtils.execute(new MyRunnable(Configs.REQUEST_FEEDBACK_TYPE, json, HvnUrl.getFeedBackUrl(), null, null, this.handler));
             }
         }
    }

    /**
     * Reads the numeric "code" field. 400 to 499 show a parameter-error toast, and 500 and above
     * or 110 show a server-error toast. Any other nonzero code shows nothing and keeps the
     * activity open. type is not read.
     */
    private void parseResult(String res,int type)
    {
        try {
            JSONObject result = new JSONObject(res);
            int code = Integer.valueOf(result.getString("code"));
            if (code == 0) {
                    Toast.makeText(this, getResources().getString(R.string.feedback_complete), Toast.LENGTH_SHORT).show();
                finish();
            } else if (code >= 400 && code < 500) {
                Toast.makeText(this, getResources().getString(R.string.request_para_error), Toast.LENGTH_SHORT).show();
            } else if (code >= 500 || code == 110) {
                Toast.makeText(this, getResources().getString(R.string.request_server_error), Toast.LENGTH_SHORT).show();
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
}
