package com.raldebex.android.manager.impl;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.raldebex.android.GlobalApplication;
import com.raldebex.android.db.DatabaseHelper;
import com.raldebex.android.entity.Friend;
import com.raldebex.android.entity.MomentUserInfor;
import com.raldebex.android.entity.SynContactResult;
import com.raldebex.android.entity.User;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.http.HttpUiMessage;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.manager.UserProfileManager;
import com.raldebex.android.modules.message.models.ChatMember;

import common.android.lib.http.internal.HttpCallbackListener;
import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.Response;
import common.android.lib.manager.imp.EventCenter;
import common.android.lib.manager.imp.EventType;
import common.android.lib.util.Print;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local cache of other users in the UserInfo table. Partial data from contacts, friends, chat
 * members and moments is merged into it, and full profiles are requested over HTTP. The 10012
 * response writes those full profiles back.
 */
public class UserProfileManagerImpl extends UserProfileManager implements HttpCallbackListener {

    private static UserProfileManagerImpl INSTANCE = new UserProfileManagerImpl();
    private String tag = getClass().getSimpleName();
    private UserProfileManagerImpl() {
    }

    public static UserProfileManager getInstance() {
        return INSTANCE;
    }


    @Override
    public void load(String... uids) {
        if(uids != null) {
            // Duplicates collapse in the set, and a null array sends nothing.
            Set<String> set = new HashSet<String>();
            for(String u : uids) {
                set.add(u);
            }
            load(set);
        }
    }

    @Override
    public void load(Set<String> uids) {
        // No request is made for a null or empty set.
        if(uids != null && uids.size() !=0 ) {
            GlobalApplication.getHttpKit().loadUserInfo(uids);
        }
    }

    @Override
    public void addSyncContactResult(final List<SynContactResult> contacts) {
        if(contacts != null && contacts.size() != 0) {
            Set<String> uids = new HashSet<String>();
            for(SynContactResult result : contacts) {
                uids.add(result.getUid());

                Dao<UserInfo,String> dao;
                try {
                    dao = DatabaseHelper.getHelper().getDao(UserInfo.class);
                    UserInfo userInfo = dao.queryForId(result.getUid());
                    if(userInfo == null) {
                        userInfo = new UserInfo();
                    }
                    // Only id, nickname and phone are overwritten, and other stored fields
                    // survive. Every matched uid is then requested in full, whether cached or not.
                    userInfo.setId(result.getUid());
                    userInfo.setNickName(result.getNickName());
                    userInfo.setUserName(result.getPhone());
                    DatabaseHelper.getHelper().getDao(UserInfo.class).createOrUpdate(userInfo);

                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            load(uids);
        }
    }

    @Override
    public void addFriendResult(final List<Friend> friends) {
        if(friends != null && friends.size() != 0) {
            try {
                // The demotion and all friend writes commit or roll back together. A failure
                // therefore never leaves rows demoted without the new list applied.
                TransactionManager.callInTransaction(DatabaseHelper.getHelper().getConnectionSource(), new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        Set<String> uids = new HashSet<String>();
                        Dao<UserInfo,String> dao = DatabaseHelper.getHelper().getUserInfoDao();
                        UpdateBuilder<UserInfo, String> updateBuilder = dao.updateBuilder();
                        // Every row at relation 1 is first set to 3 (status 1). Friends in this list
                        // then receive their own type and status, so a row at 1 that is absent from
                        // the list ends at 3 and leaves the friend list.
                        updateBuilder.updateColumnValue("relation_status_", 1);
                        updateBuilder.updateColumnValue("relation_", 3).where().eq("relation_", 1);
                        updateBuilder.update();
                        List<UserInfo.UidInfo> uidsNoseei = new ArrayList<UserInfo.UidInfo>();
                        List<UserInfo.UidInfo> uidsNoseeu = new ArrayList<UserInfo.UidInfo>();
                        for(Friend friend : friends) {
                            uids.add(friend.getUid());
                            UserInfo userInfo = dao.queryForId(friend.getUid());
                            if(userInfo == null ) {
                                userInfo = new UserInfo();
                                userInfo.setId(friend.getUid());
                            }
                            userInfo.setUserName(friend.getPhone());
                            userInfo.setNickName(friend.getNickName());
                            userInfo.setSampFriendCount(friend.getSameFriendCount());
                            UserInfo.Profile profile = userInfo.getProfile();
                            if(profile == null) {
                                profile = new UserInfo.Profile();
                                profile.setUserId(friend.getUid());
                            }
                            profile.setSocialIdentityLabel(friend.getSocialIdentityLabel());
                            userInfo.setProfile(profile);
                            userInfo.setRelation(friend.getType());
                            userInfo.setRelationStatus(friend.getStatus());
                            dao.createOrUpdate(userInfo);

                            // A non-zero flag puts the friend into the matching list stored on the
                            // current user's own row.
                            if(friend.getIsSeeThisDynamic() != 0) {
                                UserInfo.UidInfo uidInfo = new UserInfo.UidInfo();
                                uidInfo.setUid(friend.getUid());
                                uidInfo.setNickName(friend.getNickName());
                                uidsNoseei.add(uidInfo);
                            }
                            if(friend.getIsSeeThatDynamic() != 0) {
                                UserInfo.UidInfo uidInfo = new UserInfo.UidInfo();
                                uidInfo.setUid(friend.getUid());
                                uidInfo.setNickName(friend.getNickName());
                                uidsNoseeu.add(uidInfo);
                            }
                        }
                        User user = UserManager.getInstance().getUser();
                        String uid = user.getUid();
                        UserInfo userInfo = dao.queryForId(uid);
                        if(userInfo == null) {
                            userInfo = new UserInfo();
                            userInfo.setId(uid);
                            userInfo.setUserName(user.getMobile());
                            userInfo.setNickName(user.getNickName());
                        }
                        // The synced friends' entries are replaced by the new ones; entries of
                        // users outside this list are kept.
                        List<UserInfo.UidInfo> u = userInfo.getUidsNoseeu();
                        u.removeIf(x -> uids.contains(x.getUid()));
                        u.addAll(uidsNoseeu);
                        userInfo.setUidsNoseeu(u);
                        List<UserInfo.UidInfo> i = userInfo.getUidsNoseei();
                        i.removeIf(x -> uids.contains(x.getUid()));
                        i.addAll(uidsNoseei);
                        userInfo.setUidsNoseei(i);
                        dao.createOrUpdate(userInfo);
                        // Full info is requested for every friend in the list, including ones
                        // already cached.
                        load(uids);
                        return null;
                    }
                });
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            Print.d(tag, "addFriendResult data was empty.");
        }
    }

    @Override
    public UserInfo query(String uid) {
        UserInfo userInfo  = null;
        try {
            userInfo = DatabaseHelper.getHelper().getUserInfoDao().queryForId(uid);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return userInfo;

    }
    @Override
    public List<UserInfo> query(Set<String> uids) {
        List<UserInfo> userInfos = null;
        // Null or empty input returns an empty list without touching the database. Empty uids are
        // dropped before the IN query.
        if(uids == null || uids.size() == 0) {
            userInfos = new ArrayList<UserInfo>();
        } else {
            try {
                List<String> parampter = new ArrayList<String>();
                for(String u : uids) {
                    if(!TextUtils.isEmpty(u)){
                        parampter.add(u);
                    }
                }

                userInfos = DatabaseHelper.getHelper().getUserInfoDao().queryBuilder().where().in("uid_", parampter).query();
                if(userInfos == null){
                    userInfos = new ArrayList<UserInfo>();
                }
            } catch (SQLException e) {
                e.printStackTrace();
                userInfos = new ArrayList<UserInfo>();
            }
        }
       return userInfos;
    }

    @Override
    public Map<String, UserInfo> queryMap(Set<String> uids) {
        // Keyed by row id. A requested uid with no stored row is simply absent, which callers use
        // to tell unknown users apart.
        Map<String, UserInfo> map = new HashMap<String, UserInfo>();
        List<UserInfo> userInfos = query(uids);
        for(UserInfo userInfo : userInfos) {
            map.put(userInfo.getId(), userInfo);
        }
        return map;
    }

    @Override
    public void saveChatMember(final List<ChatMember> members) {
        if(members != null && members.size() != 0 ) {
            try {
                TransactionManager.callInTransaction(DatabaseHelper.getHelper().getConnectionSource(), new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        Set<String> uids = new HashSet<String>();
                        Dao<UserInfo,String> dao = DatabaseHelper.getHelper().getUserInfoDao();
                        for(ChatMember member : members) {
                            uids.add(member.getUid());
                            UserInfo userInfo = dao.queryForId(member.getUid());
                            if(userInfo == null ) {
                                userInfo = new UserInfo();
                                userInfo.setId(member.getUid());
                            }
                            // Only the nickname is overwritten, and existing profile and relation
                            // fields are kept.
                            userInfo.setNickName(member.getNickName());
                            dao.createOrUpdate(userInfo);
                        }
                        load(uids);
                        return null;
                    }
                });
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void addAndLoadProfile(final Set<MomentUserInfor> set) {
        if(set != null && set.size() != 0) {
            try {
                TransactionManager.callInTransaction(DatabaseHelper.getHelper().getConnectionSource(), new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        Set<String> uids = new HashSet<String>();
                        Set<String> loadUids = new HashSet<String>();
                        for(MomentUserInfor infor : set) {
                            uids.add(infor.getUid());
                        }
                        Map<String, UserInfo> map =  queryMap(uids);
                        String myUid = "";
                        User user = UserManager.getInstance().getUser();
                        if(user != null) {
                            myUid = user.getUid();
                        }
                        for(MomentUserInfor infor : set) {
                            // The signed-in user's own row is never written here. It is only
                            // reloaded.
                            if(infor.getUid().equals(myUid)) {
                                loadUids.add(myUid);
                                continue;
                            }
                            // get, not remove, so a later entry with the same uid is merged into
                            // the same stored row.
                            UserInfo storedInfo = map.get(infor.getUid());
                            if(storedInfo != null) {
                                UserInfo.Profile profile = storedInfo.getProfile();
                                if(profile == null) {
                                    loadUids.add(infor.getUid());
                                    profile = new UserInfo.Profile();
                                    profile.setUserId(infor.getUid());
                                }
                                if(!TextUtils.isEmpty(infor.getNickName())) {
                                    storedInfo.setNickName(infor.getNickName());
                                }
                                if(!TextUtils.isEmpty(infor.getSocialIdentityLabel())) {
                                    profile.setSocialIdentityLabel(infor.getSocialIdentityLabel());
                                }
                                if(!TextUtils.isEmpty(infor.getCompany())) {
                                    profile.setCompany(infor.getCompany());
                                }
                                if(!TextUtils.isEmpty(infor.getPostion())) {
                                    profile.setPosition(infor.getPostion());
                                }
                                storedInfo.setProfile(profile);
                                DatabaseHelper.getHelper().getUserInfoDao().createOrUpdate(storedInfo);
                            } else {
                                loadUids.add(infor.getUid());
                                UserInfo userInfo = new UserInfo();
                                userInfo.setId(infor.getUid());
                                if(!TextUtils.isEmpty(infor.getNickName())) {
                                    userInfo.setNickName(infor.getNickName());
                                }
                                // A new row gets a profile only when the label is non-empty.
                                // Company and position alone are then dropped until the full load
                                // arrives.
                                if(!TextUtils.isEmpty(infor.getSocialIdentityLabel())) {
                                    UserInfo.Profile profile = new UserInfo.Profile();
                                    profile.setSocialIdentityLabel(infor.getSocialIdentityLabel());
                                    profile.setCompany(infor.getCompany());
                                    profile.setPosition(infor.getPostion());
                                    userInfo.setProfile(profile);
                                }
                                DatabaseHelper.getHelper().getUserInfoDao().createOrUpdate(userInfo);
                            }
                        }
                        load(loadUids);
                        return null;
                    }
                });
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void bindListener() {
        HttpCallbackManager.getInstance().registerHttpResultListener(this);
    }

    @Override
    public void unBindListener() {

    }

    @Override
    public void callBackListener(Response response) {
        switch (response.getType()) {
            // 10012 is the user info response. Entries in "re_result" are parsed, saved in one
            // transaction, and then any users they refer to that are not yet cached are requested.
            case HttpUiMessage.TYPE_LOAD_USER_INFO: {
                if(response.getResultCode() == 0) {
                    final List<UserInfo> list = new ArrayList<UserInfo>();
                    Set<String> uids = new HashSet<String>();
                    try {
                        JSONObject jsonObject = new JSONObject(response.getJsonValue());
                        JSONArray jsonArray = jsonObject.getJSONArray("re_result");
                        int len = jsonArray.length();
                        for(int i = 0; i < len; i++) {
                            UserInfo userInfo = UserInfo.parse(jsonArray.getJSONObject(i));
                            List<UserInfo.SameFriend> ls = userInfo.getSameFriends();
                            for(UserInfo.SameFriend u : ls){
                                // Same-friend entries with uid "-1" are never requested.
                                if(!"-1".equals(u.getUid())) {
                                    uids.add(u.getUid());
                                }
                            }
                            List<UserInfo.UidInfo> uidsblack =  userInfo.getUidsBlack();
                            for(UserInfo.UidInfo uid: uidsblack) {
                                uids.add(uid.getUid());
                            }
                            List<UserInfo.UidInfo> uidsnosee = userInfo.getUidsNoseei();
                            for(UserInfo.UidInfo uid: uidsnosee) {
                                uids.add(uid.getUid());
                            }
                            List<UserInfo.UidInfo> uidsnoseeU = userInfo.getUidsNoseeu();
                            for(UserInfo.UidInfo uid: uidsnoseeU) {
                                uids.add(uid.getUid());
                            }
                            list.add(userInfo);
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        TransactionManager.callInTransaction(DatabaseHelper.getHelper().getConnectionSource(),new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                for(UserInfo userInfo : list) {
                                    DatabaseHelper.getHelper().getDao(UserInfo.class).createOrUpdate(userInfo);
                                }
                                return null;
                            }
                        });
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // Queried after the commit, so users saved from this same response count as
                    // present and are not requested again.
                    Map<String, UserInfo> map = UserProfileManager.getInstance().queryMap(uids);
                    Set<String> loadUids = new HashSet<String>();
                    for(String id : uids) {
                        UserInfo userInfo =  map.remove(id);
                        if(userInfo != null) {
                            UserInfo.Profile profile = userInfo.getProfile();
                            // A stored row without a profile is still requested, so the partial
                            // rows written by the merge methods get filled in.
                            if(profile == null) {  // 没有Profile添加Profile更新
                                loadUids.add(id);
                            }
                        } else {
                            loadUids.add(id);
                        }
                    }
                    load(loadUids);
                }
                // Posted whatever the result code. It carries the "uids" value from the request's
                // transmission data so listeners can match it to their request.
                Message msg = Message.obtain();
                msg.what = EventType.ProfileType.PROFILE_REFRESH;
                msg.obj = response.getTransmissionValue().get("uids");
                Bundle bundle = new Bundle();
                bundle.putSerializable("key.http.response", response);
                msg.setData(bundle);
                EventCenter.post("__USER_PROFILE_TOPIC__", msg);
                break;
            }
        }
    }
}
