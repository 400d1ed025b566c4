/*
 * Reads and writes NoteBookItem rows through ORMLite, almost always filtered by the user name held
 * in GardanexApplication.mUserName at call time. Rows whose mStatus is FILE_SYNC_DELETE remain in
 * the table, so the available, by-name and paged queries exclude them with a ne clause, while the
 * by-status, by-id and plain user queries do not. Query methods return null when ORMLite throws
 * and an empty list when nothing matches; errors are only printed.
 */
package com.gardanex.imageocr.database.dao;

import android.content.Context;

import com.gardanex.imageocr.GardanexApplication;
import com.gardanex.imageocr.database.CloudLampHelper;
import com.gardanex.imageocr.database.bean.NoteBookItem;
import com.gardanex.imageocr.utils.Configs;
import com.gardanex.imageocr.utils.FileEnumStatus;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * ORMLite wrapper for NoteBookItem. Most queries are scoped to GardanexApplication.mUserName, so it
 * must hold the current user before they run.
 */
public class NoteBookDao {
	private CloudLampHelper mHelper;
	private Dao<NoteBookItem, Integer> mNoteBookItemDao;
	private List<NoteBookItem> mNoteBookList;
	private int mUpdateCount;
	private static NoteBookDao instance = null ;
	public static NoteBookDao getNoteBookDaoInstance(){
		return instance;
	}
	@SuppressWarnings("unchecked")
	public NoteBookDao(Context context) {
		try {
			this.mHelper = CloudLampHelper.getHelper(context);
			this.mNoteBookItemDao = mHelper.getDao(NoteBookItem.class);
			// Published only when the helper and Dao lookups succeed; getNoteBookDaoInstance
			// returns null until then.
			instance = this ;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void add(NoteBookItem article) {
		try {
			mNoteBookItemDao.create(article);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 修改笔记本信息
	 * */
	public int updataNoteBookItem(NoteBookItem mRecord) {
		try {
			mUpdateCount = mNoteBookItemDao.update(mRecord);
		} catch (SQLException e) {
			mUpdateCount = 0;
			e.printStackTrace();
		}
		return mUpdateCount;
	}
	
	public void deleteNoteBookItem(NoteBookItem mRecord) {
		try {
			mNoteBookItemDao.delete(mRecord);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public List<NoteBookItem> getAllBoteBookByStatus(FileEnumStatus status) {
		try {
			// Matches rows of the current user whose mStatus equals the given value exactly, so
			// passing FILE_SYNC_DELETE lists the rows the other queries hide.
			List<NoteBookItem> noteBooks = mNoteBookItemDao.queryBuilder().where()
					.eq("strUserName", GardanexApplication.mUserName)
					.and()
					.eq("mStatus", status)
					.query();
			return noteBooks;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<NoteBookItem> getAllNoteBookByName(String bookName) {
		try {
			// Every visible book of the current user with this name is returned, so callers get a
			// list rather than a single book.
			List<NoteBookItem> noteBooks = mNoteBookItemDao.queryBuilder().where()
					.eq("strUserName", GardanexApplication.mUserName)
					.and()
					.eq("strBookName", bookName)
					.and()
					.ne("mStatus",FileEnumStatus.FILE_SYNC_DELETE)
					.query();
			return noteBooks;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public List<NoteBookItem> getAllNoteBookById(String bookId) {
		try {
			// Includes rows marked FILE_SYNC_DELETE, so a book with that status is still found by
			// its id.
			List<NoteBookItem> noteBooks = mNoteBookItemDao.queryBuilder().where()
					.eq("strUserName", GardanexApplication.mUserName)
					.and()
					.eq("strBookId", bookId)
					.query();
			return noteBooks;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<NoteBookItem> getAllNoteBookByUserName() {
		try {
			List<NoteBookItem> noteBooks = mNoteBookItemDao.queryBuilder().where()
					.eq("strUserName", GardanexApplication.mUserName)
					.query();
			return noteBooks;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取可用的笔记本
	 */
	public List<NoteBookItem> getAllAvailNoteBookByUserName() {
		try {
			List<NoteBookItem> noteBooks = mNoteBookItemDao.queryBuilder().where()
					.eq("strUserName", GardanexApplication.mUserName)
					.and()
					.ne("mStatus",FileEnumStatus.FILE_SYNC_DELETE)
					.query();
			return noteBooks;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 根据用户名删除笔记本
	 */
	public void deleteAllNoteBookByUserName(){
		try {
			// Every status is included; each row is deleted separately through deleteNoteBookItem,
			// so a failure on one row is printed and the loop goes on. The notes inside those
			// books are not touched here.
			List<NoteBookItem> noteBooks = mNoteBookItemDao.queryBuilder().where()
					.eq("strUserName", GardanexApplication.mUserName).query();
			for(NoteBookItem noteBook:noteBooks){
				deleteNoteBookItem(noteBook);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 按页加载，获取可用的笔记本，按照创建时间排序
	 */
	public List<NoteBookItem> getAvailNoteBookOrderByCreateTime(boolean isAsc,int index) {
		try {
			// index is a row offset, not a page number: with page size P from
			// Configs.MAX_FILES_COUNT_EVE_PAGE, the second page starts at index P and the third at
			// 2P. Offset and limit apply after sorting by strCreeateTime, ascending when isAsc is
			// true.
			List<NoteBookItem> noteBooks = mNoteBookItemDao.queryBuilder().offset((long) index)
					.limit((long) Configs.MAX_FILES_COUNT_EVE_PAGE)
					.orderBy("strCreeateTime", isAsc)
					.where()
					.eq("strUserName", GardanexApplication.mUserName)
					.and()
					.ne("mStatus",FileEnumStatus.FILE_SYNC_DELETE)
					.query();
			return noteBooks;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 按页加载，获取可用的笔记本，按照修改时间排序
	 */
	public List<NoteBookItem> getAvailNoteBookOrderByModifyTime(boolean isAsc,int index) {
		try {
			// Same paging as the creation-time variant, ordered by strModifyTime instead.
			List<NoteBookItem> noteBooks = mNoteBookItemDao.queryBuilder().offset((long) index)
					.limit((long) Configs.MAX_FILES_COUNT_EVE_PAGE)
					.orderBy("strModifyTime", isAsc)
					.where()
					.eq("strUserName", GardanexApplication.mUserName)
					.and()
					.ne("mStatus",FileEnumStatus.FILE_SYNC_DELETE)
					.query();
			return noteBooks;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
}
