/*
 * Shows the phone's synced address book as a list sorted by first letter, marking which numbers
 * belong to app users and whether they are already friends. onCreate subscribes to contact events
 * and starts a sync; each successful sync result starts a LoadContactData task, as does
 * onActivityCreated. That task reads synced contacts from SysContactDao, looks each phone number
 * up in the local user table, and hands the list back on the UI thread, where it is sorted and
 * pushed into SortAdapter. The search box, the side letter bar and row clicks all work on the
 * adapter's current list, so they depend on that hand-off having happened.
 */
package com.raldebex.android.modules.add_friend.controllers;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.raldebex.android.R;
import com.raldebex.android.db.DatabaseHelper;
import com.raldebex.android.db.dao.SysContactDao;
import com.raldebex.android.entity.AddContactEntity;
import com.raldebex.android.entity.SyncContact;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.manager.SyncContactManager;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.common.sort_list.ClearEditText;
import com.raldebex.android.modules.common.sort_list.SideBar;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.contacts.controllers.ApplyFriend;
import com.raldebex.android.modules.contacts.controllers.ContactDetailFragment;
import com.raldebex.android.util.FragmentManagerUtil;
import com.raldebex.android.util.ImageLoaderUtil;
import com.raldebex.android.util.PinYinSortUtils;

import common.android.lib.http.internal.Response;
import common.android.lib.manager.imp.EventCenter;
import common.android.lib.manager.imp.EventType;
import common.android.lib.ui.base.BaseFragment;
import common.android.lib.ui.base.CustBaseAdapter;
import common.android.lib.util.CustomAsyncTask;
import common.android.lib.util.Print;
import common.android.lib.util.SystemIntent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AddPhoneContactsFragment extends BaseFragment {

    /**
     * Log tag for Print calls, taken from the runtime class name.
     */
    private String tag=getClass().getSimpleName();

    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;
    private ClearEditText mClearEditText;
    private RKHBaseActivity _activity;

    /**
     * Full, unfiltered contact list; it is replaced wholesale each time a load finishes, and the
     * search filter always starts from it.
     */
    private List<AddContactEntity> _dataList;
    private SysContactDao sysContactDao;
    private String requestId;
    /**
     * The load task that is running, kept so a newer sync result can cancel it before starting
     * another.
     */
    private LoadContactData loadContactData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The subscription made here must be matched by the unsubscribe in onDestroy, or the
        // callback would keep firing after the fragment is gone.
        EventCenter.subscribe("__CONTACT_TOPIC__",contactCallBack);
        SyncContactManager.getInstance().syncNow();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every subscription held by contactCallBack, including the contact topic one from
        // onCreate.
        EventCenter.unsubscribeAll(contactCallBack);
    }

    /**
     * Reacts only to sync results; returns false in all cases, so the message is never reported as
     * consumed.
     */
    private Handler.Callback contactCallBack=new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case EventType.ContactType.WHAT_SYNC_SYSTEM_CONTACT_RESULT:
                    Response response= (Response) msg.getData().getSerializable("key.http.response");
                    // Only a result code of 0 triggers a reload; any other code leaves the current
                    // list on screen.
                    if (response.getResultCode()==0) {
                        // Cancels the earlier load so an older result cannot land after the newer
                        // one starts.
                        if (loadContactData!=null) {
                            loadContactData.cancel(true);
                        }
                        loadContactData=new LoadContactData();
                        loadContactData.execute();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes the host activity is an RKHBaseActivity; the activity is later used as
        // the adapter's context for inflating rows.
        _activity = (RKHBaseActivity) getActivity();

        View view = inflater.inflate(R.layout.fragment_create_single_chat, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The DAO must exist before the first load runs, because doInBackground reads it on a
        // worker thread.
        sysContactDao=new SysContactDao(getContext());
        loadContactData=new LoadContactData();
        loadContactData.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * 初始化控件，设置搜索框、事件监听等
     * @param rootView
     */
    private void initViews(View rootView){

        NavigationBar navigationBar= (NavigationBar) rootView.findViewById(R.id.navigationBar);
        navigationBar.setTitle("手机联系人");

        sideBar= (SideBar) rootView.findViewById(R.id.sidrbar);
        dialog= (TextView) rootView.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {

                // Jumps the list to the first row whose sort letter matches the touched letter; -1
                // means no contact starts with it, and the list stays where it is.
                int position=adapter.getPositionForSection(s.charAt(0));
                if (position !=-1 ) {
                    sortListView.setSelection(position);
                }
            }
        });


        sortListView= (ListView) rootView.findViewById(R.id.lv_contacts);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AddContactEntity addContactEntity= adapter.getItem(position);
                // Rows with no uid, or a uid of "0", are not app users, so clicking them does
                // nothing instead of opening a detail page.
                if (TextUtils.isEmpty(addContactEntity.getUid()) || addContactEntity.getUid().equals("0")) {
                    return;
                }


                ContactDetailFragment fragment=new ContactDetailFragment();
                Bundle bundle=new Bundle();
                bundle.putString("uid", addContactEntity.getUid());
                fragment.setArguments(bundle);
                FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, AddPhoneContactsFragment.this, fragment);
            }
        });



        // The adapter starts out sharing this empty list; later loads swap in a new list through
        // updateListView instead of mutating this one.
        _dataList=new ArrayList<AddContactEntity>();
        //这里要利用adapter.updateListView(_dataList)来更新ListView
        adapter = new SortAdapter(_activity, _dataList);
        sortListView.setAdapter(adapter);

        mClearEditText = (ClearEditText) rootView.findViewById(R.id.filter_edit);

        //根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {

            // Filters on every keystroke by searching the full _dataList, so deleting characters
            // brings earlier matches back; the adapter shows the result while _dataList keeps
            // every entry.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //按输入内容过滤列表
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



    /**
     * 手机联系人listview 适配器
     *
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
         * @param list
         */
        public void updateListView(List<AddContactEntity> list){
            // Swaps the backing list reference rather than copying it, so the adapter and the
            // caller share the same list object.
            this.list = list;
            notifyDataSetChanged();
        }

        public int getCount() {
            return this.list.size();
        }

        public AddContactEntity getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View view, ViewGroup arg2) {
            final AddContactEntity mContent = list.get(position);

            ViewHolder viewHolder;
            // Row 0 is always inflated fresh instead of reusing a recycled view; other rows reuse
            // the holder stored in the view's tag.
            if (view == null || position==0) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.item_phone_contacts, null);
                viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
                viewHolder.ivIcon= (ImageView) view.findViewById(R.id.iv_avatar);
                viewHolder.tvName = (TextView) view.findViewById(R.id.tv_name);
                viewHolder.tvDescription= (TextView) view.findViewById(R.id.tv_description);
                viewHolder.btnOperate=(TextView) view.findViewById(R.id.btn_operate);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            //根据position获取分类的首字母的Char ascii值
            int section = getSectionForPosition(position);

            // A row shows its letter header only if it is the first row with that letter. For
            // example, with sort letters A, A, B, row 2 gets section 'B' (66),
            // getPositionForSection(66) returns 2, and its header shows; row 1 maps back to 0, and
            // its header is hidden.
            if(position == getPositionForSection(section)){
                viewHolder.tvLetter.setVisibility(View.VISIBLE);
                viewHolder.tvLetter.setText(mContent.getSortLetters());
            }else{
                viewHolder.tvLetter.setVisibility(View.GONE);
            }

            //手机联系人姓名
            viewHolder.tvName.setText(mContent.getSysName());

            //添加操作的按钮
            viewHolder.btnOperate.setTag(mContent);
            viewHolder.btnOperate.setOnClickListener(this);

            // Resets the button style on every bind, because a recycled row may still carry the
            // grey "added" style of another contact.
            viewHolder.btnOperate.setBackgroundResource(R.drawable.login_btn_bg);
            viewHolder.btnOperate.setTextColor(Color.WHITE);

            //判定该手机联系人是否是融客会用户
            if (!TextUtils.isEmpty(mContent.getUid())) {
                Print.i(tag, "--"+mContent.getRkhName() + ",   " + mContent.getUid() + " load icon.");
                //加载用户的图标
                if (!TextUtils.isEmpty(mContent.getAvatar()) && !mContent.getAvatar().equals("0")) {
                    ImageLoaderUtil.loadRosterPersonLogoByAvatarId(viewHolder.ivIcon, mContent.getAvatar());
                }else{
                    ImageLoaderUtil.loadRosterPersonLogoByUid(viewHolder.ivIcon, mContent.getUid());
                }

                //融客会用户的姓名
                viewHolder.tvDescription.setText("融客荟: " + mContent.getRkhName());

                // Friends get a disabled grey label; other users get an enabled add button.
                if (mContent.isAdded()) {
                    viewHolder.btnOperate.setBackgroundResource(R.color.transparent);
                    viewHolder.btnOperate.setTextColor(Color.argb(0xFF,0x99,0x99,0x99));
                    viewHolder.btnOperate.setText("已添加");
                    viewHolder.btnOperate.setEnabled(false);
                }else{
                    viewHolder.btnOperate.setText("添加");
                    viewHolder.btnOperate.setEnabled(true);
                }
            }else{
                // Non-users get the default icon and an enabled invite button.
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
            // The tag set in getView holds the row's entity, so the click acts on whatever contact
            // was last bound to this button.
            final AddContactEntity data= (AddContactEntity) v.getTag();
            if (!TextUtils.isEmpty(data.getUid())) {
                if (!data.isAdded()) {
                    // 添加好友
                    ApplyFriend applyFriend=new ApplyFriend();
                    Bundle argument=new Bundle();
                    argument.putString("uid", data.getUid());
                    applyFriend.setArguments(argument);
                    FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, AddPhoneContactsFragment.this, applyFriend);
                }
            }else{
                //发送短信邀请
                String content=getString(R.string.invite_msg);
                SystemIntent.sendSms(getContext(), data.getNumber(), content);
            }
        }

        final class ViewHolder {
            TextView tvLetter;
            ImageView ivIcon;
            TextView tvName;
            TextView tvDescription;
            TextView btnOperate;
        }

        /**
         * 根据ListView的当前位置获取分类的首字母的Char ascii值
         */
        public int getSectionForPosition(int position) {
            // Returns the char code of the first sort letter, without changing its case.
            return list.get(position).getSortLetters().charAt(0);
        }

        /**
         * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
         */
        public int getPositionForSection(int section) {
            // Linear scan from the top, so it returns the first match, costs O(n) per call, and is
            // called once for every row bound.
            for (int i = 0; i < getCount(); i++) {
                String sortStr = list.get(i).getSortLetters();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }

            return -1;
        }

    }

    private class LoadContactData extends CustomAsyncTask<Void,Void,List<AddContactEntity>> {

        @Override
        protected List<AddContactEntity> doInBackground(Void... params) {
            // Runs off the UI thread; every stored contact yields exactly one entity, in DAO
            // order, before sorting.
            List<SyncContact> contactList=sysContactDao.queryContacts();

            List<AddContactEntity> addContactEntityList=new ArrayList<>(contactList.size());

            AddContactEntity addContactEntity;
            for (SyncContact syncContact: contactList) {
                addContactEntity=new AddContactEntity();
                addContactEntity.setSysName(syncContact.getName());
                addContactEntity.setNumber(syncContact.getPhone());
                addContactEntity.setSortLetters(syncContact.getSortKey());

                try {
                    // Looks up the app user whose username equals the contact's phone number; only
                    // the first match is used.
                    UserInfo userInfo= DatabaseHelper.getHelper().getUserInfoDao().queryBuilder()
                            .where().eq("username_", syncContact.getPhone()).queryForFirst();

                    if (userInfo !=null) {
                        // Relation status 0 is treated as already added; any other status leaves
                        // the user addable. Both cases store the user's name and uid, which is
                        // what makes the row count as an app user.
                        if (userInfo.getRelationStatus() == 0) {
                            Print.i(tag, addContactEntity.getSysName() + " was added.");
                            addContactEntity.setIsAdded(true);
                            addContactEntity.setRkhName(userInfo.getName());
                            addContactEntity.setUid(userInfo.getId());
                        }else{
                            Print.i(tag, addContactEntity.getSysName() + " can  added.");
                            addContactEntity.setIsAdded(false);
                            addContactEntity.setRkhName(userInfo.getName());
                            addContactEntity.setUid(userInfo.getId());
                        }

                        addContactEntity.setAvatar(userInfo.getAvatar());
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                addContactEntityList.add(addContactEntity);
            }
            return addContactEntityList;
        }

        @Override
        protected void onPostExecute(List<AddContactEntity> addContactEntities) {
            super.onPostExecute(addContactEntities);

            // The adapter and the views exist only while the view is loaded and the fragment is
            // attached, so a late result is dropped.
            if (!isViewLoaded || !isAdded()) {
                return;
            }

            // Sorting by pinyin first letter happens here, on the UI thread, after the background
            // load; SortAdapter's section lookups depend on that grouping.
            _dataList=addContactEntities;
            PinYinSortUtils.sortDataForPinYinFirstLetters(_dataList);
            adapter.updateListView(_dataList);
        }
    }
}
