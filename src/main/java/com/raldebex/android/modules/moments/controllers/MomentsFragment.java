/*
 * Runs the moments feed screen: a pull-to-refresh list drawn from one shared list that mixes
 * posted moments with card entries for unread messages and friend recommendations. Pages of up to
 * ten moments are requested from MomentManager with a create-time cursor, and handleMessage takes
 * the replies, falling back to the local database when a request fails. Item views call back into
 * the listener methods here for likes, comments, deletions, menus and shares. A bottom input bar
 * with an emoji panel serves both comments and replies; fields hold the target moment or comment
 * from the tap that opens the bar until the send button. onCreateView builds the views and
 * subscribes to the moments and user profile topics, and onDestroyView unsubscribes from both.
 */
package com.raldebex.android.modules.moments.controllers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.SharedElementCallback;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.raldebex.android.R;
import com.raldebex.android.config.CommonConfig;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.manager.MomentManager;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.manager.UserProfileManager;
import com.raldebex.android.message.CommendFriendsMessage;
import com.raldebex.android.message.MomentMessage;
import com.raldebex.android.modules.common.emoji_input.EmojiFragment;
import com.raldebex.android.modules.common.emoji_input.SmiliesEditText;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.common.views.ResizeLayout;
import com.raldebex.android.modules.launcher.controllers.MainActivity;
import com.raldebex.android.modules.mine.AddCardActivity;
import com.raldebex.android.modules.moments.MomentsHelper;
import com.raldebex.android.modules.moments.models.BaseMoment;
import com.raldebex.android.modules.moments.models.CommendMultiFriendMoment;
import com.raldebex.android.modules.moments.models.CommendSingleFriendMoment;
import com.raldebex.android.modules.moments.models.Comment;
import com.raldebex.android.modules.moments.models.Forward;
import com.raldebex.android.modules.moments.models.Like;
import com.raldebex.android.modules.moments.models.Moment;
import com.raldebex.android.modules.moments.models.NewMessageMoment;
import com.raldebex.android.modules.moments.views.CommendMultiFriendMomentItem;
import com.raldebex.android.modules.moments.views.CommendSingleFriendMomentItem;
import com.raldebex.android.modules.moments.views.CommentListView;
import com.raldebex.android.modules.moments.views.FriendMomentItem;
import com.raldebex.android.modules.moments.views.MomentItem;
import com.raldebex.android.modules.moments.views.MomentMessageMomentItem;
import com.raldebex.android.modules.moments.views.PullRefrashListView;
import com.raldebex.android.util.DensityUtil;
import com.raldebex.android.util.FragmentManagerUtil;
import com.raldebex.android.util.WechatUtil;

import common.android.lib.manager.imp.EventCenter;
import common.android.lib.manager.imp.EventType;
import common.android.lib.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The item callbacks that change data (like, unlike, deleting a moment or a comment, dismissing a
 * card) edit _momentList or a moment inside it in memory and then call notifyDataSetChanged,
 * because the adapter draws straight from that list.
 */
public class MomentsFragment extends BaseFragment implements Handler.Callback, View.OnClickListener , EmojiFragment.EmojiFragmentListener, FriendMomentItem.FriendMomentItemListener, CommentListView.CommentListListener, MomentMessageMomentItem.MomentMessageMomentItemListener, CommendMultiFriendMomentItem.CommendMultiFriendMomentItemListener, CommendSingleFriendMomentItem.CommendSingleFriendMomentItemListener {
    /**
     * Lets the host track the feed's unread marker; handleGetMoments calls hideMomentRedPoint when
     * a server reply stops chaining further page requests.
     */
    public interface MomentsFragmentListener {
        void hideMomentRedPoint();

        void showMomentRedPoint();
    }

    private PullRefrashListView _listView;
    private MomentsAdapter _momentsAdapter;
    private MainActivity _activity;
    /**
     * Refresh modes for getData4Server and getDataFromDB. The refresh listener, the bottom
     * listener and onActivityResult pass the literals 0 and 1, which match these two values.
     */
    private final int PULL_REFRESH = 0;
    private final int BOTTOM_REFRESH = 1;
    /**
     * handleGetMoments sets this to PULL_REFRESH when a reply arrives while the cursor is 0, and
     * to BOTTOM_REFRESH otherwise.
     */
    private int _currRefreshStatus = PULL_REFRESH;
    /**
     * Page size for every server and database request. It is also the threshold that decides
     * whether more pages may exist (a page shorter than 10 ends bottom loading) and whether
     * handleGetMoments asks for another page at once.
     */
    private final int MAX_REQUEST_MOMENTS_COUNT = 10;
    private MomentsFragmentListener _momentsFragmentListener;

    /**
     * May stay unset; every call through this listener is null-checked first.
     */
    public void setMomentsFragmentListener(MomentsFragmentListener momentsFragmentListener) {
        this._momentsFragmentListener = momentsFragmentListener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object, and so _momentList and the paging cursor, across activity
        // recreation, while onCreateView still rebuilds the views and a new adapter over that same
        // list.
        setRetainInstance(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unsubscribe calls in onDestroyView, so each time the view is rebuilt the
        // fragment is subscribed once rather than stacking subscriptions.
        EventCenter.subscribe("__MOMENTS_TOPIC__", this);
        EventCenter.subscribe("__USER_PROFILE_TOPIC__", this);
        // The host must be a MainActivity; any other activity makes this cast throw. Later code
        // relies on its dialog, toast and tab bar methods.
        _activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_moments, container, false);
        initViews(view);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the tab is shown again, at most one entry is removed: the first Moment whose status
        // is 1. For example, with statuses 0, 1, 1 only the second entry goes, and the loop stops
        // at the break.
        if (!hidden) {
            for (int i = 0; i < _momentList.size(); i++) {
                BaseMoment baseMoment = _momentList.get(i);
                if (baseMoment instanceof Moment) {
                    Moment moment = (Moment) baseMoment;
                    if (moment.getMomentStatus() == 1) {
                        _momentList.remove(moment);
                        break;
                    }
                }
            }
            // Runs on every show, even when nothing was removed, so the list also redraws changes
            // made while the fragment was hidden.
            _momentsAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventCenter.unSubscribe("__MOMENTS_TOPIC__", this);
        EventCenter.unSubscribe("__USER_PROFILE_TOPIC__", this);
    }

    private Button _sendButton;
    private ImageButton _emojiButton;
    private SmiliesEditText _editText;

    private void initViews(View view) {


        final NavigationBar navigationBar = (NavigationBar) view.findViewById(R.id.navigationBar);
        navigationBar.setTitle("圈子");


        // INVISIBLE rather than GONE keeps the back button's space in the bar while hiding it.
        navigationBar.getBackBackButton().setVisibility(View.INVISIBLE);
        // The publish button is built in code and added as the bar's right view; DensityUtil turns
        // the 10dp left padding into pixels for the current screen.
        ImageView imageView = new ImageView(_activity);
        imageView.setPadding(DensityUtil.dip2px(getContext(), 10), 0, 0, 0);
        imageView.setImageResource(R.drawable.edit);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intro dialog appears on the first tap only. The flag is written before the
                // dialog opens, so later taps skip it. Users in group 1 always get the group check
                // below.
                boolean isFirstComeMoment = CommonConfig.getInstance().getBoolean("first_in_come_moment", false);
                if (!isFirstComeMoment && UserManager.getInstance().getUserInfo().getGroup() != 1) {
                    CommonConfig.getInstance().put("first_in_come_moment", true);
                    _activity.showAlertDialog("说说,你的圈层生活",
                            "你发送的动态和照片，你的直接好友和间接好友均可看到且评论。发布前想想你想表现什么！",
                            "去说说", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Request code 0 is the one onActivityResult checks, so
                                    // returning from the publish screen reloads the first page
                                    // from the database.
                                    startActivityForResult(new Intent(_activity, PublishMomentActivity.class), 0);
                                }
                            });
                } else {
                    int group = UserManager.getInstance().getUserInfo().getGroup();
                    if (group == 1) {
                        _activity.showAlertDialog("提示", "只有认证荟员才可使用该功能", "去认证", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(_activity, AddCardActivity.class));
                            }
                        });
                        return;
                    } else {
                        startActivityForResult(new Intent(_activity, PublishMomentActivity.class), 0);
                    }
                }
            }
        });
        navigationBar.addRightView(imageView);


        // The comment input bar starts hidden; onClickCommentButton and onClickCommentItem show
        // it, and cancelCommentUI and the back key hide it.
        _emojiEditTextResizeLayout = (ResizeLayout) view.findViewById(R.id.root_emoji_moment_edittext);
        _emojiEditTextResizeLayout.setVisibility(View.GONE);

        _emojiButton = (ImageButton) view.findViewById(R.id.btn_choose_face);
        _editText = (SmiliesEditText) view.findViewById(R.id.et_comment);
        _editText.requestFocus();
        // Gaining focus is forwarded as a click, so the et_comment branch of onClick runs and
        // hides the emoji panel and raises the keyboard.
        _editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    _editText.callOnClick();
                }
            }
        });

        _emojiButton.setOnClickListener(this);
        _editText.setOnClickListener(this);

        _listView = (PullRefrashListView) view.findViewById(R.id.lv_moment);
        // A drag or fling closes the comment input and hides any open moment menu, so neither
        // stays over a list that has moved.
        _listView.setCustOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        cancelCommentUI();
                        if (_currShowMomentMenu != null) {
                            _currShowMomentMenu.setVisibility(View.INVISIBLE);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        _sendButton = (Button) view.findViewById(R.id.btn_send);
        _sendButton.setOnClickListener(this);
        _listView.setonRefreshListener(new PullRefrashListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Re-enables more data before asking for the first page, so handleGetMoments may
                // chain page requests again after an earlier run reached the end.
                _listView.setHasMoreData(true);
                getData4Server(0);
            }
        });
        _listView.setonRefreshBottomListener(new PullRefrashListView.OnRefreshBottomListener() {
            @Override
            public void onRefreshBottom() {
                getData4Server(1);
            }
        });
        // The adapter holds the same list object that this class edits, which is why each edit is
        // followed by notifyDataSetChanged rather than handing a new list over.
        _momentsAdapter = new MomentsAdapter(this, _momentList);
        _listView.setAdapter(_momentsAdapter);

        // Restores the recommendation card from the stored message: more than one known user gives
        // the multi-friend card, exactly one gives the single card, and none or a null query adds
        // nothing.
        CommendFriendsMessage commendFriendsMessage = MomentManager.getInstance().queryCommendFriendMessage();
        if (commendFriendsMessage != null) {
            List<UserInfo> userInfoList = UserProfileManager.getInstance().query(commendFriendsMessage.getCommendFriendIds());
            if (userInfoList != null && userInfoList.size() > 0) {
                if (userInfoList.size() > 1) {
                    checkCommendMultiFriends(userInfoList);
                } else {
                    checkCommendSingleFriend(userInfoList.get(0));
                }
            }
        }
        // This runs after the recommendation card is added, and both cards go in at index 0, so
        // the new-message card ends up above the recommendation card.
        List<MomentMessage> momentMessageList = MomentManager.getInstance().getUnreadMomentMessages();
        if (momentMessageList != null && momentMessageList.size() > 0) {
            // Passing false shows the card without raising an existing count; the card then
            // shows the number of unread messages.
            checkNewMessage(false);
            // Worked case with no card present and 3 unread messages: checkNewMessage(false)
            // inserts a card with count 1, then this loop sets it to 3. A card kept from a
            // retained instance is overwritten the same way.
            for (BaseMoment baseMoment : _momentList) {
                if (baseMoment instanceof NewMessageMoment) {
                    ((NewMessageMoment) baseMoment).setCount(momentMessageList.size());
                }
            }
        }
        // The first page is always requested when the view is built; cards added above stay,
        // because the reply only clears Moment entries.
        getData4Server(PULL_REFRESH);
    }

    /**
     * Resets the whole comment UI: empties the text, turns the emoji toggle off and hides its
     * panel, hides the input bar and the keyboard, and shows the tab bar again. _currOperateMoment
     * and _currOperateComment are not cleared here; the next comment or reply tap overwrites them.
     */
    private void cancelCommentUI() {
        _editText.setText("");
        if (_emojiButtonTag) {
            _emojiButtonTag = false;
            _emojiButton.setBackgroundResource(R.drawable.btn_mms_smileface_normal);
            if (_emojiFragment != null) {
                _emojiFragment.hide();
            }
        }
        if (_emojiEditTextResizeLayout.getVisibility() == View.VISIBLE) {
            _emojiEditTextResizeLayout.setVisibility(View.GONE);
        }
        FragmentManagerUtil.hidenSoftInput(_activity);
        if (_activity.getTabGroupLayout().getVisibility() == View.GONE) {
            _activity.getTabGroupLayout().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only starts the request; the result arrives later in handleMessage as WHAT_GET_MOMENTS or
     * WHAT_GET_MOMENTS_FAIL. Any refreshWay other than 0 or 1 sends nothing.
     */
    private void getData4Server(int refreshWay) {
        switch (refreshWay) {
            case PULL_REFRESH:
                // A cursor of 0 asks for the newest page, and it also tells handleGetMoments to
                // treat the reply as a pull refresh that clears the old moments.
                _currentOldestMomentTime = 0;
                MomentManager.getInstance().getMoments(_currentOldestMomentTime, MAX_REQUEST_MOMENTS_COUNT);
                break;
            case BOTTOM_REFRESH:
                MomentManager.getInstance().getMoments(_currentOldestMomentTime, MAX_REQUEST_MOMENTS_COUNT);
                break;
        }
    }

    /**
     * Loads a page from the local store and appends it to the feed at once, returning the page so
     * the caller can judge whether more remain. Unlike handleGetMoments, it adds entries whatever
     * their status.
     */
    private List<Moment> getDataFromDB(int refreshWay) {
        List<Moment> momentList = new ArrayList<Moment>();
        switch (refreshWay) {
            case PULL_REFRESH:
                _currentOldestMomentTime = 0;
                // On a first-page load only Moment entries are dropped; the new-message and
                // recommendation cards stay in place.
                clearMoment(_momentList);
                momentList = MomentManager.getInstance().getMomentsFromDB(_currentOldestMomentTime, MAX_REQUEST_MOMENTS_COUNT);
                break;
            case BOTTOM_REFRESH:
                momentList = MomentManager.getInstance().getMomentsFromDB(_currentOldestMomentTime, MAX_REQUEST_MOMENTS_COUNT);
                break;
        }
        // An empty page leaves the cursor unchanged, so a later bottom load asks again from the
        // same time. Otherwise the cursor becomes the last entry's create time, which is the
        // starting point of the next page.
        if (momentList.size() > 0) {
            Moment oldestMoment = momentList.get(momentList.size() - 1);
            _currentOldestMomentTime = oldestMoment.getCreateTime();
            _momentList.addAll(momentList);
        }
        _momentsAdapter.notifyDataSetChanged();
        return momentList;
    }

    /**
     * Removes only the first entry whose types include NEW_MESSAGE, then redraws even if none was
     * found.
     */
    private void clearNewMessgeView() {
        for (int i = 0; i < _momentList.size(); i++) {
            BaseMoment baseMoment = _momentList.get(i);
            if (baseMoment.getMomentTypes().contains(BaseMoment.MomentType.NEW_MESSAGE)) {
                _momentList.remove(baseMoment);
                break;
            }
        }
        _momentsAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps at most one new-message card. With true an existing card's count goes up by one (2
     * becomes 3); with false it keeps its count. When no card exists, a new one with count 1 goes
     * to the top in either case.
     */
    private void checkNewMessage(boolean haveNewMessage) {
        for (int i = 0; i < _momentList.size(); i++) {
            BaseMoment baseMoment = _momentList.get(i);
            if (baseMoment instanceof NewMessageMoment) {
                NewMessageMoment newMessageMoment = (NewMessageMoment) baseMoment;
                if (!haveNewMessage) {
                    newMessageMoment.setCount(newMessageMoment.getCount());
                } else {
                    newMessageMoment.setCount(newMessageMoment.getCount() + 1);
                }
                _momentsAdapter.notifyDataSetChanged();
                return;
            }
        }
        NewMessageMoment newMessageMoment = new NewMessageMoment();
        newMessageMoment.setCount(1);
        _momentList.add(0, newMessageMoment);
        _momentsAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces any existing single-friend card with a new one for userInfo at the top, so repeated
     * recommendations never stack.
     */
    private void checkCommendSingleFriend(UserInfo userInfo) {
        for (int i = 0; i < _momentList.size(); i++) {
            BaseMoment baseMoment = _momentList.get(i);
            if (baseMoment instanceof CommendSingleFriendMoment) {
                _momentList.remove(baseMoment);
                break;
            }
        }
        CommendSingleFriendMoment commendSingleFriendMoment = new CommendSingleFriendMoment();
        commendSingleFriendMoment.setUserInfo(userInfo);
        _momentList.add(0, commendSingleFriendMoment);
        _momentsAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the first entry typed COMMEND_SINGLE_FRIEND, found by its type set rather than by
     * its class.
     */
    private void clearCommendSingleFriendView() {
        for (int i = 0; i < _momentList.size(); i++) {
            BaseMoment baseMoment = _momentList.get(i);
            if (baseMoment.getMomentTypes().contains(BaseMoment.MomentType.COMMEND_SINGLE_FRIEND)) {
                _momentList.remove(baseMoment);
                break;
            }
        }
        _momentsAdapter.notifyDataSetChanged();
    }

    /**
     * Same replace-at-top rule as the single-friend card, here for a list of users.
     */
    private void checkCommendMultiFriends(List<UserInfo> userInfoList) {
        for (int i = 0; i < _momentList.size(); i++) {
            BaseMoment baseMoment = _momentList.get(i);
            if (baseMoment instanceof CommendMultiFriendMoment) {
                _momentList.remove(baseMoment);
                break;
            }
        }
        CommendMultiFriendMoment commendMultiFriendMoment = new CommendMultiFriendMoment();
        commendMultiFriendMoment.setUserInfoList(userInfoList);
        _momentList.add(0, commendMultiFriendMoment);
        _momentsAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the first entry typed COMMEND_MULTI_FRIEND, then redraws.
     */
    private void clearCommendMultiFriendView() {
        for (int i = 0; i < _momentList.size(); i++) {
            BaseMoment baseMoment = _momentList.get(i);
            if (baseMoment.getMomentTypes().contains(BaseMoment.MomentType.COMMEND_MULTI_FRIEND)) {
                _momentList.remove(baseMoment);
                break;
            }
        }
        _momentsAdapter.notifyDataSetChanged();
    }

    @Override
    public void setEnterSharedElementCallback(SharedElementCallback callback) {
        super.setEnterSharedElementCallback(callback);
    }

    /**
     * The feed's backing list, shared with the adapter: Moment entries in load order, plus the
     * card entries that are inserted at index 0.
     */
    private List<BaseMoment> _momentList = new ArrayList<BaseMoment>();
    /**
     * Paging cursor: the create time of the last moment loaded. A value of 0 means no page is held
     * and the next reply starts over.
     */
    private long _currentOldestMomentTime = 0;

    /**
     * Receives events from the subscribed topics. It always returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // A profile refresh only redraws, so the items read the profile data again.
            case EventType.ProfileType.PROFILE_REFRESH: {
                _momentsAdapter.notifyDataSetChanged();
            }
            break;
            case EventType.MomentEventType.WHAT_GET_MOMENTS: {
                handleGetMoments(msg);
            }
            break;
            case EventType.MomentEventType.WHAT_SHARE_MOMENT: {
                // Handles a share returned for a moment. The item view is looked up by moment id
                // among the adapter's views, the share is added to that moment, and then the share
                // dialog opens. The entry must be a Moment, since it is cast. A share of a moment
                // not in the feed, or started while another screen covers the feed or its tab is
                // not shown, is left to that screen.
                Forward forward = (Forward) msg.obj;
                final MomentItem _moment = _momentsAdapter.getContentViews().get(forward.getMomentId());
                BaseMoment baseMoment = _moment == null || isHidden() || !getUserVisibleHint() ? null : _moment.getBaseMoment();
                if (baseMoment != null) {
                    Moment moment = (Moment) baseMoment;
                    List<Forward> forwardList = moment.getForwardList();
                    forwardList.add(forward);
                    _momentsAdapter.notifyDataSetChanged();
                    // setContentView is called after show() because an AlertDialog installs its
                    // own layout when it is first shown, which would replace a layout set earlier.
                    final Dialog mDialog = new AlertDialog.Builder(_activity).create();
                    mDialog.show();
                    mDialog.getWindow().setContentView(R.layout.dialog_share_layout);
                    mDialog.getWindow().findViewById(R.id.tv_shareFriend).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The text and the icon of each share option run the same action; the
                            // friend pair passes false and the shares pair passes true to
                            // shareToWechat.
                            WechatUtil.shareToWechat(forward, false);
                            _activity.hideProgressDialog();
                            mDialog.cancel();
                        }
                    });
                    mDialog.getWindow().findViewById(R.id.iv_shareFriend).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            WechatUtil.shareToWechat(forward, false);
                            _activity.hideProgressDialog();
                            mDialog.cancel();
                        }
                    });
                    mDialog.getWindow().findViewById(R.id.tv_shares).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            WechatUtil.shareToWechat(forward, true);
                            _activity.hideProgressDialog();
                            mDialog.cancel();
                        }
                    });
                    mDialog.getWindow().findViewById(R.id.iv_shares).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            WechatUtil.shareToWechat(forward, true);
                            _activity.hideProgressDialog();
                            mDialog.cancel();
                        }
                    });
                    mDialog.getWindow().findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mDialog.cancel();
                        }
                    });
                }
            }
            break;
            case EventType.MomentEventType.WHAT_MOMENT_NEW_MESSAGE: {
                checkNewMessage(true);
            }
            break;
            case EventType.MomentEventType.WHAT_GET_MOMENTS_FAIL: {
                // Failure falls back to the local database. With the cursor at 0 it reloads the
                // first page; otherwise it loads the next one. For example, 4 stored rows after
                // the cursor are fewer than 10, so bottom loading ends with state 2.
                if (_currentOldestMomentTime == 0) {
                    getDataFromDB(PULL_REFRESH);
                    _listView.onRefreshComplete();
                } else {
                    List<Moment> momentList = getDataFromDB(BOTTOM_REFRESH);
                    if (momentList.size() < MAX_REQUEST_MOMENTS_COUNT) {
                        _listView.onRefreshBottomComplete(2);
                    } else {
                        _listView.onRefreshBottomComplete(1);
                    }
                }
            }
            break;
            case EventType.MomentEventType.WHAT_COMMEND_SINGLE_FRIEND: {
                // The payload must be a UserInfo for this event, or the cast throws.
                UserInfo userInfo = (UserInfo) msg.obj;
                checkCommendSingleFriend(userInfo);
            }
            break;
            case EventType.MomentEventType.WHAT_COMMEND_MULTI_FRIENDS: {
                // The payload must be a list of UserInfo; the generic cast is unchecked, so a
                // wrong element type fails only when an item is read.
                List<UserInfo> userInfoList = (List<UserInfo>) msg.obj;
                checkCommendMultiFriends(userInfoList);
            }
            break;
        }
        return false;
    }

    /**
     * Collects the Moment entries first and removes them in one removeAll call, which avoids
     * shifting indexes while iterating and leaves every card entry in place.
     */
    private void clearMoment(List<BaseMoment> baseMomentList) {
        List<Moment> momentList = new ArrayList<>();
        for (int i = 0; i < baseMomentList.size(); i++) {
            BaseMoment baseMoment = baseMomentList.get(i);
            if (baseMoment instanceof Moment) {
                momentList.add((Moment) baseMoment);
            }
        }
        baseMomentList.removeAll(momentList);
    }

    /**
     * Merges one server page into the feed. Every entry of the payload must be a Moment, since
     * each is cast.
     */
    private void handleGetMoments(Message msg) {
        List<BaseMoment> momentList = (List<BaseMoment>) msg.obj;
        // The cursor value decides the mode: 0 means this reply answers a first-page request, so
        // earlier moments are dropped before the new ones go in.
        if (_currentOldestMomentTime == 0) {
            _currRefreshStatus = PULL_REFRESH;
            clearMoment(_momentList);
        } else {
            _currRefreshStatus = BOTTOM_REFRESH;
        }
        if (momentList != null && momentList.size() > 0) {
            // The cursor moves to the page's last entry even when that entry is later filtered
            // out, so the next request continues after the whole page.
            Moment oldestMoment = (Moment) momentList.get(momentList.size() - 1);
            _currentOldestMomentTime = oldestMoment.getCreateTime();
            for (BaseMoment baseMoment : momentList) {
                Moment moment = (Moment) baseMoment;
                // Only moments with status 0 are shown; others still count toward the page size
                // and still move the cursor.
                if (moment.getMomentStatus() == 0) {
                    _momentList.add(moment);
                }
            }
            // Keeps fetching while the feed looks too short. Example: a page of 10 where 3 have
            // another status, plus a new-message card, leaves 8 entries, which is under 10, so the
            // next page is requested from the new cursor before refreshing finishes.
            if (_listView.hasMoreData() && _momentList.size() < MAX_REQUEST_MOMENTS_COUNT) {
                getData4Server(BOTTOM_REFRESH);
                _momentsAdapter.notifyDataSetChanged();
            } else {
                _momentsAdapter.notifyDataSetChanged();
                if (_momentsFragmentListener != null) {
                    _momentsFragmentListener.hideMomentRedPoint();
                }
                _listView.onRefreshComplete();
                // A full page of 10 leaves bottom loading open with state 1; a shorter page marks
                // the end with state 2.
                if (momentList.size() < MAX_REQUEST_MOMENTS_COUNT) {
                    _listView.onRefreshBottomComplete(2);
                } else {
                    _listView.onRefreshBottomComplete(1);
                }
            }
        } else {
            _momentsAdapter.notifyDataSetChanged();
            if (_momentsFragmentListener != null) {
                _momentsFragmentListener.hideMomentRedPoint();
            }
            _listView.onRefreshComplete();
            // A null or empty reply ends refreshing and bottom loading in the same way as a short
            // page.
            if (momentList == null || momentList.size() < MAX_REQUEST_MOMENTS_COUNT) {
                _listView.onRefreshBottomComplete(2);
            } else {
                _listView.onRefreshBottomComplete(1);
            }
        }
    }

    public void showCommentView(Moment moment, String replyUserId, BaseMomentAdapter adapter, int y) {
    }


    private boolean _emojiButtonTag = false;
    private EmojiFragment _emojiFragment;
    private ResizeLayout _emojiEditTextResizeLayout;
    private Handler _showFragmentHandler;
    private final int WHAT_SHOW_EMOJI = 0;

    {

        // Created in an instance initializer, so it exists from construction. A Handler built with
        // only a callback uses the Looper of the thread that constructs the fragment.
        _showFragmentHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_SHOW_EMOJI:
                        // The emoji panel is created and added into fl_moments_fragment on first
                        // use only, with this fragment as its listener; afterwards the same
                        // instance is shown again.
                        if (_emojiFragment == null) {
                            _emojiFragment = new EmojiFragment();
                            _emojiFragment.setListener(MomentsFragment.this);
                            FragmentManagerUtil.addNoAnimation(getFragmentManager(), R.id.fl_moments_fragment, null, _emojiFragment, true);
                        } else {
                            _emojiFragment.show();
                        }
                        break;
                }

                return false;
            }
        });
    }

    /**
     * The targets of the open input bar: a moment alone means a plain comment, and a moment with a
     * comment means a reply to that comment's author.
     */
    private Comment _currOperateComment;
    private Moment _currOperateMoment;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_comment:
                // Tapping the text field always leaves emoji mode: it resets the toggle and icon,
                // hides the panel if shown and raises the keyboard.
                _emojiButtonTag = false;
                _emojiButton.setBackgroundResource(R.drawable.btn_mms_smileface_normal);
                if (_emojiFragment != null && !_emojiFragment.isHidden()) {
                    _emojiFragment.hide();
                }
                FragmentManagerUtil.showSoftInput(_activity);
                break;
            case R.id.btn_choose_face:
                // Flips emoji mode. On, it hides the keyboard and shows the panel 150 ms later
                // through _showFragmentHandler, after the keyboard has had time to close. Off, it
                // raises the keyboard and hides the panel.
                _emojiButtonTag = !_emojiButtonTag;
                if (_emojiButtonTag) {
                    _emojiButton.setBackgroundResource(R.drawable.btn_mms_smileface_pressed);
                    FragmentManagerUtil.hidenSoftInput(_activity);
                    _showFragmentHandler.sendEmptyMessageDelayed(WHAT_SHOW_EMOJI, 150);
                } else {
                    _emojiButton.setBackgroundResource(R.drawable.btn_mms_smileface_normal);
                    FragmentManagerUtil.showSoftInput(_activity);
                    if (_emojiFragment != null) {
                        _emojiFragment.hide();
                    }
                }
                break;
            case R.id.btn_send:
                String content = _editText.getText().toString();
                // Empty text shows a toast and returns before cancelCommentUI, so the input bar
                // and both targets stay as they were.
                if (TextUtils.isEmpty(content)) {
                    _activity.showToastMessage("请输入评论内容");
                    return;
                }

                // A reply goes to the comment's moment, naming that comment's author as the person
                // answered. The new comment is added to _currOperateMoment, which
                // onClickCommentItem always sets together with the comment.
                if (_currOperateComment != null) {
                    Comment comment = MomentsHelper.sendComment(_currOperateComment.getMomentId(), content, _currOperateComment.getFromUserId(), _currOperateComment.getFromUserName());
                    _currOperateMoment.getCommentList().add(comment);
                    _momentsAdapter.notifyDataSetChanged();
                    _currOperateComment = null;
                    _currOperateMoment = null;
                } else if (_currOperateMoment != null) {
                    // A plain comment passes null for both reply fields. If neither target is set,
                    // nothing is sent and the text is only cleared below.
                    Comment comment = MomentsHelper.sendComment(_currOperateMoment.getId(), content, null, null);
                    _currOperateMoment.getCommentList().add(comment);
                    _momentsAdapter.notifyDataSetChanged();
                    _currOperateMoment = null;
                }
                cancelCommentUI();
                break;
        }

    }

    @Override
    public void onClickDelete() {
        // Feeds a delete key-down to the text field, so the emoji panel's delete button goes
        // through the field's own handling of that key.
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        _editText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
    }

    @Override
    public void onClickEmoji(String emojiParttern) {
        // Null or empty emoji patterns are ignored.
        if (!TextUtils.isEmpty(emojiParttern)) {
            _editText.insertIcon(emojiParttern);
        }
    }

    @Override
    public void onClickCommentButton(Moment moment) {
        UserInfo userInfo = UserProfileManager.getInstance().query(moment.getSenderId());
        // Blocks commenting only when the current user is in group 1 and the sender's profile has
        // relation 2; if the sender's profile cannot be found, commenting is allowed.
        if (userInfo != null && UserManager.getInstance().getUserInfo().getGroup() == 1 && userInfo.getRelation() == 2) {
            _activity.showAlertDialog("提示", "只有认证荟员才可使用该功能", "去认证", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(_activity, AddCardActivity.class));
                }
            });
        } else {
            // Clearing any pending reply target makes the send button post a plain comment on this
            // moment.
            if (_currOperateComment != null) {
                _currOperateComment = null;
            }
            _currOperateMoment = moment;
            _editText.setHint("输入消息:");
            // If the bar is already open, only the target and hint change; otherwise the bar
            // opens, takes focus, raises the keyboard and hides the tab bar.
            if (_emojiEditTextResizeLayout.getVisibility() == View.GONE) {
                _emojiEditTextResizeLayout.setVisibility(View.VISIBLE);
                _editText.requestFocus();

                FragmentManagerUtil.showSoftInput(_activity);
                _activity.getTabGroupLayout().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void deleteMoment(Moment moment) {
        // MomentsHelper is called first, then the entry leaves the feed right away, without
        // waiting for a server reply.
        MomentsHelper.deleteMoment(moment);
        _momentList.remove(moment);
        _momentsAdapter.notifyDataSetChanged();
    }

    private View _currShowMomentMenu;

    @Override
    public void onClickMomentMenu(View layout) {
        // Tracks the single open moment menu. A second tap on the same layout changes nothing
        // here; a different layout hides the previous one. This method does not change the new
        // layout's own visibility.
        if (_currShowMomentMenu != null) {
            if (_currShowMomentMenu.equals(layout)) {
                return;
            } else {
                _currShowMomentMenu.setVisibility(View.INVISIBLE);
            }
        }
        _currShowMomentMenu = layout;
    }

    @Override
    public void onClickLike(Moment moment) {
        // The returned Like is added at once, so the item updates without a reload; onClickUnlike
        // removes that same object.
        Like like = MomentsHelper.like(moment.getId());
        moment.getLikeList().add(like);
        _momentsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClickUnlike(Moment moment, Like like) {
        MomentsHelper.unlike(like);
        moment.getLikeList().remove(like);
        _momentsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClickForward(Moment moment) {
        // Sharing needs the WeChat app; without it a toast is shown and no share is created.
        if (!WechatUtil.isSetupWechat()) {
            _activity.showToastMessage("您还未安装微信客户端");
            return;
        }
        final Forward forward = MomentsHelper.shareMoment(moment);
        // The share dialog opens only when the Forward carries a non-empty share URL; otherwise
        // nothing is shown.
        if (!TextUtils.isEmpty(forward.getShareUrl())) {
            final Dialog mDialog = new AlertDialog.Builder(_activity).create();
            mDialog.show();
            mDialog.getWindow().setContentView(R.layout.dialog_share_layout);
            // Same five handlers as the WHAT_SHARE_MOMENT dialog in handleMessage: the friend pair
            // passes false, the shares pair passes true, and btn_no only closes the dialog.
            mDialog.getWindow().findViewById(R.id.tv_shareFriend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WechatUtil.shareToWechat(forward, false);
                    _activity.hideProgressDialog();
                    mDialog.cancel();
                }
            });
            mDialog.getWindow().findViewById(R.id.iv_shareFriend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WechatUtil.shareToWechat(forward, false);
                    _activity.hideProgressDialog();
                    mDialog.cancel();
                }
            });
            mDialog.getWindow().findViewById(R.id.tv_shares).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WechatUtil.shareToWechat(forward, true);
                    _activity.hideProgressDialog();
                    mDialog.cancel();
                }
            });
            mDialog.getWindow().findViewById(R.id.iv_shares).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WechatUtil.shareToWechat(forward, true);
                    _activity.hideProgressDialog();
                    mDialog.cancel();
                }
            });
            mDialog.getWindow().findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.cancel();
                }
            });
        }
    }

    @Override
    public void onClickCommentItem(Moment moment, Comment comment) {


        // Sets both targets together, which the reply branch of the send button relies on.
        _currOperateMoment = moment;
        _currOperateComment = comment;
        // The hint names the author of the comment being answered.
        _editText.setHint("回复 " + comment.getFromUserName() + ":");
        _editText.requestFocus();
        // As in onClickCommentButton, the bar opens only if hidden, but focus is requested first
        // and in every case.
        if (_emojiEditTextResizeLayout.getVisibility() == View.GONE) {
            _emojiEditTextResizeLayout.setVisibility(View.VISIBLE);
            FragmentManagerUtil.showSoftInput(_activity);
            _activity.getTabGroupLayout().setVisibility(View.GONE);
        }
    }

    @Override
    public void deleteComment(Moment moment, Comment comment) {
        // Removes the comment from the in-memory list only; no helper is called here.
        moment.getCommentList().remove(comment);
        _momentsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClickMoreComment(Moment moment) {
        // Opens the full view of one moment, passing the moment object under the key "moment" and
        // adding the fragment into fl_content.
        MomentDetailFragment momentDetailFragment = new MomentDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("moment", moment);
        momentDetailFragment.setArguments(args);
        FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, this, momentDetailFragment);
    }

    @Override
    public void onClickNewMessage() {
        // The new-message card is removed before the message list opens, so its count is dropped
        // from the feed.
        clearNewMessgeView();
        MomentMessageListFragment momentMessageListFragment = new MomentMessageListFragment();
        FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, this, momentMessageListFragment);
    }

    @Override
    public void onClickCommendMultiFriendView() {
        // Removes the card and tells MomentManager to mark the recommendation as read.
        clearCommendMultiFriendView();
        MomentManager.getInstance().updateCommendFriendMessageToRead();
    }

    @Override
    public void onClickCommendSingleFriendView() {
        clearCommendSingleFriendView();
        MomentManager.getInstance().updateCommendFriendMessageToRead();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0: {
                // Any result from the publish screen, whatever its resultCode, reloads the first
                // page from the local database, which clears the old moments but keeps the cards.
                getDataFromDB(0);
            }
            break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes an open comment bar and restores the tab bar, returning true so the key
        // counts as handled; in every other case false leaves the key to the caller.
        if (keyCode == KeyEvent.KEYCODE_BACK && _emojiEditTextResizeLayout.getVisibility() == View.VISIBLE) {
            _emojiEditTextResizeLayout.setVisibility(View.GONE);
            if (_activity.getTabGroupLayout().getVisibility() == View.GONE) {
                _activity.getTabGroupLayout().setVisibility(View.VISIBLE);
            }
            return true;
        }

        return false;
    }

}
