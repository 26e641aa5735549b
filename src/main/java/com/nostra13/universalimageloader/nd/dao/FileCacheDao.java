/*
 * Static helpers over one private FileCacheDao instance that store and find FileCacheData rows by
 * URL. queryByUrl escapes the URL and returns the first match, createOrUpdate uses it to choose
 * insert or update, and the expiry checks compare a row's expiredDate with the current time.
 */
package com.nostra13.universalimageloader.nd.dao;

import android.database.SQLException;

import com.nd.smartcan.frame.dao.OrmDao;
import com.nostra13.universalimageloader.nd.bean.FileCacheData;

import java.util.Date;
import java.util.List;

/**
 * 文件缓存表访问类。
 *
 */
public class FileCacheDao extends OrmDao<FileCacheData, String>{

	static FileCacheDao eTagDao;
	
	static{
		eTagDao = new FileCacheDao();
	}
	
	private FileCacheDao() {
	}

	/**
	 * Doubles each single quote, so it's becomes it''s; a null keyword throws.
	 */
	public static String sqliteEscape(String keyWord) {
		return keyWord.replace("'", "''");
	}
	
	public static FileCacheData queryByUrl(String url){
		try {
			List<FileCacheData> list = eTagDao.query("url", sqliteEscape(url));
			if(list == null ){
				return null;
			}
			if (list.size() > 0) {
				return list.get(0);
			}
		} catch (SQLException e) {
		}
		return null;
	}
	
	public static boolean createOrUpdate(FileCacheData data) {
		if(data == null){	
			return false;
		}
		
		FileCacheData cached = queryByUrl(data.getUrl());
		
		if(cached == null){
			return eTagDao.insert(data);
		}else{
			// Counts as success only when exactly one row changed.
			return eTagDao.update(data) == 1;
		}
	}
	
	public static boolean isURLExpried(String url){
		boolean expired = false;
		FileCacheData cached = queryByUrl(url);
		if(cached != null){
			Date now = new Date();
			Date expiredDate = cached.getExpiredDate();
			if(now.after(expiredDate)){
				expired = true;
			}
		}
		return expired;
	}	
	
	/**
	 * Same test as isURLExpried, but on a row the caller already holds, so no second query runs.
	 */
	public static boolean checkURLExpried(FileCacheData cacheData){
		boolean expired = false;
		if(cacheData != null){
			Date now = new Date();
			Date expiredDate = cacheData.getExpiredDate();
			if(now.after(expiredDate)){
				expired = true;
			}
		}
		return expired;
	}
	
	public static boolean deleteRecord(String url) {
		return eTagDao.delete(url);
	}
}
