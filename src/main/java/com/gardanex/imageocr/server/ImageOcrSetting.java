/*
 * Exposes two integer settings from the default SharedPreferences through static methods: the file
 * order type (default 1) and a first-start flag (default 0). Each value read or written is also
 * cached in a static field. The getters load the preferences lazily from a Context; the setters
 * need mSharedPref to have been set already by getInstance or a getter.
 */
package com.gardanex.imageocr.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ImageOcrSetting {
	private static ImageOcrSetting mInstance = null;
	public static SharedPreferences mSharedPref = null;
	private static int mOrderType = 1;
	private static int mFirstStart = 0;
	private static final String OCR_FILE_ORDER_TYPE = "ocr_file_order_type";
	private static final String IS_FIRST_START = "is_first_start";

	protected ImageOcrSetting(SharedPreferences pref){
		mSharedPref = pref;
	}

	/**
	 * Only the first call's pref is stored; later calls return that same instance.
	 */
	public static ImageOcrSetting getInstance(SharedPreferences pref){
		if( mInstance == null ){
			mInstance = new ImageOcrSetting(pref);
		}
		assert(pref == mSharedPref);
		return mInstance;
	}

    public static void setFilesOrderType( int type ){
        SharedPreferences.Editor edit = mSharedPref.edit();
        edit.putInt(OCR_FILE_ORDER_TYPE, type);
        // commit writes synchronously, so the value is on disk before the setter returns.
        edit.commit();
        mOrderType = type;
    }

    public static int getFilesOrderType( Context context ){
		if( mSharedPref == null ){
			mSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		}
        mOrderType = mSharedPref.getInt(OCR_FILE_ORDER_TYPE, 1);
        return mOrderType;
    }

	public static int getIsFirstStart( Context context ){
		if( mSharedPref == null ){
			mSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		}
		mFirstStart = mSharedPref.getInt(IS_FIRST_START, 0);
		return mFirstStart;
	}

	public static void setIsFirstStart( int isFirst ){
		SharedPreferences.Editor edit = mSharedPref.edit();
		edit.putInt(IS_FIRST_START, isFirst);
		edit.commit();
		mFirstStart = isFirst;
	}
}
