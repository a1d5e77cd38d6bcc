package com.raldebex.android.manager.impl;

import android.text.TextUtils;

import com.raldebex.android.config.UserConfig;
import com.raldebex.android.db.DatabaseHelper;
import com.raldebex.android.entity.User;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.util.JpushUtil;

import common.android.lib.manager.LogoutManager;
import common.android.lib.manager.listener.LogoutListener;
import common.android.lib.util.AESUtil;

import java.sql.SQLException;

/**
 * Holds the signed-in user in memory and in UserConfig. Password, session and uid are stored
 * encrypted with the mobile number as key. The mobile number and nickname are stored as plain
 * values.
 */
public class UserManagerImpl extends UserManager implements LogoutListener {
    private final static UserManagerImpl INSTANCE = new UserManagerImpl();

    private String tag = getClass().getSimpleName();

    private UserConfig userConfig;
    private User user;

    private UserManagerImpl() {
        userConfig = UserConfig.getInstance();
        user = load();
    }

    /**
     * Returns null unless mobile, password, session and uid are all non-empty. The nickname is
     * optional and may be null.
     */
    private User load() {
        User user = null;
        String userName = userConfig.getString("key.user.mobile",null);
        String password = userConfig.getString("key.user.password",null);
        String session = userConfig.getString("key.user.session",null);
        String uid = userConfig.getString("key.user.uid", null);
        String nickName = userConfig.getString("key.nick.name",null);
        if(
                !TextUtils.isEmpty(userName) &&
                        !TextUtils.isEmpty(password ) &&
                        !TextUtils.isEmpty(session) &&
                        !TextUtils.isEmpty( uid)
                ) {
            user = new User();
            user.setMobile(userName);
            // The mobile number is kept unencrypted because it is the key needed to decrypt the
            // other three fields.
            user.setPassword(AESUtil.decryptDatas(userName, password));
            user.setSession(AESUtil.decryptDatas(userName, session));
            user.setUid(AESUtil.decryptDatas(userName, uid));
            user.setNickName(nickName);
        }
        return user;
    }

    public static synchronized UserManager getInstance() {
        return INSTANCE;
    }

    @Override
    public User getUser() {
        // A cleared user is reloaded from UserConfig on each call, so saveUser from elsewhere is
        // picked up lazily.
        if(user == null) {
            user = load();
        }
        return user;
    }

    @Override
    public boolean isRegister() {
        if(user == null) {
            user = load();
        }
        return  user == null ? false : true;
    }

    /**
     * Removes only the login keys. Database rows and other UserConfig entries stay; clearAllData
     * removes those.
     */
    @Override
    public void clearUserData() {
        this.user = null;
        userConfig.remove("key.user.session");
        userConfig.remove("key.user.password");
        userConfig.remove("key.user.mobile");
        userConfig.remove("key.user.uid");
        userConfig.remove("key.nick.name");

    }

    @Override
    public void saveUser(User user) {
        this.user = user;
        userConfig.put("key.user.mobile", user.getMobile());
        // The mobile number must be set before saving. If it later changes without a new saveUser,
        // the stored fields can no longer be decrypted.
        userConfig.put("key.user.password", AESUtil.encryptDatas(user.getMobile(), user.getPassword()));
        userConfig.put("key.user.session", AESUtil.encryptDatas(user.getMobile(), user.getSession()));
        userConfig.put("key.user.uid",AESUtil.encryptDatas(user.getMobile(), user.getUid()));
        userConfig.put("key.nick.name", user.getNickName());
    }

    @Override
    public UserInfo getUserInfo() {
        User user = getUser();
        // Null when nobody is signed in, when the row is missing, or when the query throws.
        if(user == null)return null;
        UserInfo userInfo = null;

        try {
            userInfo = DatabaseHelper.getHelper().getUserInfoDao().queryForId(user.getUid());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    @Override
    public void saveUserInfo(UserInfo userInfo) {
        try {
            DatabaseHelper.getHelper().getUserInfoDao().createOrUpdate(userInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean isSetUpUserInfor() {
        return isCompleteSetUpUserInfo();
    }

    @Override
    public boolean isCompleteSetUpUserInfo() {
        User user = getUser();
        // Setup counts as complete once a non-empty nickname is stored for the user.
        return user == null ? false : !TextUtils.isEmpty(user.getNickName());
    }

    @Override
    public void logout() {
        // Push is stopped before local data is cleared. Listeners are notified last, and this
        // class's own onLogout clears the user data a second time.
        JpushUtil.stopPush();
        clearUserData();
        LogoutManager.getInstance().logOut();
    }

    @Override
    public void clearAllData() {
        this.user = null;
        userConfig.clear();
        DatabaseHelper.getHelper().clearAllData();
    }


    @Override
    public void bindListener() {
        LogoutManager.getInstance().registerLogoutListener(this);
    }

    @Override
    public void unBindListener() {

    }

    @Override
    public void onLogout() {
        clearUserData();
    }
}
