/*
 * Shows one moment (a post) in full: sender, text, pictures, address, mentions, likers, forwarders
 * and comments. It lets the viewer like or unlike, forward, comment or reply, and delete their own
 * moment. onCreate reads the Moment from the arguments. onCreateView subscribes to the moments
 * topic, asks for fresh moment info, binds the views in initViews and draws everything with
 * setData. Each user action changes the lists inside _moment and calls setData again, and
 * handleMessage does the same for events that arrive later. The keyboard and the emoji panel share
 * the comment box; _emojiButtonTag and _emojiFragment track which one is active, and
 * _currOperateComment decides whether a send is a reply or a top-level comment.
 */
package com.raldebex.android.modules.moments.controllers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldebex.android.R;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.manager.MomentManager;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.manager.UserProfileManager;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.common.emoji_input.EmojiFragment;
import com.raldebex.android.modules.common.emoji_input.EmojiRes;
import com.raldebex.android.modules.common.emoji_input.EmojiUtil;
import com.raldebex.android.modules.common.emoji_input.SmiliesEditText;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.common.views.PredicateLayout;
import com.raldebex.android.modules.contacts.controllers.ContactDetailFragment;
import com.raldebex.android.modules.message.controllers.ShowImageFragment;
import com.raldebex.android.modules.message.widget.LongClickLinkMovementMethod;
import com.raldebex.android.modules.message.widget.NoLineClickSpan;
import com.raldebex.android.modules.moments.MomentsHelper;
import com.raldebex.android.modules.moments.controllers.image_review.ImageReviewActivity;
import com.raldebex.android.modules.moments.models.Attachment;
import com.raldebex.android.modules.moments.models.BaseMoment;
import com.raldebex.android.modules.moments.models.Comment;
import com.raldebex.android.modules.moments.models.Forward;
import com.raldebex.android.modules.moments.models.Like;
import com.raldebex.android.modules.moments.models.Mention;
import com.raldebex.android.modules.moments.models.Moment;
import com.raldebex.android.modules.moments.views.AttachMultiPictureAdapter;
import com.raldebex.android.modules.moments.views.ClickStyleImageView;
import com.raldebex.android.modules.moments.views.CommentListView;
import com.raldebex.android.modules.moments.views.NoScrollGridView;
import com.raldebex.android.util.DateUtils;
import com.raldebex.android.util.FragmentManagerUtil;
import com.raldebex.android.util.ImageLoaderUtil;
import com.raldebex.android.util.WechatUtil;

import common.android.lib.manager.imp.EventCenter;
import common.android.lib.manager.imp.EventType;
import common.android.lib.util.SystemIntent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Besides being the screen, it is the event receiver passed to EventCenter, the click listener for
 * most buttons, and the listener for both the emoji panel and the comment list.
 */
public class MomentDetailFragment extends Fragment implements Handler.Callback,View.OnClickListener,
        EmojiFragment.EmojiFragmentListener,CommentListView.CommentListListener{
    /**
     * Message code used with _showFragmentHandler to open the emoji panel after a short delay.
     */
    private final int WHAT_SHOW_EMOJI = 0;
    /**
     * The moment on screen, taken from the arguments; every action edits its like, forward and
     * comment lists and then redraws from it.
     */
    private Moment _moment;
    private ImageView  _ivSenderAvatar, _ivLevel;
    private TextView  _tvSenderName,_tvIdentity,_tvDelete,_tvText,_tvCreateTime,
            _tvAddress,_tvSelfMentionOther,_tvWhoMentionSelf;
    private Button _ibtnLike, _ibtnForward, _ibtnComment,_sendButton;
    private ImageButton _btnMomentMenu,_emojiButton;
    private ClickStyleImageView _ivSinglePicture;
    private NoScrollGridView _gvMultiPicture;
    private PredicateLayout _predicateLayoutFroward,_predicateLayoutLikers;
    private CommentListView _commentListView;
    private View _mentionRootView, _selfMentionOtherView, _otherMentionSelfView,_vRoot;
    private LinearLayout _llLike,_llForward,_llComment,_llAllInteract,_llMomentMenu;
    private SmiliesEditText _editText;
    private EmojiFragment _emojiFragment;
    /**
     * True while the emoji panel is the chosen input and the face button shows its pressed image;
     * the face button toggles it, while tapping the text box and cancelCommentUI reset it.
     */
    private boolean _emojiButtonTag = false;
    /**
     * When non-null, the next send is a reply to this comment's author; onClickCommentItem sets
     * it, and the comment button and a sent reply clear it.
     */
    private Comment _currOperateComment;//当前要操作的评论
    /**
     * These three codes are returned by whoMentionWho and switched on in setData; only the two
     * non-negative ones make the mention row visible.
     */
    private final int SELF_INVISIBLE_MENTION = -1;//自己在可见范围，没有@它人和别人@自己
    private final int SELF_MENTION_OTHER = 0;//自己@别人
    private final int OHTER_MENTION_SELF = 1;//别人@自己
    /**
     * Host activity, cast in onCreateView; used for resources, toasts, dialogs, the progress
     * dialog and showing or hiding the soft keyboard.
     */
    private RKHBaseActivity _activity;

    /**
     * The framework rebuilds fragments through a no-argument constructor, so all input arrives
     * through the arguments Bundle instead.
     */
    public MomentDetailFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a Moment under "moment"; onCreateView and setData dereference it
        // straight away.
        _moment = (Moment) getArguments().getSerializable("moment");
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Subscribing before the request lets the WHAT_GET_MOMENT_INFO event that answers it reach
        // handleMessage; the matching unsubscribe is in onDestroyView.
        EventCenter.subscribe("__MOMENTS_TOPIC__", this);
        MomentManager.getInstance().getMomentInfo(_moment.getId());
        // This must be set before initViews and setData, which both use the activity for resources
        // and dialogs.
        _activity = (RKHBaseActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_moment_detail,
                container, false);
        // initViews must run first because setData writes into the view fields it assigns.
        initViews(rootView);
        setData(_moment);
        return rootView;
    }

    /**
     * Redraws every section from the given moment. It runs on creation, after each local change
     * and after each event, so each section sets its views both visible and hidden rather than
     * relying on the state left by the previous pass.
     */
    private void setData(Moment moment) {

        // The delete label appears only on the viewer's own moments; INVISIBLE rather than GONE
        // keeps its space in the header.
        if (moment.getSenderId().equals(UserManager.getInstance().getUser().getUid())) {
            _tvDelete.setVisibility(View.VISIBLE);
        } else {
            _tvDelete.setVisibility(View.INVISIBLE);
        }

        // The whole interaction block starts hidden; the like, forward and comment sections below
        // turn it back on only when they have something to show.
        _llAllInteract.setVisibility(View.GONE);
        //set sender avatar
        UserInfo	userInfo = UserProfileManager.getInstance().query(moment.getSenderId());
        ImageLoaderUtil.loadRosterPersonLogoByAvatarId(_ivSenderAvatar,userInfo.getAvatar());

        //set person name
        _tvSenderName.setText(moment.getName());

        //set identity
        _tvIdentity.setText(moment.getIdentity());
        if(userInfo.getGroup() == 4){
            _ivLevel.setVisibility(View.VISIBLE);
        }else {
            _ivLevel.setVisibility(View.GONE);
        }

        //set create time
        _tvCreateTime.setText(DateUtils.getFriendMomentDate(moment.getCreateTime()));

        //set text
        if (!TextUtils.isEmpty(moment.getText())) {
            _tvText.setVisibility(View.VISIBLE);
            // EmojiUtil.parseMsgFace turns face codes in the text into small emoji, using the face
            // string array for the lookup; the long-press copy dialog is attached in initViews.
            SpannableString spanableInfo = new SpannableString(
                    EmojiUtil.parseMsgFace(_activity, moment.getText(), 0, 3,
                            EmojiRes.SMALL_EMOJI_IDS,
                            _activity.getResources().getStringArray(R.array.image_face_arr)));
            //极简方式
            _tvText.setMovementMethod(LongClickLinkMovementMethod.getInstance());
            NoLineClickSpan span2 = new NoLineClickSpan(spanableInfo);
            _tvText.setText(spanableInfo);
        } else {
            _tvText.setVisibility(View.GONE);
        }
        if (moment.getMomentTypes().contains(BaseMoment.MomentType.TEXT)) {
            _tvText.setVisibility(View.VISIBLE);
            SpannableString spanableInfo = new SpannableString(EmojiUtil.parseMsgFace(_activity, moment.getText(), 0, 3, EmojiRes.SMALL_EMOJI_IDS, _activity.getResources().getStringArray(R.array.image_face_arr)));
            _tvText.setMovementMethod(LongClickLinkMovementMethod.getInstance());
            NoLineClickSpan span2 = new NoLineClickSpan(spanableInfo);
            _tvText.setText(spanableInfo);
        }

        //set single picture
        if (moment.getMomentTypes().contains(BaseMoment.MomentType.SINGLE_PICTURE)) {
            _ivSinglePicture.setVisibility(View.VISIBLE);
            Attachment attachment = moment.getAttachmentList().get(0);
            // The attachment is stored as the view's tag so the click listener set in initViews
            // can read its id and path later.
            _ivSinglePicture.setTag(attachment);
            String attachmentId = attachment.getAttachmentId();
            ImageLoader.getInstance().displayImage(
                    "http://app.example/index.php/api/act/download?id=" + attachmentId
                            + "&width=80", _ivSinglePicture);
        } else {
            _ivSinglePicture.setVisibility(View.GONE);
        }

        //set multi picture
        if (moment.getMomentTypes().contains(BaseMoment.MomentType.MULTI_PICTURE)) {
            _gvMultiPicture.setVisibility(View.VISIBLE);
            // Tapping a grid cell opens ImageReviewActivity with the tapped attachment and the
            // whole list, so the review screen knows every picture in the moment; the cast needs
            // the list to be Serializable.
            AttachMultiPictureAdapter attachMultiPictureAdapter = new AttachMultiPictureAdapter(
                    _activity, moment.getAttachmentList(),
                    new AttachMultiPictureAdapter.AttachMultiPictureAdapterLitener() {
                        @Override
                        public void onClickImage(Attachment attachment) {
                            Intent intent = new Intent(_activity,
                                    ImageReviewActivity.class);
                            intent.putExtra("attachment", attachment);
                            intent.putExtra("attachment_list",
                                    (Serializable) moment.getAttachmentList());
                            _activity.startActivity(intent);
                        }

                    });
            _gvMultiPicture.setAdapter(attachMultiPictureAdapter);

        } else {
            _gvMultiPicture.setVisibility(View.GONE);
        }
        //set address
        if (TextUtils.isEmpty(moment.getAddress())||moment.getAddress().equals("0")) {
            _tvAddress.setVisibility(View.GONE);
        } else {
            _tvAddress.setVisibility(View.VISIBLE);
            _tvAddress.setText(moment.getAddress());

        }
        //set mention
        List<Mention> mentionList = moment.getMentionList();
        // The mention row is only updated when there are mentions; for SELF_INVISIBLE_MENTION the
        // three views keep whatever state they already had.
        if (mentionList != null && mentionList.size() > 0) {
            switch (whoMentionWho()) {
                case SELF_INVISIBLE_MENTION:
                    break;
                case SELF_MENTION_OTHER:
                    _mentionRootView.setVisibility(View.VISIBLE);
                    _selfMentionOtherView.setVisibility(View.VISIBLE);
                    _otherMentionSelfView.setVisibility(View.GONE);
                    // For the viewer's own moment, the mentioned names are joined with commas, for
                    // example "Ann,Bo".
                    _tvSelfMentionOther.setText(getSelfMentionFriends());
                    break;
                case OHTER_MENTION_SELF:
                    _mentionRootView.setVisibility(View.VISIBLE);
                    _otherMentionSelfView.setVisibility(View.VISIBLE);
                    _selfMentionOtherView.setVisibility(View.GONE);
                    // When someone else mentioned the viewer, the row shows the sender's name.
                    _tvWhoMentionSelf.setText(getWhoMentionMe());
                    break;
                default:
                    break;
            }
        } else {
            _mentionRootView.setVisibility(View.GONE);
            _otherMentionSelfView.setVisibility(View.GONE);
            _selfMentionOtherView.setVisibility(View.GONE);
        }
        // A tap on any free area of the screen clears the comment box, closes the emoji panel and
        // hides the keyboard.
        _vRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelCommentUI();
            }
        });

        //set like
        List<Like> likeList = moment.getLikeList();
        // The count uses the unfiltered list, so it can be larger than the row of avatars: with 5
        // likes on someone else's moment where only the viewer liked, the button reads 5 but the
        // row shows one avatar.
        _ibtnLike.setText(""+likeList.size());
        // Reset first: the gold icon and the likers row come back below only if they apply.
        _ibtnLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like, 0, 0, 0);
        _llLike.setVisibility(View.GONE);
        if (likeList != null && likeList.size() > 0) {
            // On someone else's moment only the viewer's own like and the sender's like survive
            // filtering; the owner sees every liker.
            likeList = filerLikeList(likeList);
            if(likeList.size() > 0){
                _llLike.setVisibility(View.VISIBLE);
                _llAllInteract.setVisibility(View.VISIBLE);
                // Old avatars are removed first because setData runs again after every change, and
                // would otherwise add duplicates.
                _predicateLayoutLikers.removeAllViews();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                for (int i = 0; i < likeList.size(); i++) {
                    final Like like = likeList.get(i);
                    View itemView = LayoutInflater.from(_activity).inflate(
                            R.layout.item_avatar_30, null);
                    ImageView ivAvatar = (ImageView) itemView
                            .findViewById(R.id.iv_icon);
                    ImageLoaderUtil.loadRosterPersonLogoByUid(ivAvatar,like.getLikerId());

                    _predicateLayoutLikers.addView(itemView, layoutParams);
                    // Each liker avatar opens that person's profile.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToPersonalInfo(like.getLikerId());
                        }
                    });
                    //判断是否你已赞
                    if(like.getLikerId().equals(UserManager.getInstance().getUser().getUid())){
                        // The filter always keeps the viewer's own like, so a viewer who liked
                        // always reaches this branch and sees the gold icon; the reset above
                        // restores the plain icon after an unlike.
                        Drawable drawable = _activity.getResources().getDrawable(R.drawable.like_gold);
                        _ibtnLike.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                    }
                }
            }
        }else{
            _llLike.setVisibility(View.GONE);
        }



        //set forward
        List<Forward> forwardList = moment.getForwardList();
        // As with likes, the count covers every forward, while the avatar row below is filtered.
        _ibtnForward.setText(""+forwardList.size());
        _llForward.setVisibility(View.GONE);
        if (forwardList != null && forwardList.size() > 0) {
            // Same rule as for likes: the owner sees everyone, others see only their own forward
            // and the sender's.
            forwardList = filerForwardList(forwardList);
            if(forwardList.size() > 0){
                _llForward.setVisibility(View.VISIBLE);
                _llAllInteract.setVisibility(View.VISIBLE);
                _predicateLayoutFroward.removeAllViews();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Forwarder avatars are display only; unlike likers they get no click handler.
                for (int i = 0; i < forwardList.size(); i++) {
                    final Forward forward = forwardList.get(i);
                    View itemView = LayoutInflater.from(_activity).inflate(
                            R.layout.item_avatar_30, null);
                    ImageView ivAvatar = (ImageView) itemView
                            .findViewById(R.id.iv_icon);
                    ImageLoaderUtil.loadRosterPersonLogoByUid(ivAvatar,forward.getForwardUserId());
                    _predicateLayoutFroward.addView(itemView, layoutParams);
                }
            }
        }else{
            _llForward.setVisibility(View.GONE);
        }
        //set comment
        List<Comment> commentList = moment.getCommentList();
        if(commentList != null && commentList.size() > 0){
            _commentListView.removeAllViews();
            // Setting the limit to the full list size makes the detail screen list every comment
            // instead of a shortened preview.
            _commentListView.setMaxDisplayCommentCount(commentList.size());
            _commentListView.createCommentListDataSource(moment, null, 0);
            // Taps on a comment come back to onClickCommentItem, and deletions come back to
            // deleteComment.
            _commentListView.setCommentListListener(this);

            // Visibility follows the list the comment view built, not the moment's raw list, so
            // the section hides if that list ends up empty.
            if(_commentListView.getCommentList() != null && _commentListView.getCommentList().size() > 0){
                _llComment.setVisibility(View.VISIBLE);
                _llAllInteract.setVisibility(View.VISIBLE);
            }else{
                _llComment.setVisibility(View.GONE);
            }
        }else{
            _llComment.setVisibility(View.GONE);
        }


    }
    /**
     * Joins mention names with a comma between them and none at the end: ["Ann","Bo","Cy"] gives
     * "Ann,Bo,Cy". It returns null when there are no mentions, but setData only calls it when the
     * list is non-empty.
     */
    private String getSelfMentionFriends(){
        String selfMentionFriends = null;
        List<Mention> mentionList = _moment.getMentionList();
        if (mentionList != null && mentionList.size() > 0) {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < mentionList.size(); i++) {
                Mention mention = mentionList.get(i);
                stringBuffer.append(mention.getName());
                if (i != mentionList.size() - 1) {
                    stringBuffer.append(",");
                }
            }
            selfMentionFriends = stringBuffer.toString();
        }
        return selfMentionFriends;
    }
    /**
     * Someone else's moment can only mention the viewer through its sender, so the sender's name
     * is the answer.
     */
    private String getWhoMentionMe() {
        return _moment.getName();
    }
    /**
     * Returns the viewer's own Like object, the first one found, so that unlike can remove that
     * exact entry; null means the viewer has not liked.
     */
    private Like isLiked() {
        List<Like> likeList = _moment.getLikeList();
        if (likeList != null && likeList.size() > 0) {
            for (Like like : _moment.getLikeList()) {
                if (like.getLikerId().equals(UserManager.getInstance().getUser().getUid())) {
                    return like;
                }
            }
        }
        return null;
    }
    /**
     * Opens the profile screen for uid in the fl_content container, on top of this fragment.
     */
    private void goToPersonalInfo(String uid){
        ContactDetailFragment contactDetailFragment = new ContactDetailFragment();
        Bundle data = new Bundle();
        data.putString("uid", uid);
        contactDetailFragment.setArguments(data);
        FragmentManagerUtil.add(getFragmentManager(),
                R.id.fl_content,this,contactDetailFragment);
    }
    /**
     * Binds every view field, sets the title and wires the listeners. The like/forward/comment
     * popup starts hidden.
     */
    private void initViews(View rootView) {
        _vRoot = rootView;
        NavigationBar navigationBar = (NavigationBar)rootView.findViewById(R.id.navigationBar);
        navigationBar.setTitle("动态详情");

        _emojiButton = (ImageButton) rootView.findViewById(R.id.btn_choose_face);

        _editText = (SmiliesEditText) rootView.findViewById(R.id.et_comment);
        // Focus is requested before the focus listener is attached, so this first focus does not
        // run the click path.
        _editText.requestFocus();
        _editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    // callOnClick runs this fragment's onClick for et_comment, so gaining focus
                    // also closes the emoji panel and raises the keyboard.
                    _editText.callOnClick();
                }
            }
        });
        _emojiButton.setOnClickListener(this);
        _editText.setOnClickListener(this);

        _sendButton = (Button)rootView.findViewById(R.id.btn_send);
        _sendButton.setOnClickListener(this);


        _ivSenderAvatar = (ImageView)_vRoot.findViewById(R.id.iv_sender_avatar);


        _tvSenderName = (TextView)_vRoot.findViewById(R.id.tv_sender_name);
        _tvIdentity = (TextView)_vRoot.findViewById(R.id.tv_identity);

        _ivLevel = (ImageView)_vRoot.findViewById(R.id.iv_level);
        _tvCreateTime = (TextView) _vRoot.findViewById(R.id.tv_time);
        _tvDelete = (TextView)_vRoot.findViewById(R.id.tv_delete);
        _ibtnLike = (Button) _vRoot.findViewById(R.id.btn_like);
        _ibtnForward = (Button) _vRoot.findViewById(R.id.btn_forward);
        _ibtnComment = (Button) _vRoot.findViewById(R.id.btn_comment);
        _tvAddress = (TextView)_vRoot.findViewById(R.id.tv_address);
        _btnMomentMenu = (ImageButton)_vRoot.findViewById(R.id.btn_moment_menu);

        // The popup holding like, forward and comment; btn_moment_menu toggles it, and each of
        // those three actions hides it again.
        _llMomentMenu = (LinearLayout)_vRoot.findViewById(R.id.ll_like_comment);
        _llMomentMenu.setVisibility(View.INVISIBLE);


        _predicateLayoutLikers = (PredicateLayout)_vRoot.findViewById(R.id.predicate_layout_likers_icon);
        _predicateLayoutFroward = (PredicateLayout)_vRoot.findViewById(R.id.predicate_layout_forward_user_icon);
        _commentListView = (CommentListView)_vRoot.findViewById(R.id.comment_list_view);

        _mentionRootView =_vRoot.findViewById(R.id.rl_mention);
        _selfMentionOtherView =_vRoot.findViewById(R.id.ll_self_mention_other);
        _otherMentionSelfView =_vRoot.findViewById(R.id.ll_other_mention_self);
        _tvSelfMentionOther = (TextView)_vRoot.findViewById(R.id.tv_mention);
        _tvWhoMentionSelf = (TextView)_vRoot.findViewById(R.id.tv_ohter);

        //互动区域
        _llLike = (LinearLayout)_vRoot.findViewById(R.id.ll_like);
        _llForward = (LinearLayout)_vRoot.findViewById(R.id.ll_forward);
        _llComment = (LinearLayout)_vRoot.findViewById(R.id.ll_comment);
        _llAllInteract = (LinearLayout)_vRoot.findViewById(R.id.ll_all_interact);



        _ibtnLike.setOnClickListener(this);
        _ibtnForward.setOnClickListener(this);
        _ibtnComment.setOnClickListener(this);
        _tvDelete.setOnClickListener(this);
        _btnMomentMenu.setOnClickListener(this);

        _tvText = (TextView)_vRoot.findViewById(R.id.tv_text);
        // A long press offers Copy and Cancel; choosing item 0 copies the shown text as plain
        // text. Returning false reports the long click as not consumed.
        _tvText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
                builder.setItems(new String[]{
                                _activity.getResources().getString(R.string.STR_COPY),
                                _activity.getResources().getString(R.string.STR_CANCEL)},
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        copy(_tvText.getText().toString());
                                        break;
                                    default:
                                        break;
                                }
                                dialog.dismiss();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                return false;
            }
        });
        _ivSinglePicture = (ClickStyleImageView)_vRoot.findViewById(R.id.iv_single_picture);
        // Reads the attachment that setData stored as the tag and shows it full size in
        // ShowImageFragment over this screen.
        _ivSinglePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Attachment attachment = (Attachment)v.getTag();
                ShowImageFragment showImageFragment = new ShowImageFragment();
                Bundle bundle = new Bundle();
                // The attachment id must be a decimal integer string, since Integer.parseInt
                // throws on anything else.
                bundle.putInt("id",Integer.parseInt(attachment.getAttachmentId()));
                bundle.putString("path",attachment.getFilePath());
                showImageFragment.setArguments(bundle);

                FragmentManagerUtil.add(getFragmentManager(),
                        R.id.fl_content,MomentDetailFragment.this,showImageFragment);
            }
        });
        // Its adapter is set in setData, only for multi-picture moments.
        _gvMultiPicture = (NoScrollGridView)_vRoot.findViewById(R.id.iv_multi_picture);
    }

    /**
     * Resets the comment input: empties the text, returns the face button to normal, hides the
     * emoji panel if it was active and closes the keyboard.
     */
    private void cancelCommentUI(){
        _editText.setText("");
        if(_emojiButtonTag){
            _emojiButtonTag = false;
            _emojiButton.setBackgroundResource(R.drawable.btn_mms_smileface_normal);
            if(_emojiFragment != null){
                _emojiFragment.hide();
            }
        }
        FragmentManagerUtil.hidenSoftInput(_activity);
    }
    /**
     * 判断在朋友圈里面mention列表谁mention谁
     * @return
     */
    private int whoMentionWho(){
        if (!_moment.getSenderId().equals(UserManager.getInstance().getUser().getUid())) {
            //自己在可见范围，没有@它人和别人@自己
            for (Mention mention : _moment.getMentionList()) {
                if (mention.getMentionUserId().equals(UserManager.getInstance().getUser().getUid())) {
                    //别人@自己
                    return OHTER_MENTION_SELF;
                }
            }
        } else {
            //自己@别人
            return SELF_MENTION_OTHER;
        }
        return SELF_INVISIBLE_MENTION;

    }
    /**
     * Always returns a new list in the original order, so filtering never changes the moment's own
     * like list.
     */
    private List<Like> filerLikeList(List<Like> originLikelList){
        List<Like> filerLikeList = new ArrayList<Like>();
        if(_moment.getSenderId().equals(UserManager.getInstance().getUser().getUid())){
            //1.我的动态，所有赞人都显示
            filerLikeList.addAll(originLikelList);
        }else{
            for (int i = 0 ; i < originLikelList.size(); i++) {
                Like like = originLikelList.get(i);
                if(like.getLikerId().equals(UserManager.getInstance().getUser().getUid())//我的赞
                        || _moment.getSenderId().equals(like.getLikerId())  ){ //动态发送者的赞
                    filerLikeList.add(like);
                }
            }
        }
        return filerLikeList;
    }
    /**
     * Same rule as filerLikeList, applied to forwards; the moment's own list is left as it is.
     */
    private List<Forward> filerForwardList(List<Forward> forwardList){
        List<Forward> filerForwardList = new ArrayList<Forward>();
        if(_moment.getSenderId().equals(UserManager.getInstance().getUser().getUid())){
            //1.我的动态，所有转发人都显示
            filerForwardList.addAll(forwardList);
        }else{
            for (int i = 0 ; i < forwardList.size(); i++) {
                Forward forward = forwardList.get(i);
                if(forward.getForwardUserId().equals(UserManager.getInstance().getUser().getUid())//我的转发
                        || _moment.getSenderId().equals(forward.getForwardUserId())  ){ //动态发送者的转发
                    filerForwardList.add(forward);
                }
            }
        }
        return filerForwardList;
    }

    @Override
    public boolean handleMessage(Message message) {
        // Events arrive from the moments topic. The first case takes the likes, comments and
        // forwards of the moment it carries when that is this screen's moment, and redraws.
        // The second appends the forward, redraws, shares it and closes the progress dialog opened
        // by onClickForward.
        switch (message.what){
            case EventType.MomentEventType.WHAT_GET_MOMENT_INFO:
                Moment moment = (Moment)message.obj;
                // Every moment event on the topic reaches this screen, so only info for the moment
                // on show is applied.
                if (moment.getId().equals(_moment.getId())) {
                    // Kept in _moment (the feed's own object), so later actions build on it.
                    _moment.setLikeList(moment.getLikeList());
                    _moment.setCommentList(moment.getCommentList());
                    _moment.setForwardList(moment.getForwardList());
                    setData(_moment);
                }
                break;
            case EventType.MomentEventType.WHAT_SHARE_MOMENT:
                Forward forward = (Forward)message.obj;
                _moment.getForwardList().add(forward);
                setData(_moment);
                WechatUtil.shareToWechat(forward, true);
                _activity.hideProgressDialog();
                break;
        }
        return false;
    }
    /**
     * Refreshes the three counts from the current lists just before the popup opens; the comment
     * count is set only here, not in setData.
     */
    private void setMomentMenuCount() {
        _ibtnLike.setText(""+_moment.getLikeList().size());
        _ibtnForward.setText(""+_moment.getForwardList().size());
        _ibtnComment.setText(""+_moment.getCommentList().size());
    }

    /**
     *对应点击事件的定义，使用hander来处理
     */
    private Handler _showFragmentHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case WHAT_SHOW_EMOJI:
                    // The panel is created and added to fl_moments_detail_fragment once; later
                    // requests just show the existing one.
                    if (_emojiFragment == null) {
                        _emojiFragment = new EmojiFragment();
                        _emojiFragment.setListener(MomentDetailFragment.this);
                        FragmentManagerUtil.addNoAnimation(
                                getFragmentManager(), R.id.fl_moments_detail_fragment, null, _emojiFragment, true
                        );
                    } else {
                        _emojiFragment.show();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });



    @Override
    public void onClick(View v) {
        // Click events are routed by view id; et_comment is also reached through the focus
        // listener.
        switch (v.getId()){
            case R.id.et_comment:
                // Typing takes over from emoji: the face button resets, a visible panel is hidden
                // and the keyboard opens.
                _emojiButtonTag = false;
                _emojiButton.setBackgroundResource(R.drawable.btn_mms_smileface_normal);
                if(!(_emojiFragment == null || _emojiFragment.isHidden())){
                    _emojiFragment.hide();
                }
                FragmentManagerUtil.showSoftInput(_activity);
                break;
            case R.id.btn_choose_face:
                // Each tap switches between the emoji panel and the keyboard; on the way to emoji
                // the keyboard closes first.
                _emojiButtonTag = !_emojiButtonTag;
                if(_emojiButtonTag){
                    _emojiButton.setBackgroundResource(R.drawable.btn_mms_smileface_pressed);
                    FragmentManagerUtil.hidenSoftInput(_activity);
                    // 稍作延迟，等软键盘收起后再显示表情面板
                    _showFragmentHandler.sendEmptyMessageDelayed(WHAT_SHOW_EMOJI, 150L);
                }else {
                    _emojiButton.setBackgroundResource(R.drawable.btn_mms_smileface_normal);
                    FragmentManagerUtil.showSoftInput(_activity);
                    if(_emojiFragment != null){
                        _emojiFragment.hide();
                    }
                }
                break;
            // An empty box only shows a toast. Otherwise the comment is sent as a reply to the
            // chosen comment's author when there is one, or as a top-level comment with null
            // target fields.
            case R.id.btn_send:
                String content = _editText.getText().toString();
                if(TextUtils.isEmpty(content)){
                    _activity.showToastMessage("请输入评论内容");
                }else{
                    if (_currOperateComment != null) {
                        Comment comment = MomentsHelper.sendComment(_currOperateComment
                                        .getMomentId(), content,
                                _currOperateComment.getFromUserId(),_currOperateComment.getFromUserName());
                        // The returned comment is appended right away and the screen redrawn, so
                        // it shows without waiting for a refresh event.
                        _moment.getCommentList().add(comment);
                        this.setData(_moment);
                        // After a reply the target and the "回复" hint are cleared, so the next send
                        // is a top-level comment.
                        _currOperateComment = null;
                        _editText.setHint("");
                    }else{
                        Comment comment = MomentsHelper.sendComment(_moment.getId(), content ,null,null);
                        _moment.getCommentList().add(comment);
                        this.setData(_moment);
                    }
                    cancelCommentUI();
                }

                break;
            case R.id.tv_delete:
                // Only the confirm button deletes; the null listener lets the other button just
                // close the dialog.
                _activity.showAlertDialog("确定要删除这条动态吗？",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteMoment(_moment);
                            }
                        }, null);
                break;
            case R.id.btn_like:
                // The same button likes or unlikes, depending on whether the viewer's like is
                // already in the list.
                Like like = isLiked();
                if (like != null) {
                    onClickUnlike(_moment, like);
                } else {
                    onClickLike(_moment);
                }
                _llMomentMenu.setVisibility(View.INVISIBLE);
                break;
            case R.id.btn_forward:
                onClickForward(_moment);
                _llMomentMenu.setVisibility(View.INVISIBLE);
                break;
            case R.id.btn_comment:
                View lastCommentView = _commentListView;
                if (_moment.getCommentList() == null
                        || _moment.getCommentList()
                        .size() == 0) {
                    lastCommentView = v;
                }
                int[] location = new int[2];
                lastCommentView.getLocationOnScreen(location);
                int y = location[1] + lastCommentView.getHeight();
                onClickCommentButton(_moment);
                _llMomentMenu.setVisibility(View.INVISIBLE);
                break;
            case R.id.btn_moment_menu:
                // Toggles the popup; the counts are refreshed only when it opens.
                if(_llMomentMenu.getVisibility() == View.INVISIBLE){
                    setMomentMenuCount();
                    _llMomentMenu.setVisibility(View.VISIBLE);
                }else{
                    _llMomentMenu.setVisibility(View.INVISIBLE);
                }

                break;
        }
    }



    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the subscribe in onCreateView, so events that arrive after the view is gone
        // do not redraw it.
        EventCenter.unSubscribe("__MOMENTS_TOPIC__", this);
    }

    @Override
    public void onClickDelete() {
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_DEL);
        this._editText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEvent);
    }

    @Override
    public void onClickEmoji(String emoji) {
        // Empty emoji strings are ignored.
        if(!TextUtils.isEmpty(emoji)){
            _editText.insertIcon(emoji);
        }
    }

    private void onClickCommentButton(Moment moment) {
        // Clears any reply target and its hint so the next send is a top-level comment.
        if(_currOperateComment != null){
            _currOperateComment = null;
        }
        _editText.setHint("");

        // Opens the keyboard for typing, whatever the emoji panel state was.
        FragmentManagerUtil.showSoftInput(_activity);
    }

    /**
     * Asks MomentsHelper to delete, sets the status on the same Moment object that was passed in,
     * and leaves this screen by popping the back stack.
     */
    private void deleteMoment(Moment moment){
        MomentsHelper.deleteMoment(moment);
        moment.setMomentStatus(1);
        getFragmentManager().popBackStack();
    }

    /**
     * The Like returned by the helper is appended at once, and setData then shows the gold icon
     * because the viewer's uid is now in the list.
     */
    private void onClickLike(Moment moment) {
        Like like  = MomentsHelper.like(moment.getId());
        moment.getLikeList().add(like);
        setData(_moment);
    }

    /**
     * Removes the exact Like found by isLiked, then redraws so the icon goes back to plain and the
     * count drops.
     */
    public void onClickUnlike(Moment moment,Like like){
        MomentsHelper.unlike(like);
        moment.getLikeList().remove(like);
        this.setData(_moment);
    }

    /**
     * Sharing needs the chat client to be installed. A forward that already has a share URL is
     * shared at once; otherwise a progress dialog waits for the WHAT_SHARE_MOMENT event, which
     * appends the forward, shares it and closes the dialog.
     */
    private void onClickForward(Moment moment) {
        if (!WechatUtil.isSetupWechat()) {
            _activity.showToastMessage("您还未安装微信客户端");
        } else{
            Forward forward = MomentsHelper.shareMoment(moment);
            if(!TextUtils.isEmpty(forward.getShareUrl())){
                WechatUtil.shareToWechat(forward, true);
            }else{
                _activity.showProgressDialog("正在分享到微信...");
            }
        }
    }

    @Override
    public void onClickMoreComment(Moment moment) {

    }

    @Override
    public void onClickCommentItem(Moment moment, Comment comment) {
        _currOperateComment = comment;
        _editText.setHint("回复 "+comment.getFromUserName()+":");
        FragmentManagerUtil.showSoftInput(_activity);

    }

    @Override
    public void deleteComment(Moment moment, Comment comment) {
        moment.getCommentList().remove(comment);
        this.setData(_moment);
    }

    /**
     * Puts the given text on the system clipboard through SystemIntent.
     */
    private void copy(String content) {
        SystemIntent.copyClipboard(content);
    }
}
