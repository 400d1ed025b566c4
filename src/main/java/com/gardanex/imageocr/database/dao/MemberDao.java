/*
 * Wraps ORMLite access to MemberInfo rows: the constructor fetches the Dao from CloudLampHelper
 * and publishes itself for the static getter, and every SQLException is printed and swallowed.
 */
package com.gardanex.imageocr.database.dao;

import android.content.Context;

import com.gardanex.imageocr.database.CloudLampHelper;
import com.gardanex.imageocr.database.bean.MemberInfo;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class MemberDao {
	private CloudLampHelper mHelper;
	private Dao<MemberInfo, Integer> mMemberDao;
	private List<MemberInfo> mMemberList;
	private int mUpdateCount;
	private static MemberDao instance = null ;
	public static MemberDao getmMemberDaoInstance(){
		return instance;
	}
	@SuppressWarnings("unchecked")
	public MemberDao(Context context) {
		try {
			this.mHelper = CloudLampHelper.getHelper(context);
			this.mMemberDao = mHelper.getDao(MemberInfo.class);
			instance = this ;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void add(MemberInfo article) {
		try {
			mMemberDao.create(article);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public int updateMemberInfo(MemberInfo mRecord) {
		try {
			// Returns ORMLite's count of updated rows; 0 on failure.
			mUpdateCount = mMemberDao.update(mRecord);
		} catch (SQLException e) {
			mUpdateCount = 0;
			e.printStackTrace();
		}
		return mUpdateCount;
	}
	public void deleteMemberInfo(MemberInfo mRecord) {
		try {
			mMemberDao.delete(mRecord);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public MemberInfo getMemberInfoBySn(String sn) {
		try {
			List<MemberInfo> members = mMemberDao.queryBuilder().where()
					.eq("strSN", sn)
					.query();
			// If several rows share the serial, the first one the query returns is used; no match
			// or a failed query gives null.
			if(members.size()>0){
				return members.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void clearAllData(){
		try {
			// Empties member_table completely.
			mMemberDao.executeRaw("delete from member_table");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
