/*
 * Screen for sending a friend request to the user whose id arrives in the "uid" argument, with a
 * prefilled greeting and a list of mutual friends. onCreate reads the argument and host activity;
 * onActivityCreated builds the Send button, fills the greeting, loads mutual friends through
 * UserProfileManager and registers for UI HTTP results. Send stores the request id, and
 * callBackUIListener acts only on the reply carrying that id, popping the back stack on success.
 * onDestroyView cancels the request and unregisters. The list shows at most three mutual friends
 * until the more button is pressed, and tapping one opens InterduceFragment.
 */
package com.raldebex.android.modules.contacts.controllers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.android.GlobalApplication;
import com.raldebex.android.R;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.manager.UserProfileManager;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.util.DensityUtil;
import com.raldebex.android.util.EditUtil;
import com.raldebex.android.util.FragmentManagerUtil;
import com.raldebex.android.util.ImageLoaderUtil;
import com.raldebex.android.util.ToastUtil;

import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.HttpUICallbackListener;
import common.android.lib.http.internal.Response;
import common.android.lib.ui.base.BaseFragment;
import common.android.lib.ui.base.CustBaseAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AddFriendFragment extends BaseFragment implements View.OnClickListener,HttpUICallbackListener{

    /**
     * Target user's id from the "uid" argument; the arguments bundle must be set, or onCreate
     * throws.
     */
    private String uid;

    private ListView listView;
    private EditText content;
    private FriendAdapter adapter;
    /**
     * Holds every mutual friend; the adapter shows only the first three while isShowMore is false.
     */
    private List<UserInfo> _dataList = new ArrayList<>();
    private boolean isShowMore = false;
    /**
     * The host context cast in onCreate, so the host must be a RKHBaseActivity or the cast throws.
     */
    private RKHBaseActivity activity;
    /**
     * Id of the latest apply request; null until Send is tapped.
     */
    private String requestId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        uid = this.getArguments().getString("uid");
        activity = (RKHBaseActivity) getContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_friend, container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView = get(R.id.listView);

        NavigationBar navigationBar = get(R.id.navigationBar);
        navigationBar.setTitle("好友申请");

        TextView send = new TextView(getContext());
        // 8dp padding on the sides and 3dp on the top and bottom, converted to pixels for the
        // screen density.
        send.setPadding(DensityUtil.dip2px(getContext(),8),DensityUtil.dip2px(getContext(), 3), DensityUtil.dip2px(getContext(), 8),DensityUtil.dip2px(getContext(), 3));
        send.setText("发送");
        send.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The right margin is in raw pixels, unlike the dp padding above.
        params.rightMargin = 20;
        send.setTextSize(13);
        send.setLayoutParams(params);
        send.setTextColor(0xFFFFFFFF);
        send.setBackgroundResource(R.drawable.login_btn_bg);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null or empty text is sent as an empty string.
                String contentStr = EditUtil.getContent(content);
                if(TextUtils.isEmpty(contentStr)){
                    contentStr = "";
                }
                activity.showProgressDialog("请稍后……………");
                // Each tap overwrites requestId, so replies to earlier taps are ignored.
                requestId  = GlobalApplication.getHttpKit().appLyFriends(uid,contentStr);
            }
        });

        navigationBar.addRightView(send);

        content = get(R.id.content);
        StringBuilder builder = new StringBuilder();
        // Needs a logged-in user, since getNickName is called on the result of getUser().
        builder.append("你好，我是").append(UserManager.getInstance().getUser().getNickName()).append("，交个朋友吧！");
        content.setText(builder.toString());

        // The target must already be known to UserProfileManager with a non-null mutual-friend
        // list; a null at either step throws here.
        UserInfo userInfo = UserProfileManager.getInstance().query(uid);
        List<UserInfo.SameFriend> list = userInfo.getSameFriends();

        // Collects mutual friends as a set of uids, so a repeated friend is queried once, then
        // loads their profiles in one call.
        HashSet<String> set = new HashSet<>();
        for (UserInfo.SameFriend friend : list) {
            set.add(friend.getUid());
        }
        _dataList.addAll(UserProfileManager.getInstance().query(set));

        adapter = new FriendAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               InterduceFragment interduceFragment = new InterduceFragment();
                Bundle bundle = new Bundle();
                bundle.putString("uid",uid);
                // getItem indexes _dataList directly; this is valid because getCount never exceeds
                // its size.
                bundle.putString("tuid",adapter.getItem(position).getId());
                interduceFragment.setArguments(bundle);
                // InterduceFragment gets both the target uid and the tapped friend's id as tuid.
                FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, AddFriendFragment.this, interduceFragment);
            }
        });

        // With no mutual friends, the tip view is hidden.
        if (_dataList.size() == 0) {
            get(R.id.tip).setVisibility(View.GONE);
        }

        // For example, 5 friends show 3 rows plus the more button, while 3 friends show all 3 rows
        // without it.
        if (_dataList.size() <= 3) {
            get(R.id.more_data).setVisibility(View.GONE);
        }

        get(R.id.more_data).setOnClickListener(this);


        // Paired with the unregister in onDestroyView.
        HttpCallbackManager.getInstance().registerUIHttpResultListener(this);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // requestId may still be null here if Send was never tapped.
        GlobalApplication.getHttpKit().cancelOperation(requestId);
        HttpCallbackManager.getInstance().unRegisterUIHttpResultListener(this);
    }

    @Override
    public void callBackUIListener(Response response) {
        // Only the reply to this screen's latest Send is handled; other replies pass through
        // untouched.
        if(response.getRequestId().equals(requestId)){
            activity.hideProgressDialog();

            // Result code 0 confirms the request and leaves the screen; any other code is shown
            // from the response itself.
            if(0==response.getResultCode()){
                ToastUtil.makeText(getContext(),"申请成功.");
                getFragmentManager().popBackStack();
            }else{
                ToastUtil.makeText(getContext(),response);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.more_data:
                // Expanding is one-way: the flag stays true and the button is hidden, so getCount
                // returns the full size from then on.
                isShowMore = true;
                adapter.notifyDataSetChanged();
                get(R.id.more_data).setVisibility(View.GONE);
                break;
        }
    }

    private class FriendAdapter extends CustBaseAdapter<UserInfo> {
        @Override
        public int getCount() {
            // With 5 friends this gives 3 rows while collapsed and 5 once expanded; with 2 friends
            // it gives 2 rows either way.
            int len = _dataList.size();
            if(!isShowMore){
                if(len > 3){
                    len = 3;
                }
            }else{
                len = _dataList.size();
            }
            return len;
        }

        @Override
        public UserInfo getItem(int position) {
            return _dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView==null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.add_friend_common_friend,parent, false);
            }
            ImageView icon = get(convertView, R.id.iv_avatar);
            TextView name = get(convertView, R.id.title);
            TextView lable = get(convertView, R.id.label);
            ImageView daV = get(convertView, R.id.da_v);

            // Rows are recycled, so a reused view may still show an old badge; it is reset before
            // the group check.
            daV.setVisibility(View.GONE);
            UserInfo userInfo = getItem(position);
            // Group 1 shows the qianzai drawable and group 4 the v drawable; any other group shows
            // no badge.
            if(1 == userInfo.getGroup()){
                daV.setVisibility(View.VISIBLE);
                daV.setImageResource(R.drawable.qianzai);
            }else if(4 == userInfo.getGroup()){
                daV.setVisibility(View.VISIBLE);
                daV.setImageResource(R.drawable.v);
            }
            name.setText(userInfo.getName());
            lable.setText(userInfo.getSocialIdentity());

            // Positive avatar ids load by avatar id; an empty, zero or negative avatar loads by user id.
            if (!TextUtils.isEmpty(userInfo.getAvatar()) && Integer.parseInt(userInfo.getAvatar()) > 0) {
                ImageLoaderUtil.loadRosterPersonLogoByAvatarId(icon, userInfo.getAvatar());
            } else {
                ImageLoaderUtil.loadRosterPersonLogoByUid(icon, userInfo.getId());
            }
            return convertView;
        }

    }

}
