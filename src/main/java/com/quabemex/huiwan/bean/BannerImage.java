package com.quabemex.huiwan.bean;

/**
 * 用于主页面轮播图加载的数据结构
 *
 */
public class BannerImage {
	
	/**
	 *  轮播图上的图片链接URL
	 */
	public String img;
	/**
	 *  服务器BannerPicID
	 */
	public String imgid;
	/**
	 *  图片链接名称
	 */
	public String imgname;
	/**
	 *  图片链接URL
	 */
	public String url;

}
