/*
 * Lists notebooks one row each, showing each notebook's name and the number of notes it holds, as
 * counted by NoteItemDao at bind time. Rows are recycled through a holder stored in the view tag.
 */
package com.gardanex.imageocr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardanex.imageocr.R;
import com.gardanex.imageocr.database.bean.NoteBookItem;
import com.gardanex.imageocr.database.dao.NoteItemDao;

import java.util.List;

public class NoteBookAdpter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater layoutInflater;
	/**
	 * This is the caller's list reference, so the caller's changes show here after a refresh.
	 */
	private List<NoteBookItem> mBooksList;
	private NoteItemDao noteItemDao;
	public NoteBookAdpter(Context c,List<NoteBookItem> list){
		mContext = c;
		mBooksList = list;
		layoutInflater = LayoutInflater.from(mContext);
		noteItemDao = new NoteItemDao(mContext);
	}
	@Override
	public int getCount() {
		return mBooksList.size();
	}

	@Override
	public Object getItem(int position) {
		return mBooksList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoteBookItem item = mBooksList.get(position);
		ViewHoler viewHoler;
		// Only a null convertView inflates a new row; there is a single row type, so any recycled
		// view already carries a ViewHoler.
		if (null == convertView) {
			viewHoler = new ViewHoler();
			convertView = layoutInflater.inflate(R.layout.notebook_list_item,parent,false);
			viewHoler.tvName = convertView.findViewById(R.id.tv_book_list_item_name);
			viewHoler.tvCount = convertView.findViewById(R.id.tv_book_list_item_count);
			convertView.setTag(viewHoler);
		}else{
			viewHoler = (ViewHoler) convertView.getTag();
		}
		viewHoler.tvName.setText(item.getStrBookName());
		
		// Each bind runs one database count query for its row.
		long count = noteItemDao.getCountByBookId(item.getStrBookId());
		viewHoler.tvCount.setText(""+count);
		
		return convertView;
	}
	
	
	/**
	 * Holds the two text views so that recycled rows skip findViewById.
	 */
	class ViewHoler{
		private TextView tvName,tvCount;
	}

}
