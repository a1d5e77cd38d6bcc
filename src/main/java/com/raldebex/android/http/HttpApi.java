/*
 * Gathers in one interface the server endpoint URLs, each formed by appending a path to a single
 * root, together with the request operations declared beside them. The constants are compile-time
 * strings that any implementer or caller can read, and several paths appear under more than one
 * constant name. The operations cover login and registration, contacts and profiles, one-to-one
 * and group chat with attachments, moments with comments, likes and shares, friends and tags, and
 * other account features.
 */
package com.raldebex.android.http;

import com.raldebex.android.modules.message.models.ChatMessage;
import com.raldebex.android.modules.moments.models.Comment;
import com.raldebex.android.modules.moments.models.Forward;
import com.raldebex.android.modules.moments.models.Like;
import com.raldebex.android.modules.moments.models.Moment;

import java.util.Set;

/**
 * Interface constants are implicitly public static final, so other classes read them as HttpApi.X
 * without an instance.
 */
public interface HttpApi {

    /**
     * Every other URL is concatenated from this root, so editing it moves all endpoints together;
     * it ends with a slash so each path can be appended directly.
     */
    String ROOT_HOST_NAME = "https://api.example/app/index.php/api/act/";
    String SEND_MESSAGE_URL = ROOT_HOST_NAME + "state__putMsg";
    String GET_MESSAGE_URL = ROOT_HOST_NAME + "state__getMsg";
    String ACK_MESSAGE_URL = ROOT_HOST_NAME + "state__ackMsg";
    String SEND_TALK_MESSAGE = ROOT_HOST_NAME + "state__putTalkMsg";
    String UPLOAD_ATTACHMENT_URL = ROOT_HOST_NAME + "state__upload";
    String CREATE_GROUP_URL = ROOT_HOST_NAME + "state__createTalks";
    String DISSMISS_GROUP_URL = ROOT_HOST_NAME + "state__dissolutionTalks";
    String INVITE_TO_GROUP_URL = ROOT_HOST_NAME + "state__inviteTalksUser";
    String QUIT_GROUP_URL = ROOT_HOST_NAME + "state__quitTalks";
    /**
     * Ends with an open id= query parameter, so the attachment id must be appended as the last
     * text of the URL.
     */
    String DOWNLOAD_ATTACHMENT_URL = ROOT_HOST_NAME + "download?id=";
    /**
     * The width is fixed at 120 in the query, and the id is appended after id= in the same way as
     * for downloads.
     */
    String GET_AVATAR_URL = ROOT_HOST_NAME + "avatar?width=120&id=";
    String GET_GROUP_INFO_URL = ROOT_HOST_NAME + "state__getTalksInfo";
    String UPDATE_GROUP_INFO_URL = ROOT_HOST_NAME + "state__updateTalks";
    String ATTORN_TALK_USER = ROOT_HOST_NAME + "state__attornTalksUser";
    String GET_USER_MOMENTS = ROOT_HOST_NAME + "state__dynamicsForUser";
    String SEND_MOMENT = ROOT_HOST_NAME + "state__putDynamic";
    String GET_MOMENTS = ROOT_HOST_NAME + "state__dynamics";
    String DELETE_MOMENT = ROOT_HOST_NAME + "state__deleteDynamic";
    String SEND_COMMENT = ROOT_HOST_NAME + "state__commentDynamic";
    String DELETE_COMMENT = ROOT_HOST_NAME + "state__delCommentDynamic";
    /**
     * Unlike most paths, this one and the login, register, forgetPassword, getCode, version,
     * download and avatar paths have no state__ prefix.
     */
    String GET_COMMON_CONF = ROOT_HOST_NAME + "getCommonConf";
    String SHARE_MOMENT = ROOT_HOST_NAME + "state__dynamicShare";
    String GET_MOMENT_INFO = ROOT_HOST_NAME + "state__getDynamicInfo";
    String LIKE = ROOT_HOST_NAME + "state__likeDynamic";
    String UNLIKE = ROOT_HOST_NAME + "state__unlikeDynamic";
    /**
     * Resolves to the same URL as DELETE_MOMENT, so either constant reaches the same endpoint.
     */
    String DELETE_MOMENT_URL = ROOT_HOST_NAME + "state__deleteDynamic";
    String STATE__GET__TALKS = ROOT_HOST_NAME + "state__getTalks";

    String LOGIN_URL = ROOT_HOST_NAME + "login";
    String REGISTER_URL = ROOT_HOST_NAME + "register";
    String RESET_PASSWORD_URL = ROOT_HOST_NAME + "forgetPassword";
    String GET_SMS_PINCODE_URL = ROOT_HOST_NAME + "getCode";

    /**
     * SEND_MOMENT_URL, LIKE_MOMENT_URL and COMMONT_MOMENT_URL repeat the paths of SEND_MOMENT,
     * LIKE and SEND_COMMENT; changing one constant's path does not change its twin.
     */
    String SEND_MOMENT_URL = ROOT_HOST_NAME + "state__putDynamic";
    String LIKE_MOMENT_URL = ROOT_HOST_NAME + "state__likeDynamic";
    String COMMONT_MOMENT_URL = ROOT_HOST_NAME + "state__commentDynamic";
    String STATE__BINDCREDIT = ROOT_HOST_NAME + "state__bindCredit";
    String STATE__CHECKUPDATE = ROOT_HOST_NAME + "version";
    String STATE_GET_FRIENDS = ROOT_HOST_NAME + "state__getFriends";
    String UPLOAD_CONTACT = ROOT_HOST_NAME + "state__putRolodex";
    String MODIFY_USER_INFO = ROOT_HOST_NAME + "state__modifyUser";//修改用户信息
    String GET_MY_USER_INFO = ROOT_HOST_NAME + "state__getUserInfo";  //获取我的用户信息
    String APPLY_FRIEND_URL = ROOT_HOST_NAME +"state__applyFriend";    //加为好友申请
    /**
     * acceptInvitFriend here and acceptFriend in ACCEPT_FRIEND_UDL below are distinct paths
     * despite the similar names.
     */
    String ACCEPT_FRIEND_URL = ROOT_HOST_NAME +"state__acceptInvitFriend";    //接受别人的邀请
    String REFUSE_FRIEND_URL = ROOT_HOST_NAME +"state__refuseFriend";//拒绝别人的好友请求
    String DELETE_FRIEND = ROOT_HOST_NAME +"state__deleteFriend";
    String UPDATE_FRIEND = ROOT_HOST_NAME + "state__updateFriend";
    String CANCEL_FORCUES = ROOT_HOST_NAME + "state__unfocus";//取消关注的人
    String STATE__FEEDBACK = ROOT_HOST_NAME + "state__feedback";
    String ACCEPT_FRIEND_UDL = ROOT_HOST_NAME +"state__acceptFriend";    //批准别人加为好友申请

    String REPORT_URL = ROOT_HOST_NAME+"state__report";
    /**
     * Same path as UPDATE_GROUP_INFO_URL.
     */
    String UPDATE_GROUP_INFO = ROOT_HOST_NAME + "state__updateTalks";
    String DELETE_TAGS = ROOT_HOST_NAME + "state__deleteTags";
    String UPDATE_TAGS = ROOT_HOST_NAME + "state__updateTags";
    String GET_TAGS = ROOT_HOST_NAME + "state__getTags";
    String REMOVE_GROUP_USER = ROOT_HOST_NAME + "state__removeTalksUser";
    String STATE__CONSUMESHARE_URL = ROOT_HOST_NAME + "state__consumeShare";

    // Requests; each returns the request id.
    String register(String phone, String pwd, String pincode);
    String login(String phone, String pwd);
    String getSmsPincode(String phone, int type);
    String resetPassword(String phone, String newPassword, String pincode);
    String uploadContact(String contactJson);
    String getMyUserInfo(String id);
    String loadUserInfo(Set<String> uids);
    /**
     * Overload of getMyUserInfo(String) that also takes a session string.
     */
    String getMyUserInfo(String id, String session);
    String modifyUserInfor(String avatar, String name, String gender, String company, String position);
    String getMessage();
    String ackMessage(long serial);
    String sendMessage(ChatMessage chatMessage);
    String downloadMessageAttachment(ChatMessage chatMessage);
    /**
     * Overload taking the message id, file id and destination file path directly instead of a
     * ChatMessage.
     */
    String downloadMessageAttachment(String msgId, String fileId, String filePath);
    String getMyFriends();
    String appLyFriends(String tuid);
    String appLyFriends(String tuid, String apply_info);
    String resufeFriend(String tuid, String refuse_info);
    String acceptFriend(String tuid);
    String deleteTags(String id);
    String getTags();
    String updateTags(String tid, String name, Set<String> uids);
    String createGroup(Set<String> attends);
    String sendGroupMessage(ChatMessage chatMessage);
    String getChatInfo(String chatId);
    String uploadAttachment(Moment moment, int index);
    String uploadAvtar(String path);
    String updateGroupNotice(String chatId, String notice);
    String quitGroupChat(String chatId);
    String disturbGroup(String chatId);
    String removeGroupUser(String chatId, Set<String> uids);
    String inviteJoinGroup(String chatId, Set<String> uids);
    /**
     * Single-uid overload of removeGroupUser, beside the Set version above.
     */
    String removeGroupUser(String chatId, String uid);
    String report(String pkid, int type, String info);
    String sendMoment(Moment moment);
    String getMoments(long addTime, int rows);
    String getUserMoments(String userId, long addTime, int rows);
    String getMomentInfo(String momentId);
    String deleteMoment(Moment moment);
    String sendComment(Comment comment);
    String deleteComment(Comment comment);
    String like(Like like);
    String unLike(String momentId);
    String shareMoment(Forward forward);
    String getCommonConf();
    /**
     * Takes twenty positional parameters, sixteen of them Strings, so callers must match the order
     * exactly; the last four are String arrays rather than single values.
     */
    String SellStateModifyUser(String avatar, String name, String password, String old_password, String gender, String Date_Birth, String Social_Identity, String card, String social_identity_label, String Employer, String Post, String Other_Titles, String Graduated_School, String Native_Land, String Email, String is_search, String[] focusareas, String[] uids_noseeu, String[] uids_noseei, String[] uids_black);
    String stateBindCredit(String realname, String mancard, String phone, String bankcard, String code);
    String getTalkList();
    String searchByPhone(String phone);
    String checkUpdate();
    String Putfeedback(String type, String content, String contacts);
    String deleteFriend(String tuid);
    String cancelForcues(String uid);
    String updateFriend(String tuid, String tags_id, String black, String no_see_u, String no_see_i, String no_see_msg);
    String pushMessage(String tuid, String data);
    String acceptInterduceFriend(String invit, String tuid);
    String getConsumeShareUrl();
}
