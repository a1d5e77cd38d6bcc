package com.raldebex.android.http;

import android.text.TextUtils;

import com.raldebex.android.GlobalApplication;
import com.raldebex.android.entity.User;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.modules.message.models.ChatMessage;
import com.raldebex.android.modules.moments.models.Attachment;
import com.raldebex.android.modules.moments.models.Comment;
import com.raldebex.android.modules.moments.models.Forward;
import com.raldebex.android.modules.moments.models.Like;
import com.raldebex.android.modules.moments.models.Mention;
import com.raldebex.android.modules.moments.models.Moment;

import common.android.lib.http.BaseHttpKit;
import common.android.lib.http.internal.BaseRequest;
import common.android.lib.http.internal.GetRequest;
import common.android.lib.http.internal.PostRequest;
import common.android.lib.util.AESUtil;
import common.android.lib.util.SystemInfo;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpKit extends BaseHttpKit implements HttpApi {

    @Override
    public String register(String phone, String pwd, String pincode) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_REGISTER, requestId,
                "http://api.service.example/app/index.php/api/act/register");
        req.params.put("phone", phone);
        req.params.put("password", pwd);
        req.params.put("code", pincode);
        req.params.put("ostype", "1");
        req.params.put("osv", SystemInfo.getOsVersion());
        req.params.put("ver", SystemInfo.getVersionName(GlobalApplication.getContext()));
        req.params.put("model", SystemInfo.getDeviceModel());
        req.params.put("user_type", "seller");
        req.params.put("fac", SystemInfo.getManufacturer());

        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String login(String phone, String pwd) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_LOGIN, requestId,
                "http://api.service.example/app/index.php/api/act/login");
        req.params.put("phone", phone);
        req.params.put("password", pwd);
        req.params.put("ostype", "1");
        req.params.put("osv", SystemInfo.getOsVersion());
        req.params.put("ver", SystemInfo.getVersionName(GlobalApplication.getContext()));
        req.params.put("model", SystemInfo.getDeviceModel());
        req.params.put("fac", SystemInfo.getManufacturer());

        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String getSmsPincode(String phone, int type) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_GET_SMS_PINCODE, requestId,
                "http://api.service.example/app/index.php/api/act/getCode");
        req.params.put("phone", phone);
        req.params.put("type", String.valueOf(type));
        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String resetPassword(String phone, String newPassword, String pincode) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_FORGET_PASSWORD, requestId,
                "http://api.service.example/app/index.php/api/act/forgetPassword");
        req.params.put("phone", phone);
        req.params.put("code", pincode);
        req.params.put("password", newPassword);

        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String uploadContact(String contactJson) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_UPLOAD_CONTACT, requestId,
                "http://api.service.example/app/index.php/api/act/state__putRolodex");
        req.params.put("session", getSession());
        req.params.put("rolodex", contactJson);

        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String getMyUserInfo(String id) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_GET_MY_USERINFO, requestId,
                "http://api.service.example/app/index.php/api/act/state__getUserInfo");
        req.params.put("session", getSession());
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(id);
        req.params.put("id", jsonArray.toString());
        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String loadUserInfo(Set<String> uids) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_LOAD_USER_INFO, requestId,
                "http://api.service.example/app/index.php/api/act/state__getUserInfo");
        req.params.put("session", getSession());
        JSONArray jsonArray = new JSONArray();
        for (String uid : uids)
            jsonArray.put(uid);
        req.params.put("uids", jsonArray.toString());
        req.extraData.put("uids", uids);
        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String getMyUserInfo(String id, String session) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_GET_MY_USERINFO, requestId,
                "http://api.service.example/app/index.php/api/act/state__getUserInfo");
        req.params.put("session", session);
        req.params.put("id", id);
        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String modifyUserInfor(String avatar, String name, String gender, String company, String position) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_MODIFY_USER_INFO, requestId,
                "http://api.service.example/app/index.php/api/act/state__modifyUser");
        req.params.put("session", getSession());
        req.params.put("avatar", avatar);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("company", TextUtils.isEmpty(company) ? "" : company);
            jsonObject.put("gender", gender);
            jsonObject.put("position", TextUtils.isEmpty(position) ? "" : position);
            jsonObject.put("nickname", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        req.params.put("profile", jsonObject.toString());
        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String getMessage() {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_GET_MESSAGE, requestId,
                "http://api.service.example/app/index.php/api/act/state__getMsg");
        req.params.put("session", getSession());
        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String ackMessage(long serial) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_ACK_MESSAGE, requestId,
                "http://api.service.example/app/index.php/api/act/state__ackMsg");
        req.params.put("session", getSession());
        req.params.put("serial", String.valueOf(serial));
        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String sendMessage(ChatMessage chatMessage) {
        String requestId = chatMessage.getId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_SEND_MESSAGE, requestId,
                "http://api.service.example/app/index.php/api/act/state__putMsg");

        req.params.put("session", getSession());

        req.params.put("data", chatMessage.buildSendMessageParameter());
        req.extraData.put("id", chatMessage.getId());
        String path = chatMessage.getFilePath();
        if (TextUtils.isEmpty(path)) {
            simpleExecute.execute(req);
        } else {
            req.files.put("file", new File(path));
            multimediaExcute.execute(req);
        }
        return requestId;
    }

    @Override
    public String downloadMessageAttachment(final ChatMessage chatMessage) {
        BaseRequest req = new GetRequest(HttpUiMessage.TYPE_DOWNLOAD_MESSAGE_ATTACHMEN, chatMessage.getId(),
                "http://api.service.example/app/index.php/api/act/download?id=" + chatMessage.getFileId());
        req.extraData.put("id", chatMessage.getId());
        req.filePath = chatMessage.getFilePath();
        multimediaExcute.execute(req);
        return chatMessage.getId();
    }

    @Override
    public String downloadMessageAttachment(String msgId, String fileId, String filePath) {
        BaseRequest req = new GetRequest(HttpUiMessage.TYPE_DOWNLOAD_MESSAGE_ATTACHMEN, msgId,
                "http://api.service.example/app/index.php/api/act/download?id=" + fileId);
        req.extraData.put("id", msgId);
        req.filePath = filePath;
        multimediaExcute.execute(req);
        return msgId;
    }

    @Override
    public String getMyFriends() {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_GET_FRIENDS, requestId,
                "http://api.service.example/app/index.php/api/act/state__getFriends");

        req.params.put("session", getSession());

        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String appLyFriends(String tuid) {
        return appLyFriends(tuid, "");
    }

    @Override
    public String appLyFriends(String tuid, String apply_info) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_APPLY_FRIENDS, requestId,
                "http://api.service.example/app/index.php/api/act/state__applyFriend");
        req.params.put("session", getSession());
        req.params.put("tuid", tuid);
        req.params.put("apply_info", apply_info);
        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String resufeFriend(String tuid, String refuse_info) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_REFUSE_FRIENDS, requestId,
                "http://api.service.example/app/index.php/api/act/state__refuseFriend");
        req.params.put("session", getSession());
        req.params.put("tuid", tuid);
        req.params.put("refuse_info", refuse_info == null ? "" : refuse_info);
        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String acceptFriend(String tuid) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_ACCEPT_FRIENDS, requestId,
                "http://api.service.example/app/index.php/api/act/state__acceptFriend");
        req.params.put("session", getSession());
        req.params.put("tuid", tuid);
        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String deleteTags(String id) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_DELETE_TAGS, requestId,
                "http://api.service.example/app/index.php/api/act/state__deleteTags");
        req.params.put("session", getSession());
        req.params.put("tags_id", id);
        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String getTags() {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_GET_TAGS, requestId,
                "http://api.service.example/app/index.php/api/act/state__getTags");
        req.params.put("session", getSession());
        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String updateTags(String tid, String name, Set<String> uids) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_UPDATE_TAGS, requestId,
                "http://api.service.example/app/index.php/api/act/state__updateTags");
        req.params.put("session", getSession());
        req.params.put("tags_id", tid);
        req.params.put("name", name);
        JSONArray jsonArray = new JSONArray();
        for (String uid : uids) {
            jsonArray.put(uid);
        }
        req.params.put("uids", jsonArray.toString());
        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String createGroup(Set<String> attends) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_GROUP_CREATE, requestId,
                "http://api.service.example/app/index.php/api/act/state__createTalks");
        req.params.put("session", getSession());
        JSONArray jsonArray = new JSONArray();
        for (String uid : attends)
            jsonArray.put(uid);
        req.params.put("uids", jsonArray.toString());
        req.extraData.put("uids", attends);
        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String sendGroupMessage(final ChatMessage chatMessage) {

        String requestId = chatMessage.getId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_SEND_MESSAGE, requestId,
                "http://api.service.example/app/index.php/api/act/state__putTalkMsg");

        req.params.put("session", getSession());

        req.params.put("data", chatMessage.buildSendMessageParameter());
        req.params.put("signal", "MMG");
        req.extraData.put("id", chatMessage.getId());
        String path = chatMessage.getFilePath();
        if (TextUtils.isEmpty(path)) {
            simpleExecute.execute(req);
        } else {
            req.files.put("file", new File(path));
            multimediaExcute.execute(req);
        }
        return requestId;
    }

    @Override
    public String getChatInfo(String chatId) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_GET_GROUP_INFO, requestId,
                "http://api.service.example/app/index.php/api/act/state__getTalksInfo");
        req.params.put("session", getSession());
        req.params.put("talk_id", chatId);
        req.extraData.put("id", chatId);
        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String uploadAttachment(Moment moment, int index) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_UPLOAD_FILE, requestId,
                "http://api.service.example/app/index.php/api/act/state__upload");
        List<Attachment> attachmentList = moment.getAttachmentList();
        if (attachmentList != null && attachmentList.size() > 0) {
            req.files.put("file", new File(attachmentList.get(index).getFilePath()));
        }
        req.params.put("session", getSession());
        req.extraData.put("moment", moment);
        req.extraData.put("attach_number", index);
        multimediaExcute.execute(req);
        return requestId;
    }

    @Override
    public String uploadAvtar(String path) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_UPLOAD_AVATAR, requestId,
                "http://api.service.example/app/index.php/api/act/state__upload");
        req.files.put("file", new File(path));
        req.params.put("session", getSession());
        multimediaExcute.execute(req);
        return requestId;
    }

    public String updateGroupName(String chatId, String groupName) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_UPDATE_GROUP_NAME, requestId,
                "http://api.service.example/app/index.php/api/act/state__updateTalks");
        req.params.put("session", getSession());
        req.params.put("name", groupName);
        req.params.put("talk_id", chatId);
        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String updateGroupNotice(String chatId, String notice) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_UPDATE_GRLOUP_NOTICE, requestId,
                "http://api.service.example/app/index.php/api/act/state__updateTalks");
        req.params.put("session", getSession());
        req.params.put("talk_id", chatId);
        req.params.put("info", notice == null ? "" : notice);
        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String quitGroupChat(String chatId) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_QUIT_GROUP, requestId,
                "http://api.service.example/app/index.php/api/act/state__quitTalks");
        req.params.put("session", getSession());
        req.params.put("talk_id", chatId);
        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String disturbGroup(String chatId) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_DISTURB_GROUP, requestId,
                "http://api.service.example/app/index.php/api/act/state__dissolutionTalks");
        req.params.put("session", getSession());
        req.params.put("talk_id", chatId);
        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String removeGroupUser(String chatId, Set<String> uids) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_KICK_OUT_GROUP, requestId,
                "http://api.service.example/app/index.php/api/act/state__removeTalksUser");
        req.params.put("session", getSession());
        req.params.put("talk_id", chatId);
        JSONArray jsonArray = new JSONArray();
        for (String u : uids) {
            jsonArray.put(u);
        }
        req.params.put("uids", jsonArray.toString());
        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String inviteJoinGroup(String chatId, Set<String> uids) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_INVITE_JOIN_GROUP, requestId,
                "http://api.service.example/app/index.php/api/act/state__inviteTalksUser");
        req.params.put("session", getSession());
        req.params.put("talk_id", chatId);
        JSONArray jsonArray = new JSONArray();
        for (String u : uids) {
            jsonArray.put(u);
        }
        req.params.put("uids", jsonArray.toString());
        req.extraData.put("uids", uids);
        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String removeGroupUser(String chatId, String uid) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_KICK_OUT_GROUP, requestId,
                "http://api.service.example/app/index.php/api/act/state__removeTalksUser");
        req.params.put("session", getSession());
        req.params.put("talk_id", chatId);
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(uid);
        req.params.put("uids", jsonArray.toString());
        req.extraData.put("uid", uid);
        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String report(String pkid, int type, String info) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_REPORT, requestId,
                "http://api.service.example/app/index.php/api/act/state__report");
        req.params.put("session", getSession());
        req.params.put("pkid", pkid);
        req.params.put("info", info);
        req.params.put("type", String.valueOf(type));
        simpleExecute.execute(req);
        return requestId;
    }

    private String getSession() {
        User user = UserManager.getInstance().getUser();
        return null == user ? "" : user.getSession();
    }

    @Override
    public String sendMoment(Moment moment) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_SEND_MOMENT, requestId,
                "http://api.service.example/app/index.php/api/act/state__putDynamic");
        req.params.put("session", getSession());
        req.params.put("id", moment.getId());
        req.params.put("content", moment.getText());
        req.params.put("longitude", String.valueOf(moment.getLongitude()));
        req.params.put("latitude", String.valueOf(moment.getLatitude()));
        req.params.put("address", moment.getAddress());

        if (moment.getAttachmentList() != null && moment.getAttachmentList().size() > 0) {
            JSONArray attachMentJsonArray = new JSONArray();
            for (Attachment attachment : moment.getAttachmentList()) {
                attachMentJsonArray.put(attachment.getAttachmentId());
            }
            req.params.put("attachment", attachMentJsonArray.toString());
        }

        req.params.put("permission_type", String.valueOf(moment.getPermissionsType()));

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", String.valueOf(moment.getEyeableType()));
            if (!TextUtils.isEmpty(moment.getEyeableTypeToIds())) {
                jsonObject.put("that_ids", new JSONArray(moment.getEyeableTypeToIds()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        req.params.put("permission", jsonObject.toString());

        if (moment.getMentionList() != null && moment.getMentionList().size() > 0) {
            JSONArray mentionJsonArray = new JSONArray();
            for (Mention mention : moment.getMentionList()) {
                mentionJsonArray.put(mention.getMentionUserId());
            }
            req.params.put("remind_uids", mentionJsonArray.toString());
        }

        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String getMoments(long addTime, int rows) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_GET_MOMENTS, requestId,
                "http://api.service.example/app/index.php/api/act/state__dynamics");
        req.params.put("session", getSession());
        req.params.put("addtime", String.valueOf(addTime)); // 时间戳
        req.params.put("rows", String.valueOf(rows)); // 条数

        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String getUserMoments(String userId, long addTime, int rows) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_GET_USER_MOMENTS, requestId,
                "http://api.service.example/app/index.php/api/act/state__dynamicsForUser");
        req.params.put("session", getSession());
        req.params.put("uid", userId);
        req.params.put("addtime", String.valueOf(addTime)); // 时间戳
        req.params.put("rows", String.valueOf(rows)); // 条数

        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String getMomentInfo(String momentId) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_GET_MOMENT_INFO, requestId,
                "http://api.service.example/app/index.php/api/act/state__getDynamicInfo");
        req.params.put("session", getSession());
        req.params.put("did", momentId);

        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String deleteMoment(Moment moment) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_DELETE_MOMENT, requestId,
                "http://api.service.example/app/index.php/api/act/state__deleteDynamic");
        req.params.put("session", getSession());
        req.params.put("did", moment.getId());

        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String sendComment(Comment comment) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_SEND_COMMENT, requestId,
                "http://api.service.example/app/index.php/api/act/state__commentDynamic");
        req.params.put("session", getSession());
        req.params.put("id", comment.getId());
        req.params.put("did", comment.getMomentId());
        req.params.put("info", comment.getText());
        req.params.put("pk_uid", comment.getToUserId());

        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String deleteComment(Comment comment) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_DELETE_COMMENT, requestId,
                "http://api.service.example/app/index.php/api/act/state__delCommentDynamic");
        req.params.put("session", getSession());
        req.params.put("id", comment.getId());
        req.params.put("did", comment.getMomentId());

        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String like(Like like) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_LIKE, requestId,
                "http://api.service.example/app/index.php/api/act/state__likeDynamic");
        req.params.put("session", getSession());
        req.params.put("id", like.getId());
        req.params.put("did", like.getMomentId());

        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String unLike(String momentId) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_UNLIKE, requestId,
                "http://api.service.example/app/index.php/api/act/state__unlikeDynamic");
        req.params.put("session", getSession());
        req.params.put("did", momentId);

        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String shareMoment(Forward forward) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_SHARE_MOMENT, requestId,
                "http://api.service.example/app/index.php/api/act/state__dynamicShare");
        req.params.put("session", getSession());
        req.params.put("id", forward.getId());
        req.params.put("did", forward.getMomentId());

        req.extraData.put("forward", forward);

        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String getCommonConf() {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_GET_COMMON_CONF, requestId,
                "http://api.service.example/app/index.php/api/act/getCommonConf");

        simpleExecute.execute(req);
        return requestId;
    }

    public String SellStateModifyUser(String NickName,
                                      String is_search) { // 修改用户信息
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_GET_STATE__MODIFYUSER, requestId,
                "http://api.service.example/app/index.php/api/act/state__modifyUser");
        req.params.put("session", getSession());

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("is_search", is_search);
            jsonObject.put("nickname", NickName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        req.params.put("profile", jsonObject.toString());

        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String SellStateModifyUser(String avatar, String name, String password, String old_password,
                                      String gender, String Date_Birth, String Social_Identity, String card,
                                      String social_identity_label, String Employer, String Post,
                                      String Other_Titles, String Graduated_School, String Native_Land,
                                      String Email, String is_search, String[] focusareas, String[] uids_noseeu,
                                      String[] uids_noseei, String[] uids_black) { // 修改用户信息
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_GET_STATE__MODIFYUSER, requestId,
                "http://api.service.example/app/index.php/api/act/state__modifyUser");
        req.params.put("session", getSession());
        if (!TextUtils.isEmpty(avatar)) {
            req.params.put("avatar", avatar);
        }
        if (!TextUtils.isEmpty(password)) {
            req.params.put("password", password);
        }
        if (!TextUtils.isEmpty(old_password)) {
            req.params.put("old_password", old_password);
        }
        if (focusareas != null && focusareas.length > 0) {
            JSONArray jsonarray = new JSONArray();
            for (int i = 0; i < focusareas.length; i++) {
                jsonarray.put(focusareas[i]);
            }
            req.params.put("focusareas", jsonarray.toString());
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nickname", name);
            jsonObject.put("gender", gender);
            jsonObject.put("card", card);
            String date = Date_Birth.replace("年", "-").replace("月", "-")
                    .replace("日", "");
            jsonObject.put("birthday", date);
            jsonObject.put("social_identity", Social_Identity);
            jsonObject.put("social_identity_label", social_identity_label);
            jsonObject.put("company", Employer);
            jsonObject.put("position", Post);
            jsonObject.put("other_header", Other_Titles);
            jsonObject.put("school", Graduated_School);
            jsonObject.put("hometown", Native_Land);
            jsonObject.put("email", Email);
            if (!TextUtils.isEmpty(is_search)) {
                jsonObject.put("is_search", is_search);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        req.params.put("profile", jsonObject.toString());

        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String stateBindCredit(String realname,
                                  String mancard, String phone, String bankcard, String code) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_STATE__BINDCREDIT, requestId,
                "http://api.service.example/app/index.php/api/act/state__bindCredit");
        req.params.put("session", getSession());
        req.params.put("realname", AESUtil.encryptDatas(realname));
        req.params.put("mancard", AESUtil.encryptDatas(mancard));
        req.params.put("phone", phone);
        req.params.put("bankcard", AESUtil.encryptDatas(bankcard));
        req.params.put("code", code);

        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String getTalkList() {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_STATE__GET_TALK__LIST, requestId,
                "http://api.service.example/app/index.php/api/act/state__getTalks");
        req.params.put("session", getSession());
        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String searchByPhone(String phone) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_STATE__SEARCH_BY_PHONE, requestId,
                "http://api.service.example/app/index.php/api/act/state__getUserInfo");
        req.params.put("session", getSession());
        req.params.put("phone", phone);
        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String checkUpdate() {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_STATE__CHECKUPDATE, requestId,
                "http://api.service.example/app/index.php/api/act/version");
        req.params.put("os_name", "android");

        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String Putfeedback(String type, String content, String contacts) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_STATE__FEEDBACK, requestId,
                "http://api.service.example/app/index.php/api/act/state__feedback");
        req.params.put("session", getSession());
        req.params.put("type", type);
        req.params.put("content", content);
        req.params.put("title", contacts);
        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String deleteFriend(String tuid) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_DELETE_FRIEND, requestId,
                "http://api.service.example/app/index.php/api/act/state__deleteFriend");
        req.params.put("session", getSession());
        req.params.put("tuid", tuid);
        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String cancelForcues(String uid) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_CANCEL_FORCES, requestId,
                "http://api.service.example/app/index.php/api/act/state__unfocus");
        req.params.put("session", getSession());
        req.params.put("uid", uid);
        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String updateFriend(String tuid, String tags_id, String black, String no_see_u,
                               String no_see_i, String no_see_msg) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_UPDATE_FRIEND, requestId,
                "http://api.service.example/app/index.php/api/act/state__updateFriend");
        req.params.put("session", getSession());
        req.params.put("tuid", tuid);
        if (!TextUtils.isEmpty(tags_id))
            req.params.put("tags", tags_id);
        if (!TextUtils.isEmpty(black))
            req.params.put("black", black);
        if (!TextUtils.isEmpty(no_see_u))
            req.params.put("no_see_u", no_see_u);
        if (!TextUtils.isEmpty(no_see_i))
            req.params.put("no_see_i", no_see_i);
        if (!TextUtils.isEmpty(no_see_msg))
            req.params.put("no_see_msg", no_see_msg);
        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String pushMessage(String tuid, String data) {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_PUSH_MESSAGE, requestId,
                "http://api.service.example/app/index.php/api/act/state__putMsg");
        req.params.put("session", getSession());
        req.params.put("data", data);
        req.params.put("signal", tuid);
        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String acceptInterduceFriend(String invit, String tuid) {

        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_ACCEPT_PUSH_INVITED_FRIEND, requestId,
                "http://api.service.example/app/index.php/api/act/state__acceptInvitFriend");
        req.params.put("session", getSession());
        req.params.put("invit", invit);
        req.params.put("tuid", tuid);
        simpleExecute.execute(req);
        return requestId;
    }

    @Override
    public String getConsumeShareUrl() {
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(HttpUiMessage.TYPE_STATE__CONSUMESHARE, requestId,
                "http://api.service.example/app/index.php/api/act/state__consumeShare");
        req.params.put("session", getSession());
        simpleExecute.execute(req);
        return requestId;
    }

}
