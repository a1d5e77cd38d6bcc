/*
 * Static helpers that build moment, comment, like and forward records for the current user and
 * hand them to MomentManager. New records get a random UUID id (moments excepted), the current
 * user's id, and a creation time in seconds. Most methods first create, update or delete the local
 * record and then make the matching MomentManager send or request call. The protected sendComment
 * overload only sends. Every method except unlike, deleteMoment and deleteComment reads the
 * current user from UserManager, so those need a logged-in user.
 */
package com.raldebex.android.modules.moments;

import android.text.TextUtils;

import com.raldebex.android.manager.MomentManager;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.modules.moments.models.BaseMoment;
import com.raldebex.android.modules.moments.models.Comment;
import com.raldebex.android.modules.moments.models.Forward;
import com.raldebex.android.modules.moments.models.Like;
import com.raldebex.android.modules.moments.models.Moment;

import common.android.lib.util.Print;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 朋友圈操作
 */

public class MomentsHelper {

    /**
     * Used only as the log tag in the protected sendComment.
     */
    private static String TAG = MomentsHelper.class.getSimpleName();

    /**
     * 发送朋友圈
     */
    public static void sendMoment(Moment moment) {
        List<BaseMoment.MomentType> typeList = new ArrayList<>();
        moment.setMomentTypes(typeList);
        //设置发送者的id
        moment.setSenderId(UserManager.getInstance().getUser().getUid());
        //设置时间戳
        moment.setCreateTime(System.currentTimeMillis() / 1000);
        //设置朋友圈为发送状态
        moment.setSendStatus(0);
        //设置朋友圈将要发送时的状态
        moment.setMomentStatus(0);
        // The type list comes from the content. Text with three attachments gives [TEXT,
        // MULTI_PICTURE], text with one attachment gives [TEXT, SINGLE_PICTURE], and no text with
        // no attachments leaves it empty.
        if (!TextUtils.isEmpty(moment.getText())) {
            typeList.add(BaseMoment.MomentType.TEXT);
        }

        if (moment.getAttachmentList() != null && moment.getAttachmentList().size() > 0) {
            if (moment.getAttachmentList().size() > 1) {
                typeList.add(BaseMoment.MomentType.MULTI_PICTURE);
            } else {
                typeList.add(BaseMoment.MomentType.SINGLE_PICTURE);
            }
        }
        //本地收件箱插入
        MomentManager.getInstance().createOrUpdateMoment(moment);
        //发送
        MomentManager.getInstance().sendMoment(moment);
    }

    /*发送评论*/
    public static Comment sendComment(String momentId, String text, String toUserId, String toUserName) {
        //消息构建
        Comment comment = new Comment();
        comment.setMomentId(momentId);
        // The id is made on the client, so the comment can be stored and sent under the same id
        // before the server replies.
        comment.setId(createUniqueId());
        // Dividing milliseconds by 1000 gives whole seconds. For example, 1,700,000,000,123 ms
        // becomes 1,700,000,000.
        comment.setCreateTime(System.currentTimeMillis() / 1000);
        comment.setFromUserId(UserManager.getInstance().getUser().getUid());
        comment.setFromUserName(UserManager.getInstance().getUser().getNickName());
        // The reply target is set only when toUserId is non-empty. Otherwise both target fields
        // stay unset and the comment goes on the moment itself.
        if (!TextUtils.isEmpty(toUserId)) {
            comment.setToUserId(toUserId);
            comment.setToUserName(toUserName);
        }
        comment.setText(text);

        //插入本地收件箱
        MomentManager.getInstance().createComment(comment);
        //发送
        MomentManager.getInstance().sendComment(comment);
        // Callers get back the same object that was stored and sent, so they can show it at once.
        return comment;
    }

    /**
     * 重发朋友圈
     */
    public static void retransmitMoment(Moment moment) {
        //设置时间戳
        moment.setCreateTime(System.currentTimeMillis() / 1000);
        //设置朋友圈为发送状态
        moment.setSendStatus(0);
        //设置朋友圈将要发送时的状态
        moment.setMomentStatus(0);
        // A retransmit keeps the moment's id, text and types and only resets the time and both
        // statuses. That is why it uses createOrUpdate rather than a fresh insert.
        MomentManager.getInstance().createOrUpdateMoment(moment);
        //发送
        MomentManager.getInstance().sendMoment(moment);
    }

    /**
     * 发送评论
     */
    protected static Comment sendComment(Moment moment, String toUserId, String text) {
        //消息构建
        Comment comment = new Comment();
        // Unlike the public overload, this one stores nothing locally, sets no sender name, sets
        // commentStatus to 0, and copies toUserId even when it is null or empty.
        comment.setMomentId(moment.getId());
        comment.setId(createUniqueId());
        comment.setText(text);
        comment.setCreateTime(System.currentTimeMillis() / 1000);
        comment.setCommentStatus(0);
        comment.setFromUserId(UserManager.getInstance().getUser().getUid());
        comment.setToUserId(toUserId);
        //发送
        MomentManager.getInstance().sendComment(comment);
        Print.e(TAG, "excute sendComment method");
        return comment;
    }

    /**
     * 取消赞
     */
    public static void unlike(Like like) {
        // The local like is removed first, then the unlike request goes out by moment id alone.
        MomentManager.getInstance().deleteLike(like);
        MomentManager.getInstance().unLike(like.getMomentId());
    }

    /**
     * 点赞
     */
    public static Like like(String momentId) {
        //消息构建
        Like like = new Like();
        like.setId(createUniqueId());
        like.setMomentId(momentId);
        like.setLikeStatus(0);
        // Seconds, matching the other records built here.
        like.setCreateTime(System.currentTimeMillis() / 1000);
        like.setLikerId(UserManager.getInstance().getUser().getUid());
        like.setName(UserManager.getInstance().getUser().getNickName());
        MomentManager.getInstance().createLike(like);
        MomentManager.getInstance().like(like);
        return like;
    }

    /**
     * 删除朋友圈
     */
    public static void deleteMoment(Moment moment) {
        MomentManager.getInstance().deleteMomentFromDB(moment);
        //发送删除请求
        MomentManager.getInstance().deleteMoment(moment);
    }

    /**
     * 删除评论
     */
    public static void deleteComment(Comment comment) {
        MomentManager.getInstance().deleteCommentFromDB(comment);
        MomentManager.getInstance().deleteComment(comment);
    }

    /**
     * 转发
     */
    public static Forward shareMoment(Moment moment) {
        // If the current user already has a forward on this moment with a non-empty share URL, it
        // is returned and nothing is stored or sent. The forward list must be non-null, and each
        // scanned entry needs a non-null forwardUserId.
        for (int i = 0; i < moment.getForwardList().size(); i++) {
            Forward forward = moment.getForwardList().get(i);
            if (forward.getForwardUserId().equals(UserManager.getInstance().getUser().getUid()) && !TextUtils.isEmpty(forward.getShareUrl())) {
                return forward;
            }
        }
        // Otherwise a new forward without a share URL is stored and then shared, so a later call
        // finds it again once a URL has been filled in.
        Forward forward = new Forward();
        forward.setId(createUniqueId());
        forward.setMomentId(moment.getId());
        forward.setForwardUserId(UserManager.getInstance().getUser().getUid());
        forward.setName(UserManager.getInstance().getUser().getNickName());
        forward.setCreateTime(System.currentTimeMillis() / 1000);
        MomentManager.getInstance().createOrUpdateForward(forward);
        MomentManager.getInstance().shareMoment(forward);
        return forward;
    }
    
    /**
     * Returns a random 36-character UUID string, used as the client id for comments, likes and
     * forwards.
     */
    private synchronized static String createUniqueId() {
        return UUID.randomUUID().toString();
    }

}
