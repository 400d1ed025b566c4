/*
 * Runs a multi-select editing screen over a grid of notebooks and notes, where the user can
 * delete, share or move the selected items. onCreate reads the "from" extra to choose between
 * top-level editing and editing inside one notebook. It then loads a first page from the DAOs and
 * gives both lists to MainAdapter. The adapter reports selection counts through mHandler message
 * 0, which updates the title, the select-all toggle and the bottom buttons. Pull-up paging in
 * loadMore fetches notebooks before notes. A broadcast receiver keeps the lists in step with adds,
 * deletes and moves, including the deletion broadcasts this screen sends itself.
 */
package com.gardanex.imageocr.note;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.gardanex.imageocr.BaseActivity;
import com.gardanex.imageocr.GardanexApplication;
import com.gardanex.imageocr.R;
import com.gardanex.imageocr.adapter.MainAdapter;
import com.gardanex.imageocr.customview.CustomDialog;
import com.gardanex.imageocr.customview.TransparentDialog;
import com.gardanex.imageocr.database.bean.NoteBookItem;
import com.gardanex.imageocr.database.bean.NoteItem;
import com.gardanex.imageocr.database.bean.OcrItem;
import com.gardanex.imageocr.database.dao.NoteBookDao;
import com.gardanex.imageocr.database.dao.NoteItemDao;
import com.gardanex.imageocr.database.dao.OcrItemDao;
import com.gardanex.imageocr.utils.Configs;
import com.gardanex.imageocr.utils.FileShareUtils;
import com.siberiadante.titlelayoutlib.TitleBarLayout;
import com.wildma.idcardcamera.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NotesEditActivity extends BaseActivity implements View.OnClickListener{
    private TitleBarLayout titleBarLayout;
    private PullToRefreshGridView pullToRefreshGridView;
    private MainAdapter mainAdapter;
    /**
     * Changed only in the handler's message 0 case; the left title action reads it to pick between
     * select-none and select-all.
     */
    private boolean bCheckAll = false;//是否全选
    /**
     * Stays null when editing inside a notebook, so every read of it sits behind a bFromMain check
     * or the top-level paging path.
     */
    private List<NoteBookItem> mBookList;
    private List<NoteItem> mNoteList;
    private NoteBookDao noteBookDao;
    private NoteItemDao noteItemDao;
    private OcrItemDao ocrItemDao;
    /**
     * Read from the "from" extra with a default of true, so an intent without it is treated as
     * top-level editing; it picks the queries, the broadcast action and which receiver cases
     * apply.
     */
    private boolean bFromMain;//是否在主页进行编辑
    private ImageView ivDel,ivShare,ivMove;
    private TextView tvDel,tvShare,tvMove;
    /**
     * Set only when bFromMain is false; the in-book queries in init and loadMore dereference it.
     */
    private NoteBookItem noteBookItem;
    private TransparentDialog transparentDialog;
    //更新书籍中的文件
    private updateFileList updateFileList;
    private IntentFilter intentFilter;
    /**
     * Becomes true once a notebook page comes back short of a full page; from then on paging
     * fetches notes instead of notebooks.
     */
    private boolean bLoadALLBooks = false;
    /**
     * Set when a note page returns fewer than a full page; after that, pull-up only shows the
     * toast through LOAD_ALL.
     */
    private boolean bLoadAll = false;
    /**
     * True when init ends with no note list, as when the first notebook page was full and no note
     * query ran; later note pages are then also passed to the adapter through addNoteList.
     */
    private boolean bNeedAdd = true;

    /**
     * The order matters: the mode flag, book and DAOs must be set before init queries them, and
     * the receiver is registered last, after mainAdapter exists for its cases to use.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_inbook_edit);
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.title_line_color));
        getWindow().setStatusBarColor(getResources().getColor(R.color.title_line_color));
        bFromMain =getIntent().getBooleanExtra("from",true);
        if(!bFromMain)
        {
            noteBookItem = (NoteBookItem) getIntent().getSerializableExtra("book");
        }
        noteBookDao = new NoteBookDao(this);
        noteItemDao = new NoteItemDao(this);
        ocrItemDao = new OcrItemDao(this);

        init();
        registerMessageReceiver();
    }

    //注册广播
    private void registerMessageReceiver() {
        updateFileList = new updateFileList();
        // The action matches the one delNoteItems uses for note deletions in the same mode, so
        // this screen also receives its own DEL_NOTE_ACTION broadcasts.
        if (bFromMain) {
           intentFilter = new IntentFilter(Configs.UPDATE_FILE_LIST_ACTION);
        } else {
            intentFilter = new IntentFilter(Configs.UPDATE_FILE_LIST_INBOOK_ACTION);
        }
        // On API 33 and above the flagged overload is used; RECEIVER_NOT_EXPORTED stops other apps
        // from delivering to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(updateFileList,intentFilter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updateFileList,intentFilter);
        }
    }

    /**
     * Fills the first screen: at top level, notebooks come first and notes only fill the rest of
     * the page. For example, with a page size of 20 and 3 notebooks returned, bLoadALLBooks
     * becomes true and 17 notes are fetched. With 20 notebooks returned, notes wait for loadMore.
     */
    private void init() {
        titleBarLayout = findViewById(R.id.tb_noteinbook_edit_title);
        pullToRefreshGridView = findViewById(R.id.gv_noteinbook_edit_gridview);
        if(bFromMain)//在主页顶层进行编辑
        {
            //获取第一页文件夹
            mBookList = noteBookDao.getAvailNoteBookOrderByCreateTime(false,0);
            //文件夹过多,一屏显示不了，需要懒加载
            if(mBookList.size() == Configs.MAX_FILES_COUNT_EVE_PAGE)//说明要加载更多的文件夹
            {
                bLoadALLBooks = false;
            }else{
                //所有文件夹加载完成
                bLoadALLBooks = true;
                //还需加载部分文件
                int limit = Configs.MAX_FILES_COUNT_EVE_PAGE - mBookList.size();
                mNoteList = noteItemDao.getNoteListOrderByCreateTimeAndBookId(false, GardanexApplication.mUserName,0,limit);
            }
        }else{//从文件夹中进行编辑


            bLoadALLBooks = true;

            // Inside a notebook there are no folders to show, so one full page of that book's
            // notes is loaded from offset 0.
            mNoteList = noteItemDao.getNoteListOrderByCreateTimeAndBookId(true,noteBookItem.getStrBookId(),0,Configs.MAX_FILES_COUNT_EVE_PAGE);
            mBookList = null;
        }
        // A null list is replaced with an empty one so the adapter and the size checks in the
        // handler never see null for notes.
        if(mNoteList == null)
        {
            mNoteList = new ArrayList<>();
            bNeedAdd = true;
        }else{
            bNeedAdd = false;
        }
        // The adapter gets the handler so it can post selection counts back as message 0.
        mainAdapter = new MainAdapter(this,mNoteList,mBookList,true);
        mainAdapter.setHandler(mHandler);
        pullToRefreshGridView.setAdapter(mainAdapter);

        // Toggles the whole selection from bCheckAll; the flag itself is updated only when the
        // handler next receives a count.
        titleBarLayout.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bCheckAll) {
                    mainAdapter.setSelectEmpty();
                }else{
                    mainAdapter.setSelectAll();
                }
            }
        });
        // The title starts at a count of 0 because nothing is selected yet.
        titleBarLayout.setTitle(getResources().getString(R.string.notes_has_select,0));
        // The right action just closes the screen; nothing is saved or undone.
        titleBarLayout.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.ll_noteinbook_edit_del).setOnClickListener(this);
        findViewById(R.id.ll_noteinbook_edit_share).setOnClickListener(this);
        findViewById(R.id.ll_noteinbook_edit_move).setOnClickListener(this);

        ivMove = findViewById(R.id.iv_note_edit_move);
        ivShare = findViewById(R.id.iv_note_edit_share);
        ivDel = findViewById(R.id.iv_note_edit_del);
        tvMove = findViewById(R.id.tv_note_edit_move);
        tvShare = findViewById(R.id.tv_note_edit_share);
        tvDel = findViewById(R.id.tv_note_edit_del);
        // Pull-down is left empty; only pull-up does anything, either loading another page or
        // showing the all-loaded toast.
        pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                //加载更多
                if(bLoadAll)
                {
                    mHandler.sendEmptyMessage(LOAD_ALL);
                }else{
                    loadMore();
                }
            }
        });
    }

    /**
     * Message codes for mHandler; code 0 is used for selection counts.
     */
    public static final int LOAD_CODE = 2;
    public static final int LOAD_ALL = 3;

    /**
     * Uses the number of items already held as the query offset, so each page continues where the
     * last one ended. For example, with a page size of 20 and 17 notes held, the next query starts
     * at 17; if it returns 5, bLoadAll is set and later pull-ups only toast.
     */
    private void loadMore() {
        if (bLoadALLBooks)
        {
            List<NoteItem> list;
            if (bFromMain) {
                list = noteItemDao.getNoteListOrderByCreateTimeAndBookId(false, GardanexApplication.mUserName,mNoteList.size(),Configs.MAX_FILES_COUNT_EVE_PAGE);
            }else{
                list = noteItemDao.getNoteListOrderByCreateTimeAndBookId(true, noteBookItem.getStrBookId(),mNoteList.size(), Configs.MAX_FILES_COUNT_EVE_PAGE);
            }
            if (list.size()<Configs.MAX_FILES_COUNT_EVE_PAGE)//加载完成
            {
                bLoadAll = true;
            }
            mNoteList.addAll(list);
            // Happens only when init started with an empty note list. The new page is then also
            // handed to the adapter directly.
            if (bNeedAdd) {
                mainAdapter.addNoteList(list);
            }
            mainAdapter.notifyDataSetChanged();
        }else{//还需加载文件夹
            // The offset is the number of notebooks already held, so each call fetches the next
            // notebook page.
            List<NoteBookItem> mList = noteBookDao.getAvailNoteBookOrderByCreateTime(false, mBookList.size());
            if(mList.size() == Configs.MAX_FILES_COUNT_EVE_PAGE)//文件夹还未加载完成
            {
                bLoadALLBooks = false;
                mBookList.addAll(mList);
                mainAdapter.changeBaseCount();//设置基数
                mainAdapter.notifyDataSetChanged();
            }else{
                // The final, partial notebook page is passed to addNoteBookList and is not
                // appended to mBookList here.
                mainAdapter.addNoteBookList(mList);
                //文件夹加载完成
                bLoadALLBooks = true;
                //还需加载文件
                int limit = Configs.MAX_FILES_COUNT_EVE_PAGE - mList.size();
                // mNoteList is replaced rather than extended, because no notes had been loaded
                // while notebooks were still paging.
                mNoteList = noteItemDao.getNoteListOrderByCreateTimeAndBookId(false,GardanexApplication.mUserName,0,limit);
                if(bNeedAdd){
                    mainAdapter.addNoteList(mNoteList);
                }
                mainAdapter.notifyDataSetChanged();
            }
        }
        // Sent after either branch so the pull-up spinner always stops.
        mHandler.sendEmptyMessage(LOAD_CODE);
    }

    /**
     * Built with the no-argument constructor during activity setup, so its messages run on the
     * main thread alongside view updates.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // arg1 carries the number of selected items, sent by the adapter or by this class
                // after a deletion or move.
                case 0://选中item事件
                    titleBarLayout.setTitle(getResources().getString(R.string.notes_has_select,msg.arg1));
                    if(bFromMain)
                    {
                        if(msg.arg1 == mNoteList.size()+mBookList.size())
                        {
                            //已经全选
                            titleBarLayout.setLeftText(getResources().getString(R.string.action_select_empty));
                            bCheckAll = true;
                        }
                        // These three checks run in order and the last match wins. With nothing
                        // loaded and arg1 of 0, the first check sets select-none, and the third
                        // puts it back to select-all.
                        if(msg.arg1 < mNoteList.size()+mBookList.size())
                        {
                            //没有全选
                            titleBarLayout.setLeftText(getResources().getString(R.string.action_select_all));
                            bCheckAll = false;
                        }
                        if(mNoteList.size()+mBookList.size() == 0)
                        {
                            //没有全选
                            titleBarLayout.setLeftText(getResources().getString(R.string.action_select_all));
                            bCheckAll = false;
                        }
                        changeButtom();
                    }else{
                        // Inside a notebook only notes count; the combined check after it
                        // overrides the zero-items case in the same way as at top level.
                        if(msg.arg1 == mNoteList.size())
                        {
                            titleBarLayout.setLeftText(getResources().getString(R.string.action_select_empty));
                            bCheckAll = true;
                        }
                        if(mNoteList.size() == 0||msg.arg1 < mNoteList.size())
                        {
                            //没有全选
                            titleBarLayout.setLeftText(getResources().getString(R.string.action_select_all));
                            bCheckAll = false;
                        }
                        changeButtom();
                    }
                    break;
                case LOAD_CODE:
                    //上拉加载更多
                    pullToRefreshGridView.onRefreshComplete();
                    break;
                // Stops the spinner the same way LOAD_CODE does, and also tells the user nothing
                // more is left to load.
                case LOAD_ALL:
                    Toast.makeText(NotesEditActivity.this,"文件全部加载完成!",Toast.LENGTH_SHORT).show();
                    pullToRefreshGridView.onRefreshComplete();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The checked lists are read fresh from the adapter on every click, so each button acts on
        // the current selection.
        List<NoteItem> itemList = mainAdapter.getCheckNoteList();
        List<NoteBookItem> booklist = mainAdapter.getCheckNoteBookList();
        switch (v.getId())
        {
            case R.id.ll_noteinbook_edit_share:
                // Sharing needs at least one note and no notebook selected, which matches the
                // button states set in changeButtom.
                if (booklist.size()<=0&&itemList.size()!=0)
                {
                    sharePngs();
                }
                break;
            case R.id.ll_noteinbook_edit_del:
                // An empty selection does nothing; otherwise nothing is deleted until the user
                // confirms in the dialog.
                if(booklist.size() == 0&&itemList.size() == 0)
                {
                    break;
                }else{
                    CustomDialog customDialog = new CustomDialog(this,R.style.custom_dialog,false,1);
                    customDialog.show();
                    customDialog.setDescText(getResources().getString(R.string.files_del_tips),true);
                    customDialog.setRightText(getResources().getString(R.string.action_delete));
                    customDialog.setOnEnsureClickListener(new CustomDialog.EnsureClickListener() {
                        @Override
                        public void ensure(String content) {
                            delNoteItems();
                            customDialog.dismiss();
                        }
                    });
                }
                break;
            case R.id.ll_noteinbook_edit_move:
                //检测是否合法
                if (booklist.size()<=0&&itemList.size()!=0) {
                    //调用MOVE
                    Configs.mCheckedNoteList.clear();
                    Configs.mCheckedNoteList.addAll(itemList);
                    Intent intent = new Intent(this,NotesMoveActivity.class);
                    // Passes the mode on under the same "from" key this screen reads.
                    intent.putExtra("from",bFromMain);
                    startActivity(intent);
                }
                break;
        }
    }

    //在edit中进行删除
    private void delNoteItems() {
        List<NoteItem> itemList = mainAdapter.getCheckNoteList();
        for (NoteItem noteItem:itemList)
        {
            List<OcrItem> list = ocrItemDao.getOcrListByNoteId(noteItem.getStrNoteId());
            if (list.size()>0)//有关联的OCR文件
            {
                // Only the first linked OCR row is deleted, even when the query returns more than
                // one.
                ocrItemDao.deleteOcrItem(list.get(0));
            }
            //删除文件
            FileUtils.deleteFile(noteItem.getStrFilePath());
            FileUtils.deleteFile(noteItem.getmOrgPath());
            //更新显示
            if (bFromMain)
            {
                // The row for each deleted note is removed from the database by the receiver of
                // the screen behind (MainActivity's DEL_NOTE_ACTION case, which falls back to the
                // broadcast copy); the loop only deletes files and the local list entry.
                Intent intent = new Intent(Configs.UPDATE_FILE_LIST_ACTION);
                intent.putExtra("TYPE", Configs.DEL_NOTE_ACTION);
                intent.putExtra("note",noteItem);
                sendBroadcast(intent);
            }else{
                Intent intent = new Intent(Configs.UPDATE_FILE_LIST_INBOOK_ACTION);
                intent.putExtra("TYPE", Configs.DEL_NOTE_ACTION);
                intent.putExtra("note",noteItem);
                sendBroadcast(intent);
            }
            mNoteList.remove(noteItem);
        }

        List<NoteBookItem> bookItemList = mainAdapter.getCheckNoteBookList();
        for (NoteBookItem noteBookItem:bookItemList)
        {//删除文件夹
                //删除全部文件
                noteItemDao.deleteNotesByBookId(noteBookItem.getStrBookId());
                //发广播删除文件夹
                Intent intent = new Intent(Configs.UPDATE_FILE_LIST_ACTION);
                intent.putExtra("TYPE", Configs.DEL_BOOK_ACTION);
                intent.putExtra("notebook",noteBookItem);
                sendBroadcast(intent);
                mBookList.remove(noteBookItem);
        }

        //更新
        mainAdapter.setSelectEmpty();
        Message message = Message.obtain();
        message.what = 0;
        message.arg1 = 0;
        mHandler.sendMessage(message);
    }

    /**
     * Holds the copies made for sharing so onDestroy can delete them.
     */
    private ArrayList<File> mShareFileList = new ArrayList<File>();
    //进行分享处理
    private void sharePngs() {
        mShareFileList.clear();
        List<NoteItem> itemList = mainAdapter.getCheckNoteList();
        // More than nine selected images stops the whole share, not just the extra images.
        if(itemList.size()>9)
        {
            Toast.makeText(NotesEditActivity.this,"一次最多只能分享9张图片!",Toast.LENGTH_SHORT).show();
        }else{
            //调用分享方法，进行分享
            int i = 0;
            for (NoteItem noteItem:itemList)
            {
                // Names are numbered by position, as in share_jpg_0.jpg through share_jpg_8.jpg,
                // and the same names are reused on every share.
                String path = GardanexApplication.mSaveSDPath+"share_jpg_"+(i)+".jpg";
                FileUtils.copy(noteItem.getStrFilePath(), path);
                File file = new File(path);
                mShareFileList.add(file);
                i++;
            }
            FileShareUtils.originalShareImage(this, mShareFileList);
        }
    }

    /**
     * Shows the wait dialog; the window attributes are read and written back unchanged.
     */
    private void ShowDialog(){
        transparentDialog = new TransparentDialog(this, R.style.dialog);
        Window window = transparentDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setAttributes(lp);
        transparentDialog.ShowTransparentDialog(getResources().getString(R.string.wait));
    }

    /**
     * Does nothing if ShowDialog never ran.
     */
    private void DissDialog(){
        if (transparentDialog != null) {
            transparentDialog.dismiss();
        }
    }

    /**
     * Level 0 with text_no_press gives the dimmed look and level 1 with white the active one. At
     * top level, an empty selection dims all three buttons, notes alone light all three, and any
     * selected notebook lights only delete, matching what onClick allows.
     */
    private void changeButtom() {
        if (bFromMain) {//全选
            if (mainAdapter.getCheckNoteBookList().size() + mainAdapter.getCheckNoteList().size() == 0) {
                setButtonBg(0 ,getResources().getColor(R.color.text_no_press));
            } else if (mainAdapter.getCheckNoteBookList().size() == 0 && mainAdapter.getCheckNoteList().size() > 0) {
                setButtonBg(1, getResources().getColor(R.color.white));
            } else if ((mainAdapter.getCheckNoteBookList().size() > 0 && mainAdapter.getCheckNoteList().size() == 0)||(mainAdapter.getCheckNoteBookList().size() > 0 && mainAdapter.getCheckNoteList().size() > 0)) {
                ivDel.setImageLevel(1);
                ivShare.setImageLevel(0);
                ivMove.setImageLevel(0);
                tvDel.setTextColor(getResources().getColor(R.color.white));
                tvShare.setTextColor(getResources().getColor(R.color.text_no_press));
                tvMove.setTextColor(getResources().getColor(R.color.text_no_press));
            }
        } else {
            // Inside a notebook only notes can be selected, so any selection enables all three
            // buttons.
            if (mainAdapter.getCheckNoteList().size() > 0) {
                setButtonBg(1, getResources().getColor(R.color.white));
            } else {
                setButtonBg(0, getResources().getColor(R.color.text_no_press));
            }
        }
    }

    /**
     * Applies one image level and one text colour to all three bottom buttons together.
     */
    private void setButtonBg(int level,int color) {
        ivDel.setImageLevel(level);
        ivShare.setImageLevel(level);
        ivMove.setImageLevel(level);
        tvDel.setTextColor(color);
        tvShare.setTextColor(color);
        tvMove.setTextColor(color);
    }

    /**
     * The receiver is unregistered once and its reference cleared; then the share copies made by
     * sharePngs are deleted.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(updateFileList!=null) {
            unregisterReceiver(updateFileList);
            updateFileList = null;
        }
        for (File file:mShareFileList)
        {
            file.delete();
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and changes the lists
     * without any locking.
     */
    class updateFileList extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("TYPE", 0);
            switch (type) {
                case Configs.ADD_NOTE_ACTION://新建文件
                    NoteItem noteItem = (NoteItem) intent.getSerializableExtra("note");
                    mainAdapter.updateNoteList(noteItem,true);
                    break;
                case Configs.DEL_NOTE_ACTION://删除文件
                    NoteItem noteItem1 = (NoteItem) intent.getSerializableExtra("note");
                    // Notes are matched by id and the loop breaks right after the first removal,
                    // so the for-each never continues over the changed list. That removal also
                    // deletes the database row.
                    for (NoteItem note : mNoteList) {
                        if (note.getStrNoteId().equals(noteItem1.getStrNoteId())) {
                            //删除掉这个文件
                            mNoteList.remove(note);
                            noteItemDao.deleteNoteItem(note);
                            break;
                        }
                    }
                    mainAdapter.notifyDataSetChanged();
                    break;
                case Configs.ADD_BOOK_ACTION://新建文件夹
                    // Notebook adds and deletes are handled only at top level, because mBookList
                    // is null inside a notebook.
                    if(bFromMain) {
                        NoteBookItem noteBookItem2 = (NoteBookItem) intent.getSerializableExtra("notebook");
                        mainAdapter.updateNoteBookList(noteBookItem2,true);
                    }
                    break;
                case Configs.DEL_BOOK_ACTION://删除文件夹
                    if(bFromMain) {
                        NoteBookItem noteBookItem1 = (NoteBookItem) intent.getSerializableExtra("notebook");
                        for (NoteBookItem book : mBookList) {
                            if (book.getStrBookId().equals(noteBookItem1.getStrBookId())) {
                                //删除item
                                mBookList.remove(book);
                                noteBookDao.deleteNoteBookItem(book);
                                break;
                            }
                        }
                        mainAdapter.notifyDataSetChanged();
                    }
                    break;
                // Removes each moved note, matched by id, from the list shown here, then resets
                // the selection through message 0.
                case Configs.CHANGE_BOOK_ACTION:
                    //从列表中移除已移动的文件
                    for (NoteItem noteItem2:Configs.mCheckedNoteList)
                    {//遍历删除
                        for (NoteItem item:mNoteList)
                        {
                            if (item.getStrNoteId().equals(noteItem2.getStrNoteId())) {
                                mNoteList.remove(item);
                                break;
                            }
                        }
                    }
                    mainAdapter.setSelectEmpty();
                    //更新
                    Message message = Message.obtain();
                    message.what = 0;
                    message.arg1 = 0;
                    mHandler.sendMessage(message);
                    break;
            }
        }
    }
}
