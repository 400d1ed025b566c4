/*
 * Keeps decoded bitmaps in one process-wide LruCache sized in kilobytes, created lazily by init
 * and reachable through static methods. clearCache drops the cache entirely, and the next
 * addBitmapToMemoryCache rebuilds it. The get, add and remove methods are synchronized on the
 * class.
 */
package com.gardanex.imageocr.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

public class LruCacheUtils {
	
	 protected LruCacheUtils() {
		init();
	}
	 
	private static LruCacheUtils mInstance = null;
	public static LruCacheUtils getInstance() {
			if(mInstance==null){
				mInstance = new LruCacheUtils();
			}
			return mInstance;
	} 
	
	private static LruCache<String, Bitmap> mMemoryCache;
	public static void init() {
		 // Capacity is a quarter of the heap limit, in KB; for example, a 256 MB heap gives 262144
		 // KB and a 65536 KB cache.
		 int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		 
		 /* Use a quarter of the available memory for this memory cache.*/
		 int num = maxMemory / 4;
		 LogUtil.i("--------maxMemory-----------" + maxMemory);
		 if(mMemoryCache == null)
		 mMemoryCache = new LruCache<String, Bitmap>(num){
			 @Override
			protected int sizeOf(String key, Bitmap value) {
				// Counted in KB, the unit of the cache's size.
				int num = value.getByteCount() / 1024;
				LogUtil.i("--------num------------------" + num);
				return num;
			}
			 
			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
			LogUtil.i("hard cache is full , push to soft cache: " + evicted);
			System.gc(); 
			}
		 };
	}
	
	/**
	 * 清空cache
	 */
	public static void clearCache() {
		if (mMemoryCache != null) {
			if (mMemoryCache.size() > 0) {
				mMemoryCache.evictAll();
				System.gc();
			}
			mMemoryCache = null;
			System.gc();
		}
	}
	
	public static synchronized Bitmap getBitmapFromMemCache(String key) {
		if(key == null||mMemoryCache == null){
			return null;
		}
		return mMemoryCache.get(key);
	}
	
	public static synchronized void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if(mMemoryCache == null){
			init();
		}
		// An existing entry is kept and never replaced by a new bitmap under the same key.
		if(mMemoryCache.get(key)==null){
		if(key != null && bitmap != null) {
           mMemoryCache.put(key, bitmap);
		}
		}else {
	        LogUtil.i("---------------the res is aready exits");
		}
	}
	
	public static synchronized void removeImageCache(String key) {
		if(key!= null && mMemoryCache!=null){
			// The removed bitmap is recycled, so anyone still holding it can no longer draw it.
			Bitmap bm =  mMemoryCache.remove(key);
			if(bm!=null && !bm.isRecycled()){
				bm.recycle();
			}
		}
		System.gc();
	}
}
