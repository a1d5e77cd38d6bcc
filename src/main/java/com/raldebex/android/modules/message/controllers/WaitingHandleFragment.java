/*
 * Shows pending friend requests (AFM) and introduction messages (PFM) from the local PushMessage
 * table, and lets the user accept or ignore each one. LoadTask runs off the main thread: it marks
 * unread AFM/PFM rows as read, queries the untreated ones newest first, and loads the profiles of
 * every user they mention into infoCache. onPostExecute then swaps the rows into list for
 * WaitingAdapter. Pressing accept stores the row in processingMessage and starts an HTTP call
 * chosen by scene type, keeping its id in requestId. callBackUIListener acts only on the response
 * carrying that id, so one accept is tracked at a time.
 */
package com.raldebex.android.modules.message.controllers;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.raldebex.android.GlobalApplication;
import com.raldebex.android.R;
import com.raldebex.android.db.DatabaseHelper;
import com.raldebex.android.entity.PushMessage;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.http.HttpUiMessage;
import com.raldebex.android.manager.FriendManager;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.manager.UserProfileManager;
import com.raldebex.android.message.ApplyFriendMessage;
import com.raldebex.android.message.PfmMessage;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.contacts.controllers.ContactDetailFragment;
import com.raldebex.android.modules.message.ChatMessageManager;
import com.raldebex.android.modules.message.models.ChatMessage;
import com.raldebex.android.util.DateUtils;
import com.raldebex.android.util.DensityUtil;
import com.raldebex.android.util.FragmentManagerUtil;
import com.raldebex.android.util.ImageLoaderUtil;
import com.raldebex.android.util.MessageUtil;
import com.raldebex.android.util.ToastUtil;

import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.HttpUICallbackListener;
import common.android.lib.http.internal.Response;
import common.android.lib.ui.base.BaseFragment;
import common.android.lib.ui.base.CustBaseAdapter;
import common.android.lib.util.CustomAsyncTask;
import common.android.lib.util.Print;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待处理事项
 */
public class WaitingHandleFragment extends BaseFragment implements View.OnClickListener, HttpUICallbackListener {
    /**
     * Log tag used by the Print calls in this class, the adapter and the load task.
     */
    private String tag = getClass().getSimpleName();
    private ListView listView;
    /**
     * Backing list for WaitingAdapter; only onPostExecute replaces its contents, on the main
     * thread.
     */
    private List<PushMessage> list = new ArrayList<PushMessage>();
    private WaitingAdapter adapter;
    private LoadTask task;
    /**
     * Id of the latest accept request; a newer accept overwrites it, so responses to earlier
     * requests no longer match in callBackUIListener.
     */
    private String requestId;
    private RKHBaseActivity activity;

    /**
     * Row that the latest accept or ignore acted on; callBackUIListener updates whatever row is
     * stored here when the response arrives.
     */
    private PushMessage processingMessage;

    /**
     * Written by LoadTask's background thread and read by getView on the main thread; putAll
     * overwrites entries for returned uids and nothing here removes them.
     */
    private Map<String, UserInfo> infoCache = new ConcurrentHashMap<String, UserInfo>();

    /**
     * Each time the fragment becomes visible again, any running load is cancelled and a new
     * LoadTask is created and executed, so rows treated elsewhere drop out.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (task != null) {
                task.cancel(true);
            }
            task = new LoadTask();
            task.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (RKHBaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_waiting_handle, container, false);
    }

    /**
     * Views and the adapter are set up before the task starts because onPostExecute calls
     * adapter.notifyDataSetChanged.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        adapter = new WaitingAdapter();
        listView.setAdapter(adapter);

        task = new LoadTask();
        // Registered here and unregistered in onDestroyView, so HTTP results reach this fragment
        // only while its view exists.
        HttpCallbackManager.getInstance().registerUIHttpResultListener(this);
        task.execute();

        FriendManager.getInstance().cancelNotification();
    }

    /**
     * Stops the load task and the pending accept request, and unregisters the listener, so no late
     * result touches the destroyed views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (task != null) {
            task.cancel(true);
        }
        GlobalApplication.getHttpKit().cancelOperation(requestId);
        HttpCallbackManager.getInstance().unRegisterUIHttpResultListener(this);
    }

    private void initViews() {
        NavigationBar navigationBar = (NavigationBar) get(R.id.navigationBar);
        navigationBar.setTitle("待处理事项");
        listView = (ListView) get(R.id.lv_chat);

        TextView rightButton = new TextView(activity);
        rightButton.setText("已处理");
        // Padding values are in dp, converted to pixels: 10 on the left and 8 on the right.
        rightButton.setPadding(DensityUtil.dip2px(getContext(), 10), 0, DensityUtil.dip2px(getContext(), 8), 0);
        rightButton.setTextSize(15);
        rightButton.setTextColor(getResources().getColor(R.color.them_color));
        navigationBar.addRightView(rightButton);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the list of processed messages on top of this fragment in the fl_content
                // container.
                FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, WaitingHandleFragment.this, new MessageProcessedFragment());
            }
        });
    }

    /**
     * Shared click handler for each row's accept and ignore buttons (their tag is the PushMessage)
     * and its avatar (its tag is the sender's suid string).
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Ignoring is local only, with no network call: the row is marked ignored and treated,
            // then saved. It stays on screen showing its result until the next load filters it
            // out.
            case R.id.ignore:
                processingMessage = (PushMessage) v.getTag();
                processingMessage.setIgnore(true);
                processingMessage.setIsTreated(true);
                processingMessage.saveToDatabase();
                adapter.notifyDataSetChanged();
                break;
            case R.id.accept:
                processingMessage = (PushMessage) v.getTag();
                accept();
                break;

            case R.id.iv_avatar:
                String uid = (String) v.getTag();
                Print.i(tag, "onClick uid = "+uid);

                ContactDetailFragment contactDetailFragment = new ContactDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("uid", uid);
                contactDetailFragment.setArguments(bundle);
                FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, WaitingHandleFragment.this, contactDetailFragment);
                break;
        }
    }

    /**
     * Picks the request by the scene type of processingMessage. For a type not listed, nothing
     * happens and no progress dialog appears.
     */
    private void accept() {
        switch (processingMessage.getSceneBasePushMessageType()) {
            // Scene 1 is a plain friend request; the sender's suid is sent to acceptFriend.
            case 1:
                activity.showProgressDialog("请稍后……");
                requestId = GlobalApplication.getHttpKit().acceptFriend(processingMessage.getSuid());
                break;

            // 同意帮忙引荐，以一对多推送消息（scene_type 10）转发给对方
            case 9:
                // Example: A (uid) asks the current user B to introduce A to C (tuid). The push
                // goes to tuids [C] with uid A and tuid/tnickname set to B, so C's scene-10 row
                // reads "B 向您引荐：A".
                JSONObject data = new JSONObject();

                try {
                    PfmMessage pfmMessage = (PfmMessage) processingMessage.create();
                    data.put("key", MessageUtil.createMsgId());
                    data.put("scene_type", 10);

                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(pfmMessage.getTuid());
                    data.put("tuids", jsonArray);

                    data.put("uid", pfmMessage.getUid());
                    data.put("nickname", pfmMessage.getNickName());

                    UserInfo userInfo = UserManager.getInstance().getUserInfo();
                    data.put("tuid", userInfo.getId());
                    data.put("tnickname", userInfo.getName());

                    data.put("info", "");

                    activity.showProgressDialog("请稍后…………");
                    requestId = GlobalApplication.getHttpKit().pushMessage("PFM", data.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            // 接受引荐
            case 10:
                // tuid is the introducer and uid the introduced person, matching how the scene-10
                // row is drawn in getView.
                PfmMessage pfmMessage = (PfmMessage) processingMessage.create();
                activity.showProgressDialog("请稍后…………");
                requestId = GlobalApplication.getHttpKit().acceptInterduceFriend(pfmMessage.getTuid(), pfmMessage.getUid());
                break;
        }
    }

    /**
     * Each branch first compares the response's request id with requestId, so responses to other
     * requests are ignored. A failed result leaves the row untreated, so the user can press accept
     * again.
     */
    @Override
    public void callBackUIListener(Response response) {
        switch (response.getType()) {
        case HttpUiMessage.TYPE_ACCEPT_FRIENDS:
            if (response.getRequestId().equals(requestId)) {
                // Friend sync is triggered whatever the result code, before the dialog is hidden.
                FriendManager.getInstance().syncNow();
                activity.hideProgressDialog();
                if (response.getResultCode() == 0) {
                    processingMessage.setIsTreated(true);
                    processingMessage.setIgnore(false);
                    processingMessage.saveToDatabase();

                    adapter.notifyDataSetChanged();

                    // After a successful accept, a text chat with convType 1 is sent to the
                    // requester, addressed by the message's suid.
                    ChatMessage message = ChatMessage.createSendMessage();
                    message.setConvType(1);
                    message.setChatId(processingMessage.getSuid());
                    message.setContent("我已经添加你为好友，可以开始聊天了。");
                    message.setMessageType(ChatMessage.ChatMessageType.TEXT);
                    ChatMessageManager.getInstance().sendMessage(message);
                } else if (12345 == response.getResultCode()) {
                    ToastUtil.makeText(getContext(), response);
                    processingMessage.setIsTreated(true);
                    processingMessage.setIgnore(false);
                    processingMessage.saveToDatabase();
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.makeText(getContext(), response);
                }
            }
            break;

        case HttpUiMessage.TYPE_PUSH_MESSAGE:
            if (response.getRequestId().equals(requestId)) {
                activity.hideProgressDialog();
                // Success here means the scene-10 push for an introduction request went out, so
                // that row is saved as accepted; no chat message is sent.
                if (response.getResultCode() == 0) {
                    processingMessage.setIsTreated(true);
                    processingMessage.setIgnore(false);
                    processingMessage.saveToDatabase();

                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.makeText(getContext(), response);
                }
            }
            break;

        case HttpUiMessage.TYPE_ACCEPT_PUSH_INVITED_FRIEND:
            if (response.getRequestId().equals(requestId)) {
                activity.hideProgressDialog();
                if (response.getResultCode() == 0) {
                    processingMessage.setIsTreated(true);
                    processingMessage.setIgnore(false);
                    processingMessage.saveToDatabase();

                    adapter.notifyDataSetChanged();

                    //给被引荐人发送一条消息
                    ChatMessage message = ChatMessage.createSendMessage();
                    message.setConvType(1);
                    // The greeting goes to uid, the introduced person, not to the introducer who
                    // sent the push.
                    PfmMessage pfmMessage = (PfmMessage) processingMessage.create();
                    message.setChatId(pfmMessage.getUid());
                    message.setContent("我已经添加你为好友，可以开始聊天了。");
                    message.setMessageType(ChatMessage.ChatMessageType.TEXT);
                    ChatMessageManager.getInstance().sendMessage(message);

                } else {
                    ToastUtil.makeText(getContext(), response);
                }
            }
            break;
        }
    }

    /**
     * Span over a user's name in a row's text; tapping it opens that user's contact detail, as
     * tapping the avatar does.
     */
    class Clickable extends ClickableSpan {
        private String uid;

        public Clickable(String uid) {
            this.uid = uid;
        }

        @Override
        public void onClick(View v) {
            Print.i(tag, "onClick uid = "+uid);

            ContactDetailFragment contactDetailFragment = new ContactDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            contactDetailFragment.setArguments(bundle);
            FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, WaitingHandleFragment.this, contactDetailFragment);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.argb(255, 51, 102, 153));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Returns the cached name; for a uid not loaded into infoCache, the nickname carried by the
     * message, or the uid itself when that is empty.
     */
    private String getName(String uid, String nickName) {
        UserInfo userInfo = infoCache.get(uid);
        if (userInfo != null) {
            return userInfo.getName();
        }
        return TextUtils.isEmpty(nickName) ? uid : nickName;
    }

    /**
     * Adapter over the fragment's list; item ids are simply positions.
     */
    private class WaitingAdapter extends CustBaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public PushMessage getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, so nothing carries over from another item's
            // row.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_wating_item, parent, false);

            TextView text = (TextView) get(view, R.id.text);
            Button accept = (Button) get(view, R.id.accept);
            Button ignore = (Button) get(view, R.id.ignore);
            ImageView icon = (ImageView) get(view, R.id.iv_avatar);
            TextView time = (TextView) get(view, R.id.time);
            LinearLayout container = (LinearLayout) get(view, R.id.fujiaxiaoxi);
            TextView info = (TextView) get(view, R.id.fujiaxiaoxi_content);
            LinearLayout processedResultContainer = (LinearLayout) get(view, R.id.processed_result_container);
            TextView processedResult = (TextView) get(view, R.id.processed_result);
            View operation = get(view, R.id.operation);

            // Without LinkMovementMethod, the ClickableSpan set later on this text would not get
            // clicks.
            text.setMovementMethod(LinkMovementMethod.getInstance());
            PushMessage message = getItem(position);

            accept.setOnClickListener(WaitingHandleFragment.this);
            ignore.setOnClickListener(WaitingHandleFragment.this);
            accept.setTag(message);
            ignore.setTag(message);

            // Default state: buttons shown and result hidden. Treated rows swap these below.
            processedResultContainer.setVisibility(View.GONE);
            operation.setVisibility(View.VISIBLE);

            icon.setOnClickListener(WaitingHandleFragment.this);
            icon.setTag(message.getSuid());
            time.setText(DateUtils.getFriendMomentDate(message.getCreateTime()));
            // The cached profile is preferred for name and avatar. Without it, the nickname and
            // avatar id carried by the message are used.
            if ("AFM".equals(message.getType()))//添加好友申请
            {
                ApplyFriendMessage applyFriendMessage = (ApplyFriendMessage) message.create();
                String infor = applyFriendMessage.getInfo();
                if (TextUtils.isEmpty(infor)) {
                    container.setVisibility(View.GONE);
                } else {
                    container.setVisibility(View.VISIBLE);
                    info.setText(infor);
                }

                UserInfo userInfo = infoCache.get(applyFriendMessage.getSuid());
                if (userInfo == null) {
                    String textContent = applyFriendMessage.getNickName()
                            + " 请求加你为好友。";
                    text.setText(textContent);
                    ImageLoaderUtil.loadRosterPersonLogoByAvatarId(icon, String.valueOf(applyFriendMessage.getAvatar()));
                } else {
                    String textContent = userInfo.getName()+ " 请求加你为好友。";
                    text.setText(textContent);

                    // An avatar value of "0" makes the image load by user id instead of by avatar
                    // id; the PFM branches do the same.
                    if ("0".equals(userInfo.getAvatar())) {
                        ImageLoaderUtil.loadRosterPersonLogoByUid(icon, userInfo.getId());
                    } else {
                        ImageLoaderUtil.loadRosterPersonLogoByAvatarId(icon, userInfo.getAvatar());
                    }
                }

                // Treated rows replace the buttons with a result line, chosen by the ignore flag.
                if (applyFriendMessage.isTreated()) {
                    operation.setVisibility(View.GONE);
                    processedResultContainer.setVisibility(View.VISIBLE);

                    if (applyFriendMessage.isIgnore()) {
                        processedResult.setText("已忽略请求");
                    } else {
                        processedResult.setText("已接受请求");
                    }
                } else {
                    accept.setText("接受");
                }

            } else if ("PFM".equals(message.getType()))//一对多推送消息(帮忙引荐和引荐)
            {
                PfmMessage pfmMessage = (PfmMessage) message.create();
                // Example: for requester "A" and target "C", the builder holds "A想认识 " (5 chars),
                // so startIndex is 5. Appending "C" gives endIndex 6, so only "C" is clickable.
                if (9 == pfmMessage.getSceneBasePushMessageType())//请求帮忙引荐
                {
                    // The cache is keyed by the message suid here, but the fallback loads by the
                    // PFM uid.
                    UserInfo userInfo = infoCache.get(message.getSuid());
                    if (userInfo == null) {
                        ImageLoaderUtil.loadRosterPersonLogoByUid(icon, pfmMessage.getUid());
                    } else {
                        if ("0".equals(userInfo.getAvatar())) {
                            ImageLoaderUtil.loadRosterPersonLogoByUid(icon, userInfo.getId());
                        } else {
                            ImageLoaderUtil.loadRosterPersonLogoByAvatarId(icon, userInfo.getAvatar());
                        }
                    }

                    StringBuilder builder = new StringBuilder();
                    String name = getName(pfmMessage.getUid(), pfmMessage.getNickName());
                    builder.append(name).append("想认识 ");
                    int startIndex = builder.length();

                    builder.append(getName(pfmMessage.getTuid(), pfmMessage.gettNickName()));
                    int endIndex = builder.length();

                    builder.append(" 请求引荐");

                    SpannableString spanableInfo = new SpannableString(builder.toString());
                    spanableInfo.setSpan(new Clickable(pfmMessage.getTuid()), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text.setText(spanableInfo);

                    String content = pfmMessage.getInfo();
                    if (TextUtils.isEmpty(content)) {
                        container.setVisibility(View.GONE);
                    } else {
                        container.setVisibility(View.VISIBLE);
                        info.setText(content);
                    }

                    if (pfmMessage.isTreated()) {
                        operation.setVisibility(View.GONE);
                        processedResultContainer.setVisibility(View.VISIBLE);

                        if (pfmMessage.isIgnore()) {
                            processedResult.setText("已忽略请求");
                        } else {
                            processedResult.setText("已接受请求");
                        }
                    } else {
                        accept.setText("帮忙引荐");
                    }

                } else if (10 == pfmMessage.getSceneBasePushMessageType()) {//接受引荐
                    container.setVisibility(View.GONE);
                    UserInfo userInfo = infoCache.get(message.getSuid());
                    if (userInfo == null) {
                        ImageLoaderUtil.loadRosterPersonLogoByUid(icon, pfmMessage.getUid());
                    } else {
                        if ("0".equals(userInfo.getAvatar())) {
                            ImageLoaderUtil.loadRosterPersonLogoByUid(icon, userInfo.getId());
                        } else {
                            ImageLoaderUtil.loadRosterPersonLogoByAvatarId(icon, userInfo.getAvatar());
                        }
                    }

                    StringBuilder builder = new StringBuilder();

                    builder.append(getName(pfmMessage.getTuid(), pfmMessage.gettNickName())).append("向您引荐：");
                    int startIndex = builder.length();
                    builder.append(getName(pfmMessage.getUid(), pfmMessage.getNickName()));
                    int endIndex = builder.length();
                    SpannableString spanableInfo = new SpannableString(builder.toString());

                    spanableInfo.setSpan(new Clickable(pfmMessage.getUid()), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text.setText(spanableInfo);

                    if (pfmMessage.isTreated()) {
                        operation.setVisibility(View.GONE);
                        processedResultContainer.setVisibility(View.VISIBLE);

                        if (pfmMessage.isIgnore()) {
                            processedResult.setText("已忽略请求");
                        } else {
                            processedResult.setText("已接受请求");
                        }
                    } else {
                        accept.setText("接受");
                    }
                }
            }
            return view;
        }
    }

    /**
     * The local variable list inside doInBackground shadows the field, so the background code
     * never touches the adapter's list.
     */
    private class LoadTask extends CustomAsyncTask<Void, Void, List<PushMessage>> {

        @Override
        protected List<PushMessage> doInBackground(Void... params) {
            Dao dao = DatabaseHelper.getHelper().getDao(PushMessage.class);
            List<PushMessage> list = null;
            try {
                // All unread AFM and PFM rows are marked read, treated ones included, before the
                // untreated ones are queried.
                UpdateBuilder<PushMessage, String> updateBuilder = dao.updateBuilder();
                updateBuilder.updateColumnValue("is_read_", true);
                updateBuilder.where().eq("is_read_", false).and().in("type_", "AFM", "PFM");
                int updateCnt = updateBuilder.update();
                Print.i(tag, "updateCnt = "+updateCnt);
                list = dao.queryBuilder()
                        .orderBy("create_time_", false)
                        .where().eq("is_treated_", false).and().in("type_", "AFM", "PFM").query();
                // The set removes duplicates: each row's suid, plus uid and tuid for PFM rows, so
                // each profile is requested once.
                Set<String> uids = new HashSet<String>();
                for (PushMessage message : list) {
                    uids.add(message.getSuid());
                    if ("PFM".equals(message.getType())) {
                        PfmMessage pfmMessage = (PfmMessage) message.create();
                        uids.add(pfmMessage.getUid());
                        uids.add(pfmMessage.getTuid());
                    }
                }
                UserProfileManager.getInstance().load(uids);
                // queryMap may return null, in which case infoCache is left unchanged.
                Map<String, UserInfo> m = UserProfileManager.getInstance().queryMap(uids);
                if (m != null) {
                    infoCache.putAll(m);
                }
            } catch (SQLException e) {
                e.printStackTrace();
                list = null;
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<PushMessage> applyFriendMessages) {
            super.onPostExecute(applyFriendMessages);

            // The friend notification is cancelled again after every load, even when the view is
            // gone.
            FriendManager.getInstance().cancelNotification();

            // When isViewLoaded is false, the result is dropped and list is left untouched.
            if (!isViewLoaded) {
                return;
            }
            // The list is cleared first, so each load fully replaces the rows rather than
            // appending to them.
            list.clear();
            if (applyFriendMessages == null) {
                adapter.notifyDataSetChanged();
            } else {
                list.addAll(applyFriendMessages);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
