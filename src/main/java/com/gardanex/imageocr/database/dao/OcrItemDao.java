/*
 * Stores OcrItem rows through ORMLite, linked to notes by strNoteId; the constructor publishes the
 * instance for the static getter once CloudLampHelper returns the Dao, and every SQLException is
 * printed rather than thrown.
 */
package com.gardanex.imageocr.database.dao;

import android.content.Context;

import com.gardanex.imageocr.database.CloudLampHelper;
import com.gardanex.imageocr.database.bean.OcrItem;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class OcrItemDao {
	private CloudLampHelper mHelper;
	private Dao<OcrItem, Integer> mOcrItemDao;
	private List<OcrItem> mOcrItemList;
	private int mUpdateCount;
	private static OcrItemDao instance = null ;
	public static OcrItemDao getmOcrItemDaoInstance(){
		return instance;
	}
	@SuppressWarnings("unchecked")
	public OcrItemDao(Context context) {
		try {
			this.mHelper = CloudLampHelper.getHelper(context);
			this.mOcrItemDao = mHelper.getDao(OcrItem.class);
			instance = this ;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void add(OcrItem article) {
		try {
			mOcrItemDao.create(article);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public int updataOcrItem(OcrItem mRecord) {
		try {
			// Returns the number of rows ORMLite updated, or 0 when it throws.
			mUpdateCount = mOcrItemDao.update(mRecord);
		} catch (SQLException e) {
			mUpdateCount = 0;
			e.printStackTrace();
		}
		return mUpdateCount;
	}
	public void deleteOcrItem(OcrItem mRecord) {
		try {
			mOcrItemDao.delete(mRecord);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void clearAllData(){
		try {
			// Deletes every row of ocritem_table, for all notes.
			mOcrItemDao.executeRaw("delete from ocritem_table");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public List<OcrItem> getOcrListByNoteId(String noteId){
		try {
			// Every OCR result of the note is returned; null signals a failed query, an empty list
			// a note without results.
			List<OcrItem> ocrItemList = mOcrItemDao.queryBuilder().where()
					.eq("strNoteId", noteId)
					.query();
			return ocrItemList;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
}
