/*
 * Presents notebooks and notes as one scrollable list for an adapter view. Positions 0 to
 * mBaseCount-1 map to the notebook list and every later position maps to the note list, and each
 * kind has its own row layout and view holder. In select mode every row shows a check box whose
 * state is kept in a position-keyed map. Each toggle posts a message with the checked count to the
 * handler given to setHandler, and getCheckNoteList and getCheckNoteBookList turn those positions
 * back into items. updateNoteBookList, addNoteBookList, changeBaseCount and setSelectEmpty
 * recompute mBaseCount from the notebook list, and the split depends on it matching that list's
 * size.
 */
package com.gardanex.imageocr.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardanex.imageocr.GardanexApplication;
import com.gardanex.imageocr.R;
import com.gardanex.imageocr.database.bean.NoteBookItem;
import com.gardanex.imageocr.database.bean.NoteItem;
import com.gardanex.imageocr.database.dao.NoteItemDao;
import com.gardanex.imageocr.utils.ConvertM;
import com.gardanex.imageocr.utils.LogUtil;
import com.gardanex.imageocr.utils.LruCacheUtils;
import com.wildma.idcardcamera.utils.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainAdapter extends BaseAdapter {
    private Context mContext;
    private List<NoteItem> mNoteList;
    private List<NoteBookItem> mBookList;
    /**
     * Checked positions in the combined list. A key is present only while its row is checked, so
     * size() is the checked count, and keys are read back against the current mBaseCount.
     */
    private Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
    private LayoutInflater inflater;
    private NoteItemDao noteItemDao;
    private static final int NOTE_TYPE = 0;
    private static final int NOTE_BOOK_TYPE = 1;
    /**
     * True shows the check boxes and lets a tap on the row toggle them; false hides them.
     */
    private boolean bSelect = true;
    /**
     * On every check change it receives a message with what 0 and arg1 set to the checked count,
     * so it must be set before rows render in select mode.
     */
    private Handler handler;
    /**
     * Non-empty text turns on highlighting of matches in note names; the empty string means plain
     * names.
     */
    private String keyWord = "";
    /**
     * Number of notebooks, which is also the first position that holds a note: with 2 notebooks,
     * note 0 sits at position 2.
     */
    private int mBaseCount = 0;
    /**
     * Target thumbnail height in pixels, 80 dp converted for the screen density.
     */
    private int mHeight = 0;

    public MainAdapter(Context context, List<NoteItem> notelist,
                       List<NoteBookItem> booklist, boolean bSelect) {
        mContext = context;
        mNoteList = notelist;
        mBookList = booklist;
        // A null notebook list counts as zero notebooks, so every position maps to a note.
        if(null != mBookList) {
            mBaseCount = mBookList.size();
        }
        else {
            mBaseCount = 0;
        }
        inflater = LayoutInflater.from(mContext);
        noteItemDao = new NoteItemDao(mContext);
        this.bSelect = bSelect;
        mHeight = ConvertM.dp2px(mContext, 80);
    }

    @Override
    public int getCount() {
        // Rows are notebooks plus notes: 2 notebooks and 3 notes give 5.
        if(null != mBookList) {
            return mNoteList.size() + mBookList.size();
        }
        return mNoteList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the notebook block are shifted down by mBaseCount. With 2 notebooks,
        // position 3 returns note 1 and position 1 returns notebook 1.
        return position > (mBaseCount - 1) ? mNoteList.get(position - mBaseCount) : mBookList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same split as getItem, so notebook positions report NOTE_BOOK_TYPE (1) and the
        // rest report NOTE_TYPE (0).
        return position > (mBaseCount - 1) ? NOTE_TYPE : NOTE_BOOK_TYPE;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inserting at index 0 places the note directly after the notebooks. mBaseCount stays the same
     * because only the note list grows.
     */
    public void updateNoteList(NoteItem mNoteItem, boolean isInsertStart) {
        if (isInsertStart) {
            mNoteList.add(0, mNoteItem);
        } else {
            mNoteList.add(mNoteItem);
        }
        notifyDataSetChanged();
    }

    public void updateNoteBookList(NoteBookItem mNoteBookItem, boolean isInsertStart) {
        if (isInsertStart) {
            mBookList.add(0, mNoteBookItem);
        } else {
            mBookList.add(mNoteBookItem);
        }
        // Recounting keeps the split aligned with the grown notebook list.
        mBaseCount = mBookList.size();
        notifyDataSetChanged();
    }

    /**
     * index is within the list chosen by FileType, not a combined position, and any other type
     * does nothing. It neither notifies the view nor recomputes mBaseCount.
     */
    public void delFilesById(int FileType, int index) {
        if (FileType == NOTE_TYPE) {
            mNoteList.remove(index);
        } else if (FileType == NOTE_BOOK_TYPE) {
            mBookList.remove(index);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NoteViewHolder noteViewHolder = null;
        BookViewHolder bookViewHolder = null;
        int type = getItemViewType(position);
        // A recycled row is reused only when its filetype tag matches this row's type; otherwise a
        // fresh layout is inflated, because the two row kinds have different holders.
        if (convertView == null ||
                type != (Integer) convertView.getTag(R.id.filetype)) {
            if (type == NOTE_TYPE) {
                convertView = inflater.inflate(R.layout.note_item, parent, false);
                noteViewHolder = new NoteViewHolder(convertView);
                // The holder goes in the default tag and the type goes in the R.id.filetype tag,
                // which the reuse check above reads.
                convertView.setTag(noteViewHolder);
                convertView.setTag(R.id.filetype, NOTE_TYPE);
            } else if (type == NOTE_BOOK_TYPE) {
                convertView = inflater.inflate(R.layout.notebook_item, parent, false);
                bookViewHolder = new BookViewHolder(convertView);
                convertView.setTag(bookViewHolder);
                convertView.setTag(R.id.filetype, NOTE_BOOK_TYPE);
            }
        } else {
            if (type == NOTE_TYPE) {
                noteViewHolder = (NoteViewHolder) convertView.getTag();
            } else if (type == NOTE_BOOK_TYPE) {
                bookViewHolder = (BookViewHolder) convertView.getTag();
            }
        }
        Object object = getItem(position);
        if (type == NOTE_TYPE) {
            NoteItem mNoteItem = (NoteItem) object;
            // With a keyword set, each occurrence in the name is tinted with the search key
            // colour.
            if (keyWord.length() > 0) {
                CharSequence mCharSequence = getColorString(mNoteItem.getStrNoteName(), keyWord,
                        mContext.getResources().getColor(R.color.note_search_key_color));
                noteViewHolder.tvNoteName.setText(mCharSequence);
            } else {
                noteViewHolder.tvNoteName.setText(mNoteItem.getStrNoteName());
            }
            noteViewHolder.tvCreateTime.setText(mNoteItem.getStrCreeateTime());
            // Thumbnails are cached by note id. On a miss, the image file is decoded scaled to a
            // fifth of the screen width by mHeight and stored for later binds.
            Bitmap bitmap = LruCacheUtils.getBitmapFromMemCache(mNoteItem.getStrNoteId());
            if (null == bitmap) {
                bitmap = ImageUtils.compressByResolution(
                        mNoteItem.getStrFilePath(),GardanexApplication.screenWidth / 5,mHeight);
                LogUtil.i(" --- wifth:" + bitmap.getWidth() + "   heigh:" + bitmap.getHeight());
                LruCacheUtils.addBitmapToMemoryCache(mNoteItem.getStrNoteId(), bitmap);
            }
            noteViewHolder.ivBackground.setImageBitmap(bitmap);
            if (bSelect) {
                noteViewHolder.checkBox.setVisibility(View.VISIBLE);
                // The final copy lets the click listener reach this row's holder. Tapping the
                // image toggles the check box, which fires the listener below.
                final NoteViewHolder finalNoteViewHolder = noteViewHolder;
                noteViewHolder.ivBackground.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalNoteViewHolder.checkBox.setChecked(!finalNoteViewHolder.checkBox.isChecked());
                    }
                });
                // It replaces any listener left on a recycled box and captures this call's
                // position. Because it is set before the state is restored below, restoring a
                // state that differs from the recycled box's also runs it and sends a count
                // message.
                noteViewHolder.checkBox
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                                         boolean isChecked) {
                                if (isChecked) {
                                    map.put(position, true);
                                } else {
                                    map.remove(position);
                                }
                                Message msg = Message.obtain();
                                msg.what = 0;
                                msg.arg1 = map.size();
                                handler.sendMessage(msg);
                            }
                        });
                // The check is restored from map so that a recycled box does not show another
                // row's state.
                if (map != null && map.containsKey(position)) {
                    noteViewHolder.checkBox.setChecked(true);
                } else {
                    noteViewHolder.checkBox.setChecked(false);
                }
            } else {
                noteViewHolder.checkBox.setVisibility(View.GONE);
            }
        } else if (type == NOTE_BOOK_TYPE) {
            NoteBookItem mNoteBookItem = (NoteBookItem) object;
            bookViewHolder.tvBookName.setText(mNoteBookItem.getStrBookName());
            // The number of notes in this notebook is queried from the database on every bind.
            long mCount = noteItemDao.getCountByBookId(mNoteBookItem
                    .getStrBookId());
            bookViewHolder.tvNoteCount.setText("" + mCount);
            if (bSelect) {
                bookViewHolder.checkBox.setVisibility(View.VISIBLE);
                final BookViewHolder finalBookViewHolder = bookViewHolder;
                // Tapping anywhere on the notebook background toggles its check box, like the note
                // image above.
                bookViewHolder.rlBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalBookViewHolder.checkBox.setChecked(!finalBookViewHolder.checkBox.isChecked());
                    }
                });
                // Does the same bookkeeping as for notes, keyed by the notebook's position, which
                // is below mBaseCount.
                bookViewHolder.checkBox
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                                         boolean isChecked) {
                                if (isChecked) {
                                    map.put(position, true);
                                } else {
                                    map.remove(position);
                                }
                                Message msg = Message.obtain();
                                msg.what = 0;
                                msg.arg1 = map.size();
                                handler.sendMessage(msg);
                            }
                        });
                if (map != null && map.containsKey(position)) {
                    bookViewHolder.checkBox.setChecked(true);
                } else {
                    bookViewHolder.checkBox.setChecked(false);
                }
            } else {
                bookViewHolder.checkBox.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Keys at or above mBaseCount are notes, and subtracting mBaseCount gives the note index: key
     * 4 with 2 notebooks is note 2. The order follows the HashMap's iteration, not the list order.
     */
    public List<NoteItem> getCheckNoteList() {
        List<NoteItem> mCheckNoteList = new ArrayList<>();
        for (Integer key : map.keySet()) {
            if (key >= mBaseCount) {
                mCheckNoteList.add(mNoteList.get(key - mBaseCount));
            }
        }
        return mCheckNoteList;
    }

    /**
     * Keys below mBaseCount index the notebook list directly.
     */
    public List<NoteBookItem> getCheckNoteBookList() {
        List<NoteBookItem> mCheckNoteBookList = new ArrayList<>();
        for (Integer key : map.keySet()) {
            if (key < mBaseCount) {
                mCheckNoteBookList.add(mBookList.get(key));
            }
        }
        return mCheckNoteBookList;
    }

    /**
     * Caches the note row's child views so that binding skips findViewById.
     */
    class NoteViewHolder {
        private ImageView ivBackground;
        private TextView tvCreateTime, tvNoteName;
        private CheckBox checkBox;

        public NoteViewHolder(View view) {
            ivBackground = view.findViewById(R.id.iv_noteitem_bg);
            tvCreateTime = view.findViewById(R.id.tv_noteitem_time);
            tvNoteName = view.findViewById(R.id.tv_noteitem_name);
            checkBox = view.findViewById(R.id.cb_note_item_box);
        }
    }

    /**
     * Caches the notebook row's child views; rlBg is the tappable background.
     */
    class BookViewHolder {
        private TextView tvBookName;
        private TextView tvNoteCount;
        private CheckBox checkBox;
        private RelativeLayout rlBg;

        public BookViewHolder(View view) {
            tvBookName = view.findViewById(R.id.tv_bookitem_name);
            tvNoteCount = view.findViewById(R.id.tv_bookitem_count);
            checkBox = view.findViewById(R.id.cb_bookitem_box);
            rlBg = view.findViewById(R.id.rl_book_item_bg);
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Marks every combined position from 0 to mBaseCount plus the note count minus one, then
     * redraws so the boxes pick up the map.
     */
    public void setSelectAll() {
        for (int i = 0; i < mBaseCount + mNoteList.size(); i++) {
            if (!map.containsValue(i)) {
                map.put(i, true);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Unchecks everything and recomputes mBaseCount, treating a null notebook list as zero, before
     * redrawing.
     */
    public void setSelectEmpty() {
        map.clear();
        if(null != mBookList) {
            mBaseCount = mBookList.size();
        }
        else {
            mBaseCount = 0;
        }
        notifyDataSetChanged();
    }

    /**
     * Takes effect on the next bind, since no refresh is requested here.
     */
    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    /**
     * Replaces the contents in place, so the list object passed to the constructor is the one
     * modified.
     */
    public void setNoteList(List<NoteItem> noteList) {
        mNoteList.clear();
        mNoteList.addAll(noteList);
        notifyDataSetChanged();
    }

    /**
     * Each literal match gets its own colour span, and SPAN_EXCLUSIVE_EXCLUSIVE keeps text
     * inserted at the edges uncoloured. Matching is case-sensitive.
     */
    private CharSequence getColorString(String originText, String keyword, int color) {
        SpannableString s = new SpannableString(originText);
        // the search keyword is matched literally
        Pattern p = Pattern.compile(Pattern.quote(keyword));
        Matcher m = p.matcher(s);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            s.setSpan(new ForegroundColorSpan(color), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    /**
     * Appends without calling notifyDataSetChanged.
     */
    public void addNoteList(List<NoteItem> noteList) {
        mNoteList.addAll(noteList);
    }

    /**
     * Resyncs the split after the notebook list changed through another path, such as
     * delFilesById.
     */
    public void changeBaseCount() {
        mBaseCount = mBookList.size();
    }

    /**
     * Appends notebooks and moves the split without notifying the view.
     */
    public void addNoteBookList(List<NoteBookItem> bookList) {
        mBookList.addAll(bookList);
        mBaseCount = mBookList.size();
    }

    /**
     * Switches the check-box mode and redraws; the checked map is kept.
     */
    public void setIsShowEditCheckBox(boolean isSHow) {
        bSelect = isSHow;
        notifyDataSetChanged();
    }
}
