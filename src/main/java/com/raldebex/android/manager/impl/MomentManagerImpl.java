/*
 * Keeps the moments feed: it sends moment, comment, like and share requests through the
 * application's HTTP kit, caches moments with their attachments, mentions, likes, forwards and
 * comments in a local ORMLite database, and reads them back as pages. Network replies arrive in
 * callBackListener, keyed by response type; moment lists are parsed, written to the database while
 * parsing, and handed to the UI as events on the "__MOMENTS_TOPIC__" topic. Push messages arrive
 * in onRecivePushMessages and trigger refetches, local deletions or notification events, once
 * bindListener has registered the single instance. Database errors are caught, so readers return
 * null, empty lists or false instead of throwing.
 */
package com.raldebex.android.manager.impl;

import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.raldebex.android.GlobalApplication;
import com.raldebex.android.db.DatabaseHelper;
import com.raldebex.android.entity.MomentUserInfor;
import com.raldebex.android.entity.PushMessage;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.http.HttpUiMessage;
import com.raldebex.android.manager.MomentManager;
import com.raldebex.android.manager.PushMessageCenter;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.manager.UserProfileManager;
import com.raldebex.android.manager.listener.PushMessageListener;
import com.raldebex.android.message.CommendFriendsMessage;
import com.raldebex.android.message.MomentMessage;
import com.raldebex.android.modules.moments.models.Attachment;
import com.raldebex.android.modules.moments.models.BaseMoment;
import com.raldebex.android.modules.moments.models.Comment;
import com.raldebex.android.modules.moments.models.Forward;
import com.raldebex.android.modules.moments.models.Like;
import com.raldebex.android.modules.moments.models.Mention;
import com.raldebex.android.modules.moments.models.Moment;

import common.android.lib.http.internal.HttpCallbackListener;
import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.Response;
import common.android.lib.manager.imp.EventCenter;
import common.android.lib.manager.imp.EventType;
import common.android.lib.util.Print;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One eagerly built instance serves the whole app; it holds no fields besides the log tag, so
 * every piece of moment state it works with lives in the database, in the objects passed in, or in
 * the transmission values carried by a Response.
 */
public class MomentManagerImpl extends MomentManager implements HttpCallbackListener, PushMessageListener {

    /**
     * Tag passed to both Print.e and Log.e, so entries from every method here share the simple
     * class name.
     */
    private static String TAG = MomentManagerImpl.class.getSimpleName();

    /**
     * Created when the class is loaded, so getInstance never returns null and needs no locking.
     */
    private static final MomentManagerImpl INSTENCE = new MomentManagerImpl();

    /**
     * Returns the shared instance typed as the MomentManager base, so callers only see the
     * abstract API; the listener methods are reached through the registrations made in
     * bindListener.
     */
    public static MomentManager getInstance() {
        return INSTENCE;
    }

    /**
     * Starts a two-stage send when the moment carries attachments: only attachment 0 is uploaded
     * here, and callBackListener's TYPE_UPLOAD_FILE branch stores each returned id, uploads the
     * next index and finally sends the moment. For a moment with three pictures that is uploads 0,
     * 1 and 2, then one sendMoment call. A null or empty attachment list skips the uploads and
     * sends at once. Nothing is written to the local database by this method.
     */
    @Override
    public void sendMoment(Moment moment) {

        List<Attachment> attachmentList = moment.getAttachmentList();

        if (attachmentList != null && attachmentList.size() > 0) {

            GlobalApplication.getHttpKit().uploadAttachment(moment, 0);

        } else {

            GlobalApplication.getHttpKit().sendMoment(moment);
        }
    }

    /**
     * Only asks the HTTP kit for a page of moments; a TYPE_GET_MOMENTS reply is parsed, stored and
     * published as an event in callBackListener, not returned here. Local paging with the same
     * createTime and rows values is done by getMomentsFromDB.
     */
    @Override
    public void getMoments(long createTime, int rows) {

        GlobalApplication.getHttpKit().getMoments(createTime, rows);
    }

    /**
     * Same as getMoments but limited to one user's moments; a TYPE_GET_USER_MOMENTS reply is
     * published with the user-specific event types.
     */
    @Override
    public void getUserMoments(String userId, long createTime, int rows) {

        GlobalApplication.getHttpKit().getUserMoments(userId, createTime, rows);
    }

    /**
     * Requests one moment; the push handler also calls this for TDS messages and scene types 16
     * and 18, and a TYPE_GET_MOMENT_INFO reply both stores the moment and posts
     * WHAT_GET_MOMENT_INFO.
     */
    @Override
    public void getMomentInfo(String momentId) {

        GlobalApplication.getHttpKit().getMomentInfo(momentId);
    }

    /**
     * Reads one page of cached moments, newest first, then rebuilds each moment's child lists and
     * type list from the other tables. Only rows with moment_status 0 are returned, at most rows
     * of them. On SQLException the error is logged and whatever momentList holds is returned: null
     * if the page query itself failed, or the full page with only the earlier moments filled in if
     * a child query failed part way.
     */
    @Override
    public List<Moment> getMomentsFromDB(long createTime, int rows) {

        List<Moment> momentList = null;

        try {

            // createTime 0 means the first page, with no time bound. For later pages, pass the
            // create_time of the last moment already shown; lt is strict, so that moment is not
            // returned again. Example: a first page ending at 1500 followed by a call with 1500
            // returns moments with create_time 1499 and below.
            if (createTime == 0) {
                momentList = DatabaseHelper.getHelper().getDao(Moment.class).queryBuilder()
                                           .orderBy("create_time", false)
                                           .limit((long) rows)
                                           .where()
                                           .eq("moment_status", 0)
                                           .query();
            } else {

                momentList = DatabaseHelper.getHelper().getDao(Moment.class).queryBuilder()
                                           .orderBy("create_time", false)
                                           .limit((long) rows)
                                           .where()
                                           .eq("moment_status", 0)
                                           .and()
                                           .lt("create_time", createTime)
                                           .query();
            }

            // The moments are changed in place; the returned list holds the same objects, now
            // carrying their child lists.
            for (int i = 0; i < momentList.size(); i++) {

                List<Attachment> attachmentList;
                List<Mention> mentionList;
                List<Like> likeList;
                List<Forward> forwardList;
                List<Comment> commentList;

                // A fresh type list per moment, filled in a fixed order: TEXT first when there is
                // text, then at most one picture type.
                List<BaseMoment.MomentType> momentTypeList = new ArrayList<BaseMoment.MomentType>();

                Moment moment = momentList.get(i);

                moment.setMomentTypes(momentTypeList);

                if (!TextUtils.isEmpty(moment.getText())) {
                    momentTypeList.add(BaseMoment.MomentType.TEXT);
                }

                // Each child table is queried separately by moment_id, oldest first, so a page of
                // N moments costs 1 + 5N queries; a 20-row page runs 101.
                attachmentList = DatabaseHelper.getHelper().getDao(Attachment.class).queryBuilder()
                                               .orderBy("create_time", true)
                                               .where()
                                               .eq("moment_id", moment.getId())
                                               .query();

                mentionList = DatabaseHelper.getHelper().getDao(Mention.class).queryBuilder()
                                            .orderBy("create_time", true)
                                            .where()
                                            .eq("moment_id", moment.getId())
                                            .query();

                likeList = DatabaseHelper.getHelper().getDao(Like.class).queryBuilder()
                                         .orderBy("create_time", true)
                                         .where()
                                         .eq("moment_id", moment.getId())
                                         .query();

                forwardList = DatabaseHelper.getHelper().getDao(Forward.class).queryBuilder()
                                            .orderBy("create_time", true)
                                            .where()
                                            .eq("moment_id", moment.getId())
                                            .query();

                commentList = DatabaseHelper.getHelper().getDao(Comment.class).queryBuilder()
                                            .orderBy("create_time", true)
                                            .where()
                                            .eq("moment_id", moment.getId())
                                            .query();

                // The picture type depends only on the attachment count: one row gives
                // SINGLE_PICTURE, two or more give MULTI_PICTURE, none adds nothing. A moment with
                // text and three attachments ends with [TEXT, MULTI_PICTURE].
                if (attachmentList != null && attachmentList.size() > 0) {

                    if (attachmentList.size() > 1) {

                        momentTypeList.add(BaseMoment.MomentType.MULTI_PICTURE);

                    } else {

                        momentTypeList.add(BaseMoment.MomentType.SINGLE_PICTURE);

                    }
                }

                // All five lists are set even when empty, so the moment reflects exactly what the
                // database holds for its id at read time.
                moment.setAttachmentList(attachmentList);
                moment.setMentionList(mentionList);
                moment.setLikeList(likeList);
                moment.setForwardList(forwardList);
                moment.setCommentList(commentList);

            }

        } catch (SQLException e) {

            Print.e(TAG, "getMomentFromDB an error!");
        }

        return momentList;
    }

    /**
     * Same paging and rebuilding as getMomentsFromDB with an extra sender_id filter, and it also
     * fills the UserMomentType list alongside the MomentType list. Failures behave the same way:
     * null when the page query fails, a partly rebuilt page when a child query fails.
     */
    @Override
    public List<Moment> getUserMomentsFromDB(String userId, long createTime, int rows) {

        List<Moment> momentList = null;

        try {

            // createTime 0 fetches the user's newest page; any other value returns only moments
            // strictly older than it, still at most rows.
            if (createTime == 0) {

                momentList = DatabaseHelper.getHelper().getDao(Moment.class).queryBuilder()
                                           .orderBy("create_time", false)
                                           .limit((long) rows)
                                           .where()
                                           .eq("moment_status", 0)
                                           .and()
                                           .eq("sender_id", userId)
                                           .query();
            } else {

                momentList = DatabaseHelper.getHelper().getDao(Moment.class).queryBuilder()
                                           .orderBy("create_time", false)
                                           .limit((long) rows)
                                           .where()
                                           .eq("moment_status", 0)
                                           .and()
                                           .eq("sender_id", userId)
                                           .and()
                                           .lt("create_time", createTime)
                                           .query();
            }

            for (int i = 0; i < momentList.size(); i++) {

                List<Attachment> attachmentList;
                List<Mention> mentionList;
                List<Like> likeList;
                List<Forward> forwardList;
                List<Comment> commentList;

                // The two type lists grow in step, so each MomentType entry has a matching
                // UserMomentType at the same index.
                List<BaseMoment.MomentType> momentTypeList = new ArrayList<BaseMoment.MomentType>();
                List<BaseMoment.UserMomentType> userMomentTypeList = new ArrayList<BaseMoment.UserMomentType>();

                Moment moment = momentList.get(i);

                moment.setMomentTypes(momentTypeList);
                moment.setUserMomentTypes(userMomentTypeList);


                if (!TextUtils.isEmpty(moment.getText())) {

                    momentTypeList.add(BaseMoment.MomentType.TEXT);
                    userMomentTypeList.add(BaseMoment.UserMomentType.TEXT);
                }

                attachmentList = DatabaseHelper.getHelper().getDao(Attachment.class).queryBuilder()
                                               .orderBy("create_time", true)
                                               .where()
                                               .eq("moment_id", moment.getId())
                                               .query();

                mentionList = DatabaseHelper.getHelper().getDao(Mention.class).queryBuilder()
                                            .orderBy("create_time", true)
                                            .where()
                                            .eq("moment_id", moment.getId())
                                            .query();

                likeList = DatabaseHelper.getHelper().getDao(Like.class).queryBuilder()
                                         .orderBy("create_time", true)
                                         .where()
                                         .eq("moment_id", moment.getId())
                                         .query();

                forwardList = DatabaseHelper.getHelper().getDao(Forward.class).queryBuilder()
                                            .orderBy("create_time", true)
                                            .where()
                                            .eq("moment_id", moment.getId())
                                            .query();

                commentList = DatabaseHelper.getHelper().getDao(Comment.class).queryBuilder()
                                            .orderBy("create_time", true)
                                            .where()
                                            .eq("moment_id", moment.getId())
                                            .query();

                if (attachmentList != null && attachmentList.size() > 0) {


                    if (attachmentList.size() > 1) {

                        momentTypeList.add(BaseMoment.MomentType.MULTI_PICTURE);
                        userMomentTypeList.add(BaseMoment.UserMomentType.MULTI_PICTURE);

                    } else {

                        momentTypeList.add(BaseMoment.MomentType.SINGLE_PICTURE);
                        userMomentTypeList.add(BaseMoment.UserMomentType.SINGLE_PICTURE);
                    }
                }

                moment.setAttachmentList(attachmentList);
                moment.setMentionList(mentionList);
                moment.setLikeList(likeList);
                moment.setForwardList(forwardList);
                moment.setCommentList(commentList);

            }

        } catch (SQLException e) {

            Print.e(TAG, "getMomentFromDB an error!");
        }

        return momentList;
    }

    /**
     * Looks a moment up by id without the moment_status filter the page queries use, so it also
     * finds moments those pages hide. It returns null when no row matches or when any query fails;
     * only the MomentType list is rebuilt, and no UserMomentType list is set here.
     */
    @Override
    public Moment getMomentInfoFromDB(String momentId) {

        Moment moment = null;

        try {

            moment = DatabaseHelper.getHelper().getDao(Moment.class).queryBuilder()
                                   .where()
                                   .eq("id", momentId)
                                   .queryForFirst();

            // Returning early keeps the child queries from running for an id that is not cached.
            if (moment == null) {
                return null;
            }

            List<Attachment> attachmentList;
            List<Mention> mentionList;
            List<Like> likeList;
            List<Forward> forwardList;
            List<Comment> commentList;

            List<BaseMoment.MomentType> momentTypeList = new ArrayList<BaseMoment.MomentType>();

            moment.setMomentTypes(momentTypeList);

            if (!TextUtils.isEmpty(moment.getText())) {

                momentTypeList.add(BaseMoment.MomentType.TEXT);
            }

            attachmentList = DatabaseHelper.getHelper().getDao(Attachment.class).queryBuilder()
                                           .orderBy("create_time", true)
                                           .where()
                                           .eq("moment_id", moment.getId())
                                           .query();

            mentionList = DatabaseHelper.getHelper().getDao(Mention.class).queryBuilder()
                                        .orderBy("create_time", true)
                                        .where()
                                        .eq("moment_id", moment.getId())
                                        .query();

            likeList = DatabaseHelper.getHelper().getDao(Like.class).queryBuilder()
                                     .orderBy("create_time", true)
                                     .where()
                                     .eq("moment_id", moment.getId())
                                     .query();

            forwardList = DatabaseHelper.getHelper().getDao(Forward.class).queryBuilder()
                                        .orderBy("create_time", true)
                                        .where()
                                        .eq("moment_id", moment.getId())
                                        .query();

            commentList = DatabaseHelper.getHelper().getDao(Comment.class).queryBuilder()
                                        .orderBy("create_time", true)
                                        .where()
                                        .eq("moment_id", moment.getId())
                                        .query();

            // Same rule as the page readers: one attachment gives SINGLE_PICTURE, more give
            // MULTI_PICTURE.
            if (attachmentList != null && attachmentList.size() > 0) {

                if (attachmentList.size() > 1) {

                    momentTypeList.add(BaseMoment.MomentType.MULTI_PICTURE);

                } else {

                    momentTypeList.add(BaseMoment.MomentType.SINGLE_PICTURE);
                }
            }

            moment.setAttachmentList(attachmentList);
            moment.setMentionList(mentionList);
            moment.setLikeList(likeList);
            moment.setForwardList(forwardList);
            moment.setCommentList(commentList);

        } catch (SQLException e) {

            Print.e(TAG, "getMomentInfoFromDB an error!");
            // Reset so a moment that was found but whose child lists failed to load is not
            // returned half filled.
            moment = null;
        }

        return moment;
    }

    /**
     * Matches on the attachment_id column rather than id and returns the first row found; null
     * when none matches or on SQLException.
     */
    @Override
    public Attachment getAttachMentFromDB(String attachmentId) {

        Attachment attachment = null;

        try {
            attachment = DatabaseHelper.getHelper().getDao(Attachment.class).queryBuilder()
                                       .where()
                                       .eq("attachment_id", attachmentId)
                                       .queryForFirst();
        } catch (SQLException e) {

            Print.e(TAG, "getAttachMentFromDB an error!");
        }

        return attachment;
    }

    /**
     * Returns the moment's attachments oldest first, an empty list when it has none, and null only
     * when the query throws.
     */
    @Override
    public List<Attachment> getMomentAttachMentsFromDB(String momentId) {

        List<Attachment> attachmentList = null;

        try {
            attachmentList = DatabaseHelper.getHelper().getDao(Attachment.class).queryBuilder()
                                           .orderBy("create_time", true)
                                           .where()
                                           .eq("moment_id", momentId)
                                           .query();
        } catch (SQLException e) {

            Print.e(TAG, "getMomentAttachMentsFromDB an error!");
        }

        return attachmentList;
    }

    /**
     * Returns the first comment with that id, or null when none exists or the query fails.
     */
    @Override
    public Comment getCommentFormDB(String commentId) {

        Comment comment = null;

        try {
            comment = DatabaseHelper.getHelper().getDao(Comment.class).queryBuilder()
                                    .where()
                                    .eq("id", commentId)
                                    .queryForFirst();

        } catch (SQLException e) {

            Print.e(TAG, "getCommentFormDB an error!");
        }

        return comment;
    }

    /**
     * Sends the delete request only; the cached rows stay until deleteMomentFromDB is called for
     * the same moment.
     */
    @Override
    public void deleteMoment(Moment moment) {

        GlobalApplication.getHttpKit().deleteMoment(moment);
    }

    /**
     * Removes the moment's comments, likes and attachments by moment_id, then the moment row
     * itself. The two helper calls catch their own SQLException, so a failure there is logged and
     * the rest still runs; a failure in the attachment or moment delete skips what follows. Only
     * the id is read from the argument, and Dao.delete matches by id, so a Moment built with just
     * setId, as the push handler does, is enough.
     */
    @Override
    public void deleteMomentFromDB(Moment moment) {

        try {

            deleteAllCommentByMomentId(moment.getId());

            deleteAllLikeByMomentId(moment.getId());

            DeleteBuilder deleteBuilder = null;

            deleteBuilder = DatabaseHelper.getHelper().getDao(Attachment.class).deleteBuilder();
            deleteBuilder.where()
                         .eq("moment_id", moment.getId());
            deleteBuilder.delete();

            DatabaseHelper.getHelper().getDao(Moment.class).delete(moment);

        } catch (SQLException e) {

            Print.e(TAG, "deleteComment an error!");
        }

    }

    /**
     * Upserts the moment row, then each attachment, like, comment and forward row by its id, then
     * replaces the moment's mentions. Null or empty child lists are skipped, which leaves existing
     * rows of that kind untouched. Any SQLException ends the remaining writes and is caught
     * without a log entry. parseGetMoments calls this for every moment it builds.
     */
    @Override
    public void createOrUpdateMoment(Moment moment) {

        try {
            DatabaseHelper.getHelper().getDao(Moment.class).createOrUpdate(moment);

            if (moment.getAttachmentList() != null && moment.getAttachmentList().size() > 0) {

                for (Attachment attachment : moment.getAttachmentList()) {

                    DatabaseHelper.getHelper().getDao(Attachment.class).createOrUpdate(attachment);
                }
            }

            if (moment.getLikeList() != null && moment.getLikeList().size() > 0) {

                for (Like like : moment.getLikeList()) {

                    DatabaseHelper.getHelper().getDao(Like.class).createOrUpdate(like);
                }
            }

            if (moment.getCommentList() != null && moment.getCommentList().size() > 0) {

                for (Comment comment : moment.getCommentList()) {

                    DatabaseHelper.getHelper().getDao(Comment.class).createOrUpdate(comment);
                }
            }

            if (moment.getForwardList() != null && moment.getForwardList().size() > 0) {

                for (Forward forward : moment.getForwardList()) {

                    DatabaseHelper.getHelper().getDao(Forward.class).createOrUpdate(forward);
                }
            }

            if (moment.getMentionList() != null && moment.getMentionList().size() > 0) {

                // Mentions have generated ids, so createOrUpdate always inserts. The moment's old
                // mention rows are removed first, or every re-parse would add them again.
                DeleteBuilder mentionDeleteBuilder = DatabaseHelper.getHelper().getDao(Mention.class).deleteBuilder();
                mentionDeleteBuilder.where()
                                    .eq("moment_id", moment.getId());
                mentionDeleteBuilder.delete();

                for (Mention mention : moment.getMentionList()) {

                    DatabaseHelper.getHelper().getDao(Mention.class).createOrUpdate(mention);
                }
            }


        } catch (SQLException e) {

        }
    }

    /**
     * Network only; storing a comment locally goes through createComment.
     */
    @Override
    public void sendComment(Comment comment) {

        GlobalApplication.getHttpKit().sendComment(comment);

    }

    /**
     * Plain insert, unlike the createOrUpdate calls used for moments and forwards, so the comment
     * is expected to be new; a failing insert is logged and otherwise ignored.
     */
    @Override
    public void createComment(Comment comment) {

        try {

            DatabaseHelper.getHelper().getDao(Comment.class)
                          .create(comment);

        } catch (SQLException e) {

            Print.e(TAG, "createComment an error!");
        }

    }

    /**
     * Network only; the cached row is removed separately through deleteCommentFromDB.
     */
    @Override
    public void deleteComment(Comment comment) {

        GlobalApplication.getHttpKit().deleteComment(comment);

    }

    /**
     * Dao.delete matches the row by the comment's id, so a Comment carrying only an id, as built
     * for push scene type 17, removes the cached row; no match simply deletes nothing.
     */
    @Override
    public void deleteCommentFromDB(Comment comment) {

        try {

            DatabaseHelper.getHelper().getDao(Comment.class).delete(comment);

        } catch (SQLException e) {

            Print.e(TAG, "deleteComment an error!");
        }

    }

    /**
     * Deletes every comment whose moment_id matches; zero matches is not an error. Also used by
     * deleteMomentFromDB as its first step.
     */
    @Override
    public void deleteAllCommentByMomentId(String momentId) {

        try {

            DeleteBuilder deleteBuilder = DatabaseHelper.getHelper().getDao(Comment.class).deleteBuilder();
            deleteBuilder.where()
                         .eq("moment_id", momentId);
            deleteBuilder.delete();

        } catch (SQLException e) {

            Print.e(TAG, "deleteAllCommentByMomentId an error!");
        }

    }

    /**
     * Network only; the cached like is added with createLike.
     */
    @Override
    public void like(Like like) {

        GlobalApplication.getHttpKit().like(like);

    }

    /**
     * Network only and keyed by the moment id alone; cached likes are removed separately through
     * deleteLike or deleteAllLikeByMomentId.
     */
    @Override
    public void unLike(String momentId) {

        GlobalApplication.getHttpKit().unLike(momentId);

    }

    /**
     * Plain insert of a single like row; errors are logged and dropped.
     */
    @Override
    public void createLike(Like like) {

        try {

            DatabaseHelper.getHelper().getDao(Like.class).create(like);

        } catch (SQLException e) {

            Print.e(TAG, "createLike an error!");
        }
    }

    /**
     * Removes the row matching the like's id through Dao.delete.
     */
    @Override
    public void deleteLike(Like like) {

        try {

            DatabaseHelper.getHelper().getDao(Like.class).delete(like);

        } catch (SQLException e) {

            Print.e(TAG, "deleteLike an error!");
        }
    }

    /**
     * Removes every like for the moment, whoever made it; deleteMomentFromDB calls it after the
     * comments are cleared.
     */
    @Override
    public void deleteAllLikeByMomentId(String momentId) {

        try {

            DeleteBuilder deleteBuilder = DatabaseHelper.getHelper().getDao(Like.class).deleteBuilder();
            deleteBuilder.where()
                         .eq("moment_id", momentId);
            deleteBuilder.delete();

        } catch (SQLException e) {

            Print.e(TAG, "deleteAllLikeByMomentId an error!");
        }
    }

    /**
     * Sends the share request; on success callBackListener fills the Forward read from the
     * response's transmission values with the returned url, image and content, stores it and posts
     * WHAT_SHARE_MOMENT.
     */
    @Override
    public void shareMoment(Forward forward) {

        GlobalApplication.getHttpKit().shareMoment(forward);
    }

    /**
     * Upserts by the forward's id, so storing the same share twice updates one row instead of
     * adding another.
     */
    @Override
    public void createOrUpdateForward(Forward forward) {

        try {

            DatabaseHelper.getHelper().getDao(Forward.class).createOrUpdate(forward);

        } catch (SQLException e) {

            Print.e(TAG, "createForward an error!");
        }

    }

    /**
     * Lists moment-related push messages newest first by recive_time_, turning each stored
     * PushMessage back into its message object with create() and casting it to MomentMessage. The
     * conditions are chained in the order written: type TDS, or scene types 16 or 18, then a ne on
     * suid_ against the current user's uid, read from UserManager at query time. It never returns
     * null: no rows or an SQLException both give an empty list.
     */
    @Override
    public List<MomentMessage> getMomentMessages() {

        List<MomentMessage> momentMessageList = new ArrayList<MomentMessage>();

        try {

            List<PushMessage> pushMessageList = DatabaseHelper.getHelper().getDao(PushMessage.class).queryBuilder()
                                                              .orderBy("recive_time_", false)
                                                              .where()
                                                              .eq("type_", "TDS")
                                                              .or()
                                                              .eq("scene_baee_pushmessage_type_", 16)
                                                              .or()
                                                              .eq("scene_baee_pushmessage_type_", 18)
                                                              .and()
                                                              .ne("suid_", UserManager.getInstance().getUser().getUid())
                                                              .query();

            if (pushMessageList != null && pushMessageList.size() > 0) {

                for (int i = 0; i < pushMessageList.size(); i++) {

                    momentMessageList.add((MomentMessage) pushMessageList.get(i).create());
                }

            }

        } catch (SQLException e) {

            Log.e(TAG, "getMomentMessages an error");
        }

        return momentMessageList;
    }

    /**
     * Deletes push messages by the same type and scene conditions as getMomentMessages but without
     * the sender condition, so the current user's own rows go too. Returns true whenever the
     * delete statement ran, even if it removed nothing, and false only on SQLException.
     */
    @Override
    public boolean clearMomentMessages() {

        boolean isSuccess = false;

        try {

            DeleteBuilder deleteBuilder = DatabaseHelper.getHelper().getDao(PushMessage.class).deleteBuilder();

            deleteBuilder.where()
                         .eq("type_", "TDS")
                         .or()
                         .eq("scene_baee_pushmessage_type_", 16)
                         .or()
                         .eq("scene_baee_pushmessage_type_", 18);

            deleteBuilder.delete();

            isSuccess = true;

        } catch (SQLException e) {

            Log.e(TAG, "clearMomentMessages an error");
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * True when at least one unread row matches TDS or scene types 16 or 18. Unlike
     * getUnreadMomentMessages there is no suid_ condition, so the user's own unread messages
     * count. The whole list is loaded just to test its size; any SQLException yields false.
     */
    @Override
    public boolean haveUnreadMomentMessage() {

        boolean isHaveUnread = false;

        try {

            List<PushMessage> pushMessageList = DatabaseHelper.getHelper().getDao(PushMessage.class).queryBuilder()
                                                              .where()
                                                              .eq("type_", "TDS")
                                                              .or()
                                                              .eq("scene_baee_pushmessage_type_", 16)
                                                              .or()
                                                              .eq("scene_baee_pushmessage_type_", 18)
                                                              .and()
                                                              .eq("is_read_", false)
                                                              .query();

            if (pushMessageList != null && pushMessageList.size() > 0) {

                isHaveUnread = true;
            } else {

                isHaveUnread = false;
            }


        } catch (SQLException e) {

            Log.e(TAG, "haveUnreadMomentMessage an error");
        }

        return isHaveUnread;
    }

    /**
     * Same query as getMomentMessages plus is_read_ false. Returns null, not an empty list, both
     * when nothing is unread and when the query fails, so callers must check for null.
     */
    @Override
    public List<MomentMessage> getUnreadMomentMessages() {

        try {

            List<PushMessage> pushMessageList = DatabaseHelper.getHelper().getDao(PushMessage.class).queryBuilder()
                                                              .orderBy("recive_time_", false)
                                                              .where()
                                                              .eq("type_", "TDS")
                                                              .or()
                                                              .eq("scene_baee_pushmessage_type_", 16)
                                                              .or()
                                                              .eq("scene_baee_pushmessage_type_", 18)
                                                              .and()
                                                              .ne("suid_", UserManager.getInstance().getUser().getUid())
                                                              .and()
                                                              .eq("is_read_", false)
                                                              .query();

            if (pushMessageList != null && pushMessageList.size() > 0) {

                List<MomentMessage> momentMessageList = new ArrayList<MomentMessage>();

                for (int i = 0; i < pushMessageList.size(); i++) {

                    momentMessageList.add((MomentMessage) pushMessageList.get(i).create());
                }

                return momentMessageList;
            }

        } catch (SQLException e) {

            Log.e(TAG, "getUnreadMomentMessages an error");
        }

        return null;
    }

    /**
     * Marks unread moment messages as read in one UPDATE; rows already read are excluded by the
     * last condition, and there is no sender condition, so the user's own messages are marked too.
     */
    @Override
    public void updateMomentMessageToRead() {

        try {

            UpdateBuilder updateBuilder = DatabaseHelper.getHelper().getDao(PushMessage.class).updateBuilder();

            updateBuilder
                    .updateColumnValue("is_read_", true)
                    .where()
                    .eq("type_", "TDS")
                    .or()
                    .eq("scene_baee_pushmessage_type_", 16)
                    .or()
                    .eq("scene_baee_pushmessage_type_", 18)
                    .and()
                    .eq("is_read_", false);

            updateBuilder.update();

        } catch (SQLException e) {

            Log.e(TAG, "updateMomentMessageToRead an error");

        }

    }

    /**
     * Returns the newest unread IFM message, rebuilt with create() and cast to
     * CommendFriendsMessage, or null when there is none or the query fails.
     */
    @Override
    public CommendFriendsMessage queryCommendFriendMessage() {

        try {

            PushMessage pushMessage = DatabaseHelper.getHelper().getDao(PushMessage.class).queryBuilder()
                                                    .orderBy("recive_time_", false)
                                                    .where()
                                                    .eq("type_", "IFM")
                                                    .and()
                                                    .eq("is_read_", false)
                                                    .queryForFirst();

            if (pushMessage != null) {

                return (CommendFriendsMessage) pushMessage.create();
            } else {

                return null;
            }

        } catch (SQLException e) {

            Log.e(TAG, "queryCommendFriendMessage an error");

        }

        return null;

    }

    /**
     * Deletes every IFM message, read or not.
     */
    @Override
    public void clearCommendFriendMessage() {

        try {

            DeleteBuilder deleteBuilder = DatabaseHelper.getHelper().getDao(PushMessage.class).deleteBuilder();

            deleteBuilder.where()
                         .eq("type_", "IFM");
            deleteBuilder.delete();

        } catch (SQLException e) {

            Print.e(TAG, "clearCommendFriendMessage an error!");
        }

    }

    /**
     * Both updateColumnValue calls add to the same builder, so one UPDATE sets is_read_ and
     * is_treated_ to true on every unread IFM row. Rows already read keep their current
     * is_treated_ value.
     */
    @Override
    public void updateCommendFriendMessageToRead() {

        try {

            UpdateBuilder updateBuilder = DatabaseHelper.getHelper().getDao(PushMessage.class).updateBuilder();

            updateBuilder.updateColumnValue("is_read_", true);
            updateBuilder
                    .updateColumnValue("is_treated_", true)
                    .where()
                    .eq("type_", "IFM")
                    .and()
                    .eq("is_read_", false);

            updateBuilder.update();

        } catch (SQLException e) {

            Log.e(TAG, "updateCommendFriendMessageToRead an error");
        }

    }

    /**
     * Registers this instance for HTTP results and for five push message types; the upload chain,
     * share replies and all push handling run through the callbacks registered here.
     */
    @Override
    public void bindListener() {

        HttpCallbackManager.getInstance().registerHttpResultListener(this);
        PushMessageCenter.getInstance().registerListener("FMN", this);
        PushMessageCenter.getInstance().registerListener("FMC", this);
        PushMessageCenter.getInstance().registerListener("TDS", this);
        PushMessageCenter.getInstance().registerListener("FML", this);
        PushMessageCenter.getInstance().registerListener("IFM", this);
    }

    @Override
    public void unBindListener() {

    }

    /**
     * Turns a moments reply into Moment objects. The body must be an object whose re_result is an
     * array, otherwise getJSONArray throws JSONException to the caller. Each element is mapped
     * field by field, given its type lists, added to the result and stored with
     * createOrUpdateMoment before the next element is read. An empty array returns an empty list
     * and makes no profile call.
     */
    private List<Moment> parseGetMoments(String json) throws JSONException {

        List<Moment> momentList = new ArrayList<Moment>();

        // Sender details for one profile request after the loop; repeated senders collapse only as
        // far as MomentUserInfor's own equality allows.
        Set<MomentUserInfor> momentUserInforSet = new HashSet<MomentUserInfor>();

        JSONObject object = null;

        object = new JSONObject(json);
        JSONArray jsonArray = object.getJSONArray("re_result");

        if (jsonArray != null && jsonArray.length() > 0) {

            for (int i = 0; i < jsonArray.length(); i++) {

                List<BaseMoment.MomentType> momentTypeList = new ArrayList<BaseMoment.MomentType>();
                List<BaseMoment.UserMomentType> userMomentTypeList = new ArrayList<BaseMoment.UserMomentType>();

                Moment moment = new Moment();
                moment.setMomentTypes(momentTypeList);
                moment.setUserMomentTypes(userMomentTypeList);

                JSONObject jsonObject = jsonArray.optJSONObject(i);

                // The opt getters do not throw on a missing key: optString gives its empty
                // default, optLong 0 and optDouble NaN, so a partial element still yields a
                // Moment.
                moment.setId(jsonObject.optString("id"));
                moment.setSenderId(jsonObject.optString("uid"));
                moment.setName(jsonObject.optString("nickname"));

                // The label is set only when present and not JSON null, so identity stays unset
                // instead of receiving optString's text for a JSON null.
                if (!jsonObject.isNull("social_identity_label")) {

                    moment.setIdentity(jsonObject.optString("social_identity_label"));

                }

                MomentUserInfor momentUserInfor = new MomentUserInfor();

                momentUserInfor.setUid(moment.getSenderId());

                momentUserInfor.setNickName(moment.getName());

                momentUserInfor.setSocialIdentityLabel(moment.getIdentity());

                momentUserInforSet.add(momentUserInfor);

                // Stored as received; the local page readers only list rows whose moment_status is
                // 0, so a moment with another status is cached but hidden from them, while
                // getMomentInfoFromDB still finds it.
                moment.setMomentStatus(jsonObject.optInt("status"));

                // addtime becomes the create time that the local readers sort and page on.
                moment.setCreateTime(jsonObject.optLong("addtime"));

                moment.setLongitude(jsonObject.optDouble("longitude"));

                moment.setLatitude(jsonObject.optDouble("latitude"));

                moment.setAddress(jsonObject.optString("address"));

                // Missing content gives an empty string, so no text is set and no TEXT type is
                // added.
                String text = jsonObject.optString("content");

                if (!TextUtils.isEmpty(text)) {

                    moment.setText(text);

                    momentTypeList.add(BaseMoment.MomentType.TEXT);
                    userMomentTypeList.add(BaseMoment.UserMomentType.TEXT);
                }

                // attachment holds plain ids; each entry becomes an Attachment carrying only that
                // id and the moment id, in array order.
                JSONArray attachIdJsonArray = jsonObject.optJSONArray("attachment");

                if (attachIdJsonArray != null && attachIdJsonArray.length() > 0) {

                    List<Attachment> attachmentList = new ArrayList<Attachment>();

                    for (int j = 0; j < attachIdJsonArray.length(); j++) {

                        Attachment attachment = new Attachment();

                        attachment.setAttachmentId(attachIdJsonArray.getString(j));
                        attachment.setMomentId(moment.getId());

                        attachmentList.add(attachment);
                    }

                    moment.setAttachmentList(attachmentList);

                    // One id gives SINGLE_PICTURE, two or more MULTI_PICTURE, keeping both type
                    // lists in step.
                    if (moment.getAttachmentList().size() > 1) {

                        momentTypeList.add(BaseMoment.MomentType.MULTI_PICTURE);
                        userMomentTypeList.add(BaseMoment.UserMomentType.MULTI_PICTURE);

                    } else {

                        momentTypeList.add(BaseMoment.MomentType.SINGLE_PICTURE);
                        userMomentTypeList.add(BaseMoment.UserMomentType.SINGLE_PICTURE);
                    }

                }

                // reminds entries become mentions of this moment with the user id, nickname and
                // addtime.
                JSONArray metionJsonArray = jsonObject.optJSONArray("reminds");

                if (metionJsonArray != null && metionJsonArray.length() > 0) {

                    List<Mention> mentionList = new ArrayList<Mention>();
                    JSONObject mentionJsonObject = null;

                    for (int j = 0; j < metionJsonArray.length(); j++) {

                        mentionJsonObject = metionJsonArray.optJSONObject(j);

                        Mention mention = new Mention();

                        mention.setMentionUserId(mentionJsonObject.optString("uid"));
                        mention.setMomentId(moment.getId());
                        mention.setName(mentionJsonObject.optString("nickname"));
                        mention.setCreateTime(mentionJsonObject.optLong("addtime"));

                        mentionList.add(mention);
                    }

                    moment.setMentionList(mentionList);
                }

                // Likes are read from praise.users; each keeps the server's id, which
                // createOrUpdate later matches on.
                JSONObject likesJsonObject = jsonObject.optJSONObject("praise");

                JSONArray likeJsonArray = likesJsonObject.optJSONArray("users");

                if (likeJsonArray != null && likeJsonArray.length() > 0) {

                    List<Like> likeList = new ArrayList<Like>();
                    JSONObject likeJsonObject = null;

                    for (int j = 0; j < likeJsonArray.length(); j++) {

                        likeJsonObject = likeJsonArray.optJSONObject(j);

                        Like like = new Like();

                        like.setId(likeJsonObject.optString("id"));
                        like.setLikerId(likeJsonObject.optString("uid"));
                        like.setMomentId(moment.getId());
                        like.setName(likeJsonObject.optString("nickname"));
                        like.setCreateTime(likeJsonObject.optLong("addtime"));

                        likeList.add(like);
                    }

                    moment.setLikeList(likeList);
                }

                // Comments come from comments.users, where info holds the text.
                JSONObject commentsJsonObject = jsonObject.optJSONObject("comments");

                JSONArray commentJsonArray = commentsJsonObject.optJSONArray("users");

                if (commentJsonArray != null && commentJsonArray.length() > 0) {

                    List<Comment> commentList = new ArrayList<Comment>();
                    JSONObject commentJsonObject = null;

                    for (int j = 0; j < commentJsonArray.length(); j++) {

                        commentJsonObject = commentJsonArray.optJSONObject(j);

                        Comment comment = new Comment();

                        comment.setId(commentJsonObject.optString("id"));
                        comment.setMomentId(moment.getId());
                        comment.setFromUserId(commentJsonObject.optString("uid"));
                        comment.setFromUserName(commentJsonObject.optString("nickname"));

                        // The to-user fields are set only when pk_nickname is present and not JSON
                        // null; otherwise both stay unset and pk_uid is not read at all.
                        if (!commentJsonObject.isNull("pk_nickname")) {

                            comment.setToUserName(commentJsonObject.optString("pk_nickname"));
                            comment.setToUserId(commentJsonObject.optString("pk_uid"));
                        }

                        comment.setCreateTime(commentJsonObject.optLong("addtime"));
                        comment.setText(commentJsonObject.optString("info"));

                        commentList.add(comment);
                    }

                    moment.setCommentList(commentList);
                }

                // Forwards come from shares.users in the same way, one row per entry.
                JSONObject forwardsJsonObject = jsonObject.optJSONObject("shares");

                JSONArray forwardJsonArray = forwardsJsonObject.optJSONArray("users");

                if (forwardJsonArray != null && forwardJsonArray.length() > 0) {

                    List<Forward> forwardList = new ArrayList<Forward>();
                    JSONObject forwardJsonObject = null;

                    for (int j = 0; j < forwardJsonArray.length(); j++) {

                        forwardJsonObject = forwardJsonArray.optJSONObject(j);

                        Forward forward = new Forward();

                        // "id" is the share record's own id and is this row's primary key.
                        forward.setId(forwardJsonObject.optString("id"));
                        forward.setForwardUserId(forwardJsonObject.optString("uid"));
                        forward.setName(forwardJsonObject.optString("nickname"));
                        forward.setMomentId(moment.getId());
                        forward.setCreateTime(forwardJsonObject.optLong("addtime"));

                        forwardList.add(forward);
                    }

                    moment.setForwardList(forwardList);
                }

                // Storing each moment right after it is built means that if a later element
                // throws, the earlier ones are already in the database even though the caller gets
                // no list.
                momentList.add(moment);

                createOrUpdateMoment(moment);

            }

            // One profile request for all senders of the page, made only when the array had
            // elements.
            UserProfileManager.getInstance().addAndLoadProfile(momentUserInforSet);


        }

        return momentList;
    }

    /**
     * Dispatches HTTP replies by type, with result code 0 meaning success. For the three fetch
     * types a parse error or a non-zero code posts the matching failure event with the response
     * message. Upload and share replies post nothing on failure, and types without a case are
     * ignored.
     */
    @Override
    public void callBackListener(Response response) {

        switch (response.getType()) {
            case HttpUiMessage.TYPE_GET_MOMENTS:

                if (response.getResultCode() == 0) {

                    List<Moment> momentList;
                    try {
                        // Parsing also writes every moment to the database, so the rows are
                        // written before the event is posted.
                        momentList = parseGetMoments(response.getJsonValue());

                        EventCenter.post("__MOMENTS_TOPIC__", EventType.MomentEventType.WHAT_GET_MOMENTS, momentList);

                    } catch (JSONException e) {

                        e.printStackTrace();

                        EventCenter.post("__MOMENTS_TOPIC__", EventType.MomentEventType.WHAT_GET_MOMENTS_FAIL, response.getMessage());

                    }
                } else {

                    EventCenter.post("__MOMENTS_TOPIC__", EventType.MomentEventType.WHAT_GET_MOMENTS_FAIL, response.getMessage());
                }
                break;

            case HttpUiMessage.TYPE_GET_USER_MOMENTS:

                if (response.getResultCode() == 0) {

                    List<Moment> momentList;

                    try {

                        momentList = parseGetMoments(response.getJsonValue());

                        EventCenter.post("__MOMENTS_TOPIC__", EventType.MomentEventType.WHAT_GET_USER_MOMENTS, momentList);

                    } catch (JSONException e) {

                        e.printStackTrace();

                        EventCenter.post("__MOMENTS_TOPIC__", EventType.MomentEventType.WHAT_GET_USER_MOMENTS_FAIL, response.getMessage());
                    }

                } else {

                    EventCenter.post("__MOMENTS_TOPIC__", EventType.MomentEventType.WHAT_GET_USER_MOMENTS_FAIL, response.getMessage());
                }

                break;

            case HttpUiMessage.TYPE_GET_MOMENT_INFO:

                if (response.getResultCode() == 0) {

                    List<Moment> momentList;

                    try {

                        // The single-moment reply uses the same re_result array layout, so the
                        // shared parser is reused and only its first element is posted. Failure
                        // here posts WHAT_GET_MOMENTS_FAIL, the same event the feed uses.
                        momentList = parseGetMoments(response.getJsonValue());

                        EventCenter.post("__MOMENTS_TOPIC__", EventType.MomentEventType.WHAT_GET_MOMENT_INFO, momentList.get(0));

                    } catch (JSONException e) {

                        e.printStackTrace();

                        EventCenter.post("__MOMENTS_TOPIC__", EventType.MomentEventType.WHAT_GET_MOMENTS_FAIL, response.getMessage());
                    }
                } else {

                    EventCenter.post("__MOMENTS_TOPIC__", EventType.MomentEventType.WHAT_GET_MOMENTS_FAIL, response.getMessage());
                }

                break;

            case HttpUiMessage.TYPE_UPLOAD_FILE:

                // A non-zero result code or a JSONException stops the chain here: the remaining
                // attachments are not uploaded, the moment is not sent, and no event is posted.
                if (response.getResultCode() == 0) {

                    try {

                        JSONObject object = new JSONObject(response.getJsonValue());
                        JSONObject re_resultJson = object.getJSONObject("re_result");
                        String attachMentId = re_resultJson.optString("id");

                        // The moment and the current index travel with the request as transmission
                        // values, so each reply knows which attachment it belongs to without any
                        // state in this class.
                        Moment moment = (Moment) response.getTransmissionValue().get("moment");
                        int attachNumber = (Integer) response.getTransmissionValue().get("attach_number");

                        List<Attachment> attachmentList= moment.getAttachmentList();
                        attachmentList.get(attachNumber).setAttachmentId(attachMentId);
                        // Example with three attachments: replies for indexes 0 and 1 trigger
                        // uploads of 1 and 2; the reply for 2 makes attachNumber 3, which is not
                        // below 3, so the moment is sent.
                        attachNumber++;

                        // Attachments are uploaded one at a time; the moment is sent after the last one.
                        if (attachNumber < attachmentList.size()) {

                            GlobalApplication.getHttpKit().uploadAttachment(moment, attachNumber);

                        } else {

                            GlobalApplication.getHttpKit().sendMoment(moment);
                        }

                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                }

                break;

            case HttpUiMessage.TYPE_SHARE_MOMENT:

                if (response.getResultCode() == 0) {

                    try {

                        JSONObject object = new JSONObject(response.getJsonValue());
                        JSONObject re_resultJson = object.getJSONObject("re_result");

                        String shareUrl = re_resultJson.optString("url");
                        String imageUrl = re_resultJson.optString("img");
                        String content = re_resultJson.optString("content");

                        // The Forward is taken from the response's transmission values under the
                        // key forward, given the server's share link, image and content, stored,
                        // then posted to listeners.
                        Forward forward = (Forward) response.getTransmissionValue().get("forward");

                        forward.setShareUrl(shareUrl);
                        forward.setImageUrl(imageUrl);
                        forward.setContent(content);

                        createOrUpdateForward(forward);

                        EventCenter.post("__MOMENTS_TOPIC__", EventType.MomentEventType.WHAT_SHARE_MOMENT, forward);

                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                }
                break;

            // Only logs the outcome; neither the database nor the UI is updated here.
            case HttpUiMessage.TYPE_DELETE_COMMENT:

                if (response.getResultCode() == 0) {

                    Log.e(TAG, "delete comment ok");

                } else {

                    Log.e(TAG, "delete comment fail");
                }
                break;


        }
    }

    /**
     * Single-message delivery only logs; all handling is in onRecivePushMessages.
     */
    @Override
    public void onRecivePushMessage(String type, PushMessage msg) {

        Print.e(TAG, "onRecivePushMessage");
    }

    /**
     * Handles each message of the batch in order. MomentMessage instances are routed by type TDS
     * first, then by scene type; other messages are ignored unless they are CommendFriendsMessage
     * instances of type IFM. Refetches go through getMomentInfo, so their results arrive later
     * through callBackListener, while the notification events here are posted at once. Several
     * branches skip work when suid equals the current user's uid.
     */
    @Override
    public void onRecivePushMessages(String type, List<PushMessage> msgs) {

        Print.e(TAG, "onRecivePushMessage");

        for (int i = 0; i < msgs.size(); i++) {

            PushMessage message = msgs.get(i);

            if (message instanceof MomentMessage) {

                MomentMessage momentMessage = (MomentMessage) message;

                // TDS is checked before the scene type, so a TDS message never reaches the scene
                // branches and always posts the new-message event, whoever sent it.
                if (momentMessage.getType().equals("TDS")) {

                    getMomentInfo(momentMessage.getMomentId());

                    EventCenter.post("__MOMENTS_TOPIC__", EventType.MomentEventType.WHAT_MOMENT_NEW_MESSAGE);

                } else if (momentMessage.getSceneBasePushMessageType() == 14) {

                    // Scene 14 only raises the red-point event, and only for messages from other
                    // users; nothing is fetched or stored.
                    if (!momentMessage.getSuid().equals(UserManager.getInstance().getUser().getUid())) {

                        EventCenter.post("__MOMENTS_TOPIC__", EventType.MomentEventType.WHAT_MOMENT_SHOW_RED_POINT);
                    }

                } else if (momentMessage.getSceneBasePushMessageType() == 15) {

                    // Scene 15 from another user removes the cached moment and its comments, likes
                    // and attachments; a Moment holding just the id is enough for
                    // deleteMomentFromDB.
                    if (!momentMessage.getSuid().equals(UserManager.getInstance().getUser().getUid())) {

                        Moment moment = new Moment();

                        moment.setId(momentMessage.getMomentId());

                        deleteMomentFromDB(moment);
                    }

                } else if (momentMessage.getSceneBasePushMessageType() == 16) {

                    // Scenes 16 and 18 refetch the moment even when the current user sent the
                    // message, but announce only other users' messages.
                    getMomentInfo(momentMessage.getMomentId());


                    if (!momentMessage.getSuid().equals(UserManager.getInstance().getUser().getUid())) {

                        EventCenter.post("__MOMENTS_TOPIC__", EventType.MomentEventType.WHAT_MOMENT_NEW_MESSAGE);
                    }



                } else if (momentMessage.getSceneBasePushMessageType() == 17) {

                    // Scene 17 deletes the cached comment by id regardless of who sent the
                    // message.
                    Comment comment = new Comment();

                    comment.setId(momentMessage.getCommentId());

                    deleteCommentFromDB(comment);

                } else if (momentMessage.getSceneBasePushMessageType() == 18) {

                    getMomentInfo(momentMessage.getMomentId());


                    if (!momentMessage.getSuid().equals(UserManager.getInstance().getUser().getUid())) {

                        EventCenter.post("__MOMENTS_TOPIC__", EventType.MomentEventType.WHAT_MOMENT_NEW_MESSAGE);
                    }

                }


            } else if (message instanceof  CommendFriendsMessage) {

                CommendFriendsMessage commendFriendsMessage = (CommendFriendsMessage) message;

                if (commendFriendsMessage.getType().equals("IFM")) {

                    // Looks the recommended ids up through UserProfileManager; one result posts
                    // that user with WHAT_COMMEND_SINGLE_FRIEND, two or more post the list with
                    // WHAT_COMMEND_MULTI_FRIENDS, and a null or empty result posts nothing.
                    List<UserInfo> userInfoList =
                            UserProfileManager.getInstance().query(commendFriendsMessage.getCommendFriendIds());


                    if (userInfoList != null && userInfoList.size() > 0) {

                        if (userInfoList.size() > 1) {

                            EventCenter.post("__MOMENTS_TOPIC__", EventType.MomentEventType.WHAT_COMMEND_MULTI_FRIENDS, userInfoList);

                        } else {

                            EventCenter.post("__MOMENTS_TOPIC__", EventType.MomentEventType.WHAT_COMMEND_SINGLE_FRIEND, userInfoList.get(0));
                        }
                    }

                }

            }

        }
    }
}
