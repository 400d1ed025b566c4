/*
 * Reads and writes NoteItem rows through ORMLite and removes their image files from disk. Notes
 * belong to a notebook through strBookId; the book-based queries filter only by that id, while the
 * status, name and keyword queries also filter by GardanexApplication.mUserName. Rows marked
 * FILE_SYNC_DELETE stay in the table and only some queries exclude them; failures are printed and
 * turned into null or 0.
 */
package com.gardanex.imageocr.database.dao;

import android.content.Context;

import com.gardanex.imageocr.GardanexApplication;
import com.gardanex.imageocr.database.CloudLampHelper;
import com.gardanex.imageocr.database.bean.NoteItem;
import com.gardanex.imageocr.utils.FileEnumStatus;
import com.j256.ormlite.dao.Dao;
import com.wildma.idcardcamera.utils.FileUtils;

import java.sql.SQLException;
import java.util.List;

public class NoteItemDao {
	private CloudLampHelper mHelper;
	private Dao<NoteItem, Integer> mNoteItemDao;
	private List<NoteItem> mNoteItemList;
	private int mUpdateCount;
	private static NoteItemDao instance = null ;
	public static NoteItemDao getNoteItemDaoInstance(){
		return instance;
	}
	@SuppressWarnings("unchecked")
	public NoteItemDao(Context context) {
		try {
			this.mHelper = CloudLampHelper.getHelper(context);
			this.mNoteItemDao = mHelper.getDao(NoteItem.class);
			instance = this ;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void add(NoteItem article) {
		try {
			mNoteItemDao.create(article);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 修改笔记信息
	 * */
	public int updataNoteItem(NoteItem mRecord) {
		try {
			mUpdateCount = mNoteItemDao.update(mRecord);
		} catch (SQLException e) {
			mUpdateCount = 0;
			e.printStackTrace();
		}
		return mUpdateCount;
	}
	
	public void deleteNoteItem(NoteItem mRecord) {
		try {
			mNoteItemDao.delete(mRecord);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public List<NoteItem> getAllNoteItemListByStatus(FileEnumStatus status) {
		try {
			// Matches the exact status for the current user, e.g. FILE_SYNC_DELETE to collect the
			// notes the other queries hide.
			List<NoteItem> notes = mNoteItemDao.queryBuilder().where()
					.eq("mStatus", status)
					.and()
					.eq("strUserName", GardanexApplication.mUserName)
					.query();
			return notes;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取笔记本下的可用的笔记
	 */
	public List<NoteItem> getAllAvailNoteItemByNoteBook(String strBookId) {
		try {
			List<NoteItem> notes = mNoteItemDao.queryBuilder().where()
					.eq("strBookId", strBookId)
					.and()
					.ne("mStatus",FileEnumStatus.FILE_SYNC_DELETE)
					.query();
			return notes;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<NoteItem> getAllNoteItemByNoteBook(String strBookId) {
		try {
			// No status filter, so notes marked FILE_SYNC_DELETE are returned too;
			// deleteNotesByBookId uses this to remove every note of a book.
			List<NoteItem> notes = mNoteItemDao.queryBuilder().where()
					.eq("strBookId", strBookId)
					.query();
			return notes;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<NoteItem> getNoteItemByNoteId(String strNoteId) {
		try {
			List<NoteItem> notes = mNoteItemDao.queryBuilder().where()
					.eq("strNoteId", strNoteId)
					.query();
			return notes;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<NoteItem> getNoteItemByName(String strNoteName) {
		try {
			List<NoteItem> notes = mNoteItemDao.queryBuilder().where()
					.eq("strUserName", GardanexApplication.mUserName)
					.and()
					.eq("strNoteName", strNoteName)
					.and()
					.ne("mStatus",FileEnumStatus.FILE_SYNC_DELETE)
					.query();
			return notes;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public List<NoteItem> getNoteListOrderByCreateTimeAndBookId(boolean isAsc,String bookid,int index,int limit){
		try {
			// index is a row offset and limit the row count, applied after sorting: index 20 with
			// limit 10 yields the 21st to 30th visible notes of the book.
			List<NoteItem> notes = mNoteItemDao.queryBuilder()
					.offset((long) index)
					.limit((long) limit)
					.orderBy("strCreeateTime", isAsc)
					.where()
					.eq("strBookId", bookid)
					.and()
					.ne("mStatus",FileEnumStatus.FILE_SYNC_DELETE)
					.query();
			return notes;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public List<NoteItem> getNoteListOrderByModifyTimeAndBookId(boolean isAsc,String bookid,int index,int limit){
		try {
			List<NoteItem> notes = mNoteItemDao.queryBuilder()
					.offset((long) index)
					.limit((long) limit)
					.orderBy("strModifyTime", isAsc)
					.where()
					.eq("strBookId", bookid)
					.and()
					.ne("mStatus",FileEnumStatus.FILE_SYNC_DELETE)
					.query();
			return notes;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public long getCountByBookId(String bookid){
		try {
			// Counts the same rows the two paged queries draw from; a failure also returns 0, the
			// same as an empty book.
			long count = mNoteItemDao.queryBuilder()
					.where()
					.eq("strBookId", bookid)
					.and()
					.ne("mStatus", FileEnumStatus.FILE_SYNC_DELETE)
					.countOf();
			return count;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 删除笔记本下的笔记及其文件
	 */
	public int deleteNotesByBookId(String bookId) {
		List<NoteItem> noteItemList = getAllNoteItemByNoteBook(bookId);
		// A failed query yields null and the method reports 0 deletions.
		if (noteItemList == null) {
			return 0;
		}
		for(NoteItem noteItem:noteItemList){
			// The row is removed before its files; both the original image path and the file path
			// are deleted, and since deleteNoteItem swallows errors the returned size counts notes
			// found, not rows confirmed deleted.
			deleteNoteItem(noteItem);
			FileUtils.deleteFile(noteItem.getmOrgPath());
			FileUtils.deleteFile(noteItem.getStrFilePath());
		}
		return noteItemList.size();
	}
	
	/**
	 * 按名称搜索
	 */
	public List<NoteItem> getNoteListByKeyWord(String keyword){
		try {
			// The three LIKE patterns match names ending with, starting with or containing the
			// keyword; a % or _ inside the keyword acts as an SQL wildcard. ORMLite joins the
			// and/or clauses in the order they are chained.
			List<NoteItem> notes = mNoteItemDao.queryBuilder()
					.where()
					.eq("strUserName", GardanexApplication.mUserName)
					.and()
					.like("strNoteName", "%" + keyword)
					.or()
					.like("strNoteName", keyword + "%")
					.or()
					.like("strNoteName", "%" + keyword + "%")
					.and()
					.eq("strUserName", GardanexApplication.mUserName)
					.query();
			return notes;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public List<NoteItem> getNoteListByKeyWord(String keyword,String bookId){
		try {
			// Same patterns as the single-argument search, with the book id in the final clause
			// instead of a repeated user check.
			List<NoteItem> notes = mNoteItemDao.queryBuilder()
					.where()
					.eq("strUserName", GardanexApplication.mUserName)
					.and()
					.like("strNoteName", "%" + keyword)
					.or()
					.like("strNoteName", keyword + "%")
					.or()
					.like("strNoteName", "%" + keyword + "%")
					.and()
					.eq("strBookId", bookId)
					.query();
			return notes;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
}
