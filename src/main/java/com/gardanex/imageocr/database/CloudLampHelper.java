/*
 * Opens the local SQLite database through ORMLite, creates one table per bean class when the
 * database is first created, and hands out cached DAOs for those classes. Callers take the one
 * shared instance from getHelper and then ask it for a DAO by bean class. getDao keys its cache on
 * the class's simple name, so later calls for the same class reuse the first DAO. onUpgrade only
 * logs the two versions, so raising the version number changes no table.
 */
package com.gardanex.imageocr.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardanex.imageocr.database.bean.Account;
import com.gardanex.imageocr.database.bean.MemberInfo;
import com.gardanex.imageocr.database.bean.NoteBookItem;
import com.gardanex.imageocr.database.bean.NoteItem;
import com.gardanex.imageocr.database.bean.OcrItem;
import com.gardanex.imageocr.utils.LogUtil;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class CloudLampHelper extends OrmLiteSqliteOpenHelper {
	/**
	 * Passed to the superclass as the schema version; onUpgrade runs when this is higher than the
	 * version stored in an existing database file.
	 */
	private static final int DATABASEVERSION = 1;
	 //数据库名字
	private static final String DATABASENAME = "gardanex2.db";
	
	/**
	 * The single shared helper, set by the first getHelper call and returned on every later one.
	 */
	private static CloudLampHelper instance;
	
	//缓存所以dao
	private Map<String, Dao> daos = new HashMap<String, Dao>();

	public CloudLampHelper(Context context) {
		
		super(context, DATABASENAME, null, DATABASEVERSION);
	}
	
	/*
	 * 创建数据库
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
		try {
			
			LogUtil.i("onCreate call !!!!!!!!!!!!");
			// Tables are created in this order. If one call throws, the error is rethrown, so the
			// creation is rolled back and tried again the next time the database is opened.
			TableUtils.createTable(connectionSource, Account.class);
			//创建本地笔记本数据表
			TableUtils.createTable(connectionSource, NoteBookItem.class);
			//创建本地笔记数据表
			TableUtils.createTable(connectionSource, NoteItem.class);
			//创建本地OCR字符串数据表
			TableUtils.createTable(connectionSource, OcrItem.class);
			//创建支付方式数据表
			TableUtils.createTable(connectionSource, MemberInfo.class);
			LogUtil.i("---------数据库创建成功--------------");
		} catch (SQLException e) {
			LogUtil.i("---------数据库创建失败--------------"+e.getMessage());
			e.printStackTrace();
			// Wrapping in an unchecked exception lets the failure leave onCreate, whose signature
			// declares no SQLException.
			throw new RuntimeException(e);
		}
	}
	

	/*
	 * 升级数据库
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource,
			int oldversion, int newversion) {
		LogUtil.i("---------oldversion:"+oldversion+"   newversion:"+newversion);
	}

	 public static synchronized CloudLampHelper getHelper(Context context) {  
	        // The application context outlives any single screen, so the long-lived singleton
	        // holds that rather than whatever context the caller passed.
	        context = context.getApplicationContext();  
	        if (instance == null) {  
	            synchronized (CloudLampHelper.class) {  
	            	 // Whichever call first finds instance null creates it; contexts passed on
	            	 // later calls are not used.
	            	 if (instance == null)  
	            		 {
	            		 	instance = new CloudLampHelper(context);  
	            		 }
	            }  
	        }  
	  
	        return instance;  
	    }  


	
	/** 
     * 按类名获取dao，已取过的从缓存返回 
     */  
    @Override  
    public synchronized Dao getDao(Class clazz) throws SQLException {  
        Dao dao = null;  
        // The key leaves out the package, e.g. NoteItem.class is stored under "NoteItem".
        String className = clazz.getSimpleName();  
  
        if (daos.containsKey(className)) {  
            dao = daos.get(className);  
        }  
        // On a miss ORMLite builds the DAO once and it is stored; the method is synchronized, so
        // two threads cannot both fill the same entry.
        if (dao == null) {  
            dao = super.getDao(clazz);  
            daos.put(className, dao);  
        }  
        return dao;  
    }  

    /** 
     * 释放资源 
     */  
    @Override  
    public void close() {  
        super.close();  
    } 
}
