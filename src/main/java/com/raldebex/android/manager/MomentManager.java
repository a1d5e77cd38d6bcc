/*
 * Abstract entry point for moments, comments, likes, forwards and their reply messages. Callers
 * reach FriendManager-style singletons through getInstance and see only this type. Methods ending
 * in FromDB return their data directly. The same-named server calls, such as getMoments and
 * getMomentInfo, return void, so their results do not come back to the caller through the return
 * value. The list calls on both sides take the same creationTime and count pair.
 */
package com.raldebex.android.manager;

import com.raldebex.android.manager.impl.MomentManagerImpl;
import com.raldebex.android.message.CommendFriendsMessage;
import com.raldebex.android.message.MomentMessage;
import com.raldebex.android.modules.moments.models.Attachment;
import com.raldebex.android.modules.moments.models.Comment;
import com.raldebex.android.modules.moments.models.Forward;
import com.raldebex.android.modules.moments.models.Like;
import com.raldebex.android.modules.moments.models.Moment;

import java.util.List;

public abstract class MomentManager extends BaseManager {

    /**
     * Returns whatever MomentManagerImpl.getInstance returns, so callers depend only on this
     * abstract type.
     */
    public static MomentManager getInstance() {
        return MomentManagerImpl.getInstance();
    }

    /**
     * 获取当前用户的回复信息
     */
    public abstract List<MomentMessage> getMomentMessages();

    /**
     * 获取当前用户的未读回复信息
     */
    public abstract List<MomentMessage> getUnreadMomentMessages();

    /**
     * 是否存在未读信息
     */
    public abstract boolean haveUnreadMomentMessage();

    /**
     * 将所有未读信息变成已读
     */
    public abstract void updateMomentMessageToRead();

    /**
     * 删除当前用户的所有信息
     */
    public abstract boolean clearMomentMessages();

    /**
     * 查看好友建议
     */
    public abstract CommendFriendsMessage queryCommendFriendMessage();

    /**
     * 置好友建议已读
     */
    public abstract void updateCommendFriendMessageToRead();

    /**
     * 清除好友建议信息
     */
    public abstract void clearCommendFriendMessage();

    /**
     * 获取朋友圈动态列表
     */
    public abstract void getMoments(long creationTime, int count);

    /**
     * 获取和用户相关的动态列表
     */
    public abstract void getUserMoments(String userId, long creationTime, int count);

    /**
     * 从服务器上得到某一条朋友圈动态
     *
     * @param momentId
     */
    public abstract void getMomentInfo(String momentId);

    /**
     * 从数据库获取朋友圈动态列表
     */
    public abstract List<Moment> getMomentsFromDB(long creationTime, int count);

    /**
     * 从数据库获取和用户相关的动态列表
     */
    public abstract List<Moment> getUserMomentsFromDB(String userId, long creationTime, int count);

    /**
     * 从数据库得到某一条朋友圈动态
     *
     * @param momentId
     */
    public abstract Moment getMomentInfoFromDB(String momentId);

    /**
     * 获取朋友圈动态的附件
     *
     * @param momentId
     */
    public abstract List<Attachment> getMomentAttachMentsFromDB(String momentId);

    /**
     * 获取朋友圈动态的附件
     *
     * @param attachMentId
     */
    public abstract Attachment getAttachMentFromDB(String attachMentId);

    /**
     * 发起状态
     */
    public abstract void sendMoment(Moment moment);

    /**
     * 转发状态
     */
    public abstract void shareMoment(Forward forward);

    /**
     * Unlike sendMoment, this and the create methods below have no doc text; only their names and
     * argument types tell them apart.
     */
    public abstract void createOrUpdateMoment(Moment moment);

    public abstract void createOrUpdateForward(Forward forward);

    public abstract void createComment(Comment comment);

    public abstract void sendComment(Comment comment);

    public abstract void createLike(Like like);

    /**
     * Each delete here has a FromDB counterpart with the same argument. All of them return void,
     * so a caller gets no success result from either.
     */
    public abstract void deleteMoment(Moment moment);

    public abstract void deleteMomentFromDB(Moment moment);

    public abstract void deleteComment(Comment comment);

    public abstract void deleteCommentFromDB(Comment comment);

    /**
     * The only comment lookup; it takes an id and returns a Comment object.
     */
    public abstract Comment getCommentFormDB(String commentId);

    public abstract void like(Like like);

    public abstract void deleteLike(Like like);

    /**
     * This and the method below take only a momentId rather than a Like or Comment object.
     */
    public abstract void deleteAllLikeByMomentId(String momentId);

    public abstract void deleteAllCommentByMomentId(String momentId);

    /**
     * Takes a momentId, while deleteLike takes a whole Like object.
     */
    public abstract void unLike(String momentId);
}
