/*
 * Shows the user's notebooks, then loose notes, in one pull-to-refresh grid. A sliding left menu
 * leads to account, settings and upgrade screens, and camera and gallery buttons open
 * CameraActivity. Rows are read page by page through NoteBookDao and NoteItemDao, ordered by
 * creation or modification time: initListView builds the first page and loadMore appends later
 * ones, finishing all books before it moves on to notes. mBookList and mNoteList back the
 * MainAdapter; the broadcast receiver, the new-notebook dialog and the order popup change those
 * lists or the adapter and then call isShowNoFiles. Background threads and delayed dialogs reach
 * the UI through mHandler.
 */
package com.gardanex.imageocr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.gardanex.imageocr.adapter.MainAdapter;
import com.gardanex.imageocr.camera.CameraActivity;
import com.gardanex.imageocr.customview.CircleImageView;
import com.gardanex.imageocr.customview.CustomDialog;
import com.gardanex.imageocr.customview.PopupWindows;
import com.gardanex.imageocr.customview.VipDiaglog;
import com.gardanex.imageocr.database.bean.Account;
import com.gardanex.imageocr.database.bean.NoteBookItem;
import com.gardanex.imageocr.database.bean.NoteItem;
import com.gardanex.imageocr.database.dao.AccountDao;
import com.gardanex.imageocr.database.dao.NoteBookDao;
import com.gardanex.imageocr.database.dao.NoteItemDao;
import com.gardanex.imageocr.note.NoteBookInfoActivity;
import com.gardanex.imageocr.note.NoteInfoActivity;
import com.gardanex.imageocr.note.NoteSearchActivity;
import com.gardanex.imageocr.note.NotesEditActivity;
import com.gardanex.imageocr.server.ImageOcrSetting;
import com.gardanex.imageocr.useract.ExperienseActivity;
import com.gardanex.imageocr.useract.HeighUserActivity;
import com.gardanex.imageocr.useract.LoginActivity;
import com.gardanex.imageocr.useract.SettingActivity;
import com.gardanex.imageocr.useract.UpdateAppService;
import com.gardanex.imageocr.useract.UserInfoActivity;
import com.gardanex.imageocr.utils.ChannelEnum;
import com.gardanex.imageocr.utils.CheckPhoneType;
import com.gardanex.imageocr.utils.Configs;
import com.gardanex.imageocr.utils.ConvertM;
import com.gardanex.imageocr.utils.FileEnumStatus;
import com.gardanex.imageocr.utils.LogUtil;
import com.gardanex.imageocr.utils.RomUtils;
import com.gardanex.imageocr.utils.StatusBarUtil;
import com.gardanex.imageocr.utils.SystemBarTintManager;
import com.gardanex.imageocr.utils.TimeUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.siberiadante.titlelayoutlib.TitleBarLayout;
import com.siberiadante.titlelayoutlib.utils.ScreenUtil;
import com.ss.android.common.applog.TeaAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 主展示页面
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * What codes mHandler handles: REFRESH_CODE and LOAD_CODE only stop the refresh animation,
     * LOAD_ALL also shows a toast, and SHOW_VIP_END opens the expiry reminder.
     */
    public static final int REFRESH_CODE = 1;
    public static final int LOAD_CODE = 2;
    public static final int LOAD_ALL = 3;

    public static final int SHOW_VIP_END = 4;
    private PullToRefreshGridView pullToRefreshGridView;
    private RelativeLayout rlNoFilesDesc;

    private List<NoteBookItem> mBookList;
    private List<NoteItem> mNoteList;
    private MainAdapter mainAdapter;

    private AccountDao accountDao;
    private NoteBookDao noteBookDao;
    private NoteItemDao noteItemDao;

    private int bOrderByCreateTime = 1;//0：按修改时间；1：按创建时间
    /**
     * Set to true once a book page comes back shorter than a full page. From then on, loadMore
     * pages through notes instead of books.
     */
    private boolean bLoadALLBooks = false;
    private int mBooksSize = 0;

    /**
     * Set to true once a note page comes back shorter than a full page. A later pull-up then only
     * posts LOAD_ALL and queries nothing.
     */
    private boolean bLoadAll = false;
    /**
     * True when initListView created mNoteList itself because no note query ran. loadMore then
     * also passes newly read notes to the adapter through addNoteList; when false, new notes only
     * go into mNoteList.
     */
    private boolean bNeedAdd = true;

    private SlidingMenu leftMenu;//左拉菜单
    private RelativeLayout rlLeft;
    private RelativeLayout rlVipUser;
    private CircleImageView cvUserHead;//用户头像
    private TextView tvUserName;//用户名称
    private RelativeLayout rlSettings;//用户设置
    private RelativeLayout rlShoppping;
    private ImageView ivVipBg;

    private TitleBarLayout tbTitle;
    private ImageView ivCamera;//拍照识别
    private ImageView ivGrally;//相册识别

    private RelativeLayout llTitle;

    /**
     * Decoded once in initView and reused by onStart each time the screen shows, one for normal
     * accounts and one for advanced accounts.
     */
    private Bitmap bNomalBg, bVipBg;


    private boolean bExpirtDate = false;//高级账户是否即将到期

    /**
     * Built with the no-argument Handler constructor while the activity is being constructed, so
     * it is bound to the main looper. Messages sent from the pull-down thread therefore run here
     * on the UI thread, where touching the grid is allowed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_CODE:
                case LOAD_CODE:
                    pullToRefreshGridView.onRefreshComplete();
                    break;
                case LOAD_ALL:
                    Toast.makeText(MainActivity.this, "文件全部加载完成!", Toast.LENGTH_SHORT).show();
                    pullToRefreshGridView.onRefreshComplete();
                    break;
                case SHOW_VIP_END:

                    try {
                        final CustomDialog customDialog = new CustomDialog(MainActivity.this,
                                R.style.custom_dialog, true, 2);
                        customDialog.show();
                        customDialog.setVipTitle("高级账户即将到期");
                        // msg.obj carries the account's expire date, which initData puts in the
                        // message.
                        customDialog.setVipDesc("截止" + msg.obj
                                        + "\n您的账户即将到期");
                        customDialog.setOnVipSelectClickListener(new CustomDialog.VipSelectClickListener() {
                            @Override
                            public void vipSelect(int vipType) {
                                switch (vipType) {
                                    // Only the cancel icon closes the reminder; other values leave
                                    // it open.
                                    case Configs.VIP_CANCEL:
                                        customDialog.dismiss();
                                        break;
                                }
                            }
                        });
                    } catch (Exception ex) {
                    }
                    break;
            }
        }
    };
    private IntentFilter intentFilter;
    /**
     * Registered in onCreate and unregistered and cleared in onDestroy. The null check there stops
     * a second unregister.
     */
    private updateFileList updateFileList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Paired with popActivity in onDestroy, so the shared activity stack holds this screen
        // only while it is alive.
        ActivityStack.getScreenManager().pushActivity(this);
        initSystemBar(this, R.color.title_line_color);
        SystemBarTintManager.setLightStatusBar(this, false);
        StatusBarUtil.setTransparent(this);


        // The left menu is attached before initView, so its views already exist when the menu
        // fields are looked up.
        initLeftMenu();

        accountDao = new AccountDao(this);
        noteBookDao = new NoteBookDao(this);
        noteItemDao = new NoteItemDao(this);

        // The saved order has to be copied before initData, because initListView reads
        // bOrderByCreateTime to choose its queries; the DAOs above must also exist by then.
        bOrderByCreateTime = Configs.mFilesOrderType;
        initView();
        initData();

        registerMessageReceiver();

        // initData sets bExpirtDate when an expiry reminder is queued. In that case the update
        // check is skipped for this launch.
        if (!bExpirtDate) {
            checkIsNewVer();
        }
    }


    /**
     * 初始化状态栏颜色
     *
     * @param act
     * @param color 颜色id
     */
    public void initSystemBar(Activity act, int color) {
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(color));//设置状态栏背景色
        getWindow().setStatusBarColor(getResources().getColor(color));//设置状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(act, true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(act);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(color);//通知栏所需颜色
        // A non-zero phone type is passed to StatusBarDarkMode; type 0 leaves the status bar icons
        // alone.
        int type = CheckPhoneType.getPhoneType();
        LogUtil.i("-------------------type:" + type);
        if (type != 0x00) {
            SystemBarTintManager.StatusBarDarkMode(this, type);
        }


    }

    private void setTranslucentStatus(Activity act, boolean on) {
        Window win = act.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Only the translucent-status bit changes: on ORs it into the window flags, and off ANDs
        // with its complement. Every other window flag is kept.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * 接收广播，更新文件列表
     */
    private void registerMessageReceiver() {
        updateFileList = new updateFileList();
        intentFilter = new IntentFilter();
        intentFilter.addAction(Configs.UPDATE_FILE_LIST_ACTION);//广播ACTION
        // From Android 13 on, the receiver is registered as not exported, so only broadcasts sent
        // from inside this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(updateFileList, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updateFileList, intentFilter);
        }
    }

    //初始化视图
    private void initView() {
        tbTitle = findViewById(R.id.title_layout_one);
        ivCamera = findViewById(R.id.iv_main_camera);
        ivGrally = findViewById(R.id.iv_main_gallery);
        pullToRefreshGridView = findViewById(R.id.gv_main_gridview);
        rlNoFilesDesc = findViewById(R.id.rl_main_no_files_desc);

        // Pull-down does not reload any data. It waits two seconds on a background thread and then
        // asks mHandler to end the refresh animation.
        pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mHandler.sendEmptyMessage(REFRESH_CODE);
                    }
                }.start();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-up loads the next page while rows remain. Once bLoadAll is set, it only
                // shows the all-loaded toast and ends the refresh.
                if (bLoadAll) {
                    mHandler.sendEmptyMessage(LOAD_ALL);
                } else {
                    loadMore();
                }
            }
        });

        pullToRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.i("-------------position:: " + position);
                // The grid lists books first and notes after them, so the note index is the
                // position minus the book count. With 3 books, position 5 opens mNoteList.get(2),
                // and position 1 opens the second notebook.
                if (position >= mBookList.size()) {
                    Intent newIntent = new Intent(MainActivity.this, NoteInfoActivity.class);
                    newIntent.putExtra("note", (Serializable) mNoteList.get(position - mBookList.size()));
                    startActivity(newIntent);
                } else {
                    Intent newIntent = new Intent(MainActivity.this, NoteBookInfoActivity.class);
                    newIntent.putExtra("notebook", (Serializable) mBookList.get(position));
                    startActivity(newIntent);
                }
            }
        });
        tbTitle.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftMenu.toggle();
            }
        });
        ivCamera.setOnClickListener(this);
        ivGrally.setOnClickListener(this);
        findViewById(R.id.ll_main_add_book).setOnClickListener(this);
        findViewById(R.id.rl_main_search).setOnClickListener(this);
        findViewById(R.id.rl_main_order).setOnClickListener(this);
        findViewById(R.id.ll_main_select).setOnClickListener(this);

        bNomalBg = BitmapFactory.decodeResource(getResources(), R.mipmap.heigh_user_nomal);
        bVipBg = BitmapFactory.decodeResource(getResources(), R.mipmap.heigh_user);
        llTitle = findViewById(R.id.ll_main_title);
        rlLeft = findViewById(R.id.rl_main_title_left);
        rlLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                leftMenu.toggle();
            }
        });

        // On a notch screen the title bar grows to 40dp plus the status bar height, so its content
        // sits below the cut-out.
        boolean bHas = RomUtils.hasNotchInScreen(this);//判断是否是刘海屏,是的话，给标题栏设置刘海的高度
        if (bHas) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llTitle.getLayoutParams();
            int mStatusBarHeight = ScreenUtil.getStatusBarHeight();
            LogUtil.i("----------b::" + bHas + "    height:" + mStatusBarHeight);
            params.height = ConvertM.dp2px(this, 40) + mStatusBarHeight;
            llTitle.setLayoutParams(params);
        }

    }

    private void initData() {
        // The logged-in account fills the shared user name, type and token that the DAO queries,
        // the left menu and the create-book limit read later.
        Account account = accountDao.getOnLineAccount();
        if (account != null) {
            GardanexApplication.mUserName = account.getStrUserName();
            GardanexApplication.mUserType = account.getStrUserType();
            GardanexApplication.mToken = account.getStrToken();
        }
        initListView();

        try {
            // An expiry day count from 1 to 7 inclusive queues the reminder 100 ms later through
            // mHandler. For example, "3" shows it, while "0" or "8" do not. Any exception here,
            // such as a day count that is not a number, is logged and skips the reminder.
            int dateCount = Integer.valueOf((account.getExpireDay()));
            LogUtil.i("----------datecount:" + dateCount);
            if (dateCount > 0 && dateCount <= 7) {
                bExpirtDate = true;
                LogUtil.i("----------datecount:" + dateCount);
                Message message = Message.obtain();
                message.obj = account.getExpireDate();
                message.what = SHOW_VIP_END;
                mHandler.sendMessageDelayed(message, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i("--------------------");
        }

    }

    /**
     * Rebuilds the grid from the first page and resets all paging state. The order popup, onStart
     * after an order change and the forced-sync broadcast all call it.
     */
    private void initListView() {
        if (mBookList != null) {
            mBookList.clear();
        }
        if (mNoteList != null) {
            mNoteList.clear();
            mNoteList = null;
        }

        bLoadAll = false;

        // A full page of books may mean more books remain, so no notes are read yet. A short page
        // means every book is loaded, and notes fill the rest of the page. For example, if the
        // page size were 20 and 5 books came back, up to 15 notes would be read from offset 0.
        if (bOrderByCreateTime == 1) {//按创建时间查询
            mBookList = noteBookDao.getAvailNoteBookOrderByCreateTime(false, 0);
            if (mBookList.size() == Configs.MAX_FILES_COUNT_EVE_PAGE) {
                bLoadALLBooks = false;
            } else {
                bLoadALLBooks = true;
                int limit = Configs.MAX_FILES_COUNT_EVE_PAGE - mBookList.size();
                mNoteList = noteItemDao.getNoteListOrderByCreateTimeAndBookId(false, GardanexApplication.mUserName, 0, limit);
            }
        } else if (bOrderByCreateTime == 0) {//按修改时间查询
            mBookList = noteBookDao.getAvailNoteBookOrderByModifyTime(false, 0);
            if (mBookList.size() == Configs.MAX_FILES_COUNT_EVE_PAGE) {
                bLoadALLBooks = false;
            } else {
                bLoadALLBooks = true;
                int limit = Configs.MAX_FILES_COUNT_EVE_PAGE - mBookList.size();
                mNoteList = noteItemDao.getNoteListOrderByModifyTimeAndBookId(false, GardanexApplication.mUserName, 0, limit);

            }
        }
        // When no note query ran, the adapter still needs a list, so an empty one is created here
        // and bNeedAdd records that.
        if (mNoteList == null) {
            mNoteList = new ArrayList<>();
            bNeedAdd = true;
        } else {
            bNeedAdd = false;
        }

        // A new adapter is set on every rebuild, so the item positions used by the click listener
        // match the freshly read lists.
        mainAdapter = new MainAdapter(this, mNoteList, mBookList, false);
        pullToRefreshGridView.setAdapter(mainAdapter);
        mainAdapter.notifyDataSetChanged();
        isShowNoFiles();
    }

    private void loadMore() {
        // Once all books are loaded, notes are read from offset mNoteList.size(), so each call
        // continues where the last page ended. A page shorter than the page size marks every note
        // as loaded.
        if (bLoadALLBooks) {//笔记本加载完成，直接查询后续笔记
            List<NoteItem> list;
            if (bOrderByCreateTime == 1) {
                list = noteItemDao.getNoteListOrderByCreateTimeAndBookId(false, GardanexApplication.mUserName, mNoteList.size(), Configs.MAX_FILES_COUNT_EVE_PAGE);
            } else {
                list = noteItemDao.getNoteListOrderByModifyTimeAndBookId(false, GardanexApplication.mUserName, mNoteList.size(), Configs.MAX_FILES_COUNT_EVE_PAGE);
            }
            if (list.size() < Configs.MAX_FILES_COUNT_EVE_PAGE) {
                bLoadAll = true;
            }
            mNoteList.addAll(list);
            if (bNeedAdd) {
                mainAdapter.addNoteList(list);
            }
            mainAdapter.notifyDataSetChanged();
        } else {//需要继续加载笔记本
            // While books remain, the next book page is read from offset mBookList.size(). A full
            // page is appended, and changeBaseCount is called on the adapter. A short page ends
            // the books: it goes to the adapter through addNoteBookList, and notes fill the rest
            // of the page from offset 0.
            List<NoteBookItem> mList = null;
            if (bOrderByCreateTime == 1) {//按创建时间查询
                mList = noteBookDao.getAvailNoteBookOrderByCreateTime(false, mBookList.size());
            } else if (bOrderByCreateTime == 0) {//按修改时间查询
                mList = noteBookDao.getAvailNoteBookOrderByModifyTime(false, mBookList.size());
            }
            if (mList.size() == Configs.MAX_FILES_COUNT_EVE_PAGE) {
                bLoadALLBooks = false;
                mBookList.addAll(mList);
                mainAdapter.changeBaseCount();
                mainAdapter.notifyDataSetChanged();
            } else {
                mainAdapter.addNoteBookList(mList);
                bLoadALLBooks = true;
                // Example: if the page size were 20 and this last book page held 8 books, the
                // first 12 notes would be read to complete the page.
                int limit = Configs.MAX_FILES_COUNT_EVE_PAGE - mList.size();

                if (bOrderByCreateTime == 1) {
                    mNoteList = noteItemDao.getNoteListOrderByCreateTimeAndBookId(false, GardanexApplication.mUserName, 0, limit);
                } else if (bOrderByCreateTime == 0) {
                    mNoteList = noteItemDao.getNoteListOrderByModifyTimeAndBookId(false, GardanexApplication.mUserName, 0, limit);
                }
                if (bNeedAdd) {
                    mainAdapter.addNoteList(mNoteList);
                }
                mainAdapter.notifyDataSetChanged();
            }
        }
        // Sent on every path, so the pull-up refresh animation always ends after a load.
        mHandler.sendEmptyMessage(LOAD_CODE);
    }


    private void checkIsNewVer() {
        // Runs only when a new version was flagged and a download URL exists. Without install
        // permission, the unknown-sources settings screen opens first, and onActivityResult
        // continues the flow with the same request code.
        if (Configs.bHasNewVersion && Configs.mNewVersionUrl.length() > 0) {
            if (!isGranted()) {
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                startActivityForResult(intent, 100001);
            } else {
                getNewVersion();
            }
        }
    }

    private void getNewVersion() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.update));
        builder.setMessage(getResources().getString(R.string.update_tips));
        builder.setPositiveButton(getResources().getString(R.string.update_down), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //下载apk,更新
                LogUtil.i("下载apk,更新");
                // Hands the download URL to UpdateAppService; the negative button below does
                // nothing beyond closing the dialog.
                new UpdateAppService(MainActivity.this).CreateInform(Configs.mNewVersionUrl);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.update_last), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private boolean isGranted() {

        // Before Android 8.0 there is no per-app install permission, so the check always passes
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            return getPackageManager().canRequestPackageInstalls();


        }

        return true;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to the install-permission request started in checkIsNewVer, and only on
        // Android 8.0 or later.
        if (requestCode == 100001 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Any other result shows the update dialog without checking the permission again.
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "安装权限未允许将无法进行在线更新!", Toast.LENGTH_SHORT).show();
            } else {
                getNewVersion();
            }

        }
    }

    public void initLeftMenu() {
        leftMenu = new SlidingMenu(this);

        //设置成从左侧滑出
        leftMenu.setMode(SlidingMenu.LEFT);

        //设置可以响应滑动的区域
        leftMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

        //设置滑动后的阴影宽度
        leftMenu.setShadowWidthRes(R.dimen.shadow_width);
        // menu   (滑出去的阴影)
        leftMenu.setShadowDrawable(R.drawable.shadow);
        // 设置主内容和 menu的宽度比例，设置主内容所占的宽度
        leftMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        leftMenu.setFadeDegree(0.35f);

        // SLIDING_WINDOW attaches the menu to the whole window. The menu layout is set before the
        // lookups below, so findViewById can reach its views.
        leftMenu.attachToActivity(this,
                SlidingMenu.SLIDING_WINDOW);
        leftMenu.setMenu(R.layout.leftmenu);

        cvUserHead = findViewById(R.id.iv_leftmenu_loginicon);
        cvUserHead.setOnClickListener(this);
        tvUserName = findViewById(R.id.tv_leftmenu_username);
        rlSettings = findViewById(R.id.rl_leftmenu_setting);
        rlSettings.setOnClickListener(this);
        rlShoppping = findViewById(R.id.rl_leftmenu_shopping);
        rlShoppping.setOnClickListener(this);
        rlVipUser = findViewById(R.id.rl_leftmenu_vipuser);
        rlVipUser.setOnClickListener(this);
        ivVipBg = findViewById(R.id.iv_leftmenu_vipuser);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_leftmenu_loginicon://登陆图标
                //已登录则打开用户信息页面，否则打开登录页面
                if (GardanexApplication.mUserName.length() > 0) {//如果登陆的账户名称存在
                    startToActivity(UserInfoActivity.class);
                } else {//登陆名称不存在
                    startToActivity(LoginActivity.class);
                }
                break;
            case R.id.iv_main_camera:

                // CameraActivity is opened in mode 1 from the camera button and mode 2 from the
                // gallery button.
                CameraActivity.toCameraActivity(this, 1);

                break;
            case R.id.iv_main_gallery:
                CameraActivity.toCameraActivity(this, 2);
                break;
            case R.id.ll_main_add_book:
                checkCreateBook();
                break;
            case R.id.rl_main_order:
                noteOrderSelect();
                break;
            case R.id.rl_leftmenu_setting:
                startToActivity(SettingActivity.class);
                break;
            case R.id.rl_leftmenu_shopping:
                startToActivity(ExperienseActivity.class);
                break;
            case R.id.rl_leftmenu_vipuser:
                startToActivity(HeighUserActivity.class);
                break;
            case R.id.rl_main_search:
                startToActivity(NoteSearchActivity.class);
                break;
            case R.id.ll_main_select: {//编辑笔记
                Intent intent = new Intent(this, NotesEditActivity.class);
                // The boolean extra "from" is set to true for the note edit screen.
                intent.putExtra("from", true);
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    private void checkCreateBook() {
        // Normal accounts are limited to Configs.NOMAL_BOOK_MAX notebooks, counted from mBookList.
        // At the limit, the upgrade dialog opens instead of the create dialog. Other account types
        // always get the create dialog.
        if (GardanexApplication.mUserType == Configs.NORMAL_USER_TYPE) {//初级用户最多只能有3个笔记本

            if (mBookList.size() >= Configs.NOMAL_BOOK_MAX) {//已有三个，提示用户升级
                VipDiaglog vipDiaglog = new VipDiaglog(this, ivCamera);
                vipDiaglog.vipDialog(getResources().getString(R.string.vip_add_book_desc), true);
            } else {
                createNewNoteBook();
            }
        } else {//高级用户随便
            createNewNoteBook();
        }
    }

    private void createNewNoteBook() {
        final CustomDialog customDialog = new CustomDialog(MainActivity.this, R.style.custom_dialog, false, 0);
        customDialog.show();
        customDialog.setOnEnsureClickListener(new CustomDialog.EnsureClickListener() {
            @Override
            public void ensure(String content) {

                // A name already used by any notebook only shows a toast, and the dialog stays
                // open so another name can be entered.
                List<NoteBookItem> list = noteBookDao.getAllNoteBookByName(content);
                if (list.size() > 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.same_book_exist), Toast.LENGTH_SHORT).show();
                } else {
                    NoteBookItem noteBookItem = new NoteBookItem();
                    // A new book starts as not synced, with a random UUID as its id and one
                    // timestamp for both creation and modification. It is saved to the database
                    // before the adapter is updated.
                    noteBookItem.setmStatus(FileEnumStatus.FILE_NOT_SYNC);
                    noteBookItem.setStrBookId(UUID.randomUUID().toString());
                    noteBookItem.setStrBookName(content);
                    noteBookItem.setStrUserName(GardanexApplication.mUserName);
                    String time = TimeUtil.getcurTimeYMDHM();
                    noteBookItem.setStrCreeateTime(time);
                    noteBookItem.setStrModifyTime(time);
                    noteBookDao.add(noteBookItem);
                    mainAdapter.updateNoteBookList(noteBookItem, true);
                    customDialog.dismiss();
                    isShowNoFiles();
                }
            }
        });
    }

    /**
     * 笔记排序方式
     */
    private void noteOrderSelect() {
        // Both choices set the field and Configs.mFilesOrderType, rebuild the grid from the first
        // page and save the choice with ImageOcrSetting.
        final PopupWindows popupWindows = new PopupWindows(this, ivCamera, getResources().getString(R.string.order_by_createtime), getResources().getString(R.string.order_by_modifytime), 0f);
        popupWindows.setPopupClickBtnFirst(new PopupWindows.PopupClickBtnFirst() {
            @Override
            public void onClickFirstButton() {
                //按创建时间
                bOrderByCreateTime = 1;
                Configs.mFilesOrderType = 1;
                initListView();
                popupWindows.dismiss();
                ImageOcrSetting.setFilesOrderType(Configs.mFilesOrderType);
            }
        });

        popupWindows.setPopupClickBtnSecond(new PopupWindows.PopupClickBtnSecond() {
            @Override
            public void onClickSecondButton() {
                //按修改时间
                bOrderByCreateTime = 0;
                Configs.mFilesOrderType = 0;
                initListView();
                popupWindows.dismiss();
                ImageOcrSetting.setFilesOrderType(Configs.mFilesOrderType);
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, so name and VIP background changes made on
        // other screens show up on return.
        tvUserName.setText(GardanexApplication.mUserName);
        mainAdapter.notifyDataSetChanged();
        if (GardanexApplication.mUserType == Configs.NORMAL_USER_TYPE) {
            ivVipBg.setImageBitmap(bNomalBg);
        } else {
            ivVipBg.setImageBitmap(bVipBg);
        }

        // If Configs.mFilesOrderType no longer matches this screen's order, the value is copied
        // and the grid is rebuilt in the new order.
        if (Configs.mFilesOrderType != bOrderByCreateTime) {
            bOrderByCreateTime = Configs.mFilesOrderType;
            initListView();
        }

    }

    /**
     * 判断是否显示查找不到列表数据
     */
    private void isShowNoFiles() {
        // Both lists must be non-null here. The empty-state panel shows only when neither books
        // nor notes are listed.
        if (mBookList.size() + mNoteList.size() == 0) {
            rlNoFilesDesc.setVisibility(View.VISIBLE);
        } else {
            rlNoFilesDesc.setVisibility(View.GONE);
        }
    }

    private void startToActivity(Class newclass) {
        Intent newIntent = new Intent(MainActivity.this, newclass);
        startActivity(newIntent);
    }

    @Override
    protected void onDestroy() {

        // When Configs.mFirstStart is 1, a first-start value of 1 is saved on the way out.
        if (Configs.mFirstStart == 1) {
            ImageOcrSetting.setIsFirstStart(1);
        }

        super.onDestroy();
        if (updateFileList != null) {
            unregisterReceiver(updateFileList);
            updateFileList = null;
        }
        ActivityStack.getScreenManager().popActivity(this);

    }

    private long firstTime = 0;

    @Override
    public void onBackPressed() {
        // Exit needs two presses within 2000 ms. firstTime starts at 0, so the first press always
        // only stores the time and shows a toast. For example, a second press 1500 ms later saves
        // the order and finishes, while one 2500 ms later restarts the wait.
        if (System.currentTimeMillis() - firstTime < 2000) {
            ImageOcrSetting.setFilesOrderType(Configs.mFilesOrderType);
            finish();
        } else {
            firstTime = System.currentTimeMillis();
            Toast.makeText(MainActivity.this,
                    getResources().getString(R.string.app_exit_tips), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // TeaAgent is resumed only when the saved first-start value is 0 and the channel is
        // TOUTIAO; onPause applies the same test.
        if (ImageOcrSetting.getIsFirstStart(this) == 0) {
            if (GardanexApplication.mChannnel == ChannelEnum.TOUTIAO) {

                TeaAgent.onResume(this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ImageOcrSetting.getIsFirstStart(this) == 0) {
            if (GardanexApplication.mChannnel == ChannelEnum.TOUTIAO) {
                TeaAgent.onPause(this);
            }
        }
    }


    /**
     * Applies list changes sent with Configs.UPDATE_FILE_LIST_ACTION. The int extra TYPE selects
     * the case, and each case carries the changed note or notebook under "note" or "notebook".
     * Matching uses note or book ids, not object identity.
     */
    class updateFileList extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean bFind = false;
            // An intent without a TYPE extra reads 0.
            int type = intent.getIntExtra("TYPE", 0);
            int index = 0;
            switch (type) {
                case Configs.ADD_NOTE_ACTION: //创建后提交
                { //提交后更新状态
                    NoteItem noteItem = (NoteItem) intent.getSerializableExtra("note");
                    mainAdapter.updateNoteList(noteItem, true);
                    isShowNoFiles();
                }
                break;
                case Configs.DEL_NOTE_ACTION://删除笔记
                { //服务端删除后，本地删除
                    NoteItem noteItem = (NoteItem) intent.getSerializableExtra("note");
                    // The loop breaks right after remove, so the for-each iterator never advances
                    // over the changed list and cannot throw. A note that is not among the loaded
                    // rows is still deleted from the database by its id.
                    for (NoteItem item : mNoteList) {
                        if (item.getStrNoteId().equals(noteItem.getStrNoteId())) {
                            mNoteList.remove(item);
                            noteItemDao.deleteNoteItem(item); //服务端删除后，本地删除
                            bFind = true;
                            break;
                        }
                    }
                    if (!bFind) {
                        noteItemDao.deleteNoteItem(noteItem); //服务端删除后，本地删除
                    }
                    mainAdapter.notifyDataSetChanged();
                    isShowNoFiles();
                }
                break;
                case Configs.EDIT_NOTE_ACTION://修改笔记名称
                { //服务端修改笔记名称后更新本地
                    NoteItem noteItem = (NoteItem) intent.getSerializableExtra("note");
                    // index tracks the loaded position of the matched note. When ordering by
                    // modify time, delFilesById(0, index) removes the note from its old position
                    // and updateNoteList re-inserts it. Under creation order, the note keeps its
                    // place.
                    index = 0;
                    for (NoteItem item : mNoteList) {
                        if (item.getStrNoteId().equals(noteItem.getStrNoteId())) {
                            item.setStrModifyTime(noteItem.getStrModifyTime());
                            item.setStrNoteName(noteItem.getStrNoteName());
                            noteItemDao.updataNoteItem(item); //同步修改后，更新数据库
                            if (bOrderByCreateTime == 0) {
                                mainAdapter.delFilesById(0, index);
                                mainAdapter.updateNoteList(item, true);
                            }
                            bFind = true;
                            break;
                        }
                        index++;
                    }
                    // A renamed note that is not loaded yet is updated straight in the database,
                    // so it appears with the new name when its page is read later.
                    if (!bFind) {
                        List<NoteItem> list = noteItemDao.getNoteItemByNoteId(noteItem.getStrNoteId());
                        if (list.size() > 0) {
                            NoteItem item = list.get(0);
                            item.setStrModifyTime(noteItem.getStrModifyTime());
                            item.setStrNoteName(noteItem.getStrNoteName());
                            noteItemDao.updataNoteItem(item); //同步修改后，更新数据库
                        }
                    }
                    mainAdapter.notifyDataSetChanged();
                }
                break;
                case Configs.ADD_BOOK_ACTION://创建笔记本
                { //创建笔记本后更新笔记本列表
                    NoteBookItem noteBookItem = (NoteBookItem) intent.getSerializableExtra("notebook");
                    mainAdapter.updateNoteBookList(noteBookItem, true);
                    isShowNoFiles();
                }
                break;
                case Configs.DEL_BOOK_ACTION: //删除笔记本
                {
                    NoteBookItem noteBookItem = (NoteBookItem) intent.getSerializableExtra("notebook");
                    // Same remove-then-break pattern as note deletion. A book outside the loaded
                    // list is deleted from the database using the broadcast's copy. setSelectEmpty
                    // then runs on the adapter.
                    for (NoteBookItem item : mBookList) {
                        if (item.getStrBookId().equals(noteBookItem.getStrBookId())) {
                            mBookList.remove(item);
                            noteBookDao.deleteNoteBookItem(item); //服务端删除后，本地删除
                            bFind = true;
                            break;
                        }
                    }
                    if (!bFind) {
                        noteBookDao.deleteNoteBookItem(noteBookItem); //服务端删除后，本地删除
                    }
                    mainAdapter.setSelectEmpty();
                    isShowNoFiles();
                }
                break;
                case Configs.EDIT_BOOK_ACTION://修改笔记本名称
                { //服务端修改后更新本地数据
                    NoteBookItem noteBookItem = (NoteBookItem) intent.getSerializableExtra("notebook");
                    index = 0;
                    // Renames the loaded book in memory only; this case writes nothing to the
                    // database. Under modify-time order, delFilesById(1, index) removes the book
                    // from its old slot and updateNoteBookList adds it again. A book that is not
                    // loaded is left unchanged.
                    for (NoteBookItem item : mBookList) {
                        if (item.getStrBookId().equals(noteBookItem.getStrBookId())) {
                            item.setStrModifyTime(noteBookItem.getStrModifyTime());
                            item.setStrBookName(noteBookItem.getStrBookName());
                            item.setmStatus(noteBookItem.getmStatus());//更新状态
                            if (bOrderByCreateTime == 0) {
                                mainAdapter.delFilesById(1, index);
                                mainAdapter.updateNoteBookList(item, true);
                            }
                            break;
                        }
                        index++;
                    }
                    mainAdapter.notifyDataSetChanged();

                }
                break;
                case Configs.CHANGE_BOOK_ACTION://批量删除，更新列表
                {
                    // Each note in the shared Configs.mCheckedNoteList is removed from mNoteList
                    // by id. The inner loop breaks right after its remove, so the list is never
                    // iterated after a change.
                    for (NoteItem item : Configs.mCheckedNoteList) {
                        for (NoteItem noteItem : mNoteList) {
                            if (item.getStrNoteId().equals(noteItem.getStrNoteId())) {
                                mNoteList.remove(noteItem);
                                break;
                            }
                        }
                    }
                    mainAdapter.notifyDataSetChanged();
                    isShowNoFiles();
                }
                break;
                case Configs.MOVE_NOTE_INTO_MAIN_ACTION://强制同步完成后，更新列表
                {

                    // A forced sync can change any row, so the grid is rebuilt from the first page
                    // instead of being patched.
                    initListView();


                }
                break;
                default:
                    break;
            }
        }
    }


}
