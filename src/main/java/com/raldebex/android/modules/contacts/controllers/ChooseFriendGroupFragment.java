/*
 * Lets the user move one contact into a friend group, and start creating a new group. Groups are
 * read from the local store, sorted by first pinyin letter and listed with their member counts.
 * Tapping a group stores its id and asks the server to set the contact's group. When the reply
 * arrives, the contact's id is removed from its old group's JSON uid array, the contact's tagsId
 * is changed, and the id is added to the new group. Then groups are refreshed from the server and
 * the screen closes. The New button picks contacts in another activity and hands them to an edit
 * screen.
 */
package com.raldebex.android.modules.contacts.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.android.GlobalApplication;
import com.raldebex.android.R;
import com.raldebex.android.db.DatabaseHelper;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.http.HttpUiMessage;
import com.raldebex.android.manager.UserProfileManager;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.contacts.ContactsManager;
import com.raldebex.android.modules.contacts.models.FriendGroup;
import com.raldebex.android.util.DensityUtil;
import com.raldebex.android.util.FragmentManagerUtil;
import com.raldebex.android.util.PinYinSortUtils;
import com.raldebex.android.util.ToastUtil;

import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.HttpUICallbackListener;
import common.android.lib.http.internal.Response;
import common.android.lib.ui.base.BaseFragment;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ChooseFriendGroupFragment extends BaseFragment implements HttpUICallbackListener {

    private ListView sortListView;
    private SortAdapter adapter;
    /**
     * The adapter holds this same list object, so a tapped position points to the right group;
     * onHiddenChanged replaces both together.
     */
    private List<FriendGroup> _dataList;
    private RKHBaseActivity _activity;
    /**
     * The contact being regrouped, taken from the "uid" argument.
     */
    private String uid;
    /**
     * Id of the most recently tapped group. callBackUIListener reads it when the server reply
     * arrives, because the reply is not used to find the group.
     */
    private String groupId;
    /**
     * Request code that links the New button's startActivityForResult to onActivityResult.
     */
    private static final int CHOOSE_PERSON = 10001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = getArguments().getString("uid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be an RKHBaseActivity, because its progress dialog is shown and hidden
        // around the server call.
        _activity = (RKHBaseActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_friend_group, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        HttpCallbackManager.getInstance().registerUIHttpResultListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HttpCallbackManager.getInstance().unRegisterUIHttpResultListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads from the local store each time the fragment becomes visible again, so groups
        // changed while it was hidden show up.
        if (hidden == false) {
            _dataList = ContactsManager.getInstance().queryFriendGroup();
            // The sort call's return value is not used, so the ordering applies to _dataList
            // itself, the list both the adapter and the click handler index by position.
            PinYinSortUtils.sortDataForPinYinFirstLetters(_dataList);
            adapter.updateListView(_dataList);
        }
    }

    private void initViews(View rootView) {
        NavigationBar navigationBar = (NavigationBar) rootView.findViewById(R.id.navigationBar);
        navigationBar.setTitle("好友分组");
        TextView newGroup = new TextView(_activity);
        newGroup.setPadding(DensityUtil.dip2px(getContext(), 10), 0, DensityUtil.dip2px(getContext(), 8), 0);
        newGroup.setText("新建");
        newGroup.setTextSize(15);
        newGroup.setTextColor(getResources().getColor(R.color.them_color));
        navigationBar.addRightView(newGroup);
        newGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(_activity, SelectFriendsActivity.class), CHOOSE_PERSON);
            }
        });
        sortListView = (ListView) rootView.findViewById(R.id.lv_contacts);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog stays up until callBackUIListener hides it on the update-friend
                // reply.
                _activity.showProgressDialog("请稍后……………");
                groupId = _dataList.get(position).getId();
                // Only the group position is filled; the four flag positions are null.
                GlobalApplication.getHttpKit().updateFriend(uid, _dataList.get(position).getId(), null, null, null, null);
            }
        });
        _dataList = ContactsManager.getInstance().queryFriendGroup();
        PinYinSortUtils.sortDataForPinYinFirstLetters(_dataList);
        adapter = new SortAdapter(_activity, _dataList);
        sortListView.setAdapter(adapter);
    }

    @Override
    public void callBackUIListener(Response response) {
        // Only update-friend replies are handled, and the handler uses the groupId left by the
        // last tap.
        switch (response.getType()) {
            case HttpUiMessage.TYPE_UPDATE_FRIEND:
                // Hidden on success and on failure alike.
                _activity.hideProgressDialog();
                // A result code of 0 counts as success. Any other code shows a toast and leaves
                // the list open for another choice.
                if (response.getResultCode() == 0) {
                    //更改好友标签
                    UserInfo userInfo = UserProfileManager.getInstance().query(uid);
                    //移除原标签中的好友Id
                    if (userInfo != null && userInfo.getTagsId() != 0) {
                        // tagsId is an int, but groups are looked up by a string id, so it is
                        // turned into text first.
                        FriendGroup mFriendGroup = ContactsManager.getInstance().query(userInfo.getTagsId() + "");
                        try {
                            // Rebuilds the array without this contact; for example uids
                            // ["5","7","9"] with uid "7" becomes ["5","9"]. Every matching entry
                            // is dropped, including repeats.
                            JSONArray ja = new JSONArray(mFriendGroup.getUids());
                            JSONArray result = new JSONArray();
                            int len = ja.length();
                            for (int i = 0; i < len; i++) {
                                if (!uid.equals(ja.getString(i))) {
                                    result.put(ja.getString(i));
                                }
                            }
                            mFriendGroup.setUids(result.toString());
                            DatabaseHelper.getHelper().getFriendGroupDao().createOrUpdate(mFriendGroup);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                    // This must run after the old group is cleaned up, because that step reads the
                    // old tagsId, which is overwritten here.
                    if (userInfo != null) {
                        userInfo.setTagsId(Integer.parseInt(groupId));
                        try {
                            DatabaseHelper.getHelper().getUserInfoDao().createOrUpdate(userInfo);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                    //添加好友Id到选择的标签中
                    FriendGroup mFriendGroup = ContactsManager.getInstance().query(groupId);
                    // If the chosen group is not found locally, only the contact's tagsId changes.
                    if (mFriendGroup != null) {
                        String uids = mFriendGroup.getUids();
                        try {
                            JSONArray jsonArray = new JSONArray(uids);
                            // exact match on array entries, not a substring search
                            boolean contained = false;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                if (uid.equals(jsonArray.getString(i))) {
                                    contained = true;
                                    break;
                                }
                            }
                            // Adding only when the id is absent keeps the array free of repeats;
                            // for example ["5"] with uid "5" stays as it is and is not saved
                            // again.
                            if (!contained) {
                                jsonArray.put(uid);
                                mFriendGroup.setUids(jsonArray.toString());
                                DatabaseHelper.getHelper().getFriendGroupDao().createOrUpdate(mFriendGroup);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }

                    //更新标签资料
                    ContactsManager.getInstance().getFriendGroupToServer();
                    // Goes back to the previous screen only after the local records have been
                    // updated and the refresh has been requested.
                    getFragmentManager().popBackStack();
                } else {
                    ToastUtil.makeText(getContext(), response);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Shows one title row per group. It keeps a reference to the list it is given, so changes to
     * that list show after notifyDataSetChanged.
     */
    private class SortAdapter extends BaseAdapter {

        private List<FriendGroup> list = null;
        private Context mContext;

        public SortAdapter(Context mContext, List<FriendGroup> list) {
            this.mContext = mContext;
            this.list = list;
        }

        /**
         * Swaps in the freshly loaded list and redraws the rows.
         */
        public void updateListView(List<FriendGroup> list) {
            this.list = list;
            notifyDataSetChanged();
        }


        public int getCount() {
            return this.list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        /**
         * The row position doubles as the item id.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the recycled row's ViewHolder when there is one, so findViewById runs only when a
         * row is first inflated.
         */
        public View getView(int position, View view, ViewGroup arg2) {
            ViewHolder viewHolder = null;
            final FriendGroup mContent = list.get(position);
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.item_friend_group, null);
                viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            try {
                JSONArray jsonArray = new JSONArray(mContent.getUids());
                // The title shows the name and member count, e.g. "Family(3)". If uids is not
                // valid JSON, it shows the name with a count of 0.
                viewHolder.tvTitle.setText(mContent.getName() + "(" + jsonArray.length() + ")");
            } catch (JSONException e) {
                e.printStackTrace();
                viewHolder.tvTitle.setText(mContent.getName() + "(0)");
            }
            return view;

        }

        final class ViewHolder {
            TextView tvTitle;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case CHOOSE_PERSON:
                    // The selected contacts arrive as a serializable ArrayList under
                    // "contacts_list" and are passed on under the same key.
                    ArrayList<UserInfo> _selectedList = (ArrayList<UserInfo>) data.getSerializableExtra("contacts_list");
                    EditFriendGroupFragment editFriendGroupFragment = new EditFriendGroupFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("contacts_list", _selectedList);
                    editFriendGroupFragment.setArguments(bundle);
                    FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, this, editFriendGroupFragment);
                    break;
                default:
                    break;
            }
        }
    }
}
