/*
 * Builds and sends this app's HTTP requests for account handling, automatic registration, game
 * listings, search and usage statistics. Each public method fills a TreeMap of parameters and
 * passes it to one of several private senders. httprequest signs the key-ordered parameters with
 * HMAC-MD5 and sends them through a shared HttpUtils instance. httprequestget and the other
 * AjaxParams senders use a shared FinalHttp instance and add no signature header. The user id and
 * atok live in static fields that checkuidatok loads from preferences and that the registration
 * callback overwrites, so every request uses whichever values were stored last.
 */
package com.quabemex.huiwan.net;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.quabemex.huiwan.util.Constact;
import com.quabemex.huiwan.util.ContextUtil;
import com.quabemex.huiwan.util.EntryptLocalUser;
import com.quabemex.huiwan.util.PreferenceUtils;
import com.quabemex.huiwan.util.Tools;

import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnectBase {
	/**
	 * Created on first use by httprequest or httprequestuplog and reused for all later sends.
	 */
	private static HttpUtils sHttp;
	/**
	 * Created by whichever of httprequestget, httprequestsearch or httprequestmaidian runs first.
	 * The timeout set at that moment (15000 ms or 6000 ms) stays for the instance's lifetime,
	 * because later callers skip configuration once the field is non-null.
	 */
	private static FinalHttp finalhttp;
	/**
	 * sUserID and sAtok stay null until checkuidatok or a successful registration response fills
	 * them.
	 */
	public static String sUserID;// 用户id
	public static String sAtok;// 用户的atok
	public static String sRegtime;// 用户的注册时间
	public static String sVName;
	public static String sAppVersion;
	public static String sAppDurl;
	public static String sAppIn;

	/**
	 * Reloads both values from preferences only when either one is null, so a non-null pair set by
	 * registration is kept. Once both are set, later preference changes are not picked up here.
	 */
	private static void checkuidatok() {
		if (sUserID == null || sAtok == null) {
			sUserID = PreferenceUtils.getUid(ContextUtil.getInstance());
			sAtok = PreferenceUtils.getAtok(ContextUtil.getInstance());
		}
	}

	/*------------------------------用户账户处理接口部分------------------------------------- */

	// 绑定手机获取验证码
	public static void getsendCheck(String phoneNum, RequestCallBack requestcallback) {
		// Must run before sUserID is read, otherwise the first call after process start would put
		// a null uid into the map.
		checkuidatok();
		// A TreeMap iterates in sorted key order, which fixes the order httprequest concatenates
		// entries in, so the same parameters always yield the same signature input.
		TreeMap<String, String> checkmap = new TreeMap<String, String>();
		checkmap.put(Constact.UID, sUserID);
		checkmap.put(Constact.MOBILE, phoneNum);
		// POST makes httprequest send the entries as body parameters, signed with the atok.
		httprequest(Constact.sendCheckUrl, HttpRequest.HttpMethod.POST, sAtok, checkmap, requestcallback);

	}

	/**
	 * 绑定手机
	 * 
	 * @param mobile
	 * @param vocode
	 * @param icode
	 * @param requestcallback
	 */

	public static void getbindPhone(String mobile, String vocode, String icode, RequestCallBack requestcallback) {
		checkuidatok();
		TreeMap<String, String> bindmap = new TreeMap<String, String>();
		bindmap.put(Constact.UID, sUserID);
		bindmap.put(Constact.MOBILE, mobile);
		bindmap.put(Constact.VCODE, vocode);
		// Device identifiers from Constact travel with the verification code.
		bindmap.put(Constact.MAC, Constact.getMacAddress(ContextUtil.getInstance()));
		bindmap.put(Constact.IMEI, Constact.getImei(ContextUtil.getInstance()));
		bindmap.put(Constact.IMSI, Constact.getImsi(ContextUtil.getInstance()));
		bindmap.put(Constact.MODEL, Constact.getphoneModel());
		bindmap.put(Constact.MAKER, Constact.getPhoneMaker());
		bindmap.put(Constact.ICODE, icode);
		// Sent as PUT, which httprequest treats like POST, so every field goes in the body.
		httprequest(Constact.bindPhone, HttpRequest.HttpMethod.PUT, sAtok, bindmap, requestcallback);

	}

	/**
	 * 用户自己维护信息
	 * 
	 * @param nick
	 * @param birth
	 * @param gender
	 * @param loc
	 * @param mac
	 * @param imei
	 * @param imsi
	 * @param model
	 * @param maker
	 * @param requestcallback
	 */
	public static void getchangeUserInfoUrl(String nick, String birth, String gender, String loc, String mac,
			String imei, String imsi, String model, String maker, RequestCallBack requestcallback) {
		// The map is filled only after checkuidatok, so creating it first does not matter.
		TreeMap<String, String> bindmap = new TreeMap<String, String>();
		checkuidatok();
		bindmap.put(Constact.UID, sUserID);
		// A field is added only when it is non-null and non-empty. With the non-short-circuit & a
		// null value is still safe, because "".equals(null) is false and the test simply fails.
		if (nick != null & !"".equals(nick)) {
			bindmap.put(Constact.NICK, nick);
		}
		if (birth != null & !"".equals(birth)) {
			bindmap.put(Constact.BRITH, birth);
		}
		if (loc != null & !"".equals(loc)) {
			bindmap.put(Constact.LOC, loc);
		}
		if (gender != null & !"".equals(gender)) {
			bindmap.put(Constact.GENDER, gender);
		}
		if (mac != null & !"".equals(mac)) {
			bindmap.put(Constact.MAC, mac);
		}
		if (imei != null & !"".equals(imei)) {
			bindmap.put(Constact.IMEI, imei);
		}
		if (imsi != null & !"".equals(imsi)) {
			bindmap.put(Constact.IMSI, imsi);
		}
		if (model != null & !"".equals(model)) {
			bindmap.put(Constact.MODEL, model);
		}
		if (maker != null & !"".equals(maker)) {
			bindmap.put(Constact.MAKER, maker);
		}
		// Only uid and the fields supplied are signed. For example, a call that sets just nick
		// signs the concatenation of the uid and nick entries in key order.
		httprequest(Constact.changeUserInfoUrl, HttpRequest.HttpMethod.PUT, sAtok, bindmap, requestcallback);

	}

	/**
	 * 用户返回得用户的个人信息
	 * 
	 * @param requestcallback
	 */
	public static void getUserInfoUrl(RequestCallBack requestcallback) {
		checkuidatok();
		TreeMap<String, String> bindmap = new TreeMap<String, String>();
		bindmap.put(Constact.UID, sUserID);
		// GET makes httprequest put the uid in the query string instead of the body; the signature
		// is built the same way.
		httprequest(Constact.getUserInfoUrl, HttpRequest.HttpMethod.GET, sAtok, bindmap, requestcallback);

	}

	/*------------------------------自动注册------------------------------------- */

	public static void getRegistByAsynPost(final Context mContext) {
		// A non-empty result means a user saved earlier exists. Its uid and atok are restored into
		// preferences without any network call. Only preferences are written here; the static
		// fields pick the values up through checkuidatok, and only while they are null.
		HashMap<String, String> hashmap = EntryptLocalUser.readSDFile();
		if (hashmap.size() > 0) {
			PreferenceUtils.setUid(ContextUtil.getInstance(), hashmap.get(Constact.UID));
			PreferenceUtils.setAtok(ContextUtil.getInstance(), hashmap.get(Constact.ATOK));
			// Only the NORMALUSER type triggers a lookup of the bound phone number.
			if (Constact.NORMALUSER.equals(hashmap.get(Constact.USERTYPE))) {
				getPresonalData();
			}

		} else {
			// No saved user, so a registration request is built from device identifiers.
			TreeMap<String, String> treemap = new TreeMap<String, String>();
			treemap.put(Constact.PNAME, "huiwan");
			treemap.put(Constact.DEVID, Constact.getDevid(ContextUtil.getInstance()));
			treemap.put(Constact.MAC, Constact.getMacAddress(ContextUtil.getInstance()));
			treemap.put(Constact.IMEI, Constact.getImei(ContextUtil.getInstance()));
			treemap.put(Constact.IMSI, Constact.getImsi(ContextUtil.getInstance()));
			treemap.put(Constact.MAKER, Constact.getPhoneMaker());
			treemap.put(Constact.MODEL, Constact.getphoneModel());

			treemap.put(Constact.PID, PreferenceUtils.getPID());
			// The callback is created here rather than taken from a caller, so the registration
			// result can only be seen through the static fields and the stored preferences and
			// file.
			httprequest(Constact.registerUrl, HttpRequest.HttpMethod.POST, Constact.getDevid(ContextUtil.getInstance()),
					treemap, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							// A failure is only logged; nothing is retried and the static fields
							// keep their previous values.
							Log.i("netlog", "自动注册返回值 onFailure" + error.getExceptionCode() + ":" + msg);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								// getString throws JSONException when a key is absent. If "reg" is
								// missing, for example, sUserID and sAtok are already assigned but
								// none of the preference or file writes below run.
								JSONObject jsonobject = new JSONObject(responseInfo.result);
								sUserID = jsonobject.getString("uid");
								sAtok = jsonobject.getString("atok");
								sRegtime = jsonobject.getString("reg");
								PreferenceUtils.setUid(ContextUtil.getInstance(), sUserID);

								PreferenceUtils.setAtok(ContextUtil.getInstance(), sAtok);
								PreferenceUtils.setRegtime(ContextUtil.getInstance(), sRegtime);
								// The registration time is also stored as the atok time.
								PreferenceUtils.setAtokTime(sRegtime);
								// Persists the new user with the AUTOUSER type, so the next call
								// finds it in readSDFile and takes the restore branch.
								EntryptLocalUser.writeSDFile(sUserID, sAtok, sRegtime, Constact.AUTOUSER);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * 取用户绑定的手机号
	 */
	public static void getPresonalData() {
		// Uses the current uid and atok through getUserInfoUrl; the callback stores only the
		// mobile number.
		getUserInfoUrl(new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failure is only logged; the stored phone number is left unchanged.
				Log.i("netlog", "getUserInfoUrl____onFaial:" + error + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonobject = new JSONObject(responseInfo.result);
					// getString throws when the key is absent, which is caught below and leaves
					// preferences unchanged. An empty number is skipped by the check.
					String phoneNumber = jsonobject.getString(Constact.MOBILE);
					if (phoneNumber != null && !"".equals(phoneNumber))
						PreferenceUtils.setLoginPhonenum(ContextUtil.getInstance(), phoneNumber);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * 网络请求方法，参数按键名排序拼接后做HmacMD5签名放入请求头
	 * 
	 * @param url
	 * @param method
	 * @param signKey 签名用的key
	 * @param namemap
	 * @param requestcallback
	 */
	private static void httprequest(String url, HttpMethod method, String signKey, TreeMap namemap,
			RequestCallBack requestcallback) {
		RequestParams params = new RequestParams();
		// The raw TreeMap is read as String entries, so every key and value the callers add is a
		// String.
		Set<Entry<String, String>> set = namemap.entrySet();
		StringBuffer strbuf = new StringBuffer();
		// Each key is appended directly followed by its value, with no separator, in sorted key
		// order. For example, entries a=1 and b=2 give the signing string "a1b2".
		for (Entry<String, String> entry : set) {
			strbuf.append(entry.getKey());
			strbuf.append(entry.getValue());
			// GET puts parameters in the query string. Any other method, including PUT and POST,
			// puts them in the body.
			if (method.equals(HttpMethod.GET)) {
				params.addQueryStringParameter(entry.getKey(), entry.getValue());
			} else {
				params.addBodyParameter(entry.getKey(), entry.getValue());
			}
		}

		// The HMAC key is the signKey argument. Account calls pass the user's atok, while
		// registration passes the device id because no atok exists yet. If signing throws, the
		// header carries an empty string rather than aborting the request.
		params.addHeader("X-API-Request-Signature", getHmac_Md5(signKey, strbuf.toString()));
		// The API version header is the same fixed value for every signed request.
		params.addHeader("X-API-Version", "1");

		if (sHttp == null) {
			sHttp = new HttpUtils();

		}

		// The response, or the failure, is delivered to the caller's callback.
		sHttp.send(method, url, params, requestcallback);
	}

	/**
	 * 返回HmacMD5签名的Base64字符串，出错时返回空串
	 * 
	 * @param key
	 * @param datas
	 * @return
	 */

	private static String getHmac_Md5(String key, String datas) {
		// Starts empty and is returned unchanged if any step throws, for example when a null key
		// makes getBytes fail.
		String reString = "";
		try {
			byte[] keyBytes = key.getBytes("UTF-8");

			// Mac.getInstance looks the algorithm up by the key's own name, so the name given here
			// drives both the key spec and the Mac.
			SecretKey secretKey = new SecretKeySpec(keyBytes, "hmacmd5");

			Mac mac = Mac.getInstance(secretKey.getAlgorithm());
			
			mac.init(secretKey);

			byte[] dataBytes = datas.getBytes("UTF-8");
			
			// NO_WRAP keeps the Base64 text on one line, which it must be to fit in a single
			// header value.
			reString = Base64.encodeToString(mac.doFinal(dataBytes), Base64.NO_WRAP);
		} catch (Exception e) {
		}
		return reString;
	}

	/*
	 * 用户提交反馈
	 */
	public static void feedbackUrl(String ctxt, String email, RequestCallBack requestcallback) {
		// Sent as a signed POST with the atok, like the other account calls.
		checkuidatok();
		TreeMap<String, String> bindmap = new TreeMap<String, String>();
		bindmap.put(Constact.UID, sUserID);
		bindmap.put(Constact.CTXT, ctxt);
		bindmap.put(Constact.EMAIL, email);
		// The package name is fixed, not taken from the caller.
		bindmap.put(Constact.PNAME, "huiwan");
		httprequest(Constact.feedbackUrl, HttpRequest.HttpMethod.POST, sAtok, bindmap, requestcallback);

	}

	/**
	 * 网络请求方法，只发送GET请求
	 * 
	 * @param url
	 * @param method
	 * @param namemap
	 * @param requestcallback
	 */
	private static void httprequestget(String url, HttpMethod method, TreeMap namemap,
			AjaxCallBack requestcallback) {
		AjaxParams params = new AjaxParams();
		// Entries are copied into AjaxParams in key order; both branches add them the same way.
		Set<Entry<String, String>> set = namemap.entrySet();
		StringBuffer strbuf = new StringBuffer();
		String sign_Str = strbuf.toString();
		for (Entry<String, String> entry : set) {
			strbuf.append(entry.getKey());
			strbuf.append(entry.getValue());

			if (method.equals(HttpMethod.GET)) {
				params.put(entry.getKey(), entry.getValue());
			} else {
				params.put(entry.getKey(), entry.getValue());
			}
		}

		// Only the first creation sets the 15000 ms timeout and writes the two log lines, so later
		// calls log nothing.
		if (finalhttp == null) {
			finalhttp = new FinalHttp();
			finalhttp.configTimeout(15000);
			Log.e("netlog", "加密+" + getHmac_Md5(sAtok, sign_Str));
			Log.e("netlog", "参数" + params.toString());
		}

		// Only a GET method leads to a send; any other method returns with no request made and the
		// callback is never called.
		if (method.equals(HttpMethod.GET)) {
			finalhttp.get(url, params, requestcallback);
		}
	}

	/**
	 * 搜索请求方法
	 * 
	 * @param url
	 * @param method
	 * @param param
	 * @param requestcallback
	 */
	private static void httprequestsearch(String url, HttpMethod method, String param,
			AjaxCallBack requestcallback) {
		AjaxParams params = new AjaxParams();
		// The search term is the only parameter, sent under the fixed name "sname".
		params.put("sname", param);

		// 6000 ms applies only if this method creates the shared client; otherwise the existing
		// timeout is kept.
		if (finalhttp == null) {
			finalhttp = new FinalHttp();
			finalhttp.configTimeout(6000);
		}

		if (method.equals(HttpMethod.GET)) {
			finalhttp.get(url, params, requestcallback);
		}
	}

	/**
	 * 埋点请求
	 * 
	 * @param url
	 * @param method
	 * @param uid
	 * @param st
	 * @param st1
	 * @param pos
	 * @param requestcallback
	 */
	private static void httprequestmaidian(String url, HttpMethod method, String uid, String st, String st1, String pos,
			AjaxCallBack requestcallback) {
		AjaxParams params = new AjaxParams();
		params.put("uid", uid);
		// st is sent under both "action" and "st", and st1 under both "memo" and the GID key.
		params.put("action", st);
		params.put("memo", st1);
		params.put("st", st);
		params.put("pos", pos);

		params.put(Constact.GID, st1);
		params.put(Constact.IMEI, Constact.getImei(ContextUtil.getInstance()));
		params.put(Constact.IMSI, Constact.getImsi(ContextUtil.getInstance()));
		params.put(Constact.MAKER, Constact.getPhoneMaker());
		params.put(Constact.MODEL, Constact.getphoneModel());
		params.put(Constact.PID, PreferenceUtils.getPID());
		if (finalhttp == null) {
			finalhttp = new FinalHttp();
			finalhttp.configTimeout(6000);

		}

		// As in the other FinalHttp senders, only GET sends anything.
		if (method.equals(HttpMethod.GET)) {
			finalhttp.get(url, params, requestcallback);
		}
	}

	/**
	 * 上传日志请求方法
	 * 
	 * @param url
	 * @param method
	 * @param deviceid
	 * @param namemap
	 * @param requestcallback
	 */
	private static void httprequestuplog(String url, HttpMethod method, String deviceid, TreeMap namemap,
			RequestCallBack requestcallback) {
		// Builds parameters the same way as httprequest, but adds no signature or version header.
		RequestParams params = new RequestParams();
		Set<Entry<String, String>> set = namemap.entrySet();
		StringBuffer strbuf = new StringBuffer();
		for (Entry<String, String> entry : set) {
			strbuf.append(entry.getKey());
			strbuf.append(entry.getValue());
			if (method.equals(HttpMethod.GET)) {
				params.addQueryStringParameter(entry.getKey(), entry.getValue());
			} else {
				params.addBodyParameter(entry.getKey(), entry.getValue());
			}
		}

		// Declares gzip content encoding on the request.
		params.addHeader("Content-Encoding", "gzip");
		if (sHttp == null) {
			sHttp = new HttpUtils();
		}
		// The cache expiry is set on the shared HttpUtils, so it also applies to later httprequest
		// sends, not just this one.
		sHttp.configCurrentHttpCacheExpiry(7 * 1000);

		sHttp.send(method, url, params, requestcallback);
	}

	/*
	 * 用户版本更新提醒程序
	 */
	public static void getAppUpInfo(String packages, String ver, String os, String osver,
			RequestCallBack requestcallback) {
		// All fields go in the query string of a signed GET, with the caller's packages value
		// under the package key.
		checkuidatok();
		TreeMap<String, String> bindmap = new TreeMap<String, String>();
		bindmap.put(Constact.UID, sUserID);
		bindmap.put(Constact.PNAME, "huiwan");
		bindmap.put(Constact.VER, ver);
		bindmap.put(Constact.PID, PreferenceUtils.getPID());
		bindmap.put(Constact.OS, os);
		bindmap.put(Constact.OSVER, osver);
		bindmap.put(Constact.APPPACKAGE, packages);
		httprequest(Constact.appUpInfo, HttpRequest.HttpMethod.GET, sAtok, bindmap, requestcallback);

	}
	
	/*----------------------------------------------------------------------------*/
	/**
	 * 获取游戏分类最新列表
	 */
	public static void getCateGameList(String url,AjaxCallBack requestcallback) {
		// An empty map sends no parameters, so the caller's url alone determines the request.
		TreeMap<String, String> bindmap = new TreeMap<String, String>();
		
		httprequestget(url,HttpRequest.HttpMethod.GET, bindmap, requestcallback);
	
	}
	 
	/**
	 * 获取最新游戏列表
	 */
	public static void getnewRecoGame(Context mcontext,AjaxCallBack requestcallback) {
		// The uid in the UI field is read straight from preferences and prefixed with "huiwan-",
		// so it does not depend on sUserID or on checkuidatok.
		checkuidatok();
		TreeMap<String, String> bindmap = new TreeMap<String, String>();
		// The version code comes from the given context; the listing methods below build the same
		// four common fields.
		bindmap.put(Constact.V, String.valueOf(Tools.getCurrentVersionCode(mcontext)));
		bindmap.put(Constact.C, "1");
		bindmap.put(Constact.UI, "huiwan-"+PreferenceUtils.getUid(ContextUtil.getInstance()));
		bindmap.put(Constact.CH, PreferenceUtils.getPID());
		
		httprequestget(Constact.FENLEI,HttpRequest.HttpMethod.GET, bindmap, requestcallback);
	
	}
	
	/**
	 * 获取排行最新游戏列表
	 */
	public static void getnewRankGame(Context mcontext,String page,AjaxCallBack requestcallback) {
		// Fixed search type "2", tag "5" and 10 items per page; only the page number comes from
		// the caller.
		checkuidatok();
		TreeMap<String, String> bindmap = new TreeMap<String, String>();
		bindmap.put(Constact.V, String.valueOf(Tools.getCurrentVersionCode(mcontext)));
		bindmap.put(Constact.C, "1");
		bindmap.put(Constact.UI, "huiwan-"+PreferenceUtils.getUid(ContextUtil.getInstance()));
		bindmap.put(Constact.SEARCHTYPE, "2");
		bindmap.put(Constact.TAGID, "5");
		bindmap.put(Constact.NUMPERPAGE,"10");
		bindmap.put(Constact.PAGENUM,page);
		bindmap.put(Constact.CH, PreferenceUtils.getPID());
		
		httprequestget(Constact.SEARCH,HttpRequest.HttpMethod.GET, bindmap, requestcallback);
	
	}
	
	
	/**
	 * 获取首页游戏列表
	 */
	public static void getnewshouyeGame(Context mcontext,AjaxCallBack requestcallback) {
		checkuidatok();
		TreeMap<String, String> bindmap = new TreeMap<String, String>();
		bindmap.put(Constact.V, String.valueOf(Tools.getCurrentVersionCode(mcontext)));
		bindmap.put(Constact.C, "1");
		bindmap.put(Constact.UI, "huiwan-"+PreferenceUtils.getUid(ContextUtil.getInstance()));
		bindmap.put(Constact.CH, PreferenceUtils.getPID());
		
		httprequestget(Constact.INDEX,HttpRequest.HttpMethod.GET, bindmap, requestcallback);
	
	}
	
	/**
	 * 获取分类游戏列表
	 */
	public static void getnewcateGame(Context mcontext,String page,String catoid,String p,AjaxCallBack requestcallback) {
		// Here p sets the search type and catoid the category, with 10 items per page.
		checkuidatok();
		TreeMap<String, String> bindmap = new TreeMap<String, String>();
		bindmap.put(Constact.V, String.valueOf(Tools.getCurrentVersionCode(mcontext)));
		bindmap.put(Constact.C, "1");
		bindmap.put(Constact.UI, "huiwan-"+PreferenceUtils.getUid(ContextUtil.getInstance()));
		bindmap.put(Constact.CH, PreferenceUtils.getPID());
		
		bindmap.put(Constact.SEARCHTYPE, p);
		bindmap.put(Constact.CATID, catoid);
		bindmap.put(Constact.NUMPERPAGE, "10");
		bindmap.put(Constact.PAGENUM, page);
		
		httprequestget(Constact.SEARCH,HttpRequest.HttpMethod.GET, bindmap, requestcallback);
	
	}
	/**
	 *搜索里面的标签列表
	 */
	public static void getsearchtags(Context mcontext,AjaxCallBack requestcallback) {
		checkuidatok();
		TreeMap<String, String> bindmap = new TreeMap<String, String>();
		bindmap.put(Constact.V, String.valueOf(Tools.getCurrentVersionCode(mcontext)));
		bindmap.put(Constact.C, "1");
		bindmap.put(Constact.UI, "huiwan-"+PreferenceUtils.getUid(ContextUtil.getInstance()));
		bindmap.put(Constact.CH, PreferenceUtils.getPID());
		
		httprequestget(Constact.SEARCHTAGS,HttpRequest.HttpMethod.GET, bindmap, requestcallback);
	
	}
	
	
	/**
	 *获取搜索游戏列表
	 */
	public static void getserachGame(Context mcontext,String type,String key,AjaxCallBack requestcallback) {
		// No page number is sent; type, keyword and a page size of 10 define the search.
		checkuidatok();
		TreeMap<String, String> bindmap = new TreeMap<String, String>();
		bindmap.put(Constact.V, String.valueOf(Tools.getCurrentVersionCode(mcontext)));
		bindmap.put(Constact.C, "1");
		bindmap.put(Constact.UI, "huiwan-"+PreferenceUtils.getUid(ContextUtil.getInstance()));
		bindmap.put(Constact.CH, PreferenceUtils.getPID());
		
		bindmap.put(Constact.SEARCHTYPE, type);
		bindmap.put(Constact.NUMPERPAGE,"10");
		bindmap.put(Constact.KEYWORD,key);
		
		
		httprequestget(Constact.SEARCH,HttpRequest.HttpMethod.GET, bindmap, requestcallback);
	
	}
	
	/**
	 *获取标签游戏列表
	 */
	public static void getLabelGame(Context mcontext,String p,String tagid,String page,AjaxCallBack requestcallback) {
		// p sets the search type, with the tag and page from the caller.
		checkuidatok();
		TreeMap<String, String> bindmap = new TreeMap<String, String>();
		bindmap.put(Constact.V, String.valueOf(Tools.getCurrentVersionCode(mcontext)));
		bindmap.put(Constact.C, "1");
		bindmap.put(Constact.UI, "huiwan-"+PreferenceUtils.getUid(ContextUtil.getInstance()));
		bindmap.put(Constact.CH, PreferenceUtils.getPID());
		
		bindmap.put(Constact.SEARCHTYPE, p);
		bindmap.put(Constact.NUMPERPAGE,"10");
		bindmap.put(Constact.PAGENUM,page);
		bindmap.put(Constact.TAGID,tagid);
		
		
		httprequestget(Constact.SEARCH,HttpRequest.HttpMethod.GET, bindmap, requestcallback);
	
	}
	
	
	
	
	/**
	 *获取APP应用信息
	 */
	public static void getAPPGame(Context mcontext,String appid,AjaxCallBack requestcallback) {
		// Adds only the app id to the common fields.
		checkuidatok();
		TreeMap<String, String> bindmap = new TreeMap<String, String>();
		bindmap.put(Constact.V, String.valueOf(Tools.getCurrentVersionCode(mcontext)));
		bindmap.put(Constact.C, "1");
		bindmap.put(Constact.UI, "huiwan-"+PreferenceUtils.getUid(ContextUtil.getInstance()));
		bindmap.put(Constact.CH, PreferenceUtils.getPID());
		
		bindmap.put(Constact.APPID, appid);
		
		
		
		httprequestget(Constact.GETAPP,HttpRequest.HttpMethod.GET, bindmap, requestcallback);
	
	}
	
	/**
	 *数据统计
	 */
	public static void getStat(Context mcontext,String maidian,String page,String time,AjaxCallBack requestcallback) {
		// The version code is taken from ContextUtil, not from mcontext.
		checkuidatok();
		TreeMap<String, String> bindmap = new TreeMap<String, String>();
		bindmap.put(Constact.V, String.valueOf(Tools.getCurrentVersionCode(ContextUtil.getInstance())));
		bindmap.put(Constact.C, "1");
		bindmap.put(Constact.UI, "huiwan-"+PreferenceUtils.getUid(ContextUtil.getInstance()));
		bindmap.put(Constact.CH, PreferenceUtils.getPID());
		bindmap.put(Constact.MAIDIAN, maidian);
		bindmap.put(Constact.UINAME, page);
		bindmap.put(Constact.STAYTIME, time);
		// Sent through FinalHttp without a signature, like the other listing calls.
		httprequestget(Constact.STAT,HttpRequest.HttpMethod.GET, bindmap, requestcallback);
	
	}
	
	
	// 只组装参数，不发送请求
	public static void getStatmpj(Context mcontext,String bid,String st1,String page,String reqcode,String time,String carr,String net,AjaxCallBack requestcallback) {
		checkuidatok();
		TreeMap<String, String> bindmap = new TreeMap<String, String>();
		// Uses the same device and user fields as upmaidianm.
		bindmap.put(Constact.UID, PreferenceUtils.getUid(ContextUtil.getInstance()));
		bindmap.put("time", time);
		bindmap.put(Constact.PID, PreferenceUtils.getPID());
		bindmap.put(Constact.DEVID, Constact.getDevid(ContextUtil.getInstance()));
		bindmap.put(Constact.VER, String.valueOf((Tools.getCurrentVersionCode(ContextUtil.getInstance()))));
		bindmap.put(Constact.IMEI, Constact.getImei(ContextUtil.getInstance()));
		bindmap.put(Constact.IMSI, Constact.getImsi(ContextUtil.getInstance()));
		bindmap.put("bid", bid);
		bindmap.put("carr", carr);
		bindmap.put("net", net);
	
	}
	
	 
	public static void upmaidianm(Context mcontext,String bid,String page,String reqcode,String gid,String time,String carr,String net,RequestCallBack requestcallback) {
		// Only needed for sAtok, which signs the request below; the uid field itself is read from
		// preferences.
		checkuidatok();
		TreeMap<String, String> bindmap = new TreeMap<String, String>();
		
		
		bindmap.put(Constact.UINAME, page);
		// reqcode is sent under the STAYTIME key.
		bindmap.put(Constact.STAYTIME,reqcode);
		
		// Only an empty gid is left out. A null gid passes this test and is put into the map.
		if(!"".equals(gid)){
			bindmap.put(Constact.GID, gid);
		}
		
		bindmap.put(Constact.UID, PreferenceUtils.getUid(ContextUtil.getInstance()));
		bindmap.put("time", time);
		bindmap.put(Constact.PID, PreferenceUtils.getPID());
		bindmap.put(Constact.DEVID, Constact.getDevid(ContextUtil.getInstance()));
		bindmap.put(Constact.VER, String.valueOf((Tools.getCurrentVersionCode(ContextUtil.getInstance()))));
		bindmap.put(Constact.IMEI, Constact.getImei(ContextUtil.getInstance()));
		bindmap.put(Constact.IMSI, Constact.getImsi(ContextUtil.getInstance()));
		bindmap.put("bid", bid);
		bindmap.put("carr", carr);
		bindmap.put("net", net);
		bindmap.put("appname", "huiwan");
		
		
		// A signed GET, so every field travels in the query string with an atok-keyed signature
		// header.
		httprequest(Constact.getbeacons, HttpMethod.GET, sAtok, bindmap, requestcallback);
	
	}
	
}
