/*
 * Searches notes by keyword as the user types, shows the matches in a grid and opens
 * NoteInfoActivity for a tapped note. Each text change is posted as a message to mHandler. The
 * handler queries NoteItemDao either across all notes or within one notebook, depending on the
 * from extra, and passes the key and the results to MainAdapter.
 */
package com.gardanex.imageocr.note;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.gardanex.imageocr.R;
import com.gardanex.imageocr.adapter.MainAdapter;
import com.gardanex.imageocr.customview.ClearEditText;
import com.gardanex.imageocr.database.bean.NoteBookItem;
import com.gardanex.imageocr.database.bean.NoteItem;
import com.gardanex.imageocr.database.dao.NoteItemDao;
import com.gardanex.imageocr.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class NoteSearchActivity extends Activity {

    private ClearEditText clearEditText;
    private TextView tvCancel;
    private PullToRefreshGridView pullToRefreshGridView;
    private List<NoteItem> mNoteList = new ArrayList<>();
    private MainAdapter mainAdapter;
    private NoteItemDao noteItemDao;
    private NoteBookItem noteBookItem;
    /**
     * Defaults to true when the extra is missing, which searches all notes.
     */
    private boolean bFromMain = true;//判段来自主界面，还是笔记本内部跳过来的
    private TextView tvSearchTips;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_search);
        bFromMain = getIntent().getBooleanExtra("from",true);
        if(!bFromMain){
            // The notebook is read only for in-notebook searches, and the handler uses its id for
            // the scoped query.
            noteBookItem =(NoteBookItem) getIntent().getSerializableExtra("book");
        }
        noteItemDao = new NoteItemDao(this);
        init();
    }

    private void init(){
        tvCancel = findViewById(R.id.tv_note_search_cancel);
        clearEditText = findViewById(R.id.ce_note_search_edit);
        pullToRefreshGridView = findViewById(R.id.gv_note_search_view);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listenTextChange();
        // The adapter starts with the empty list; each search hands it a new list through
        // setNoteList.
        mainAdapter = new MainAdapter(this,mNoteList,null,false);
        pullToRefreshGridView.setAdapter(mainAdapter);
        pullToRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NoteSearchActivity.this,NoteInfoActivity.class);
                // The note comes from the adapter, so the tap opens the item currently shown at
                // that position.
                intent.putExtra("note",(NoteItem)(parent.getAdapter().getItem(position)));
                startActivity(intent);
            }
        });
        tvSearchTips = findViewById(R.id.tv_note_search_tips);
        tvSearchTips.setVisibility(View.GONE);
    }

    private void listenTextChange(){
        clearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //搜索文件
                LogUtil.i("----------:"+s.toString());
                // Every edit, including clearing the field, triggers a new search through the
                // handler.
                Message msg = Message.obtain();
                msg.obj = s.toString();
                mHandler.sendMessage(msg);
            }
        });
    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String key = (String) msg.obj;
            // Single and double quotes are removed before querying, e.g. a'b"c searches for abc.
            key = key.replace("'","");
            key = key.replace("\"","");
            mNoteList.clear();
            if(bFromMain){
                // The query result replaces mNoteList rather than filling the cleared list.
                mNoteList = noteItemDao.getNoteListByKeyWord(key);
            }
            else{
                mNoteList = noteItemDao.getNoteListByKeyWord(key,noteBookItem.getStrBookId());
            }
            // A key of only spaces gives no results, e.g. "   " is empty once spaces are removed,
            // so the list is cleared and the tip is shown.
            if(key.replace(" ","").length() == 0){
                mNoteList.clear();
            }
            // The tip is shown exactly when there are no matches.
            if(mNoteList.size() == 0){
                tvSearchTips.setVisibility(View.VISIBLE);
            }
            else{
                tvSearchTips.setVisibility(View.GONE);
            }
            // The key is passed along with the list so the adapter receives the cleaned search
            // term.
            mainAdapter.setKeyWord(key);
            mainAdapter.setNoteList(mNoteList);
        }
    };
}
