/*
 * Shows the notes of one notebook in a paged pull-to-refresh grid, read from NoteItemDao a page of
 * Configs.MAX_FILES_COUNT_EVE_PAGE at a time and sorted by creation or modification time. onCreate
 * reads the book from the intent, builds the first page, exposes the book as Configs.mCurNoteBook
 * and registers a receiver. Each pull-up appends the next page, using the current list size as the
 * offset. Broadcasts on the in-book action keep the loaded list in step with notes that are added,
 * deleted, edited or moved. On destroy, a recorded change or a changed stored count stamps, saves
 * and announces the book; renaming does the same through a dialog.
 */
package com.gardanex.imageocr.note;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.gardanex.imageocr.BaseActivity;
import com.gardanex.imageocr.R;
import com.gardanex.imageocr.adapter.MainAdapter;
import com.gardanex.imageocr.camera.CameraActivity;
import com.gardanex.imageocr.customview.CustomDialog;
import com.gardanex.imageocr.customview.PopupWindows;
import com.gardanex.imageocr.database.bean.NoteBookItem;
import com.gardanex.imageocr.database.bean.NoteItem;
import com.gardanex.imageocr.database.dao.NoteBookDao;
import com.gardanex.imageocr.database.dao.NoteItemDao;
import com.gardanex.imageocr.server.ImageOcrSetting;
import com.gardanex.imageocr.utils.Configs;
import com.gardanex.imageocr.utils.TimeUtil;
import com.siberiadante.titlelayoutlib.TitleBarLayout;

import java.io.Serializable;
import java.util.List;

public class NoteBookInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Book passed in the "notebook" extra. Its id scopes every query, and rename and onDestroy
     * change its name and modify time in place.
     */
    private NoteBookItem noteBookItem;
    private PullToRefreshGridView pullToRefreshGridView;
    /**
     * Notes loaded so far, handed to MainAdapter. Its size is the offset for the next page.
     */
    private List<NoteItem> mNoteList;
    private NoteItemDao noteItemDao;
    private MainAdapter mainAdapter;
    /**
     * 1 sorts by creation time and 0 by modification time. It starts from Configs.mFilesOrderType
     * and changes together with it in the order popup.
     */
    private int bOrderByCreateTime = 1;//文件排序类型，默认按照新建排序
    /**
     * Becomes true once a query returns less than a full page. After that, a pull-up only shows
     * the all-loaded toast and runs no query.
     */
    private boolean bLoadComplete = false;//是否加载完成
    private static final int LOAD_COMPLETE_CODE = 1;//本次加载完成
    private static final int LOAD_ALL_CODE = 2;//所有文件已加载完
    private LinearLayout llBack;
    private TextView tvTitle;
    private TitleBarLayout titleBarLayout;
    private IntentFilter intentFilter;
    private updateFileList updateFileList;

    /**
     * Stored note count of the book taken in onCreate, used as the baseline for the change check
     * in onDestroy.
     */
    private long mOldFilesNumber = 0;
    /**
     * Set by add, delete and move broadcasts. An edit alone leaves it false.
     */
    private boolean bModify = false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_info);
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.title_line_color));
        getWindow().setStatusBarColor(getResources().getColor(R.color.title_line_color));
        noteBookItem = (NoteBookItem)getIntent().getSerializableExtra("notebook");
        noteItemDao = new NoteItemDao(this);
        bOrderByCreateTime = Configs.mFilesOrderType;
        init();
        // Other code can read the open book through this static until onDestroy sets it back to
        // null.
        Configs.mCurNoteBook = noteBookItem;
        registerMessageReceiver();

        mOldFilesNumber = noteItemDao.getCountByBookId(noteBookItem.getStrBookId());
    }

    private void registerMessageReceiver() {
        updateFileList = new updateFileList();
        // Listens only to the in-book action. The book-level UPDATE_FILE_LIST_ACTION that this
        // screen sends is a different action.
        intentFilter = new IntentFilter(Configs.UPDATE_FILE_LIST_INBOOK_ACTION);
        registerReceiver(updateFileList, intentFilter);
    }

    private void init() {
        titleBarLayout = findViewById(R.id.tb_book_info_title);
        pullToRefreshGridView = findViewById(R.id.gv_book_info_gridview);
        findViewById(R.id.rl_book_info_search).setOnClickListener(this);
        findViewById(R.id.rl_book_info_order).setOnClickListener(this);
        findViewById(R.id.rl_book_info_select).setOnClickListener(this);
        findViewById(R.id.iv_book_info_camera).setOnClickListener(this);
        findViewById(R.id.iv_book_info_gallery).setOnClickListener(this);
        llBack = findViewById(R.id.ll_book_info_back);
        tvTitle = findViewById(R.id.tv_book_info_name);
        llBack.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        tvTitle.setText(noteBookItem.getStrBookName());
        titleBarLayout.setTitle(noteBookItem.getStrBookName());
        titleBarLayout.setTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the title bar opens the same rename dialog as tapping tvTitle.
                changeBookName();
            }
        });

        pullToRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent newIntent = new Intent(NoteBookInfoActivity.this, NoteInfoActivity.class);
                // The note is looked up by grid position in mNoteList and sent to NoteInfoActivity
                // in the "note" extra.
                newIntent.putExtra("note", (Serializable)mNoteList.get(position));
                startActivity(newIntent);
            }
        });

        // Must run after pullToRefreshGridView is found above, because it sets the adapter on it.
        initListView();

        pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // When the last page was short, no query is made, but the handler message still
                // ends the refresh state.
                if (bLoadComplete) {
                    mHandler.sendEmptyMessage(LOAD_ALL_CODE);
                } else {
                    loadMore();
                }
            }
        });
    }

    /**
     * Fetches the next page from offset mNoteList.size() in the current order. For example, with
     * 40 loaded and a page size of 20 it asks for rows 40 to 59. It then appends them, redraws and
     * ends the refresh.
     */
    private void loadMore() {
        List<NoteItem> noteMoreList = null;
        if (bOrderByCreateTime == 1) {
        noteMoreList = noteItemDao
                .getNoteListOrderByCreateTimeAndBookId(
                        false, noteBookItem.getStrBookId(), mNoteList
                                .size(),
                        Configs.MAX_FILES_COUNT_EVE_PAGE);
        } else if (bOrderByCreateTime == 0){
        noteMoreList = noteItemDao
                .getNoteListOrderByModifyTimeAndBookId(
                        false, noteBookItem.getStrBookId(), mNoteList
                                .size(),
                        Configs.MAX_FILES_COUNT_EVE_PAGE);
        }
        // A full page means more may follow. With 40 notes and a page size of 20, the first page
        // and one pull return 20 each, so a further pull returns 0 and only then sets
        // bLoadComplete.
        if (noteMoreList.size() == Configs.MAX_FILES_COUNT_EVE_PAGE) {
            bLoadComplete = false;
        } else {
            bLoadComplete = true;
        }
        mNoteList.addAll(noteMoreList);
        mainAdapter.notifyDataSetChanged();
        // Queued through mHandler, so onRefreshComplete runs on the main thread after this refresh
        // callback has returned.
        mHandler.sendEmptyMessage(LOAD_COMPLETE_CODE);
    }

    /**
     * Reloads from offset 0 in the current order and builds a new adapter. It runs at start and
     * after each order change, so previously loaded pages are dropped.
     */
    private void initListView() {
        if (mNoteList != null) {
            mNoteList.clear();
        }
        if (bOrderByCreateTime == 1) {
            mNoteList = noteItemDao.getNoteListOrderByCreateTimeAndBookId(false,noteBookItem.getStrBookId(), 0, Configs.MAX_FILES_COUNT_EVE_PAGE);
        } else if (bOrderByCreateTime == 0){
            mNoteList = noteItemDao.getNoteListOrderByModifyTimeAndBookId(false,noteBookItem.getStrBookId(), 0, Configs.MAX_FILES_COUNT_EVE_PAGE);
        }
        if (mNoteList.size() == Configs.MAX_FILES_COUNT_EVE_PAGE) {
            bLoadComplete = false;
        } else {
            bLoadComplete = true;
        }
        // A new adapter is built because mNoteList now refers to the list just returned by the
        // DAO.
        mainAdapter = new MainAdapter(this, mNoteList, null, false);
        pullToRefreshGridView.setAdapter(mainAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_book_info_camera:
                // The camera and gallery buttons open the same activity, told apart by the second
                // argument.
                CameraActivity.toCameraActivity(this, 1);
                break;
            case R.id.iv_book_info_gallery:
                CameraActivity.toCameraActivity(this, 2);
                break;
            case R.id.ll_book_info_back:
                finish();
                break;
            case R.id.rl_book_info_order:
                noteOrderSelect();
                break;
            case R.id.rl_book_info_search:
                Intent searchintent = new Intent(NoteBookInfoActivity.this, NoteSearchActivity.class);
                // The search and selection screens both receive "from" as false and the current
                // book.
                searchintent.putExtra("from", false);
                searchintent.putExtra("book",noteBookItem);
                startActivity(searchintent);
                break;
            case R.id.rl_book_info_select:
                Intent intent = new Intent(NoteBookInfoActivity.this, NotesEditActivity.class);
                intent.putExtra("from", false);
                intent.putExtra("book",noteBookItem);
                startActivity(intent);
                break;
            case R.id.tv_book_info_name:
                changeBookName();
                break;
            default:
                break;
        }
    }

    /**
     * The first popup button selects creation-time order and the second selects modification-time
     * order. Each updates the field and Configs.mFilesOrderType, reloads from page one, closes the
     * popup and stores the choice through ImageOcrSetting.
     */
    private void noteOrderSelect() {
        final PopupWindows popupWindows = new PopupWindows(this,titleBarLayout,
                getResources().getString(R.string.order_by_createtime),
                getResources().getString(R.string.order_by_modifytime), 0);
        popupWindows.setPopupClickBtnFirst(new PopupWindows.PopupClickBtnFirst() {
            @Override
            public void onClickFirstButton() {
                bOrderByCreateTime = 1;
                Configs.mFilesOrderType = 1;//新建排序
                initListView();
                popupWindows.dismiss();
                ImageOcrSetting.setFilesOrderType(Configs.mFilesOrderType);
            }
        });
        popupWindows.setPopupClickBtnSecond(new PopupWindows.PopupClickBtnSecond() {
            @Override
            public void onClickSecondButton() {
                bOrderByCreateTime = 0;
                Configs.mFilesOrderType = 0;//修改排序
                initListView();
                popupWindows.dismiss();
                ImageOcrSetting.setFilesOrderType(Configs.mFilesOrderType);
            }
        });
    }

    private void changeBookName()
    {
    // Only a successful update dismisses the dialog. A same-name or duplicate-name entry keeps it
    // open with a toast so the user can retry.
    final CustomDialog customDialog = new CustomDialog(this, R.style.custom_dialog, false, 0);
        customDialog.show();
        customDialog.setDescText(getResources().getString(R.string.book_rename), false);
        customDialog.setRightText(getResources().getString(R.string.action_complete));
        customDialog.setEditDefaultText(noteBookItem.getStrBookName(), false);
        customDialog.setOnEnsureClickListener(new CustomDialog.EnsureClickListener() {
        @Override
        public void ensure(String content) {
            // Compared with equals, so a name that differs only in case or spacing is treated as
            // new and goes to the duplicate check.
            if (content.equals(noteBookItem.getStrBookName())) {
                Toast.makeText(NoteBookInfoActivity.this, getResources().getString(R.string.book_rename_same), Toast.LENGTH_SHORT).show();
            } else {
                int ret = updateNoteBook(content);
                if (ret == 0) {
                    customDialog.dismiss();
                }
            }
        }
    });
}


    /**
     * Returns -1 without saving when getAllNoteBookByName finds any book with this name. Otherwise
     * it returns 0 after setting the name and modify time, writing the book, broadcasting
     * EDIT_BOOK_ACTION with the updated item and updating both title views.
     */
    private int updateNoteBook(String name)
    {
        NoteBookDao noteBookDao = new NoteBookDao(this);
        List<NoteBookItem> mNoteBookItemlist = noteBookDao.getAllNoteBookByName(name);
        if (mNoteBookItemlist.size() > 0) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.same_book_exist), Toast.LENGTH_SHORT).show();
            return -1;
        } else {
            noteBookItem.setStrBookName(name);
            noteBookItem.setStrModifyTime(TimeUtil.getcurTimeYMDHM());
            noteBookDao.updataNoteBookItem(noteBookItem);
            Intent intent = new Intent(Configs.UPDATE_FILE_LIST_ACTION);
            intent.putExtra("TYPE", Configs.EDIT_BOOK_ACTION);
            intent.putExtra("notebook", noteBookItem);
            sendBroadcast(intent);
            titleBarLayout.setTitle(name);
            tvTitle.setText(name);
        }
        return 0;
    }

    @Override
    protected void onDestroy() {
        // The list holds only the loaded pages, so the book's count is read again.
        if (bModify || mOldFilesNumber != noteItemDao.getCountByBookId(noteBookItem.getStrBookId())) {
            noteBookItem.setStrModifyTime(TimeUtil.getcurTimeYMDHM());
            NoteBookDao noteBookDao = new NoteBookDao(this);
            noteBookDao.updataNoteBookItem(noteBookItem);

            Intent intent = new Intent(Configs.UPDATE_FILE_LIST_ACTION);
            intent.putExtra("TYPE", Configs.EDIT_BOOK_ACTION);
            intent.putExtra("notebook", noteBookItem);
            sendBroadcast(intent);
        }

        // From here on, the static no longer names this book as the current one.
        Configs.mCurNoteBook = null;
        // Guards the unregister so it runs only when a receiver was created.
        if (updateFileList != null) {
            unregisterReceiver(updateFileList);
        }
        super.onDestroy();
    }

    /**
     * Created along with the activity on the main thread, so messages run on the main looper.
     * LOAD_ALL_CODE shows a toast before ending the refresh.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_COMPLETE_CODE:
                    pullToRefreshGridView.onRefreshComplete();
                    break;
                case LOAD_ALL_CODE:
                    Toast.makeText(NoteBookInfoActivity.this, "文件全部加载完成!",
                            Toast.LENGTH_SHORT).show();
                    pullToRefreshGridView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Applies note changes reported while this book is open to the loaded list and the adapter.
     */
    class updateFileList extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("TYPE", 0);
            switch (type) {
                // The new note goes to the adapter through updateNoteList with true. mNoteList is
                // not changed directly in this branch.
                case Configs.ADD_NOTE_ACTION:
                    bModify = true;
                    NoteItem noteItem = (NoteItem)intent.getSerializableExtra("note");
                    mainAdapter.updateNoteList(noteItem, true);
                    break;

                case Configs.DEL_NOTE_ACTION:
                    bModify = true;
                    NoteItem deletedNote = (NoteItem)intent.getSerializableExtra("note");
                    // The note is matched by id among the loaded notes only. break follows the
                    // remove, so the for-each never advances after the list changes.
                    for (NoteItem ni : mNoteList) {
                        if (ni.getStrNoteId().equals(deletedNote.getStrNoteId())) {
                            mNoteList.remove(ni);
                            noteItemDao.deleteNoteItem(ni);
                            break;
                        }
                    }
                    mainAdapter.notifyDataSetChanged();
                    break;
                case Configs.EDIT_NOTE_ACTION:
                    NoteItem modifiedNote = (NoteItem)intent.getSerializableExtra("note");
                    // Counts the position of the matching note so it can be passed to
                    // delFilesById.
                    int i = 0;
                    for (NoteItem ni : mNoteList) {
                        if (ni.getStrNoteId().equals(modifiedNote.getStrNoteId())) {
                            ni.setStrModifyTime(modifiedNote.getStrModifyTime());
                            ni.setStrNoteName(modifiedNote.getStrNoteName());
                            noteItemDao.updataNoteItem(ni);
                            // Only in modification-time order is the note's entry removed at index
                            // i and handed back through updateNoteList. In creation order it keeps
                            // its place.
                            if (bOrderByCreateTime == 0) {
                                mainAdapter.delFilesById(0, i);
                                mainAdapter.updateNoteList(ni, true);
                            }
                            break;
                        }
                        i++;
                    }
                    mainAdapter.notifyDataSetChanged();
                    break;

                case Configs.CHANGE_BOOK_ACTION:
                    bModify = true;
                    // The moved notes come from the shared Configs.mCheckedNoteList, not from the
                    // intent. Each is removed from the loaded list by id, and no database delete
                    // happens here.
                    List<NoteItem> deletedNoteList = Configs.mCheckedNoteList;
                    for (NoteItem ni : deletedNoteList) {
                        for (NoteItem noteItem1 : mNoteList) {
                            if (ni.getStrNoteId().equals(noteItem1.getStrNoteId())) {
                                // break after remove stops the inner for-each before it iterates
                                // the list it just changed.
                                mNoteList.remove(noteItem1);
                                break;
                            }
                        }
                    }
                    mainAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }
}
