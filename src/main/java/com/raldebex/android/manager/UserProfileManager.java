/*
 * Abstract cache of other users' UserInfo, filled from moment user sets, sync-contact results,
 * friend lists and chat members. It is read by single id, as a list, or as a map keyed by user id.
 * load accepts ids either as varargs or as a Set.
 */
package com.raldebex.android.manager;

import com.raldebex.android.entity.Friend;
import com.raldebex.android.entity.MomentUserInfor;
import com.raldebex.android.entity.SynContactResult;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.manager.impl.UserProfileManagerImpl;
import com.raldebex.android.modules.message.models.ChatMember;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class UserProfileManager extends BaseManager {
    public static UserProfileManager getInstance() {
        return UserProfileManagerImpl.getInstance();
    }

    /**
     * 添加并加载一组用户信息
     */
    public abstract void addAndLoadProfile(Set<MomentUserInfor> momentInfoList);

    /**
     * Takes a List, while addAndLoadProfile takes a Set; the doc text says nothing about whether
     * this method also loads.
     */
    public abstract void addSyncContactResult(List<SynContactResult> results);

    /**
     * Friend entries are another input source for the same profile cache.
     */
    public abstract void addFriendResult(List<Friend> friends);

    /**
     * 加载一组用户信息
     */
    public abstract void load(String... userIds);

    /**
     * 加载一组用户信息
     */
    public abstract void load(Set<String> userIds);

    /**
     * 查找用户信息
     */
    public abstract UserInfo query(String userId);

    /**
     * 查找一组用户信息
     */
    public abstract List<UserInfo> query(Set<String> userIds);

    /**
     * 查找一组用户信息，以用户ID为键
     */
    public abstract Map<String, UserInfo> queryMap(Set<String> userIds);

    /**
     * Chat members are passed as a List of ChatMember rather than as UserInfo.
     */
    public abstract void saveChatMember(List<ChatMember> users);
}
