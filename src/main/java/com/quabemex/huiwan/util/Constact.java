/*
 * Holds the app's server addresses, string keys and a few device-identity helpers as static
 * members. The URL fields are built by concatenation when the class is first loaded, so
 * reassigning BASEURL or NEWGAMEBASEURL later does not change URLs already derived from them. The
 * telephony and Wi-Fi helpers return fixed strings of zeros when a value is missing. getDevid
 * delegates to DeviceUuidFactory's cached id. detailMapData is shared mutable state that
 * MoreRecoActivity fills, keyed by app URL, before opening a detail screen.
 */
package com.quabemex.huiwan.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.quabemex.huiwan.bean.Appinfo;

import java.util.HashMap;
import java.util.Map;

public class Constact {
	public static final boolean isRelease = true; // 存储用于区分测试与发布
	public static final boolean isOfficialHttp = true; // 存储用于区分官方与测试
	/**
	 * Not final, but the URL fields below copy its value during class initialisation; for example,
	 * registerUrl becomes this value plus "/profiles/".
	 */
	public static String BASEURL = "http://api-server.example:8000";

	// 新接口
	public static String NEWGAMEBASEURL = "http://tomcat1.appstore.example/api/";
	
    public static final  boolean  DEBUG_LOG = false;  //打印LOG
    /**
     * Built from NEWGAMEBASEURL at class load, like STAT, FENLEI, SEARCH, INDEX and SEARCHTAGS
     * below.
     */
    public static String GETAPP = NEWGAMEBASEURL + "app";  //详情
	public static String STAT = NEWGAMEBASEURL + "stat";

	public static String DEVID = "devid";
	public static String MAC = "mac";
	public static String IMEI = "imei";
	public static String IMSI = "imsi";
	public static String MODEL = "model";
	public static String MOBILE = "mobile";
	public static String UID = "uid";
	public static String OS = "os";
	public static String OSVER = "osver";
	public static String VER = "ver";
	public static String VCODE = "vcode";
	public static String PASS = "pass";
	public static String META = "meta";//标识获取信息的状态
	public static String AVATAR = "avatar";
	public static String IMAGE = "image";//用户头像地址
	public static String NICK = "nick";
	public static String BRITH = "birth";
	public static String LOC = "loc";
	public static String GENDER = "gender";
	public static String ICODE = "icode";
	public static String TIME = "time";
	public static String STIME = "stime";
	public static String ETIME = "etime";
	public static String TYPE = "type";
	public static String CTXT = "ctxt";
	public static String MAKER = "maker";
	public static String ATOK = "atok";
	public static String DATE = "date";
	public static String START = "start";
	public static String QTY = "qty";
	public static String EMAIL = "email";
	public static String TASKID = "taskid";
	public static String GIFTID = "giftid";
	public static String PID = "pid";
	public static String GID = "gid";
	public static String ST = "st";
	public static String PNAME = "pname";
	
	/**
	 * Evaluated once at class load; concatenation uses the path string of the File returned for
	 * external storage, then appends the hidden folder.
	 */
	public static String DOWNFILEPATH = Environment.getExternalStorageDirectory() +  "/.huiwan/"; // 存放下载结果的根目录
	
	/**
	 * registerUrl, changeUserInfoUrl and getUserInfoUrl hold the same string.
	 */
	public static String registerUrl = BASEURL + "/profiles/"; //注册用户
	public static String changeUserInfoUrl = BASEURL + "/profiles/"; // 修改资料
	public static String getUserInfoUrl = BASEURL + "/profiles/";// 根据UID获取用户所有信息
	public static String sendCheckUrl  =BASEURL + "/verificationcodes/";//发送获取验证码
	public static String bindPhone = BASEURL + "/mobilenumbers/";//绑定手机
	public static String feedbackUrl = BASEURL + "/feedbacks/";//意见反馈
	public static String getbeacons = BASEURL + "/beacons/";//图标缓存url
	public static String appUpInfo = BASEURL + "/appversions/";//APP升级信息
	
	public static String APPPACKAGE="pkg";//APP的包名
	public static String USERTYPE = "usertype";
	public static String AUTOUSER = "autouser";//自动用户
	public static String NORMALUSER = "normaluser";//普通用户
	public static String ATOKTIME = "atoktime";
	public static String FENLEI =  NEWGAMEBASEURL + "cat"; //分类&热门

	public static String SEARCH = NEWGAMEBASEURL + "search";  //搜索
    public static String INDEX = NEWGAMEBASEURL + "index";  //首页
    public static String SEARCHTAGS = NEWGAMEBASEURL + "searchtags";  //标签关键字
    public static  String V = "v";//版本号
    public static String C = "c";//渠道号
    public static String CH = "ch";//渠道编号
    public static String UI = "ui";//图片尺寸
    /**
     * Has the same value "type" as TYPE, so both name the same key.
     */
    public static String SEARCHTYPE = "type";//tag = 1,分类 = 2
    public static String TAGID = "tag_id";//分类id
    public static String CATID = "cat_id";//第一次加载等于0
    public static String PAGENUM = "pageNum";//哪一页
    public static String NUMPERPAGE = "numPerPage";//每页显示的条数
    public static String KEYWORD = "keyword";//搜索关键字
    
    public static String APPID = "app_id";
    
    public static String MAIDIAN = "operation";//点击的类型
    public static String UINAME = "uiname";//界面名称
    public static String STAYTIME = "staytime";//停留时间
    
    public static String TIAOZHUANAPPURL = "TIAOZHUANAPPURL";
    
	/**
	 * Returns the id cached by DeviceUuidFactory, so it stays the same across calls and, once
	 * stored in preferences, across launches.
	 */
	public static String getDevid(Context context) {
		return DeviceUuidFactory.getDeviceUuid(context);
	}

	/**
	 * Joins device id, subscriber id, MAC and model with no separator; a null piece appears as the
	 * text "null" because of Java string concatenation. Each telephony getter is called twice,
	 * once for the log line and once for the result.
	 */
	public static String initUserInfo(Context con) {
		TelephonyManager tm = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wifi = (WifiManager) con.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		Log.i("li", "初始化用户数据" + tm.getDeviceId()  + "  "+tm.getSubscriberId() + info.getMacAddress()
				+ android.os.Build.MODEL);

		return tm.getDeviceId() + tm.getSubscriberId() + info.getMacAddress() + android.os.Build.MODEL;
	}

	/**
	 * 得到手机IMEI
	 */
	public static String getImei(Context con) {
		ContextUtil.getInstance();
		TelephonyManager tm = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
		// A null or empty device id yields the fifteen-zero fallback, so the method never returns
		// null.
		if (tm.getDeviceId() == null || "".equals(tm.getDeviceId())) {
			return "000000000000000";
		}
		return tm.getDeviceId();
	}

	/**
	 * 得到手机IMSI
	 */
	public static String getImsi(Context con) {
		TelephonyManager tm = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
		// Applies the same fallback as getImei to the subscriber id.
		if (tm.getSubscriberId() == null || "".equals(tm.getSubscriberId())) {
			return "000000000000000";
		}
		return tm.getSubscriberId();
	}
	
	/**
	 * 返回当前设备的制造商，便于服务器的数据分析
	 */
	public static String getPhoneMaker(){
		return android.os.Build.MANUFACTURER;
	}
	
	/**
	 * 返回当前设备的型号
	 */
	public static String getphoneModel(){
		return android.os.Build.MODEL;
	}
	
	 /**
     * 获取MAC地址
     */
    public static String getMacAddress(Context context) {
        // Returned when the Wi-Fi service or connection info is missing, the MAC is empty, or any
        // exception is caught.
        String macAddress = "000000000000";
        try {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
            if (null != wifiInfo && !TextUtils.isEmpty(wifiInfo.getMacAddress())) {
                // Colons are stripped, e.g. "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
                macAddress = wifiInfo.getMacAddress().replace(":", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddress;
    }
    
    public static String FIRSTLOGIN = "firstlogin";//标志首次登陆
    
    //匹配点击事件的数据源
    public static Map<String,Appinfo> detailMapData = new HashMap<String,Appinfo>();
	
}
