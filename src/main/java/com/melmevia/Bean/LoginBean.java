package com.melmevia.Bean;

import com.melmevia.pojo.BaseVo;

import java.io.Serializable;

/**
 * Login reply. CurrRole is 1 for a teacher and 2 for a student; UserInfo.IsIntegrated is 1 when
 * the profile is complete.
 */
public class LoginBean extends BaseVo {

    private String UserId;
    private String Token;
    private int CurrRole;
    private UserInfo UserInfo;

    public String getUserId() {
        return UserId;
    }

    public String getToken() {
        return Token;
    }

    public int getCurrRole() {
        return CurrRole;
    }

    public UserInfo getUserInfo() {
        return UserInfo;
    }

    public static class UserInfo implements Serializable {

        private int IsIntegrated;

        public int getIsIntegrated() {
            return IsIntegrated;
        }
    }
}
