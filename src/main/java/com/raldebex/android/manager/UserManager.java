/*
 * Abstract store for the current user's User and UserInfo, with paired save and get methods.
 * clearAllData and clearUserData give two levels of clearing. isRegister, isSetUpUserInfor and
 * isCompleteSetUpUserInfo report the registration and profile setup state, and logout ends the
 * logged-in state. Callers reach it only through getInstance.
 */
package com.raldebex.android.manager;

import com.raldebex.android.entity.User;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.manager.impl.UserManagerImpl;

public abstract class UserManager extends BaseManager {

    public static UserManager getInstance() {
        // Delegates each call to UserManagerImpl.getInstance, so this class holds no state of its
        // own.
        return UserManagerImpl.getInstance();
    }

    /**
     * 清除该管理器相关的所有数据
     */
    public abstract void clearAllData();

    /**
     * 清除该管理器相关的用户数据
     */
    public abstract void clearUserData();

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // ---------------------------------------- 注册 ------------------------------------------
    // ///////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 保存User信息
     */
    public abstract void saveUser(User user);

    /**
     * 保存UserInfor
     */
    public abstract void saveUserInfo(UserInfo userInfo);

    /**
     * 获取保存的User
     */
    public abstract User getUser();

    /**
     * 获取保存的UserInfo
     */
    public abstract UserInfo getUserInfo();

    /**
     * 退出登陆
     */
    public abstract void logout();

    /**
     * 是否已经注册过且没有登出
     */
    public abstract boolean isRegister();

    /**
     * 是否已经设置个人信息
     */
    public abstract boolean isSetUpUserInfor();

    /**
     * 是否已经完成个人信息设置
     */
    public abstract boolean isCompleteSetUpUserInfo();
}
