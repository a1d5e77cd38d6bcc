/*
 * Shows one user's moments in a pull-to-refresh list that starts with a TopUserMoment header
 * entry. It asks MomentManager for pages of up to ten, and falls back to the local database when a
 * fetch fails. Requests only send; the results arrive in handleMessage through the EventCenter
 * topics, which are subscribed in onCreateView and dropped in onDestroyView. _momentList backs the
 * adapter, and _currentOldestMomentTime is the paging cursor shared by every load path. The
 * fragment needs arguments holding "user_info" and "is_display_record" before its view is built.
 */
package com.raldebex.android.modules.moments.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.manager.MomentManager;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.moments.models.BaseMoment;
import com.raldebex.android.modules.moments.models.Moment;
import com.raldebex.android.modules.moments.models.TopUserMoment;
import com.raldebex.android.modules.moments.views.PullRefrashListView;
import com.raldebex.android.util.FragmentManagerUtil;

import common.android.lib.manager.imp.EventCenter;
import common.android.lib.manager.imp.EventType;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户记录Fragment
 */
public class UserMomentsFragment extends Fragment implements Handler.Callback {
    /**
     * Set from the "user_info" argument; its id keys every server and database request.
     */
    private UserInfo _userInfo;

    private UserMomentsAdapter        _userMomentsAdapter;
    private RKHBaseActivity           _activity;
    /**
     * Same list instance the adapter draws from; the header entry is added first, then Moment
     * items in the order they are received.
     */
    private List<BaseMoment>          _momentList;
    /**
     * PULL_REFRESH restarts from the newest moments and BOTTOM_REFRESH appends an older page; both
     * go to getData4Server and getDataFromDB.
     */
    private final int                 PULL_REFRESH = 0;
    private final int                 BOTTOM_REFRESH = 1;
    /**
     * Page size sent with each request; a page shorter than this is treated as the end of the
     * data.
     */
    private final int                 MAX_REQUEST_MOMENTS_COUNT = 10;
    private int                       _currRefreshStatus = PULL_REFRESH;
    /**
     * Paging cursor: 0 means no page has been taken in yet, so the next result replaces the list.
     * Otherwise it holds the create time of the last item of the latest page, and the next older
     * page is requested from there.
     */
    private long                      _currentOldestMomentTime;

    private PullRefrashListView _listView;
    public UserMomentsFragment() {
        _momentList = new ArrayList<>();
        _currentOldestMomentTime = 0;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Both topics route to handleMessage and are told apart by msg.what; events arrive only
        // while the view exists.
        EventCenter.subscribe("__MOMENTS_TOPIC__",this);
        EventCenter.subscribe("__USER_PROFILE_TOPIC__",this);

        // The host activity must be a RKHBaseActivity, or this cast throws ClassCastException.
        _activity = (RKHBaseActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_user_moments, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the first Moment with status 1 is removed and the loop stops. The
        // break right after remove keeps the index loop from running on a list that has just
        // shifted, so at most one item goes per reveal.
        if(!hidden){
            for(int i=0;i<_momentList.size();i++){
                BaseMoment baseMoment = _momentList.get(i);
                if(baseMoment instanceof Moment){
                    Moment moment = (Moment)baseMoment;
                    if(moment.getMomentStatus() == 1){
                        _momentList.remove(moment);
                        break;
                    }
                }
            }
            _userMomentsAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventCenter.unSubscribe("__MOMENTS_TOPIC__",this);
        EventCenter.unSubscribe("__USER_PROFILE_TOPIC__",this);
    }

    // ------------------------------------------------------
    // Method
    // ------------------------------------------------------
    private void initViews(View rootView) {
        // getArguments must be non-null and hold a UserInfo under "user_info", otherwise the calls
        // below throw NullPointerException.
        _userInfo = (UserInfo) this.getArguments().getSerializable("user_info");
        boolean isDisplayRecord = this.getArguments().getBoolean("is_display_record");

        // Added before any moment so it sits at index 0, ahead of every page appended later.
        TopUserMoment topUserMoment = new TopUserMoment();
        topUserMoment.setUserId(_userInfo.getAvatar());
        topUserMoment.setName(_userInfo.getName());
        _momentList.add(topUserMoment);

        NavigationBar navigationBar = (NavigationBar) rootView.findViewById(R.id.navigationBar);
        navigationBar.setTitle("圈子记录");
        // The "动态消息" button, which opens MomentMessageListFragment in R.id.fl_content, is added
        // only when the caller sets is_display_record.
        if(isDisplayRecord) {
            TextView addButton = new TextView(_activity);
            addButton.setText("动态消息");
            addButton.setTextColor(getResources().getColor(R.color.them_color));
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, UserMomentsFragment.this, new MomentMessageListFragment());
                }
            });
            navigationBar.addRightView(addButton);
        }
        _listView = (PullRefrashListView) rootView.findViewById(R.id.lv_moment);
        _listView.setonRefreshListener(new PullRefrashListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //通知MomentManager去获取最新的动态
                _listView.setHasMoreData(true);
                // hasMoreData is set back to true first, so bottom loading works again after an
                // earlier load reached the end.
                getData4Server(PULL_REFRESH);
            }
        });

        _listView.setonRefreshBottomListener(new PullRefrashListView.OnRefreshBottomListener() {
            @Override
            public void onRefreshBottom() {
                getData4Server(BOTTOM_REFRESH);
            }
        });

        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The list view's position runs one row ahead of _momentList, so i - 1 maps to the
                // data. For example, i = 1 gives pos 0, the header entry. Items that are not
                // Moment open nothing.
                int pos = i - 1;
                if (pos >= 0 && pos < _momentList.size()) {
                    BaseMoment baseMoment = _momentList.get(pos);
                    if (baseMoment instanceof Moment) {
                        Moment moment = (Moment) baseMoment;
                        MomentDetailFragment momentDetailFragment = new MomentDetailFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("moment", moment);
                        momentDetailFragment.setArguments(bundle);
                        FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, UserMomentsFragment.this, momentDetailFragment);
                    }
                }
            }
        });

        // The adapter gets this same list, so later edits to _momentList show after
        // notifyDataSetChanged.
        _userMomentsAdapter = new UserMomentsAdapter(this, _momentList);
        _listView.setAdapter(_userMomentsAdapter);
        // 0 is PULL_REFRESH, so the first page is requested as soon as the view is built.
        getData4Server(0);

    }

    /**
     * 从本地获取动态数据
     */
    private List<Moment> getDataFromDB(int refreshWay) {
        // Reads one page from the local database, appends it to _momentList, advances the cursor
        // and redraws. It returns only the page it read, so callers can compare that page's size
        // with the page size.
        List<Moment> momentList = new ArrayList<>();
        switch (refreshWay) {
            case PULL_REFRESH:
                // The cursor is reset and the old moments are cleared before reading, so this
                // first page replaces the list instead of adding to it.
                _currentOldestMomentTime = 0;
                //清除已经存在动态，然后重新获取
                clearMoment(_momentList);
                momentList = MomentManager.getInstance().getUserMomentsFromDB(
                        _userInfo.getId(), _currentOldestMomentTime, MAX_REQUEST_MOMENTS_COUNT
                );
                break;
            case BOTTOM_REFRESH:
                momentList = MomentManager.getInstance().getUserMomentsFromDB(
                        _userInfo.getId(), _currentOldestMomentTime, MAX_REQUEST_MOMENTS_COUNT
                );
                break;
        }
        // The cursor moves only when rows come back; an empty read leaves it where it was.
        if(momentList.size() > 0) {
            Moment oldestMoment = momentList.get(momentList.size() - 1);
            _currentOldestMomentTime = oldestMoment.getCreateTime();

            _momentList.addAll(momentList);
        }
        _userMomentsAdapter.notifyDataSetChanged();
        return momentList;
    }

    /**
     * 从服务器获取用户动态
     * @param fromWhichMothed
     */
    private void getData4Server(int fromWhichMothed) {
        // Only sends the request and leaves the list alone. Zeroing the cursor for PULL_REFRESH
        // also tells handleMessage to replace the list when the result comes in. Any other value
        // sends nothing.
        switch (fromWhichMothed) {
            case PULL_REFRESH:
                _currentOldestMomentTime = 0;
                MomentManager.getInstance().getUserMoments(
                        _userInfo.getId(), _currentOldestMomentTime, MAX_REQUEST_MOMENTS_COUNT
                );
                break;
            case BOTTOM_REFRESH:
                MomentManager.getInstance().getUserMoments(
                        _userInfo.getId(), _currentOldestMomentTime, MAX_REQUEST_MOMENTS_COUNT
                );
                break;
        }
    }

    // ------------------------------------------------------
    // implements Handler.Callback
    // ------------------------------------------------------
    @Override
    public boolean handleMessage(Message msg) {
        // The event is chosen by msg.what, and every case returns false.
        switch (msg.what) {
            case EventType.ProfileType.PROFILE_REFRESH:
                _userMomentsAdapter.notifyDataSetChanged();
                break;
            // 获取动态
            case EventType.MomentEventType.WHAT_GET_USER_MOMENTS_FAIL:
                // The cursor tells which load failed. At 0, the first page is reloaded from the
                // database and the top indicator is ended. Otherwise the next older page is read
                // from the database, and 2 is passed if it has fewer than ten rows, else 1; a read
                // of 4 rows gives 2.
                if(_currentOldestMomentTime == 0){
                    getDataFromDB(PULL_REFRESH);
                    _listView.onRefreshComplete();
                }else {
                    List<Moment> momentList = getDataFromDB(BOTTOM_REFRESH);
                    if(momentList.size() < MAX_REQUEST_MOMENTS_COUNT) {
                        _listView.onRefreshBottomComplete(2);
                    }else {
                        _listView.onRefreshBottomComplete(1);
                    }
                }
                break;
            // 获取用户动态
            case EventType.MomentEventType.WHAT_GET_USER_MOMENTS:
                List<BaseMoment> momentList = (List<BaseMoment>)msg.obj;
                // A cursor of 0 marks this result as a first page, so earlier moments are cleared
                // before appending.
                if(_currentOldestMomentTime == 0){
                    clearMoment(_momentList);
                    _currRefreshStatus = PULL_REFRESH;
                }else {
                    _currRefreshStatus = BOTTOM_REFRESH;
                }

                // A null or empty page ends both refresh indicators and leaves the cursor
                // unchanged.
                if(momentList == null || momentList.size() <= 0){
                    _userMomentsAdapter.notifyDataSetChanged();
                    _listView.onRefreshComplete();
                    if(momentList == null || momentList.size() < MAX_REQUEST_MOMENTS_COUNT) {
                        _listView.onRefreshBottomComplete(2);
                    }else {
                        _listView.onRefreshBottomComplete(1);
                    }
                    break;
                }
                // The cursor takes the create time of the page's last item before filtering, so
                // the next request starts after every item of this page.
                Moment oldestMoment = (Moment) momentList.get(momentList.size() - 1);
                _currentOldestMomentTime = oldestMoment.getCreateTime();

                for(BaseMoment basemoment : momentList){
                    Moment moment = (Moment)basemoment;
                    // Only moments with status 0 are added. Because the cursor already moved past
                    // the others, they are not requested again in this paging run.
                    if(moment.getMomentStatus() == 0){
                        _momentList.add((Moment)basemoment);
                    }
                }

                // If filtering left the list short and more data may exist, the next older page is
                // requested at once, chaining through handleMessage until the list reaches ten
                // entries or the data ends. For example, a page of 10 with 7 at status 0 plus the
                // header gives a size of 8, so another page is fetched.
                if(_listView.hasMoreData() && _momentList.size() < MAX_REQUEST_MOMENTS_COUNT){
                    getData4Server(BOTTOM_REFRESH);
                    _userMomentsAdapter.notifyDataSetChanged();
                }else {
                    _userMomentsAdapter.notifyDataSetChanged();
                    _listView.onRefreshComplete();
                    // The end-of-data check uses the raw page size, not the number of items kept
                    // after filtering.
                    if(momentList.size() < MAX_REQUEST_MOMENTS_COUNT) {
                        _listView.onRefreshBottomComplete(2);
                    }else {
                        _listView.onRefreshBottomComplete(1);
                    }
                }
                break;
        }
        return false;
    }

    /**
     * The Moment items are collected first and then removed in one removeAll call, so the index
     * loop never walks a shrinking list; entries that are not Moment stay where they are.
     */
    private void clearMoment(List<BaseMoment> baseMomentList) {
        List<Moment> momentList = new ArrayList<>();
        for (int i = 0; i < baseMomentList.size(); i++) {
            BaseMoment baseMoment = baseMomentList.get(i);
            //去除Moment ，将TopUserMoment留下来
            if (baseMoment instanceof Moment) {
                Moment moment = (Moment) baseMoment;
                momentList.add(moment);
            }
        }
        baseMomentList.removeAll(momentList);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 reloads the first page from the local database only, without asking the
        // server.
        switch (requestCode){
            case 0:
                getDataFromDB(PULL_REFRESH);
                break;
            default:
                break;
        }
    }

}
