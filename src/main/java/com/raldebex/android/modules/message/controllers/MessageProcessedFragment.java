/*
 * Shows the user's already handled friend requests (AFM) and introduction requests (PFM) in a
 * list. On activity creation a LoadTask queries the database off the main thread for treated
 * messages of those two types, newest change first. It collects the user ids they mention and puts
 * the matching profiles into infoCache, and then onPostExecute swaps the rows into list and
 * refreshes the adapter. WaitingAdapter builds each row from the message type and scene number,
 * and reads names and avatars from infoCache. Tapping an avatar or a linked name opens
 * ContactDetailFragment for that uid.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.raldebex.android.R;
import com.raldebex.android.db.DatabaseHelper;
import com.raldebex.android.entity.PushMessage;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.manager.UserProfileManager;
import com.raldebex.android.message.ApplyFriendMessage;
import com.raldebex.android.message.PfmMessage;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.contacts.controllers.ContactDetailFragment;
import com.raldebex.android.util.DateUtils;
import com.raldebex.android.util.FragmentManagerUtil;
import com.raldebex.android.util.ImageLoaderUtil;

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

public class MessageProcessedFragment extends BaseFragment implements View.OnClickListener {
    private String tag = getClass().getSimpleName();
    private ListView listView;
    private WaitingAdapter adapter;
    private List<PushMessage> list = new ArrayList<>();
    /**
     * Written by doInBackground on a worker thread and read by getView and getName on the main
     * thread, so a concurrent map is used; entries are only added, never removed, while the
     * fragment lives.
     */
    private Map<String, UserInfo> infoCache = new ConcurrentHashMap<>();
    private RKHBaseActivity _activity;
    private ApplyFriendMessage applyFriendMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_processed, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before setAdapter below, because initViews is what assigns listView.
        initViews();
        _activity = (RKHBaseActivity) getActivity();
        adapter = new WaitingAdapter();
        listView.setAdapter(adapter);
        // Kept in a field so onDestroyView can cancel a load that is still running.
        task = new LoadTask();
        task.execute();
    }

    private LoadTask task;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (task != null) {
            // Asks the running load to stop once the view is gone; onPostExecute also checks
            // isViewLoaded, so a late result does not touch the list.
            task.cancel(true);
        }
    }

    private void initViews() {
        ((NavigationBar) get(R.id.navigationBar)).setTitle("已处理");
        listView = (ListView) get(R.id.lv_chat);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:
                // The tag is the sender uid that getView stores on each avatar before any click
                // can happen.
                String uid = (String) v.getTag();
                Print.i(tag, "onClick uid = " + uid);
                ContactDetailFragment contactDetailFragment = new ContactDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("uid", uid);
                contactDetailFragment.setArguments(bundle);
                // Adds the contact detail screen into the fl_content container, passing this
                // fragment as the current one; Clickable.onClick below does the same for linked
                // names.
                FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, this, contactDetailFragment);
                break;
        }
    }

    private class LoadTask extends CustomAsyncTask<Void, Void, List<PushMessage>> {
        @Override
        protected List<PushMessage> doInBackground(Void... params) {
            Dao dao = DatabaseHelper.getHelper().getDao(PushMessage.class);
            List<PushMessage> treatedMessages = null;
            try {
                // Selects rows whose is_treated_ is true and whose type_ is AFM or PFM, sorted by
                // last_change_time_ descending, so the most recently handled request is first.
                treatedMessages = dao.queryBuilder().orderBy("last_change_time_", false).where()
                        .eq("is_treated_", true).and().in("type_", "AFM", "PFM")
                        .query();
                // A set so that a user named in several messages is requested only once.
                Set<String> uids = new HashSet<>();
                for (PushMessage message : treatedMessages) {
                    uids.add(message.getSuid());
                    if ("PFM".equals(message.getType())) {
                        // Introduction messages name two more people, the requester uid and the
                        // target tuid, and both names are shown in the row, so their profiles are
                        // needed too.
                        PfmMessage pfmMessage = (PfmMessage) message.create();
                        uids.add(pfmMessage.getUid());
                        uids.add(pfmMessage.getTuid());
                    }
                }
                // load runs first with the same id set, and queryMap then reads those profiles
                // back; a null map leaves the cache as it was, and rows fall back to the message
                // nicknames through getName.
                UserProfileManager.getInstance().load(uids);
                Map<String, UserInfo> m = UserProfileManager.getInstance().queryMap(uids);
                if (m != null) {
                    infoCache.putAll(m);
                }
            } catch (SQLException e) {
                e.printStackTrace();
                // A database failure yields null, which onPostExecute shows as an empty list.
                treatedMessages = null;
            }
            return treatedMessages;
        }

        @Override
        protected void onPostExecute(List<PushMessage> applyFriendMessages) {
            super.onPostExecute(applyFriendMessages);
            if (isViewLoaded) {
                // Clearing first makes each load replace the rows rather than append to them; on a
                // null result the list simply stays empty.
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
            // Row views are recycled, so every view state that one branch sets must be reset or
            // set again for each position.
            if (convertView == null) {
                convertView = LayoutInflater.from(MessageProcessedFragment.this.getContext()).inflate(R.layout.fragment_message_processed_item, parent, false);
            }
            TextView text = (TextView) get(convertView, R.id.text);
            TextView result = (TextView) get(convertView, R.id.processed_result);
            ImageView icon = (ImageView) get(convertView, R.id.iv_avatar);
            TextView time = (TextView) get(convertView, R.id.time);
            LinearLayout fujianxiaoxi = (LinearLayout) get(convertView, R.id.fujiaxiaoxi);//附加消息
            TextView fujianxiaoxiContent = (TextView) get(convertView, R.id.fujiaxiaoxi_content);//附加消息
            icon.setOnClickListener(MessageProcessedFragment.this);
            // Without LinkMovementMethod, taps on the ClickableSpan set in PFM rows would never
            // reach Clickable.onClick.
            text.setMovementMethod(LinkMovementMethod.getInstance());
            // Reset for recycled rows; only branches that have extra info make the box visible
            // again.
            fujianxiaoxi.setVisibility(View.GONE);
            PushMessage pushMessage = getItem(position);
            icon.setTag(pushMessage.getSuid());
            if ("AFM".equals(pushMessage.getType())) {
                ApplyFriendMessage applyFriendMessage = (ApplyFriendMessage) getItem(position).create();
                // Default text; scene types 1 and 2 overwrite it, and any other scene type keeps
                // it.
                String textContent = applyFriendMessage.getNickName() + " 请求加你为好友。";
                text.setText(textContent);
                // Scene 1 shows the extra info box, the ignored or accepted result and the avatar
                // by avatar id from the message.
                if (1 == applyFriendMessage.getSceneType()) {
                    text.setText(applyFriendMessage.getNickName() + "请求加你为好友.");
                    //设置附加消息
                    String content = applyFriendMessage.getInfo();
                    if (TextUtils.isEmpty(content)) {
                        fujianxiaoxi.setVisibility(View.GONE);
                    } else {
                        fujianxiaoxi.setVisibility(View.VISIBLE);
                        fujianxiaoxiContent.setText(content);
                    }
                    if (applyFriendMessage.isIgnore()) {
                        result.setText("已忽略请求");
                    } else {
                        result.setText("已接受请求");
                    }
                    ImageLoaderUtil.loadRosterPersonLogoByAvatarId(icon, String.valueOf(applyFriendMessage.getAvatar()));
                } else if (2 == applyFriendMessage.getSceneType()) {
                    // Scene 2 uses the message info itself as the row text and loads the avatar by
                    // sender uid.
                    text.setText(applyFriendMessage.getInfo());
                    result.setText("已通过");
                    ImageLoaderUtil.loadRosterPersonLogoByUid(icon, applyFriendMessage.getSuid());
                }
            } else if ("PFM".equals(pushMessage.getType())) {
                PfmMessage pfmMessage = (PfmMessage) pushMessage.create();
                // Scene 9: the requester wants to meet the target and asks for an introduction;
                // the target's name is the link.
                if (9 == pfmMessage.getSceneBasePushMessageType()) {
                    // The avatar comes from the cached sender profile; an avatar value of "0"
                    // means load by user id instead of avatar id, and with no cached profile the
                    // message uid is used.
                    UserInfo userInfo = infoCache.get(pushMessage.getSuid());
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

                    // The span covers only the target's name. For example, with uid name "Ann" the
                    // prefix "Ann想认识 " is 7 chars, so startIndex is 7. With tuid name "Bob",
                    // endIndex is 10. An uncached name falls back to the nickname in the message,
                    // then to the uid.
                    int startIndex = builder.length();
                    builder.append(getName(pfmMessage.getTuid(), pfmMessage.gettNickName()));
                    int endIndex = builder.length();

                    builder.append(" 请求引荐");
                    SpannableString ss = new SpannableString(builder.toString());
                    // The span spans only the target name, and tapping it opens the tuid's detail
                    // screen.
                    ss.setSpan(new Clickable(pfmMessage.getTuid()), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text.setText(ss);
                    //设置附加消息
                    String content = pfmMessage.getInfo();
                    if (TextUtils.isEmpty(content)) {
                        fujianxiaoxi.setVisibility(View.GONE);
                    } else {
                        fujianxiaoxi.setVisibility(View.VISIBLE);
                        fujianxiaoxiContent.setText(content);
                    }
                    if (pfmMessage.isIgnore()) {
                        result.setText("已忽略请求");
                    } else {
                        result.setText("已接受请求");
                    }
                } else if (10 == pfmMessage.getSceneBasePushMessageType()) {

                    UserInfo userInfo = infoCache.get(pushMessage.getSuid());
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

                    // For example, with tuid name "Bob" the prefix "Bob向您引荐：" is 8 chars, so
                    // startIndex is 8, and with uid name "Ann" endIndex is 11.
                    int startIndex = builder.length();
                    builder.append(getName(pfmMessage.getUid(), pfmMessage.getNickName()));
                    int endIndex = builder.length();

                    SpannableString ss = new SpannableString(builder.toString());
                    ss.setSpan(new Clickable(pfmMessage.getUid()), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text.setText(ss);
                    // This scene shows no extra info, so the box stays hidden from the reset
                    // above.
                    if (pfmMessage.isIgnore()) {
                        result.setText("已忽略请求");
                    } else {
                        result.setText("已接受请求");
                    }
                }
            }
            // Shows the creation time, even though the list is ordered by last change time.
            time.setText(DateUtils.getFriendMomentDate(pushMessage.getCreateTime()));
            return convertView;
        }

        /**
         * Link span for a name in introduction rows, tied to the uid given at construction.
         */
        class Clickable extends ClickableSpan {
            private String uid;

            public Clickable(String uid) {
                this.uid = uid;
            }

            @Override
            public void onClick(View v) {
                Print.i(tag, "onClick uid = " + uid);
                ContactDetailFragment contactDetailFragment = new ContactDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("uid", uid);
                contactDetailFragment.setArguments(bundle);
                FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, MessageProcessedFragment.this, contactDetailFragment);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Opaque color with RGB 51, 102, 153 and no underline, so the name reads as a link
                // without the default link style.
                ds.setColor(Color.argb(255, 51, 102, 153));
                ds.setUnderlineText(false);
            }
        }
    }

    /**
     * Returns the cached name; for a uid not cached by LoadTask, the nickname carried by the
     * message, or the uid itself when that is empty.
     */
    private String getName(String uid, String nickName) {
        // Reads the same cache that LoadTask filled, so names resolve only for ids that were in
        // the loaded set.
        UserInfo userInfo = infoCache.get(uid);
        if (userInfo != null) {
            return userInfo.getName();
        }
        return TextUtils.isEmpty(nickName) ? uid : nickName;
    }
}
