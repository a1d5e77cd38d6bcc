/*
 * Shows the mutual friends of the user whose uid arrives in the fragment arguments, as a
 * letter-indexed, filterable list with add or invite actions. The rows come from
 * UserProfileManager: each SameFriend of that user becomes an AddContactEntity, filled in from the
 * friend's own profile when one is found, and the list is then sorted by pinyin first letter.
 * SortAdapter draws the rows and finds the jump targets for the SideBar. A row's button either
 * opens an SMS invitation or sends a friend request, whose answer comes back through
 * callBackUIListener. The fragment is registered for those answers from onActivityCreated until
 * onDestroyView.
 */
package com.raldebex.android.modules.setting;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.android.GlobalApplication;
import com.raldebex.android.R;
import com.raldebex.android.db.dao.SysContactDao;
import com.raldebex.android.entity.AddContactEntity;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.manager.UserProfileManager;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.common.sort_list.ClearEditText;
import com.raldebex.android.modules.common.sort_list.SideBar;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.util.DensityUtil;
import com.raldebex.android.util.ImageLoaderUtil;
import com.raldebex.android.util.PinYinSortUtils;
import com.raldebex.android.util.ToastUtil;

import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.HttpUICallbackListener;
import common.android.lib.http.internal.Response;
import common.android.lib.ui.base.CustBaseAdapter;
import common.android.lib.util.Print;
import common.android.lib.util.SystemIntent;

import java.util.ArrayList;
import java.util.List;

public class CommonFriendsFragment extends Fragment implements HttpUICallbackListener {
    /**
     * Set in onCreateView; supplies the progress dialog and serves as the adapter's context.
     */
    private RKHBaseActivity _activity;
    private String tag = getClass().getSimpleName();

    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;
    private ClearEditText mClearEditText;

    private SysContactDao sysContactDao;
    /**
     * The full, sorted list. The adapter starts with this same reference, and filtering gives the
     * adapter a separate result list while this one keeps every entry.
     */
    private List<AddContactEntity> _dataList = new ArrayList<>();

    /**
     * Id of the latest friend request; callBackUIListener ignores responses with any other id, and
     * onDestroyView cancels it.
     */
    private String requestId;
    private String uid = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects an arguments bundle holding "uid"; getArguments() returns null when none was
        // set, and this line then throws.
        uid = getArguments().getString("uid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must be an RKHBaseActivity, or this cast throws.
        _activity = (RKHBaseActivity) getActivity();

        View view = inflater.inflate(R.layout.fragment_common_friends, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sysContactDao = new SysContactDao(getContext());
        HttpCallbackManager.getInstance().registerUIHttpResultListener(this);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HttpCallbackManager.getInstance().unRegisterUIHttpResultListener(this);
        // Cancels the pending friend request once the view is gone, since no listener remains to
        // show its result.
        GlobalApplication.getHttpKit().cancelOperation(requestId);
    }

    private void initViews(View view) {
        NavigationBar navigationBar = (NavigationBar) view.findViewById(R.id.navigationBar);
        navigationBar.setTitle("共同好友");
        TextView rightText = new TextView(_activity);
        rightText.setPadding(DensityUtil.dip2px(_activity, 8), 5, DensityUtil.dip2px(_activity, 10), 5);
        rightText.setText("完成");
        rightText.setTextColor(getResources().getColor(R.color.them_color));
        rightText.setVisibility(View.INVISIBLE);
        navigationBar.addRightView(rightText);


        sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        dialog = (TextView) view.findViewById(R.id.dialog);
        // The SideBar shows the letter being touched in this dialog TextView.
        sideBar.setTextView(dialog);

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // -1 means no row starts with that letter, so the list does not scroll. Touching
                // "B" finds the first row whose sort letters start with "b" or "B", because
                // getPositionForSection upper-cases before comparing.
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });

        sortListView = (ListView) view.findViewById(R.id.lv_contacts);
        // Row taps do nothing; all actions go through each row's button.
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // Cleared first, so rebuilding does not duplicate entries.
        _dataList.clear();
        UserInfo userInfo = UserProfileManager.getInstance().query(uid);
        // query(uid) must return a profile with a non-null mutual-friends list, or this throws.
        List<UserInfo.SameFriend> list = userInfo.getSameFriends();
        for (UserInfo.SameFriend info : list) {

            AddContactEntity sysContact = new AddContactEntity();
            sysContact.setSysName(info.getNickName());
            sysContact.setNumber(info.getPhone());
            sysContact.setUid(info.getUid());
            // A uid of "-1" marks a friend without an account here; such an entry keeps only name,
            // number and uid, and the adapter offers an invite for it.
            if (!"-1".equals(info.getUid())) {
                UserInfo user = UserProfileManager.getInstance().query(info.getUid());
                // With no stored profile, the entry keeps the SameFriend's uid and gets no avatar,
                // name or added flag.
                if (user != null) {
                    //查询数据库，判断是否可以添加好友。0代表改用户已经是好友，
                    if (user.getRelationStatus() == 0) {
                        Print.i(tag, sysContact.getSysName() + " was added.");
                        sysContact.setIsAdded(true);
                        sysContact.setRkhName(user.getName());
                        // The uid is replaced by the id from the profile.
                        sysContact.setUid(user.getId());
                    } else {
                        Print.i(tag, sysContact.getSysName() + " can  added.");
                        sysContact.setIsAdded(false);
                        sysContact.setRkhName(user.getName());
                        sysContact.setUid(user.getId());
                    }
                    sysContact.setAvatar(user.getAvatar());
                }
            }

            _dataList.add(sysContact);
        }
        // Sorted before the adapter sees it: the letter headers and the SideBar lookup rely on
        // rows with the same first letter being adjacent.
        PinYinSortUtils.sortDataForPinYinFirstLetters(_dataList);

        adapter = new SortAdapter(_activity, _dataList);
        sortListView.setAdapter(adapter);

        mClearEditText = (ClearEditText) view.findViewById(R.id.filter_edit);

        //根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {

            // Called on every change; the adapter gets searchData's result while _dataList stays
            // the full list, which later searches and onHiddenChanged start from.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                adapter.updateListView((List) PinYinSortUtils.searchData(_dataList, s.toString()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the list is rebuilt from current profile data and the
        // adapter is pointed back at the full sorted list.
        if (!hidden) {
            _dataList.clear();
            UserInfo userInfo = UserProfileManager.getInstance().query(uid);
            List<UserInfo.SameFriend> list = userInfo.getSameFriends();
            for (UserInfo.SameFriend info : list) {
                AddContactEntity sysContact = new AddContactEntity();
                sysContact.setSysName(info.getNickName());
                sysContact.setNumber(info.getPhone());
                sysContact.setUid(info.getUid());
                if (!"0".equals(info.getUid())) {
                    UserInfo user = UserProfileManager.getInstance().query(info.getUid());
                    if (user != null) {
                        //查询数据库，判断是否可以添加好友。0代表改用户已经是好友，
                        if (user.getRelationStatus() == 0) {
                            Print.i(tag, sysContact.getSysName() + " was added.");
                            sysContact.setIsAdded(true);
                            sysContact.setRkhName(user.getName());
                            sysContact.setUid(user.getId());
                        } else {
                            Print.i(tag, sysContact.getSysName() + " can  added.");
                            sysContact.setIsAdded(false);
                            sysContact.setRkhName(user.getName());
                            sysContact.setUid(user.getId());
                        }
                        sysContact.setAvatar(user.getAvatar());
                    }
                }

                _dataList.add(sysContact);
            }
            PinYinSortUtils.sortDataForPinYinFirstLetters(_dataList);
            adapter.updateListView(_dataList);
        }
    }

    @Override
    public void callBackUIListener(Response response) {
        // Only the response to the latest friend request is handled; it hides the dialog and shows
        // success or the server's message.
        if (response.getRequestId().equals(requestId)) {
            _activity.hideProgressDialog();
            if (response.getResultCode() == 0) {
                ToastUtil.makeText(getContext(), "申请成功.");
            } else {
                ToastUtil.makeText(getContext(), response);
            }
        }
    }


    /**
     * Inner class, so its button handler can use the fragment's requestId, _activity and log tag.
     */
    public class SortAdapter extends CustBaseAdapter implements View.OnClickListener {
        private Context mContext;

        private List<AddContactEntity> list = null;


        public SortAdapter(Context mContext, List<AddContactEntity> list) {
            this.mContext = mContext;
            this.list = list;
        }

        /**
         * 当ListView数据发生变化时,调用此方法来更新ListView
         *
         * @param list
         */
        public void updateListView(List<AddContactEntity> list) {
            // Keeps the given reference instead of copying it, then redraws.
            this.list = list;
            notifyDataSetChanged();
        }

        public int getCount() {
            return this.list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }


        public View getView(final int position, View view, ViewGroup arg2) {
            ViewHolder viewHolder;
            final AddContactEntity mContent = list.get(position);
            // Row 0 always gets a freshly inflated view; other rows reuse the ViewHolder kept in
            // the recycled view's tag.
            if (view == null || position == 0) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.item_phone_contacts, null);
                viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
                viewHolder.ivIcon = (ImageView) view.findViewById(R.id.iv_avatar);
                viewHolder.tvName = (TextView) view.findViewById(R.id.tv_name);
                viewHolder.tvDescription = (TextView) view.findViewById(R.id.tv_description);
                viewHolder.btnOperate = (TextView) view.findViewById(R.id.btn_operate);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            //根据position获取分类的首字母的Char ascii值
            int section = getSectionForPosition(position);

            //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
            if (position == getPositionForSection(section)) {
                // Example: sort letters "A", "A", "B" give sections 'A', 'A', 'B';
                // getPositionForSection('A') is 0 and ('B') is 2, so rows 0 and 2 show their
                // letter and row 1 hides it.
                viewHolder.tvLetter.setVisibility(View.VISIBLE);
                viewHolder.tvLetter.setText(mContent.getSortLetters());
            } else {
                viewHolder.tvLetter.setVisibility(View.GONE);
            }
            viewHolder.tvName.setText(mContent.getSysName());
            viewHolder.btnOperate.setTag(mContent);
            viewHolder.btnOperate.setOnClickListener(this);
            // The button style is reset on every bind because recycled rows may still carry the
            // grey "added" look.
            viewHolder.btnOperate.setBackgroundResource(R.drawable.login_btn_bg);
            viewHolder.btnOperate.setTextColor(Color.WHITE);
            if (!mContent.getUid().equals("-1")) {
                Print.i(tag, "--" + mContent.getRkhName() + ",   " + mContent.getUid() + " load icon.");

                // A non-empty, positive avatar id loads by avatar; otherwise the picture is loaded
                // by uid.
                if (!TextUtils.isEmpty(mContent.getAvatar()) && Integer.parseInt(mContent.getAvatar()) > 0) {
                    ImageLoaderUtil.loadRosterPersonLogoByAvatarId(viewHolder.ivIcon, mContent.getAvatar());
                } else {
                    ImageLoaderUtil.loadRosterPersonLogoByUid(viewHolder.ivIcon, mContent.getUid());
                }

                viewHolder.tvDescription.setText("融客荟: " + mContent.getRkhName());
                if (mContent.isAdded()) {
                    viewHolder.btnOperate.setBackgroundResource(R.color.transparent);
                    viewHolder.btnOperate.setTextColor(Color.argb(255, 153, 153, 153));
                    viewHolder.btnOperate.setText("已添加");
                    // Disabled so an existing friend cannot be requested again.
                    viewHolder.btnOperate.setEnabled(false);
                } else {
                    viewHolder.btnOperate.setText("添加");
                    viewHolder.btnOperate.setEnabled(true);
                }
            } else {
                // Unregistered contact: default icon, an invite button and a not-joined note.
                viewHolder.ivIcon.setImageResource(R.drawable.default_contact_icon);
                viewHolder.tvDescription.setText("");
                viewHolder.btnOperate.setEnabled(true);
                viewHolder.btnOperate.setText("邀请");
                viewHolder.tvDescription.setText("还未加入融客荟");
            }

            return view;

        }

        @Override
        public void onClick(View v) {

            // The entity comes from the button's tag, set in getView.
            AddContactEntity entity = (AddContactEntity) v.getTag();
            // An empty or "-1" uid sends an SMS with the invite text to the stored number;
            // otherwise a friend request is sent, but only if the contact is not already added.
            if (TextUtils.isEmpty(entity.getUid()) || "-1".equals(entity.getUid())) {
                String msg = getString(R.string.invite_msg);
                SystemIntent.sendSms(getContext(), entity.getNumber(), msg);
            } else {
                if (!entity.isAdded()) {
                    _activity.showProgressDialog("请稍后……");
                    // Overwrites requestId, so only the response to the most recent request is
                    // handled.
                    requestId = GlobalApplication.getHttpKit().appLyFriends(entity.getUid());
                }

            }

        }


        /**
         * 根据ListView的当前位置获取分类的首字母的Char ascii值
         */
        public int getSectionForPosition(int position) {
            // Returns the first sort character as an int without upper-casing; the sort letters
            // must be non-empty.
            return list.get(position).getSortLetters().charAt(0);
        }

        /**
         * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
         */
        public int getPositionForSection(int section) {
            // Linear scan on every call, and getView calls it for every row; it compares the
            // upper-cased first character.
            for (int i = 0; i < getCount(); i++) {
                String sortStr = list.get(i).getSortLetters();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }

            return -1;
        }


        /**
         * Caches the row's child views; stored in the row view's tag.
         */
        final class ViewHolder {
            TextView tvLetter;
            ImageView ivIcon;
            TextView tvName;
            TextView tvDescription;
            TextView btnOperate;
        }
    }
}
