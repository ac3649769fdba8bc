/*
 * Holds one game category as eight strings with a getter and setter each, and does no parsing or
 * checks. The count, order and children flag are strings, so sorting by order or testing the flag
 * against "0" or "1" needs string comparison or explicit parsing by the caller.
 */
package com.quabemex.huiwan.bean;

/**
 * 游戏分类信息的数据结构
 *
 */
public class GameFenleiBean {
	
	/**
	 * 分类id
	 */
	private String mcat_id;
	/**
	 * 分类名称
	 */
	private String mcat_name;
	/**
	 * 父类id
	 */
	private String mcat_parentid;
	/**
	 * 分类路径
	 */
	private String mcat_path;
	/**
	 * 分类下实例（游戏）数量
	 */
	private String mcat_count;
	/**
	 * 分类排序
	 */
	private String mcat_order;
	/**
	 * 分类图片
	 */
	private String mcat_img;
	/**
	 * 是否有子分类，"0"表示没有、"1"表示有
	 */
	private String mcat_children;
	
	/**
	 * Parameters share the field names, so each setter needs this to write the field rather than
	 * reassign its own parameter.
	 */
	public String getMcat_id() {
		return mcat_id;
	}
	public void setMcat_id(String mcat_id) {
		this.mcat_id = mcat_id;
	}
	public String getMcat_name() {
		return mcat_name;
	}
	public void setMcat_name(String mcat_name) {
		this.mcat_name = mcat_name;
	}
	public String getMcat_parentid() {
		return mcat_parentid;
	}
	public void setMcat_parentid(String mcat_parentid) {
		this.mcat_parentid = mcat_parentid;
	}
	public String getMcat_path() {
		return mcat_path;
	}
	public void setMcat_path(String mcat_path) {
		this.mcat_path = mcat_path;
	}
	public String getMcat_count() {
		return mcat_count;
	}
	public void setMcat_count(String mcat_count) {
		this.mcat_count = mcat_count;
	}
	public String getMcat_order() {
		return mcat_order;
	}
	public void setMcat_order(String mcat_order) {
		this.mcat_order = mcat_order;
	}
	public String getMcat_img() {
		return mcat_img;
	}
	public void setMcat_img(String mcat_img) {
		this.mcat_img = mcat_img;
	}
	public String getMcat_children() {
		return mcat_children;
	}
	public void setMcat_children(String mcat_children) {
		this.mcat_children = mcat_children;
	}
	
	
}
