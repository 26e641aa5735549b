/*
 * ORMLite-mapped row of the FileCacheData table that keeps, for each image URL, the ETag,
 * Last-Modified text and expiry time read and written through FileCacheDao.
 */
package com.nostra13.universalimageloader.nd.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 文件缓存数据类。
 *
 */
@DatabaseTable(tableName = "FileCacheData")
public class FileCacheData {
	/**
	 * The URL is the primary key, so the table holds at most one row per URL.
	 */
	@DatabaseField(id = true)
	String url = null;//图片url

	@DatabaseField
	String eTag = null;//服务器生成的图片唯一标识符（服务器数据不更新此字段值也不会改变）
	
	@DatabaseField
	String lastModify = null;//图片最后一次修改时间
	
	@DatabaseField
	Date expiredDate = null;//图片过期时间

	/**
	 * ORMLite needs this no-argument constructor to build objects from rows.
	 */
	public FileCacheData() {
	}

	/**
	 * Arguments come in the order url, expiredDate, eTag, lastModify, which differs from the field
	 * order.
	 */
	public FileCacheData(String url, Date expiredDate, String eTag, String lastModify) {
		this.expiredDate = expiredDate;
		this.eTag = eTag;
		this.url = url;
		this.lastModify = lastModify;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String geteTag() {
		return eTag;
	}

	public void seteTag(String eTag) {
		this.eTag = eTag;
	}

	public Date getExpiredDate() {
		return expiredDate;
	}

	public void setExpiredDate(Date expiredDate) {
		this.expiredDate = expiredDate;
	}

	public String getLastModify() {
		return lastModify;
	}

	public void setLastModify(String lastModify) {
		this.lastModify = lastModify;
	}
}
