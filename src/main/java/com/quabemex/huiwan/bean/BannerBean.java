/*
 * Holds one banner record as eleven string fields with a getter and setter each, and does no
 * checking or conversion of its own. Times, flags and ids all stay strings, so callers must parse
 * values such as the start and end times or the disabled flag themselves. Every field is null
 * until its setter runs.
 */
package com.quabemex.huiwan.bean;

public class BannerBean {

    private String Bannerjump_param; //跳转参数 如游戏ID 分类ID 网页URL
	private String Bannerid; //服务器BannerPicID
	private String Bannername; //图片链接名称
	private String Bannerimg; //图片优化链接
	private String Bannertype; //类型 根据参数定义排列
	private String Bannersourcetype; //1: 专题Id,2: 游戏id 3.应用id
	private String Bannerstart_time; //投放开始时间
	private String Bannerend_time; //投放结束时间
	private String Bannerlast_modify; //最后编辑时间
	private String Bannermarket_enable; //是否为审批数据
	private String Bannerdisabled; //是否有效 1有效 0无效

	
	public String getBannerjump_param() {
		return Bannerjump_param;
	}
	/**
	 * Field names begin with a capital letter and parameters with a small one. Java names are
	 * case-sensitive, so the plain assignment writes the field without needing this, and the same
	 * holds for every setter below.
	 */
	public void setBannerjump_param(String bannerjump_param) {
		Bannerjump_param = bannerjump_param;
	}
	public String getBannerid() {
		return Bannerid;
	}
	public void setBannerid(String bannerid) {
		Bannerid = bannerid;
	}
	public String getBannername() {
		return Bannername;
	}
	public void setBannername(String bannername) {
		Bannername = bannername;
	}
	public String getBannerimg() {
		return Bannerimg;
	}
	public void setBannerimg(String bannerimg) {
		Bannerimg = bannerimg;
	}
	public String getBannertype() {
		return Bannertype;
	}
	public void setBannertype(String bannertype) {
		Bannertype = bannertype;
	}
	public String getBannersourcetype() {
		return Bannersourcetype;
	}
	public void setBannersourcetype(String bannersourcetype) {
		Bannersourcetype = bannersourcetype;
	}
	public String getBannerstart_time() {
		return Bannerstart_time;
	}
	public void setBannerstart_time(String bannerstart_time) {
		Bannerstart_time = bannerstart_time;
	}
	public String getBannerend_time() {
		return Bannerend_time;
	}
	public void setBannerend_time(String bannerend_time) {
		Bannerend_time = bannerend_time;
	}
	public String getBannerlast_modify() {
		return Bannerlast_modify;
	}
	public void setBannerlast_modify(String bannerlast_modify) {
		Bannerlast_modify = bannerlast_modify;
	}
	public String getBannermarket_enable() {
		return Bannermarket_enable;
	}
	public void setBannermarket_enable(String bannermarket_enable) {
		Bannermarket_enable = bannermarket_enable;
	}
	public String getBannerdisabled() {
		return Bannerdisabled;
	}
	public void setBannerdisabled(String bannerdisabled) {
		Bannerdisabled = bannerdisabled;
	}

}
