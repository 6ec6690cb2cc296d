/*
 * Gathers the endpoint URLs, request parameter names, account type codes and server result codes,
 * and maps most result codes to localized message resources. Every field except context and
 * message_map is a static final String or int initialised by a constant expression. These are
 * compile-time constants, so Java inlines them into the classes that use them, and changing one
 * means recompiling those callers too. init has to run with a Context before message_map is read.
 * It resolves the string resource ids by name through ResourceUtil, so each name it asks for must
 * exist among the app's string resources.
 */
package com.dravinex.gamesdk.api;

import android.content.Context;

import com.dravinex.gamesdk.utils.ResourceUtil;

import java.util.HashMap;

/** 服务器相关的常量. */
public class ServerConstants {

	/**
	 * Assigned only in init and read only there, where it resolves the message resource ids.
	 */
	private static Context context;
	
	/**
	 * Negative codes (-1, -100) sit outside the server's 100 to 117 and 400 to 402 ranges; 0 is
	 * the only success value.
	 */
	public static class StateCode{

		/** 返回结果-0 成功*/
		public final static int R_SUCCESS = 0;
		/** 无法连接到server -1*/
		public final static int R_NOT_CONNECT = -1;
		/** 返回结果-100 appid 验证失败*/
		public final static int R_APPID_INVALID = 100;
		/** 返回结果-101 uid不得为空*/
		public final static int R_USERID_NOT_EXIST = 101;
		/** 返回结果-102 ACC已存在*/
		public final static int R_ACC_REPEARD = 102;
		/**
		 * 103 to 105 fill the gap between 102 and 106 in the 100 to 117 run, and each has an entry
		 * in message_map.
		 */
		public static final int R_ACC_NOT_FIND = 103;
		public static final int R_ACC_ERROR = 104;
		public static final int R_ITYPE_ERROR = 105;
		/** 返回结果-106 用户密码错误*/
		public final static int R_PWD_ERROR = 106;
		/** 返回结果-107	密码类型有误*/
		public final static int R_PWD_TYPE_ERROR = 107;
		/** 返回结果-108	请输入手机号码*/
		public final static int R_EXPERIENCE_NEED = 108;
		/** 返回结果-109	无需手机号码*/
		public final static int R_EXPERIENCE_UNEED = 109;
		/** 返回结果-110	手机号码有误*/
		public final static int R_EXPERIENCE_ERROR = 110;
		/** 返回结果-111	token验证失败*/
		public final static int R_TOKEN_ERROR = 111;
		/** 返回结果-112	验证码不得为空或有误*/
		public final static int R_CODE_ERROR = 112;
		/** 返回结果-113	验证码已经过期*/
		public static final int R_CODE_OVERDUE = 113;
		/** 返回结果-114	昵称不得为空或昵称已经存在*/
		public static final int R_NICK_REPEAD = 114;
		/** 返回结果-115	昵称格式有误*/
		public static final int R_NICK_TYPE_ERROR = 115;
		/** 返回结果-116	头像参数错误*/
		public static final int R_PHOTO_ERROR = 116;
		/** 返回结果-117	该手机已绑定*/
		public static final int R_HAS_BIND = 117;
		/** 返回结果-400	数据库操作失败*/
		public final static int R_SQL_ERROR = 400;
		/** 返回结果-401	参数不全*/
		public final static int R_PAMARS_ERROR = 401;
		/**
		 * 402 maps to the same r_server_error message resource as 400.
		 */
		public static final int R_SERVER_ERROR = 402;
		/** 未知錯誤*/
		public static final int R_UNKNOWN_ERROR = -100; 
	}
	/**
	 * Literal endpoint strings: changing URL_HOST does not change any of these, even the ones with
	 * the same prefix.
	 */
	public static final String URL_APP = "https://pass.gamesdk.example/app/";
	public static final String URL_REG = "https://pass.gamesdk.example/reg/"; // 帐号注册
	public static final String URL_REGQUICK = "https://pass.gamesdk.example/regquick/"; // 快速注册
	public static final String URL_LOGIN = "https://pass.gamesdk.example/login/"; // 帐号登录
	public static final String URL_UPWD = "https://pass.gamesdk.example/upwd/"; // 更改密码
	public static final String URL_GAMETOKEN = "https://pass.gamesdk.example/gametoken/"; // 游戏获取TOKEN
	public static final String URL_UNICK = "https://pass.gamesdk.example/unick/"; // 更改昵称
	public static final String URL_REGISTER = "http://share.gamesdk.example/register/"; // 上传注册信息
	public static final String URL_REGCODE = "https://pass.gamesdk.example/regcode/telcode.aspx/"; // 获取短信验证码
	public static final String URL_REGCODECHK = "https://pass.gamesdk.example/regcodechk/"; // 验证短信验证码
	public static final String URL_REMEDY = "http://share.gamesdk.example/remedy/"; // 补充帐号信息
	/**
	 * Base for the six constants below, each formed by appending a path segment; URL_BINDTEL, for
	 * example, is URL_HOST followed by "bindtel/".
	 */
	public static final String URL_HOST = "https://pass.gamesdk.example/";
	/** 绑定手机号*/
	public static final String URL_BINDTEL = URL_HOST+"bindtel/";
	/** 绑定手机验证码验证*/
	public static final String URL_CODECHK = URL_HOST+"codechk/";
	/** 忘记密码*/
	public static final String URL_FINDPWD = URL_HOST+"findpwd/";
	/** 找回密码验证码验证*/
	public static final String URL_FINDPWDCODE = URL_HOST+"findpwdcode/findpwdemail.aspx/";
	/** 修改头像*/
	public static final String URL_UIMG = URL_HOST+"uimg/";
	/** 用户信息*/
	public static final String URL_USERINFO = URL_HOST+"userinfo/";
	/**
	 * Billing and statistics endpoints, each a Default.aspx page under a per-event path, with no
	 * trailing slash, unlike the account endpoints.
	 */
	public static final String URL_ONCREATE = "http://bill.gamesdk.example/Bill/Default.aspx";
	public static final String URL_ONLOGIN = "http://stats.gamesdk.example/Login1/Default.aspx";
	public static final String URL_ONLOGIN2 = "http://stats.gamesdk.example/Login/Default.aspx";
	public static final String URL_ONNEWROLES = "http://stats.gamesdk.example/NewRoles/Default.aspx";
	public static final String URL_ONLEVELUP = "http://stats.gamesdk.example/LevelUp/Default.aspx";
	public static final String URL_ONPAY = "http://stats.gamesdk.example/OnPay/Default.aspx";
	public static final String URL_ONOPEN = "http://stats.gamesdk.example/Open/Default.aspx";
	public static final String URL_ONVIPLVUP = "http://stats.gamesdk.example/VipLvUp/Default.aspx";
	
	public static final String URL_DOWNLOAD = "http://share.gamesdk.example/address/";
	
	/**
	 * Request parameter names. The string value is the key, and some values differ from the
	 * constant name: PARAMS_ITYPE is "type" and PARAMS_TOKET is "token".
	 */
	public static final String PARAMS_APPID = "appid";
	public static final String PARAMS_IMSI = "imsi";
	public static final String PARAMS_IMEI = "imei";
	public static final String PARAMS_PL = "pl";
	public static final String PARAMS_DA = "da";
	public static final String PARAMS_SC = "sc";
	public static final String PARAMS_UID = "uid";
	public static final String PARAMS_ACC = "acc";
	public static final String PARAMS_CODE = "code";
	public static final String PARAMS_PWD = "pwd";
	public static final String PARAMS_NEWPWD="newpwd";
	public static final String PARAMS_SCODE = "scode";
	public static final String PARAMS_TOKET = "token";
	public static final String PARAMS_SIGN = "sign";
	public static final String PARAMS_ITYPE = "type";
	public static final String PARAMS_NICK = "nick";
	public static final String PARAMS_TEL = "tel";
	public static final String PARAMS_IMG = "img";
	/**
	 * Account type codes kept as strings; Account.writeToString compares itype with ITYPE_FACEBOOK
	 * to decide whether to write the password.
	 */
	public static final String ITYPE_QUICK="1";
	public static final String ITYPE_PHONE="2";
	public static final String ITYPE_EMAIL="3";
	public static final String ITYPE_FACEBOOK="4";
	
	public static final String STATUS_ISOK = "isok";
	public static final String STATUS_THIRDID = "thirdid";
	
	
	/**
	 * Field keys for billing and statistics data. Several pairs have similar names but different
	 * strings, such as USER_ID "user_id" and USERID "userid", or DEVICE_ID "device_id" and
	 * DEVICEID "deviceid", so they are not interchangeable.
	 */
	public static final String USER_ID = "user_id";
	public static final String GAMEID = "gameid";
	public static final String SERVERID = "serverid";
	public static final String ORDERID = "orderid";
	public static final String SERVERNAME = "server_name";
	public static final String GAMENAME = "game_name";
	public static final String USERID = "userid";
	public static final String CHANNEL = "channel";
	public static final String ADDRESS = "address";
	public static final String ORDERMONEY = "order_money";
	public static final String CURRENCY = "currency";
	public static final String RESULT = "result";
	public static final String DEVICE_ID = "device_id";
	/** 国家 */
	public static final String COUNTRY = "country";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	
	public static final String ZONEID = "zoneid";
	public static final String ROLELV = "rolelv";
	public static final String ROLEID = "roleid";
	public static final String TIME = "time";
	public static final String ZONENAME = "zonename";
	/**
	 * The only key here with capital letters; keys are compared as exact strings, so the casing
	 * must stay as it is.
	 */
	public static final String CHECKSUM = "CheckSum";
	/** 渠道编号*/
	public static final String CHANNELID = "channelid";
	public static final String PRODUCTID = "productid";
	public static final String GAMEORDERID = "game_orderid";
	/** 订单号 */
	public static final String ZQORDERID = "zqorderid";

	
	public static final String CHILDID = "childid";
	public static final String PAYMONEY = "paymoney";
	public static final String PAYUNIT = "payunit";
	public static final String VIPLV = "viplv";
	public static final String PROJECTID = "projectid";
	public static final String DEVICEID = "deviceid";
	public static final String DEVICENO = "deviceno";
	public static final String PRODUCTIONINDEX = "production_index";
	public static final String SDKTYPE = "sdk_type";

	/**
	 * Maps a StateCode to a string resource id, not to text; turn the id into text with
	 * Context.getString. The map is null until init runs, and each init call replaces it with a
	 * new map.
	 */
	public static HashMap<Integer, Integer> message_map;
	/**
	 * Looks up each resource id by name at call time. R_SUCCESS, R_EXPERIENCE_NEED,
	 * R_EXPERIENCE_UNEED and R_HAS_BIND get no entry, so get for 0, 108, 109 or 117 returns null,
	 * and unboxing that result to int would throw NullPointerException.
	 */
	public static void init(Context con) {
		context = con;
		message_map = new HashMap<Integer, Integer>();
		message_map.put(StateCode.R_NOT_CONNECT,ResourceUtil.getString(context, "r_not_connect"));
		message_map.put(StateCode.R_APPID_INVALID,ResourceUtil.getString(context, "r_appid_invalid"));
		message_map.put(StateCode.R_USERID_NOT_EXIST,ResourceUtil.getString(context, "r_userid_not_exist"));
		message_map.put(StateCode.R_ACC_REPEARD,ResourceUtil.getString(context, "r_acc_repeard"));
		message_map.put(StateCode.R_ACC_NOT_FIND,ResourceUtil.getString(context, "r_acc_not_find"));
		message_map.put(StateCode.R_ACC_ERROR, ResourceUtil.getString(context, "r_acc_error"));
		message_map.put(StateCode.R_ITYPE_ERROR, ResourceUtil.getString(context, "r_itype_error"));
		message_map.put(StateCode.R_PWD_ERROR, ResourceUtil.getString(context, "r_pwd_error"));
		message_map.put(StateCode.R_PWD_TYPE_ERROR, ResourceUtil.getString(context, "r_pwd_type_error"));
		message_map.put(StateCode.R_EXPERIENCE_ERROR, ResourceUtil.getString(context, "r_experience_error"));
		message_map.put(StateCode.R_TOKEN_ERROR, ResourceUtil.getString(context, "r_token_error"));
		message_map.put(StateCode.R_CODE_ERROR, ResourceUtil.getString(context, "r_code_error"));
		message_map.put(StateCode.R_CODE_OVERDUE, ResourceUtil.getString(context, "r_code_overdue"));
		message_map.put(StateCode.R_NICK_REPEAD, ResourceUtil.getString(context, "r_nick_repead"));
		message_map.put(StateCode.R_NICK_TYPE_ERROR, ResourceUtil.getString(context, "r_nick_type_error"));
		// 400 reads r_server_error, the same resource as 402, so both codes show the same message.
		message_map.put(StateCode.R_SQL_ERROR, ResourceUtil.getString(context, "r_server_error"));
		message_map.put(StateCode.R_PAMARS_ERROR, ResourceUtil.getString(context, "r_pamars_error"));
		message_map.put(StateCode.R_SERVER_ERROR, ResourceUtil.getString(context, "r_server_error"));
		message_map.put(StateCode.R_UNKNOWN_ERROR,ResourceUtil.getString(context, "r_unknown_error"));
		message_map.put(StateCode.R_PHOTO_ERROR,ResourceUtil.getString(context, "r_photo_error"));
	}

}
