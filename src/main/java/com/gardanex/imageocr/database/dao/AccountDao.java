/*
 * Stores and looks up Account rows through an ORMLite Dao obtained from CloudLampHelper, printing
 * each SQLException instead of throwing it. The constructor fetches the Dao and publishes itself
 * in a static field, so the static getter returns null until a constructor has succeeded.
 */
package com.gardanex.imageocr.database.dao;

import android.content.Context;

import com.gardanex.imageocr.database.CloudLampHelper;
import com.gardanex.imageocr.database.bean.Account;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class AccountDao {
	private CloudLampHelper mHelper;
	private Dao<Account, Integer> mUserAccountDao;
	private List<Account> mAccountList;
	private int mUpdateCount;
	private static AccountDao instance = null ;
	public static AccountDao getUserAccountDaoInstance(){
		return instance;
	}
	@SuppressWarnings("unchecked")
	public AccountDao(Context context) {
		try {
			this.mHelper = CloudLampHelper.getHelper(context);
			this.mUserAccountDao = mHelper.getDao(Account.class);
			// Set only after both lookups succeed; on SQLException the dao field stays null and
			// the previously published instance, or null, remains.
			instance = this ;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void add(Account article) {
		try {
			mUserAccountDao.create(article);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public int updataUserAccount(Account mRecord) {
		try {
			// Returns ORMLite's count of updated rows, or 0 when the update throws.
			mUpdateCount = mUserAccountDao.update(mRecord);
		} catch (SQLException e) {
			mUpdateCount = 0;
			e.printStackTrace();
		}
		return mUpdateCount;
	}
	
	public void deleteUserAccount(Account mRecord) {
		try {
			mUserAccountDao.delete(mRecord);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void clearAllData(){
		try {
			// Raw SQL on account_table removes every account row, whichever user it belongs to.
			mUserAccountDao.executeRaw("delete from account_table");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public Account getOnLineAccount(){
		Account mAccount = null;
		try {
			List<Account> accountList = mUserAccountDao.queryBuilder().where()
					.eq("bOnLine", true).query();
			// Exactly one online row is required: with none, or with two accounts both flagged
			// bOnLine, the method returns null.
			if (accountList.size() == 1) {
				mAccount = accountList.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return mAccount;
	}
	
	public List<Account> getAllOnLineAccount(){
		List<Account> accountList = null;
		try {
			// Unlike getOnLineAccount, all matches are returned; null means the query failed, an
			// empty list means no account is online.
			accountList = mUserAccountDao.queryBuilder().where()
					.eq("bOnLine", true).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return accountList;
	}
	
	public Account getAccountByName(String userName){
		Account mAccount = null;
		try {
			List<Account> accountList = mUserAccountDao.queryBuilder().where()
					.eq("strUserName", userName).query();
			// Same one-match rule, so a user name stored twice yields null.
			if (accountList.size() == 1) {
				mAccount = accountList.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return mAccount;
	}
}
