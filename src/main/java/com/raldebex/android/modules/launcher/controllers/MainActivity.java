package com.raldebex.android.modules.launcher.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.raldebex.android.R;
import com.raldebex.android.config.UserConfig;
import com.raldebex.android.manager.FriendManager;
import com.raldebex.android.manager.SyncContactManager;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.contacts.ContactsManager;
import com.raldebex.android.modules.launcher.views.TabGroupLayout;
import com.raldebex.android.modules.message.controllers.ChatFragment;
import com.raldebex.android.modules.message.controllers.ChatMessageFragment;
import com.raldebex.android.modules.message.controllers.WaitingHandleFragment;
import com.raldebex.android.modules.mine.MyCenterFragment;
import com.raldebex.android.modules.moments.controllers.MomentsFragment;
import com.raldebex.android.util.FragmentManagerUtil;

import common.android.lib.manager.imp.EventCenter;
import common.android.lib.manager.imp.EventType;
import common.android.lib.ui.base.BaseFragment;
import common.android.lib.util.Print;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts three pager pages. TabTag ordinals, _fragmentList indices and pager positions must stay in
 * the same order: Moments 0, Message 1, Me 2.
 */
public class MainActivity extends RKHBaseActivity implements View.OnClickListener, MomentsFragment.MomentsFragmentListener {
    private final String TAG = getClass().getSimpleName();
    /**
     * Holds the same value as TAG.
     */
    private String tag = getClass().getSimpleName();
    private TabGroupLayout _tabGroupLayout;
    private ViewPager _viewPager;
    private ArrayList<BaseFragment> _fragmentList;
    private View _vRedPoint, _vRedMmsPoint;
    /**
     * Extras read by paserIntentAction when the action is ACTION_CHAT_MESSAGE.
     */
    public static String KEY_EXTRA_CHAT_ID = "key.extra.chat.id";
    public static String KEY_EXTRA_CHAT_TYPE = "key.extra.chat.type";
    public static String ACTION_CHAT_MESSAGE = "action.chat.message";
    public static String ACTION_NEW_FRIEND = "action.new.friend";


    @Override
    public void showMomentRedPoint() {
        if (_vRedPoint.getVisibility() == View.INVISIBLE) {
            _vRedPoint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideMomentRedPoint() {
        if (_vRedPoint.getVisibility() == View.VISIBLE) {
            _vRedPoint.setVisibility(View.INVISIBLE);
        }
    }

    private enum TabTag {
        Moments, Message, Me
    }
    
    public TabGroupLayout getTabGroupLayout() {
        return _tabGroupLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        paserIntentAction(this.getIntent());
    }

    /**
     * Runs from both onCreate and onNewIntent, so an intent delivered to a running instance is
     * handled too. A chat action switches to the Message tab and, when an id is present, opens
     * that conversation over the ChatFragment at index 1. A missing type defaults to 1, and an
     * empty id only switches the tab.
     */
    private void paserIntentAction(Intent intent) {
        String action = intent.getAction();
        Print.i(tag, "paserIntentAction action = " + action);
        if (ACTION_CHAT_MESSAGE.equals(action)) {
            setCurTab(TabTag.Message);
            String id = intent.getStringExtra(KEY_EXTRA_CHAT_ID);
            if (!TextUtils.isEmpty(id)) {
                int type = intent.getIntExtra(KEY_EXTRA_CHAT_TYPE, 1);
                Print.i(tag, "id = " + id);
                Print.i(tag, "type = " + type);
                ChatMessageFragment chatMessageFragment = new ChatMessageFragment();
                Bundle bundle = new Bundle();
                bundle.putString("key.conv.id", id);
                bundle.putInt("key.conv.type", type);
                chatMessageFragment.setArguments(bundle);
                FragmentManagerUtil.addNoAnimation(getSupportFragmentManager(), R.id.fl_content, _fragmentList.get(1), chatMessageFragment, true);
            }
        } else if (ACTION_NEW_FRIEND.equals(action)) {
            setCurTab(TabTag.Message);
            FragmentManagerUtil.addNoAnimation(getSupportFragmentManager(), R.id.fl_content, _fragmentList.get(1), new WaitingHandleFragment(), true);
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Print.e(TAG, "------------onDestroy---------------");
    }

    protected void initViews() {
        _fragmentList = new ArrayList<BaseFragment>();
        MomentsFragment momentsFragment = new MomentsFragment();
        momentsFragment.setMomentsFragmentListener(this);
        _fragmentList.add(momentsFragment);

        ChatFragment chatGroupFragment = new ChatFragment();
        chatGroupFragment.setMomentsFragmentListener(this);
        _fragmentList.add(chatGroupFragment);
        MyCenterFragment myCenterFragment = new MyCenterFragment();
        myCenterFragment.setMomentsFragmentListener(this);
        _fragmentList.add(myCenterFragment);
        _vRedPoint = findViewById(R.id.v_red_point);
        _viewPager = (ViewPager) findViewById(R.id.viewpager);
        _vRedMmsPoint = get(R.id.v_red_mms_point);
        // A limit of 2 keeps all three pages alive from any position, so no page is destroyed
        // while swiping.
        _viewPager.setOffscreenPageLimit(2);
        _viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), _fragmentList));
        _viewPager.addOnPageChangeListener(new MyOnPageChangeListener());

        _tabGroupLayout = (TabGroupLayout) findViewById(R.id.main_tabs_layout);
        _tabGroupLayout.setOnClickListener(this);
        // Must come after the pager and _vRedMmsPoint are set, since setCurTab uses both.
        setCurTab(TabTag.Moments);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        paserIntentAction(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Message events are received only while resumed. onPause unsubscribes with the same
        // callback instance.
        EventCenter.subscribe("__MMS_TOPIC__", mmsCallBack);
        SyncContactManager.getInstance().checkModify();
        FriendManager.getInstance().syncNow();
        ContactsManager.getInstance().getFriendGroupToServer();
        // Showing the Message tab clears the persisted hot flag. On other tabs the dot follows the
        // flag.
        if (TabTag.Message.ordinal() == _viewPager.getCurrentItem()) {
            UserConfig.getInstance().put("key.show.tab.mms.hot", false);
            _vRedMmsPoint.setVisibility(View.INVISIBLE);
        } else {
            if (UserConfig.getInstance().getBoolean("key.show.tab.mms.hot", false)) {
                _vRedMmsPoint.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventCenter.unSubscribe("__MMS_TOPIC__", mmsCallBack);
    }

    Handler.Callback mmsCallBack = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // New message event: nothing is shown while the Message tab is current, otherwise
                // the dot appears.
                case EventType.MMSEventType.WHAT_RECIVE_NEW_MESSAGE:
                    if (TabTag.Message.ordinal() == _viewPager.getCurrentItem()) {
                        UserConfig.getInstance().put("key.show.tab.mms.hot", false);
                        _vRedMmsPoint.setVisibility(View.INVISIBLE);
                    } else {
                        _vRedMmsPoint.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * The int overload reads the pager's item before it moves, so the clearing here is what covers
     * switching to Message from another tab.
     */
    public void setCurTab(TabTag tag) {
        int index = tag.ordinal();
        setCurTab(index);
        _viewPager.setCurrentItem(index, true);
        if (tag == TabTag.Message) {
            UserConfig.getInstance().put("key.show.tab.mms.hot", false);
            _vRedMmsPoint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Also called from onPageSelected, which keeps the tab highlight in step with swipes.
     */
    private void setCurTab(int cur) {
        Print.i(TAG, "setCurTab  index = " + cur);
        _tabGroupLayout.select(cur);
        if (TabTag.Message.ordinal() == _viewPager.getCurrentItem()) {
            UserConfig.getInstance().put("key.show.tab.mms.hot", false);
            _vRedMmsPoint.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        Print.i(TAG, "onClick  id = " + v.getId());
        switch (v.getId()) {
            case R.id.main_tab1_layout:
                setCurTab(TabTag.Moments);
                // onSelected tells the fragment its tab was tapped, even when that tab is already
                // current.
                _fragmentList.get(0).onSelected();
                break;

            case R.id.main_tab2_layout:
                setCurTab(TabTag.Message);
                _fragmentList.get(1).onSelected();
                break;

            case R.id.main_tab3_layout:
                setCurTab(TabTag.Me);
                _fragmentList.get(2).onSelected();
                break;

            default:
                break;
        }
    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            Print.i(TAG, "onPageSelected   position = " + position);
            setCurTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * getItem hands back the prebuilt instances from the list rather than creating new ones.
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        ArrayList<BaseFragment> _list;

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> list) {
            super(fm);
            _list = list;
        }

        @Override
        public int getCount() {
            return _list.size();
        }

        @Override
        public Fragment getItem(int position) {
            return _list.get(position);
        }
    }

    /**
     * The first added, visible BaseFragment that returns true consumes the key, otherwise default
     * handling applies. getFragments can return null, hence the check.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (null != fragmentList) {
            for (Fragment fragment : fragmentList) {
                if (null != fragment
                        && fragment.isAdded()
                        && !fragment.isHidden()
                        && fragment instanceof BaseFragment) {
                    BaseFragment baseFragment = (BaseFragment) fragment;
                    boolean result = baseFragment.onKeyDown(keyCode, event);
                    if (result) {
                        return true;
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
