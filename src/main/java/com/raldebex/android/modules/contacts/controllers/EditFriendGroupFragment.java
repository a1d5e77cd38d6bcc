/*
 * Creates or edits a friend group: the members are shown in a grid, and a name plus the member ids
 * are sent to the server. parseArgument picks the mode before any view exists: with a
 * "friend_group" argument the group's members are loaded locally; without one, a "contacts_list"
 * argument gives the starting members. Save and delete only start server requests and show a
 * progress dialog. The replies come back through callBackUIListener, which is registered between
 * onActivityCreated and onDestroyView, updates each friend's tags_id_ column and the local group,
 * then pops the back stack. Members are added through SelectFriendsActivity and removed from the
 * grid while delete mode is on.
 */
package com.raldebex.android.modules.contacts.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.stmt.UpdateBuilder;
import com.raldebex.android.R;
import com.raldebex.android.db.DatabaseHelper;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.http.HttpUiMessage;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.contacts.ContactsManager;
import com.raldebex.android.modules.contacts.models.FriendGroup;
import com.raldebex.android.modules.setting.view.ExitDialog;
import com.raldebex.android.util.DensityUtil;
import com.raldebex.android.util.EditUtil;
import com.raldebex.android.util.FragmentManagerUtil;
import com.raldebex.android.util.ImageLoaderUtil;
import com.raldebex.android.util.ToastUtil;

import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.HttpUICallbackListener;
import common.android.lib.http.internal.Response;
import common.android.lib.ui.base.BaseFragment;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditFriendGroupFragment extends BaseFragment implements HttpUICallbackListener {

    private RKHBaseActivity _activity;

    private GridView _gridView;
    private FriendAdapter _adapter;
    private TextView _tvFriendGroupName;
    private Button _btnDelete;
    /**
     * Delete mode: while true, every member tile shows a delete badge; the minus tile toggles it.
     */
    private boolean _isDeleteFriend = false;// 是否是删除状态
    private FriendGroup _friendGroup;
    /**
     * The member list; FriendAdapter holds this same object, so adds and removals here show in the
     * grid after notifyDataSetChanged.
     */
    private ArrayList<UserInfo> _dataList;
    /**
     * Request code tying the SelectFriendsActivity result back to onActivityResult.
     */
    private final static int CHOOSE_PERSON = 1001;// 添加好友
    private TextView groupMemTip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate so _friendGroup and _dataList are set before initViews reads them.
        parseArgument();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _activity = (RKHBaseActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_edit_friend_group, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // From here on, every UI HTTP result is delivered to callBackUIListener until the matching
        // unregister in onDestroyView.
        HttpCallbackManager.getInstance().registerUIHttpResultListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HttpCallbackManager.getInstance().unRegisterUIHttpResultListener(this);
    }

    private void parseArgument() {
        Serializable serializable = getArguments().getSerializable("friend_group");
        // A non-null group means edit mode; otherwise the members come from the caller as
        // "contacts_list".
        if (serializable != null) {
            _friendGroup = (FriendGroup) serializable;
            // The cast requires ContactsManager to return an ArrayList at runtime.
            _dataList = (ArrayList<UserInfo>) ContactsManager.getInstance().queryFriendInFriendGroup(_friendGroup);
        } else {
            _dataList = (ArrayList<UserInfo>) getArguments().getSerializable("contacts_list");
        }
    }

    private void initViews(View rootView) {
        //导航栏
        NavigationBar navigationBar = (NavigationBar) rootView.findViewById(R.id.navigationBar);
        // The title is the group's name in edit mode and a fixed "create group" caption otherwise.
        if (this._friendGroup != null) {
            navigationBar.setTitle(_friendGroup.getName());
        } else {
            navigationBar.setTitle("创建分组");
        }

        // 保存
        TextView rightButton = new TextView(_activity);
        rightButton.setText("保存");
        rightButton.setPadding(DensityUtil.dip2px(getContext(), 10), 0, DensityUtil.dip2px(getContext(), 8), 0);
        rightButton.setTextSize(15);
        rightButton.setTextColor(getResources().getColor(R.color.them_color));
        navigationBar.addRightView(rightButton);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In create mode a group object with id "0" is made on the first tap and kept, so
                // later taps reuse it until the server reply supplies a real id.
                if (_friendGroup == null) {
                    _friendGroup = new FriendGroup();
                    _friendGroup.setId(0 + "");
                }
                String content = EditUtil.getContent(_tvFriendGroupName);
                // Saving needs a non-empty name and at least one member; each failure shows its
                // own toast and sends nothing.
                if (TextUtils.isEmpty(content)) {
                    _tvFriendGroupName.requestFocus();
                    ToastUtil.makeText(getContext(), "分组名不能为空.");
                } else if(_dataList == null || _dataList.size() == 0){
                    ToastUtil.makeText(getContext(), "请添加好友到该分组.");
                } else {
                    _friendGroup.setName(content);

                    // Member ids are packed into a JSON array string, e.g. two members give
                    // ["id1","id2"], and stored on the group as its uids.
                    JSONArray uids = new JSONArray();
                    for (int i = 0; i < _dataList.size(); i++) {
                        UserInfo friend = _dataList.get(i);
                        uids.put(friend.getId());
                    }
                    _friendGroup.setUids(uids.toString());
                    // Hidden again in callBackUIListener when the 10019 reply arrives.
                    _activity.showProgressDialog("请稍后...");
                    ContactsManager.getInstance().createOrUpdateFriendGroupToServer(_friendGroup);
                }
            }
        });

        //		 好友列表
        _gridView = (GridView) rootView.findViewById(R.id.gv_friend);
        _adapter = new FriendAdapter(_activity, _dataList);
        _gridView.setAdapter(_adapter);
        _gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only member tiles have a UserInfo; taps on the plus and minus tiles return null
                // here and are handled by their own icon listeners.
                UserInfo userInfo = _adapter.getItem(position);
                if (userInfo != null) {
                    ContactDetailFragment contactDetailFragment = new ContactDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", userInfo.getId());
                    contactDetailFragment.setArguments(bundle);
                    FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, EditFriendGroupFragment.this,
                            contactDetailFragment);
                }
            }
        });

        // 分组名
        _tvFriendGroupName = (TextView) rootView.findViewById(R.id.tv_group_name);
        // 删除
        _btnDelete = (Button) rootView.findViewById(R.id.btn_delete);
        // A new group has nothing to delete, so the button is hidden and the name field starts
        // empty.
        if (_friendGroup == null) {
            _btnDelete.setVisibility(View.GONE);
        } else {
            _btnDelete.setVisibility(View.VISIBLE);
            _tvFriendGroupName.setText(_friendGroup.getName());
        }
        _btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExitDialog.Builder builder = new ExitDialog.Builder(getActivity());
                builder.setTitle("删除分组");
                builder.setMessage("确定删除该分组么？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the request is sent here; local data is changed when the delete
                        // reply succeeds.
                        _activity.showProgressDialog("请稍后...");

                        ContactsManager.getInstance().deleteFriendGroupToServer(_friendGroup);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        groupMemTip = (TextView) rootView.findViewById(R.id.group_tip);
        // Member count caption; it is rewritten after every add or removal.
        groupMemTip.setText("小组成员(" + this._dataList.size() + "人)");
    }

    @Override
    public void callBackUIListener(Response response) {
        // The progress dialog is closed only for the two types handled below.
        if (response.getType() == HttpUiMessage.TYPE_DELETE_TAGS || response.getType() == HttpUiMessage.TYPE_UPDATE_TAGS) _activity.hideProgressDialog();
        // Other response types also reach this listener because the registration is global; they
        // fall through unhandled.
        switch (response.getType()) {
            case HttpUiMessage.TYPE_DELETE_TAGS:// 删除好友分组
                // On success, every friend whose tags_id_ equals this group's id is reset to 0
                // before the group itself is removed locally. A SQLException is only printed, and
                // the screen still closes.
                if (response.getResultCode() == 0) { // 删除成功
                    UpdateBuilder<UserInfo, String> update = DatabaseHelper.getHelper().getUserInfoDao().updateBuilder();
                    try {
                        update.updateColumnValue("tags_id_", 0).where().eq("tags_id_", _friendGroup.getId());
                        update.update();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    ContactsManager.getInstance().deleteFriendGroup(_friendGroup);
                    getFragmentManager().popBackStack();
                } else { // 删除失败
                    ToastUtil.makeText(getContext(), response);
                }
                break;

            case HttpUiMessage.TYPE_UPDATE_TAGS:// 创建好友分组
                if (response.getResultCode() == 0) { // 创建成功
                    try {
                        // The new or existing group id is read from re_result.tags_id and replaces
                        // the placeholder "0" before the group is stored locally.
                        JSONObject responJson = new JSONObject(response.getJsonValue());
                        JSONObject result = responJson.getJSONObject("re_result");
                        String groupFriendId = result.optString("tags_id");
                        this._friendGroup.setId(groupFriendId);
                        ContactsManager.getInstance().createOrUpdateFriendGroup(_friendGroup);

                        UpdateBuilder<UserInfo, String> update = DatabaseHelper.getHelper().getUserInfoDao()
                                .updateBuilder();
                        // Clears the old membership first, so friends dropped from the group no
                        // longer point at it.
                        update.updateColumnValue("tags_id_", 0).where().eq("tags_id_", groupFriendId);
                        update.update();

                        // The member ids are read back from the uids string built at save time and
                        // put in a set for the IN clause.
                        JSONArray ja = new JSONArray(this._friendGroup.getUids());
                        Set<String> set = new HashSet<String>();
                        for (int i = 0, len = ja.length(); i < len; i++) {
                          set.add(ja.getString(i));
                        }
                        // The same builder is reused to set tags_id_ to the group id for each
                        // friend whose uid_ is in the set.
                        update.updateColumnValue("tags_id_", groupFriendId).where().in("uid_", set);
                        update.update();

                        // The screen closes only after both column updates run; a JSON or SQL
                        // exception leaves it open with the progress dialog already hidden.
                        getFragmentManager().popBackStack();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else { // 创建失败
                    ToastUtil.makeText(getContext(), response);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful friend pick is handled; a cancelled pick changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_PERSON:
                    ArrayList<UserInfo> _selectedList = (ArrayList<UserInfo>) data.getSerializableExtra("contacts_list");
                    // The picked friends are appended to the current members, then the grid and
                    // the count caption are refreshed.
                    _dataList.addAll(_selectedList);
                    _adapter.notifyDataSetChanged();
                    groupMemTip.setText("小组成员(" + this._dataList.size() + "人)");
                    break;
            }
        }
    }

    private class FriendAdapter extends BaseAdapter {

        private Context mContext;

        private List<UserInfo> list = null;

        public FriendAdapter(Context mContext, List<UserInfo> list) {
            this.mContext = mContext;
            this.list = list;
        }

        /**
         * 当GridView数据发生变化时,调用此方法来更新GridView
         *
         * @param list
         */
        public void updateListView(List<UserInfo> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public int getCount() {
            // Two extra cells follow the members: a plus tile at index n and a minus tile at n +
            // 1, e.g. 3 members give 5 cells.
            return list.size() + 2;
        }

        /**
         * 0 到 n-1 显示用户头像，n 显示+，n+1 显示-
         */
        public UserInfo getItem(int position) {
            // Returns null for the two trailing tiles, which the grid click listener relies on.
            if (position < list.size()) {
                return list.get(position);
            } else {
                return null;
            }
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View view, ViewGroup arg2) {
            UserInfo friend = null;
            if (position < list.size()) {
                friend = list.get(position);
            }
            ViewHolder viewHolder = null;
            // Cells are reused, so every branch below must reset what an earlier binding may have
            // left on the reused view.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.item_edit_friend_group, null);
                viewHolder.ivIcon = (ImageView) view.findViewById(R.id.iv_avatar);
                viewHolder.ivDlelete = (ImageView) view.findViewById(R.id.iv_delete);
                viewHolder.name = (TextView) view.findViewById(R.id.name);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // The badge needs both delete mode and a member tile; the trailing tiles never show
            // it.
            if (_isDeleteFriend && friend != null) {
                viewHolder.ivDlelete.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivDlelete.setVisibility(View.GONE);
            }

            // The listener keeps this bind's position, and it stays valid because each removal
            // calls notifyDataSetChanged and rebinds every cell.
            viewHolder.ivDlelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExitDialog.Builder builder = new ExitDialog.Builder(getActivity());
                    builder.setTitle("删除");
                    builder.setMessage("你确定删除么？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Removes from the shared member list, so the adapter's list shrinks
                            // as well.
                            _dataList.remove(position);
                            notifyDataSetChanged();
                            groupMemTip.setText("小组成员(" + _dataList.size() + "人)");
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });

            if (friend != null) { // 每个好友头像
                // A recycled "+" or "-" tile keeps its listener; a member tile must let the grid take the tap.
                viewHolder.ivIcon.setOnClickListener(null);
                viewHolder.ivIcon.setClickable(false);
                ImageLoaderUtil.loadRosterPersonLogoByAvatarId(viewHolder.ivIcon, friend.getAvatar());
                viewHolder.name.setText(friend.getName());
            }

            // The plus tile passes the current members to SelectFriendsActivity and expects the
            // picked friends back under "contacts_list".
            if (position == list.size()) { // 添加好友
                viewHolder.ivDlelete.setVisibility(View.GONE);
                viewHolder.name.setText("");
                viewHolder.ivIcon.setImageResource(R.drawable.jia);
                viewHolder.ivIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), SelectFriendsActivity.class);
                        intent.putExtra("contacts_list", _dataList);
                        startActivityForResult(intent, CHOOSE_PERSON);
                    }
                });
            } else if (position == list.size() + 1) { // 删除好友
                viewHolder.ivDlelete.setVisibility(View.GONE);
                viewHolder.name.setText("");
                viewHolder.ivIcon.setImageResource(R.drawable.jian);
                viewHolder.ivIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips delete mode and rebinds every cell so member badges appear or
                        // disappear together.
                        _isDeleteFriend = !_isDeleteFriend;
                        notifyDataSetChanged();
                    }
                });
            }
            return view;
        }

        class ViewHolder {
            ImageView ivIcon;
            TextView name;
            ImageView ivDlelete;
        }
    }
}
