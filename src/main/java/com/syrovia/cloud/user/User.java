/*
 * Declares the JSON shapes exchanged with the cloud user API as fastjson-annotated nested classes,
 * plus one call that fetches the user list. Most types build on UserInfo and add login, password,
 * factory or flag-change fields for a given request or reply. UserInfo.compareTo reports whether
 * two user records differ. getUserInfos sends loginID and the app language as a GET to /api/user
 * under LoginManager.sCloudURL, then hands the parsed UserInfos to an OnComplateRequest callback.
 */
package com.syrovia.cloud.user;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzConfig;
import com.syrovia.common.StringUtils;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.HashMap;
import java.util.Map;

import app.resource2.StringIds;

public interface User {
    
    /**
     * Uses a configured string resource if set, else a built-in default. The default is
     * unscrambled once before it goes to DzConfig.getString, and whatever that returns is
     * unscrambled again.
     */
    static public String sCloudURL = StringUtils.unscrambleText(DzConfig.getString(StringIds.cloud_url, StringUtils.unscrambleText("https://cloud.example:3643")));

	/**
	 * Receives the parsed result; in getUserInfos it is called only from onSucceed.
	 */
	static public interface OnComplateRequest {
		public void onComplate(Object result);
	}

	/**
	 * 获取注册验证码的返回数据校验格式
	 */
	static public class RegisterCodeResult extends Base {
		@JSONField
		public String verifyCode;
		@JSONField
		public int templateCode;
		@JSONField
		public String signName;
		@JSONField
		public String mobile;
		@JSONField
		public String timeoutTime;
		@JSONField
		public String serverTime;
	}

	/**
	 * 重置用户密码的返回数据校验格式
	 */
	static public class ResetPasswordResult extends UserInfo {
		@JSONField
		public String loginID;
		@JSONField
		public String userEmail;
		@JSONField
		public String userToken;
		@JSONField
		public String uniDevID;
		@JSONField
		public String userState;
	}

	/**
	 * 厂家信息的数据校验格式
	 */
	static public class FactoryInfo extends Base {

		/**
		 * Bit mask tested against factoryFlag.
		 */
		public static final int Flag_PublicVisit	= 1;

		@JSONField
		public String factoryID;
		@JSONField
		public String factoryName;
		@JSONField
		public String factoryPhone;
		@JSONField
		public int factoryFlag;
		@JSONField
		public String defaultUser;
	}

	/**
	 * 获取用户信息时的返回数据校验格式
	 */
	static public class UserInfo extends Base.CBase {

		/**
		 * Bit masks for userFlag: when bit 1 is set, hasPublicVisit returns false; 64 is another
		 * bit in the same field.
		 */
		public static final int Flag_NoPublicVisit	= 1;
		public static final int Flag_SelfRegister	= 64;

		@JSONField
		public String groupName;
		@JSONField
		public String groupNameF;
		@JSONField
		public String username;
		@JSONField
		public String usernameF;
		@JSONField
		public String userPhone;
		@JSONField
		public String userEmail;
		@JSONField
		public String userID;
		@JSONField
		public int userFlag;
		@JSONField
		public boolean hasManagePassword;

		/**
		 * serialize = false keeps this derived value out of the JSON. For example, userFlag 65 has
		 * bit 1 set, so the result is false, while 64 gives true.
		 */
		@JSONField(serialize = false)
		public boolean hasPublicVisit() {
			return (userFlag & Flag_NoPublicVisit) == 0;
		}

		/**
		 * Compares only the fields declared in UserInfo, so subclass fields such as loginID never
		 * count. Any difference gives union(changed, false), and an argument that is not a
		 * UserInfo gives BothChanged.
		 */
		@Override
		public Base.CResult compareTo(Base.CBase obj) {
			if (obj instanceof UserInfo) {
				UserInfo other = (UserInfo) obj;
				boolean changed = userFlag != other.userFlag
						|| hasManagePassword != other.hasManagePassword
						|| !TextUtils.equals(userID, other.userID)
						|| !TextUtils.equals(username, other.username)
						|| !TextUtils.equals(usernameF, other.usernameF)
						|| !TextUtils.equals(userPhone, other.userPhone)
						|| !TextUtils.equals(userEmail, other.userEmail)
						|| !TextUtils.equals(groupName, other.groupName)
						|| !TextUtils.equals(groupNameF, other.groupNameF)
						;

				return Base.CBase.union(changed, false);
			}

			return Base.CResult.BothChanged;
		}

	}

	static public class UserInfoEx extends UserInfo {
		@JSONField
		public String loginID;
		@JSONField
		public String userPassword;
		@JSONField
		public String managePassword;
	}

	/**
	 * 获取注册用户信息时的返回数据校验格式
	 */
	static public class RegisterUserInfo extends UserInfo {
		@JSONField
		public int factoryFlag;
		@JSONField
		public String factoryID;
		@JSONField
		public String factoryNameF;
		@JSONField
		public String factoryName;
		@JSONField
		public String factoryPhone;
		@JSONField
		public String defaultUser;
	}

	/**
	 * 获取厂家用户信息时的返回数据校验格式
	 */
	static public class FactoryUserInfo extends RegisterUserInfo {
		@JSONField
		public String loginID;
	}

	/**
	 * 获取用户信息列表的返回数据校验格式
	 */
	static public class UserInfos extends ApiResult.VersionItems<UserInfo> {

		@JSONField
		public String factoryID;

		/**
		 * Sends the request asynchronously. request may be null, in which case the result is
		 * dropped after super.onSucceed has handled it.
		 */
		static public void getUserInfos(String loginID, final OnComplateRequest request) {
			Map params = new HashMap<>();

			params.put("loginID", loginID);
			params.put("language", DzApplication.getInstance().language);

			ApiResult.request(LoginManager.sCloudURL + "/api/user", params, RequestMethod.GET, UserInfos.class, new ApiResult.Listener<UserInfos>() {

				@Override
				public void onSucceed(UserInfos result) {
					super.onSucceed(result);

					if (request != null) {
						request.onComplate(result);
					}
				}
			});
		}
	}

	static public class UserResult extends FactoryUserInfo {
	}

	/**
	 * 发送给服务器的用户请求参数校验格式
	 */
	static public class UserRequest extends UserInfo {

		/**
		 * Allowed values for passwordType.
		 */
		public static final int PwdType_None	= 0;
		public static final int PwdType_Factory	= 1;
		public static final int PwdType_Manage	= 2;
		public static final int PwdType_User	= 3;

		@JSONField
		public String loginID;
		@JSONField
		public String oldPassword;
		@JSONField
		public String newPassword;
		@JSONField
		public int passwordType;
		@JSONField
		public String defaultUser;
		@JSONField
		public int addFactoryFlag;
		@JSONField
		public int delFactoryFlag;
		@JSONField
		public int addUserFlag;
		@JSONField
		public int delUserFlag;
	}
}
