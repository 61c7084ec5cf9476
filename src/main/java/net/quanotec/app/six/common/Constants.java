/*
 * Holds app-wide constants and shared static state: request and result codes, paging and layout
 * values, query and JSON key names, server command names, and caches read and written across
 * screens. When ERROR is first loaded, its static block reflects over ERRORCODE to map each
 * numeric code to the text of its @Name annotation. URL.getAPI builds a GET address from SERVER, a
 * command, optional order and page values, the fixed page size and any extra parameters. CACHES
 * keeps the logged-in user, per-id maps of the user's activities, coupons and follows, the open
 * activities and group users by username.
 */
package net.quanotec.app.six.common;

import android.app.Activity;
import android.os.Environment;
import android.util.SparseArray;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quanotec.app.six.activity.BaseActivity;
import net.quanotec.app.six.annotation.Name;
import net.quanotec.app.six.entity.Category;
import net.quanotec.app.six.entity.City;
import net.quanotec.app.six.entity.Follow;
import net.quanotec.app.six.entity.User;
import net.quanotec.app.six.entity.UserActive;
import net.quanotec.app.six.entity.UserCoupon;
import net.quanotec.app.six.utils.SharedPreUtil;

public class Constants {

	public static final int REQUST_CODE = 0;

	public static final int RESULT_OK = 11;

	public static final int REQUST_LOGIN = 10;

	public static final int REQUEST_CODE = 10000;

	public static final int LOGIN_RESULT_CODE = 12;

	/**
	 * Sent as pageSize on every address getAPI builds, whether or not the command pages.
	 */
	public static final int PAGE_SIZE = 12;

	public static final boolean DEBUG = true;

	public static final String CHARSET_NAME = "utf-8";
	public static final String DEFAULT_TEL = "13000000000";

	public static final String COLON = ":";
	public static final String COMMA = ",";

	public static final String HTMLCSS = "<style type='text/css'>img{max-width:100%}</style>";
	public static final String IMG_STYLE = "style=\"width:100%\" height=\"0\"";
	public static final String APP_KEY = "APP_KEY";
	public static final String CD_PATH_HEAD = "file://";

	public static boolean isFirst = true;
	public static final String DATA = "data";
	public static final String PAGE = "page";
	public static final String TYPE_DATA = "type";
	public static final String JSON_DATA = "json_data";
	public static final String GROUP = "group_data";
	public static final String ACCOUNT = "account_data";
	public static String IMAGE_PATH;

	public static final String IMAGE_CACHE_DIR = "six/cache";
	public static final String DATA_PID = "pid";

	public static String MY_ADDRESS = "未知位置信息";// 我的所在城市
	public static String MY_LOCATION = "未知位置信息";

	public static final String POINTS = "points";

	/**
	 * 滑动的最小距离
	 */
	public static final int VERTICAL_MIN_DISTANC = 120;
	/**
	 * 滑动的最小速度
	 */
	public static final int MIN_VELOCITX = 0;

	/**
	 * 图片宽高比
	 */
	public static final double IMAGE_X_Y = 0.75;

	/**
	 * 
	 * @return 图标保存目录，无SD卡时使用系统根目录
	 */
	public static String getSDPath() {
		// The path ends in "/six_icon/" so callers can append a file name directly. It uses
		// external storage only when isExistSD reports it mounted, and falls back to the system
		// root directory otherwise.
		File sdDir = null;
		boolean sdCardExist = isExistSD();
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory(); // 获取根目录
		} else {
			sdDir = Environment.getRootDirectory(); // 获取根目录
		}
		return sdDir.toString() + "/six_icon/";
	}

	/**
	 * 
	 * @return boolean 判断当前系统SD卡是否存在
	 */
	public static boolean isExistSD() {
		String sdStatus = Environment.getExternalStorageState();
		boolean exist = true;
		// 检测sd是否可用
		if (!sdStatus.equals(android.os.Environment.MEDIA_MOUNTED)) {
			exist = false;
		}
		return exist;
	}

	/**
	 * 项目状态码
	 * 
	 */
	public static final class ERRORCODE {

		/**
		 * 请求成功！
		 */
		@Name(name = "请求成功！")
		public static final int CODE_SUCCESS = 0;
		/**
		 * 用户不存在！
		 */
		@Name(name = "用户不存在！")
		public static final int CODE_1001 = 1001;
		/**
		 * 参数错误！
		 */
		@Name(name = "参数错误！")
		public static final int CODE_1002 = 1002;
		/**
		 * 其他错误！
		 */
		@Name(name = "其他错误！")
		public static final int CODE_1003 = 1003;
		/**
		 * 没有数据！
		 */
		@Name(name = "没有数据！")
		public static final int CODE_1004 = 1004;
		/**
		 * 账号已存在！
		 */
		@Name(name = "账号已存在！")
		public static final int CODE_1005 = 1005;
		/**
		 * 短信发送失败！
		 */
		@Name(name = "短信发送失败！")
		public static final int CODE_1006 = 1006;
		/**
		 * 用户名或密码错误！
		 */
		@Name(name = "用户名或密码错误！")
		public static final int CODE_1007 = 1007;
		/**
		 * 已关注过！
		 */
		@Name(name = "已关注过！")
		public static final int CODE_1008 = 1008;
		/**
		 * sql异常！
		 */
		@Name(name = "sql异常！")
		public static final int CODE_1009 = 1009;
		/**
		 * 活动已参加！
		 */
		@Name(name = "活动已参加！")
		public static final int CODE_1010 = 1010;
		/**
		 * 优惠券已领取！
		 */
		@Name(name = "优惠券已领取！")
		public static final int CODE_1011 = 1011;

	}

	/**
	 * json返回码的错误信息
	 *
	 */
	public static final class ERROR {
		public static final String RETURN_JSON_MSG_SUCCESS = "成功";

		public static final String RETURN_JSON_MSG_PARAM_ERROR = "参数错误";

		public static final String JSON_ERROR = "json error";
		public static final String NO_RESPONSE = "no response";

		/**
		 * Keyed by code value, for example 1004 maps to the CODE_1004 annotation text. It is
		 * filled once, when ERROR is first loaded.
		 */
		public static final SparseArray<String> ERROR_MAP = new SparseArray<String>();

		static {

			// getFields returns only public fields, which here are exactly the CODE_ constants.
			// Every public field added to ERRORCODE must carry @Name, because a null annotation
			// would make name() throw a NullPointerException, and neither catch handles that.
			Field[] fileds = ERRORCODE.class.getFields();
			for (Field field : fileds) {
				try {
					// All the fields are static, so getInt ignores the ERRORCODE instance passed
					// to it.
					ERROR_MAP.put(field.getInt(new ERRORCODE()), field
							.getAnnotation(Name.class).name());
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}

		}
	}

	public interface PARAM {
		public static final String AVATAR = "avatar";
		public static final String REGISTRATION_ID = "registrationId";
		public static final String O = "o";
		public static final String CITY = "city";

		public static final String USERFOLLOW = "UserFollow";
		public static final String ACTIVEID = "activeId";
		public static final String FOLLOWID = "followId";
		public static final String USERID = "userId";
		public static final String COUPONID = "couponId";
		public static final String LEVEL = "level";
		public static final String AREA = "area";
		public static final String COMPANY = "company";
		public static final String CATEGORY = "category";
		public static final String TELSTATUS = "telStatus";

		public static final String JOB = "job";

		public static final String PROVINCE_CODE = "provinceCode";
		public static final String CITY_CODE = "cityCode";
		public static final String AREA_CODE = "areaCode";
		public static final String COMMAND = "command";

		public static final String KEY = "key";
		public static final String PAGE = "page";
		public static final String PAGESIZE = "pageSize";
		public static final String NAME = "name";
		public static final String TEL = "tel";
		public static final String ID = "id";
		public static final String PASSWORD = "password";
		public static final String PROVINCE = "province";

	}

	/**
	 * 接口命令名
	 */
	public static final class ACTION {

		public static final String LIST = "List";
		public static final String ADDFOLLOW = "AddFollow";
		public static final String LISTFOLLOW = "ListFollow";
		public static final String ADDUSERACTIVE = "AddUserActive";
		public static final String ADDUSERCOUPON = "AddUserCoupon";
		public static final String LISTUSERCOUPON = "ListUserCoupon";
		public static final String LISTUSERACTIVE = "ListUserActive";
		public static final String LISTDETAIL = "Detail";
		public static final String ABOUTUSER = "AboutUser";
		public static final String LISTUSER = "ListUser";
		public static final String CHANGE_REGION = "ChangeRegion";
		public static final String PROVINCE = "Province";
		public static final String REGISTER = "Register";
		public static final String VERIFY = "Verify";
		public static final String LOGIN = "Login";
		public static final String MODIFYAVATAR = "ModifyImage";
		public static final String EASEMOB_ID = "easemobId";
		public static final String GET_USER_BY_EASEMOB = "GetUserByEasemobId";
		public static final String LIST_ALL_USERS = "ListAllUsers";
		public static final String LIST_PROVINCE_AND_CITY = "ListProvinceAndCity";
		public static final String LIST_CITY_AND_AREA = "ListCityAndArea";
		public static final String LIST_REGION = "ListRegion";

	}

	/**
	 * 服务器地址
	 */
	public static final class URL {
		public static final String MARK_AND = "&";
		public static final String MARK_EQUAL = "=";
		public static final String MARK_QUESTION = "?";

		// The system property six.server points the app at another server, e.g. a stand-in on this machine.
		public static final String SERVER = System.getProperty("six.server", "http://service.example:8080/app/api");
		public static final String URL = "http://portal.example/";

		/**
		 * 拼接URL
		 *
		 * @param action
		 *            方法名
		 * @param order
		 *            排序（参数o），为null时不拼接
		 * @param page
		 *            页码，为0时不拼接
		 * @param params
		 *            其余参数
		 * 
		 * @return 完整的地址
		 */
		public static final String getAPI(String action, String order, int page,
				Map<String, Object> params) {
			if (SERVER != null) {
				// Parameters are appended in a fixed order: command, then o, then page, then
				// pageSize, then params in the map's iteration order. For example, getAPI("List",
				// null, 2, {key="x"}) gives SERVER + "?command=List&page=2&pageSize=12&key=x".
				StringBuffer sb = new StringBuffer(SERVER);
				sb.append(MARK_QUESTION);
				sb.append("command");
				sb.append(MARK_EQUAL);
				sb.append(action);
				if (order != null) {
					sb.append(MARK_AND);
					sb.append("o");
					sb.append(MARK_EQUAL);
					sb.append(order);
				}
				// Page 0 means no page parameter; any other value, including a negative one, is
				// appended.
				if (page != 0) {
					sb.append(MARK_AND);
					sb.append("page");
					sb.append(MARK_EQUAL);
					sb.append(page);
				}
				sb.append(MARK_AND);
				sb.append("pageSize");
				sb.append(MARK_EQUAL);
				sb.append(Constants.PAGE_SIZE);
				// An empty map still appends one "&", which the deleteCharAt below removes again.
				// The result is then the same as passing null.
				if (params != null) {
					sb.append(MARK_AND);
					Set<String> set = params.keySet();
					Iterator<String> iterator = set.iterator();
					String key;
					Object object;
					String value;
					while (iterator.hasNext()) {
						key = iterator.next();
						sb.append(key);
						sb.append(MARK_EQUAL);
						// A null value produces "key=" with an empty value rather than the text
						// "null".
						value = "";
						object = params.get(key);
						if (object != null) {
							value = String.valueOf(object);
						}

						sb.append(value);
						sb.append(MARK_AND);
					}
					// 去掉末尾多余的"&"
					int lenth = sb.length();
					// Drops the "&" left after the last key/value pair.
					sb.deleteCharAt(lenth - 1);
				}
				return sb.toString();
			}
			return null;
		}
	}

	/**
	 * 键值name
	 */
	public static final class KEY {
		public static final String USER_ID = "userId";
		public static final String ACTIVE_ID = "activeId";
		public static final String CONTACT_ID = "contactId";
		public static final String COUPON_ID = "couponId";
		public static final String OPINION_ID = "opinionId";
		public static final String PROJECT_ID = "projectId";
		public static final String CODE = "code";
		public static final String MSG = "msg";
		public static final String CONTENT = "content";
		public static final String RESULT = "result";
		public static final String TYPE = "type";
		public static final String PROVINCE = "province";
		public static final String CITY = "city";
		public static final String AREA = "area";
		public static final String TOP = "TOP";
		public static final String LOOK = "LOOK";
		public static final String USER_INFO = "USER_INFO";
		public static final String CONSULT = "consult";

	}

	/**
	 * Mutable process-wide state shared by every screen. Its fields stay set until something
	 * overwrites them.
	 */
	public static final class CACHES {
		public static String CODE = "854320";
		public static User USER;
		public static City city;
		public static String PHONE;

		public static final List<Category> CATEGORY_LIST = new ArrayList<Category>();

		/**
		 * These three maps are keyed by int ids and read through SparseArray.
		 */
		public static final SparseArray<UserActive> MY_ACTIVE_MAP = new SparseArray<UserActive>();
		public static final SparseArray<UserCoupon> MY_COUPON_MAP = new SparseArray<UserCoupon>();
		public static final SparseArray<Follow> MY_USER_MAP = new SparseArray<Follow>();
		/**
		 * Keyed by a caller-chosen tag; adding an activity under a tag that is already present
		 * replaces the earlier one.
		 */
		public static final Map<String, Activity> ACTIVITY_MAP = new HashMap<String, Activity>();

		/** 群组用户信息，以用户名为键 */
		public static final Map<String, User> GROUP_USERS = new HashMap<String, User>();

		/**
		 * Returns true when USER is already set, or when a User saved in SharedPreUtil can be
		 * restored into USER. Otherwise it shows the activity's login dialog and returns false,
		 * and USER stays null.
		 */
		public static boolean checkLogin(BaseActivity activity) {
			boolean flag = true;
			if (USER == null) {
				SharedPreUtil share = SharedPreUtil.getInstance();
				// The storage key is the class's simple name, "User", and the stored object must
				// be a User or the cast throws.
				User user = (User) share.get(User.class.getSimpleName());
				if (user != null) {
					USER = user;
				} else {
					activity.showLogoutDialog();// 如果没有登录 显示提示登录Dialog
					flag = false;
				}

			}
			return flag;
		}

		/**
		 * 关闭所有activity
		 */
		public static void clearActivities() {
			// Entries are only finished, not removed, so the map keeps references to the finished
			// activities.
			Set<String> key = ACTIVITY_MAP.keySet();
			for (String tag : key) {
				Activity activity = ACTIVITY_MAP.get(tag);
				if (activity != null) {
					activity.finish();
				}
			}
		}

	}
}
