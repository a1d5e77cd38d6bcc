/*
 * Lets the user pick friends from one friend group, within a head-count limit, and returns the
 * picks to the calling activity. parseArgument runs in onCreate and fills the group members, the
 * preselected users and the users already chosen elsewhere, so everything built later relies on it
 * having run first. Row clicks and the select-all control both edit the shared _selectedList;
 * after each edit the select-all icon and select are updated, and the adapter redraws from
 * _selectedList and existUsers. The confirm button strips existUsers from the selection and
 * finishes the activity with RESULT_OK.
 */
package com.raldebex.android.modules.message.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.contacts.ContactsManager;
import com.raldebex.android.modules.contacts.models.FriendGroup;
import com.raldebex.android.util.DensityUtil;
import com.raldebex.android.util.ImageLoaderUtil;
import com.raldebex.android.util.ToastUtil;

import common.android.lib.ui.base.BaseFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShowFriendGroupFragment extends BaseFragment implements View.OnClickListener {

  /**
   * Assigned in onCreateView before initViews runs, because initViews uses it as the Context for
   * the confirm button.
   */
  private RKHBaseActivity _activity;

  private ListView listView;
  private SortAdapter adapter;
  private ArrayList<UserInfo> _dataList;
  /**
   * Can hold users from outside this group, since select_list is copied in whole; select-all and
   * deselect-all only ever add or remove members of _dataList.
   */
  private ArrayList<UserInfo> _selectedList = new ArrayList<UserInfo>();
  private FriendGroup _friendGroup;

  private ImageView cb;
  private TextView title;
  /**
   * Holds SELECT_NORMAL or SELECT_ALL and decides which branch the select-all click takes; it
   * changes together with the cb icon.
   */
  private int select;
  /**
   * Read from the max_num argument; Bundle.getInt gives 0 when the key is absent, and then every
   * new pick is refused.
   */
  private int maxNum;
  /**
   * Users already chosen elsewhere. Their rows are disabled, drawn with their own icon, never
   * added by select-all, and removed from the result on confirm.
   */
  private ArrayList<UserInfo> existUsers;
  private static final int SELECT_NORMAL = 0;
  private static final int SELECT_ALL = 1;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    parseArgument();
    select = SELECT_NORMAL;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    _activity = (RKHBaseActivity) this.getActivity();

    View rootView = inflater.inflate(R.layout.show_friend_group, container, false);
    initViews(rootView);

    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    adapter = new SortAdapter(getContext(), _dataList);
    listView.setAdapter(adapter);
    title.setText(_friendGroup.getName());

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        UserInfo userInfo = adapter.getItem(i);
        if (_selectedList.contains(userInfo)) {
          _selectedList.remove(userInfo);
        } else {
          // The check runs before adding. With maxNum 3 and three users already selected, 3 + 1 >
          // 3, so a toast is shown and nothing changes.
          if (_selectedList.size() + 1 > maxNum) {
            ToastUtil.makeText(getContext(), "超过最大人数限制.");
            return;
          }
          _selectedList.add(userInfo);
        }
        // Re-evaluated after every toggle, so removing one member clears the select-all state and
        // picking the last missing one sets it.
        if (isGroupAllSelected()) {
          cb.setImageResource(R.drawable.xuanzhong);
          select = SELECT_ALL;
        } else {
          cb.setImageResource(R.drawable.meixuanzhong);
          select = SELECT_NORMAL;
        }
        adapter.notifyDataSetChanged();
      }
    });
    // Checks _selectedList alone, without existUsers. containsAll on an empty group is true, so an
    // empty group opens with the box checked.
    if (_selectedList.containsAll(_dataList)) {
      cb.setImageResource(R.drawable.xuanzhong);
      select = SELECT_ALL;
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  /**
   * Treats existing users as selected. Returns true at the first point where no member is missing,
   * and also returns true for an empty group.
   */
  private boolean isGroupAllSelected() {
    for (UserInfo userInfo : _dataList) {
      if (!_selectedList.contains(userInfo) && !existUsers.contains(userInfo)) {
        return false;
      }
    }
    return true;
  }

  private void parseArgument() {
    maxNum = getArguments().getInt("max_num");
    _friendGroup = (FriendGroup) getArguments().getSerializable("friend_group");
    // The cast assumes queryFriendInFriendGroup returns an ArrayList; this list also becomes the
    // adapter's backing list.
    _dataList = (ArrayList<UserInfo>) ContactsManager.getInstance().queryFriendInFriendGroup(_friendGroup);
    Serializable selectList = getArguments().getSerializable("select_list");
    Serializable existList = getArguments().getSerializable("exist_list");
    if (selectList != null) {
      ArrayList<UserInfo> selectUsers = (ArrayList<UserInfo>) selectList;
      _selectedList.addAll(selectUsers);
    }
    if (existList != null) {
      // When absent, an empty list is used so the many contains calls never meet null.
      existUsers = (ArrayList<UserInfo>) existList;
    } else {
      existUsers = new ArrayList<UserInfo>();
    }
  }

  private void initViews(View rootView) {
    NavigationBar navigationBar = (NavigationBar) rootView.findViewById(R.id.navigationBar);
    navigationBar.setTitle("选择好友");

    TextView rightButton = new TextView(_activity);
    rightButton.setText("确定");
    rightButton.setPadding(DensityUtil.dip2px(getContext(), 10), 0, DensityUtil.dip2px(getContext(), 8), 0);
    rightButton.setTextSize(15);
    rightButton.setTextColor(getResources().getColor(R.color.them_color));
    navigationBar.addRightView(rightButton);
    rightButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent data = new Intent();
        // Mutates _selectedList itself, so the result holds only users newly picked in this
        // screen.
        _selectedList.removeAll(existUsers);
        data.putExtra("select_list", _selectedList);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
      }
    });

    listView = (ListView) rootView.findViewById(R.id.lv_contacts);
    cb = (ImageView) rootView.findViewById(R.id.cb);
    rootView.findViewById(R.id.choose_all_user).setOnClickListener(this);
    title = (TextView) rootView.findViewById(R.id.title);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.choose_all_user:
        if (select == SELECT_NORMAL) {
          // The candidate set is built in a copy so that an over-limit attempt leaves the current
          // selection untouched. With maxNum 5, two users already selected and four new members,
          // the copy reaches 6 > 5, and the whole select-all is refused.
          List<UserInfo> temp = new ArrayList<>(_selectedList);
          for (UserInfo userInfo : _dataList) {
            if (!temp.contains(userInfo) && !existUsers.contains(userInfo)) {
              temp.add(userInfo);
            }
          }

          if (temp.size() > maxNum) {
            ToastUtil.makeText(getContext(), "超过最大人数限制.");
            return;
          }
          cb.setImageResource(R.drawable.xuanzhong);
          select = SELECT_ALL;
          _selectedList.clear();
          _selectedList.addAll(temp);
          adapter.notifyDataSetChanged();
        } else {
          cb.setImageResource(R.drawable.meixuanzhong);
          select = SELECT_NORMAL;
          // Drops only this group's members and keeps any selections that came from other groups.
          _selectedList.removeAll(_dataList);
          adapter.notifyDataSetChanged();
        }
        break;
      default:
        break;
    }
  }

  private class SortAdapter extends BaseAdapter {
    private List<UserInfo> list = null;
    private Context mContext;

    public SortAdapter(Context mContext, List<UserInfo> list) {
      this.mContext = mContext;
      this.list = list;
    }

    @Override
    public boolean isEnabled(int position) {
      UserInfo userInfo = list.get(position);
      return !existUsers.contains(userInfo);
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     *
     * @param list
     */
    public void updateListView(List<UserInfo> list) {
      this.list = list;
      notifyDataSetChanged();
    }

    public int getCount() {
      return this.list.size();
    }

    public UserInfo getItem(int position) {
      return list.get(position);
    }

    public long getItemId(int position) {
      return position;
    }

    /**
     * Rows are recycled through ViewHolder. Because of that, every visual property is reset for
     * each position rather than only on inflation.
     */
    public View getView(int position, View view, ViewGroup arg2) {
      ViewHolder viewHolder;
      if (view == null) {
        viewHolder = new ViewHolder();
        view = LayoutInflater.from(mContext).inflate(R.layout.item_show_group, null);
        viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
        viewHolder.cb = (ImageView) view.findViewById(R.id.cb);
        viewHolder.icon = (ImageView) view.findViewById(R.id.iv_avatar);
        viewHolder.lable = (TextView) view.findViewById(R.id.label);
        viewHolder.daV = (ImageView) view.findViewById(R.id.da_v);
        view.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) view.getTag();
      }
      // Cleared first so a recycled row does not keep the badge of its previous user; only group
      // values 4 and 1 show a badge.
      viewHolder.daV.setVisibility(View.GONE);
      UserInfo userInfo = list.get(position);
      ImageLoaderUtil.loadRosterPersonLogoByAvatarId(viewHolder.icon, userInfo.getAvatar());
      viewHolder.tvTitle.setText(userInfo.getName());

      if (userInfo.getGroup() == 4) {
        viewHolder.daV.setVisibility(View.VISIBLE);
        viewHolder.daV.setImageResource(R.drawable.v);
      } else if (userInfo.getGroup() == 1) {
        viewHolder.daV.setVisibility(View.VISIBLE);
        viewHolder.daV.setImageResource(R.drawable.qianzai);
      }     //当前位置的联系人社会身份
      viewHolder.lable.setText(userInfo.getSocialIdentity());

      // Existing users take precedence, so their icon stays the same whether or not they are also
      // in _selectedList.
      if (existUsers.contains(userInfo)) {
        viewHolder.cb.setImageResource(R.drawable.yixuanzhong);
      } else if (_selectedList.contains(userInfo)) {
        viewHolder.cb.setImageResource(R.drawable.xuanzhong);
      } else {
        viewHolder.cb.setImageResource(R.drawable.meixuanzhong);
      }
      return view;
    }

    class ViewHolder {
      TextView tvTitle;
      ImageView icon;
      ImageView daV;//显示身份小标识
      TextView lable;
      ImageView cb;//选择的对勾按钮
    }
  }
}
