package com.syrovia.cloud.login;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.user.User;

/**
 * The cloud login records.
 */
public interface Login {

    /**
     * The server's answer to a login. loginType: 0 not logged in; 1 and 2 factory; 3 manager or
     * self-registered user; 4 user; 5 and 6 public access; 91 the name needs the factory name too.
     */
    class LoginResult extends User.UserResult {
        @JSONField
        public int loginType;

        @JSONField(serialize = false)
        public boolean isSuccessLogin() {
            return loginType >= 1 && loginType <= 6;
        }

        @JSONField(serialize = false)
        public boolean isSelfRegister() {
            return (userFlag & User.UserInfo.Flag_SelfRegister) != 0;
        }

        /**
         * The factory's public-access switch.
         */
        @Override
        @JSONField(serialize = false)
        public boolean hasPublicVisit() {
            return (factoryFlag & User.FactoryInfo.Flag_PublicVisit) != 0;
        }
    }

    /**
     * The current login and the (hashed) password it was made with, reused for later logins.
     */
    class LoginStatus extends Base {
        @JSONField
        public LoginResult loginResult = new LoginResult();
        @JSONField
        public String inputPassword;
    }
}
