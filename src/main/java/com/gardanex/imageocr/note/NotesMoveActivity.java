/*
 * Moves the notes held in Configs.mCheckedNoteList into a notebook the user picks, or into a new
 * one created here, then closes. init loads the user's available notebooks. When the screen was
 * not opened from the main screen, it drops the current notebook and appends a home-page entry
 * whose id is the user name. Tapping a row and creating a book both end in updateNoteItem. That
 * method rewrites each note's book id in the database, sends the list-refresh broadcasts that
 * bFromMain selects, and finishes the activity.
 */
package com.gardanex.imageocr.note;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.gardanex.imageocr.BaseActivity;
import com.gardanex.imageocr.GardanexApplication;
import com.gardanex.imageocr.R;
import com.gardanex.imageocr.adapter.NoteBookAdpter;
import com.gardanex.imageocr.customview.CustomDialog;
import com.gardanex.imageocr.customview.VipDiaglog;
import com.gardanex.imageocr.database.bean.NoteBookItem;
import com.gardanex.imageocr.database.bean.NoteItem;
import com.gardanex.imageocr.database.dao.NoteBookDao;
import com.gardanex.imageocr.database.dao.NoteItemDao;
import com.gardanex.imageocr.utils.Configs;
import com.gardanex.imageocr.utils.FileEnumStatus;
import com.gardanex.imageocr.utils.LogUtil;
import com.gardanex.imageocr.utils.TimeUtil;
import com.siberiadante.titlelayoutlib.TitleBarLayout;

import java.util.List;
import java.util.UUID;

public class NotesMoveActivity extends BaseActivity {

    /**
     * Read from the boolean "from" extra and defaulting to false, this decides whether the current
     * notebook and the home-page entry change the list, and which refresh broadcast is sent.
     */
    private boolean bFromMain = false;

    private TitleBarLayout titleBarLayout;
    private PullToRefreshListView pullToRefreshListView;
    private NoteBookDao noteBookDao;
    private NoteItemDao noteItemDao;
    private NoteBookAdpter noteBookAdpter;
    private List<NoteBookItem> mBooksList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes_move);
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.title_line_color));
        getWindow().setStatusBarColor(getResources().getColor(R.color.title_line_color));
        noteBookDao = new NoteBookDao(this);
        noteItemDao = new NoteItemDao(this);
        bFromMain = getIntent().getBooleanExtra("from",false);
        init();
    }

    private void init(){
        titleBarLayout = findViewById(R.id.tb_note_move_title);
        pullToRefreshListView = findViewById(R.id.pl_note_move_view);
        // Pull-to-refresh is turned off, so the view acts as a plain list.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        titleBarLayout.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        titleBarLayout.setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCreateBook();
            }
        });

        // The adapter shares this same list, so createNewBook adding to it and calling
        // notifyDataSetChanged makes the new row appear.
        mBooksList = noteBookDao.getAllAvailNoteBookByUserName();

        if(!bFromMain){
            // Leaving the loop right after remove keeps the for-each from going on over a changed
            // list, which would throw ConcurrentModificationException. This branch reads
            // Configs.mCurNoteBook, so that must be set when the screen is not opened from the
            // main screen.
            for(NoteBookItem noteBookItem : mBooksList){
                if(noteBookItem.getStrBookId().equals(Configs.mCurNoteBook.getStrBookId())){
                    mBooksList.remove(noteBookItem);
                    break;
                }
            }

            NoteBookItem  noteBookItem = new NoteBookItem();
            noteBookItem.setStrBookName("主页");
            // Using the user name as the id is how updateNoteItem tells this home-page entry apart
            // from real notebooks, which get UUID ids.
            noteBookItem.setStrBookId(GardanexApplication.mUserName);

            mBooksList.add(noteBookItem);
        }

        noteBookAdpter = new NoteBookAdpter(this,mBooksList);
        pullToRefreshListView.setAdapter(noteBookAdpter);
        noteBookAdpter.notifyDataSetChanged();
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row comes from the list view's own adapter, so the position is taken as that
                // view counts it.
                updateNoteItem((NoteBookItem)parent.getAdapter().getItem(position),false);
            }
        });
    }

    private void checkCreateBook(){
        if(GardanexApplication.mUserType == Configs.NORMAL_USER_TYPE){
            // The cap counts mBooksList as it is shown. When the screen is not opened from the
            // main screen, that count leaves out the current notebook and includes the home-page
            // entry.
            if(mBooksList.size()>=Configs.NOMAL_BOOK_MAX){
                VipDiaglog vipDiaglog = new VipDiaglog(this,titleBarLayout);
                vipDiaglog.vipDialog(getResources().getString(R.string.vip_add_book_desc),true);
            }else{
                createNewBook();
            }
        }else {
            createNewBook();
        }
    }

    private void createNewBook(){
        final CustomDialog customDialog = new CustomDialog(this,R.style.custom_dialog,false,0);
        customDialog.show();
        customDialog.setOnEnsureClickListener(new CustomDialog.EnsureClickListener() {
            @Override
            public void ensure(String content) {

                // On a duplicate name the toast shows and the dialog stays open, so the user can
                // type another name.
                List<NoteBookItem> bookItems =  noteBookDao.getAllNoteBookByName(content);
                if(bookItems.size() > 0){
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.same_book_exist),Toast.LENGTH_SHORT).show();
                }else{
                    NoteBookItem noteBookItem = new NoteBookItem();

                    noteBookItem.setmStatus(FileEnumStatus.FILE_NOT_SYNC);
                    noteBookItem.setStrBookId(UUID.randomUUID().toString());
                    noteBookItem.setStrBookName(content);
                    noteBookItem.setStrUserName(GardanexApplication.mUserName);
                    String time =  TimeUtil.getcurTimeYMDHM();
                    noteBookItem.setStrCreeateTime(time);
                    noteBookItem.setStrModifyTime(time);
                    noteBookDao.add(noteBookItem);
                    mBooksList.add(noteBookItem);
                    // bCreate is true, so the modify time just set is not written again.
                    // updateNoteItem calls finish, but that does not return, so the lines below
                    // still run.
                    updateNoteItem(noteBookItem,true);
                    noteBookAdpter.notifyDataSetChanged();
                    customDialog.dismiss();

                    Intent intent = new Intent(Configs.UPDATE_FILE_LIST_ACTION);
                    intent.putExtra("TYPE", Configs.ADD_BOOK_ACTION);
                    intent.putExtra("notebook",noteBookItem);
                    sendBroadcast(intent);
                }
            }
        });

    }


    /**
     * Every checked note is repointed first, and only then is the refresh broadcast sent, so
     * receivers reload data that is already moved. Moving to the home page stores the user name as
     * the note's book id.
     */
    private void updateNoteItem(NoteBookItem noteBookItem,boolean bCreate){
        for(NoteItem noteItem : Configs.mCheckedNoteList){
            noteItem.setStrBookId(noteBookItem.getStrBookId());
            // The returned row count is only logged; a count of 0 does not stop the move or the
            // success toast.
            int count = noteItemDao.updataNoteItem(noteItem);
            LogUtil.i("-----update count:"+count);
        }

        // Opened from the main screen, one broadcast to the main list is enough. Otherwise the
        // in-book list is refreshed, and the main list is refreshed as well when the target is the
        // home page.
        if(bFromMain){
            Intent intent = new Intent(Configs.UPDATE_FILE_LIST_ACTION);
            intent.putExtra("TYPE", Configs.CHANGE_BOOK_ACTION);
            sendBroadcast(intent);
        }else{
            Intent intent = new Intent(Configs.UPDATE_FILE_LIST_INBOOK_ACTION);
            intent.putExtra("TYPE", Configs.CHANGE_BOOK_ACTION);
            sendBroadcast(intent);

            //刷新主界面
            if(noteBookItem.getStrBookId().equals(GardanexApplication.mUserName)){
                Intent mintent = new Intent(Configs.UPDATE_FILE_LIST_ACTION);
                mintent.putExtra("TYPE", Configs.MOVE_NOTE_INTO_MAIN_ACTION);
                sendBroadcast(mintent);
            }
        }

        if(!bCreate){
            // The home-page entry has no notebook record, so only a real notebook gets its modify
            // time saved and an EDIT_BOOK_ACTION broadcast.
            if(!noteBookItem.getStrBookId().equals(GardanexApplication.mUserName)){
                noteBookItem.setStrModifyTime(TimeUtil.getcurTimeYMDHM());
                noteBookDao.updataNoteBookItem(noteBookItem);

                Intent intent = new Intent(Configs.UPDATE_FILE_LIST_ACTION);
                intent.putExtra("TYPE", Configs.EDIT_BOOK_ACTION);
                intent.putExtra("notebook",noteBookItem);
                sendBroadcast(intent);
            }
        }

        // For the home-page entry, the toast names the home-page label.
        Toast.makeText(this,getResources().getString(R.string.note_move_success_tips,noteBookItem.getStrBookName()),Toast.LENGTH_SHORT).show();
        finish();
    }

}
