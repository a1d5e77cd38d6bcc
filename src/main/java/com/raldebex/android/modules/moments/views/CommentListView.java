/*
 * Renders the comments under one moment as a vertical stack of text rows.
 * createCommentListDataSource records the moment, adapter and position, then filters the moment's
 * comments to those the current user may see and adds one clickable row per comment up to a
 * display limit, followed by a row that opens the rest. Taps and long presses read the comment
 * back from the row's tag: other users' comments go to the listener, while the user's own get a
 * copy/delete dialog. Deleting rebuilds the rows and rebinds the moment's item through the
 * adapter; tapped user names open that user's contact detail.
 */
package com.raldebex.android.modules.moments.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.modules.common.emoji_input.EmojiRes;
import com.raldebex.android.modules.common.emoji_input.EmojiUtil;
import com.raldebex.android.modules.contacts.controllers.ContactDetailFragment;
import com.raldebex.android.modules.moments.MomentsHelper;
import com.raldebex.android.modules.moments.controllers.BaseMomentAdapter;
import com.raldebex.android.modules.moments.controllers.MomentsFragment;
import com.raldebex.android.modules.moments.models.ClickUserName;
import com.raldebex.android.modules.moments.models.Comment;
import com.raldebex.android.modules.moments.models.Moment;
import com.raldebex.android.util.DeviceUtil;
import com.raldebex.android.util.FragmentManagerUtil;
import com.raldebex.android.util.ImageLoaderUtil;

import common.android.lib.util.SystemIntent;

import java.util.ArrayList;
import java.util.List;

public class CommentListView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, WordClickTextView.WordClickTexViewAble {
    /**
     * The filtered comments behind the rows, not the moment's full list; deleteOneComment removes
     * from both so they stay in step.
     */
    private List<Comment> _commentList;
    private Moment _moment;
    private Context _context;
    private int _position;
    private BaseMomentAdapter _adapter;
    /**
     * How many comment rows are shown before the rest collapse into one more-comments row; it must
     * be set before createCommentListDataSource to affect the rows built there.
     */
    private int _maxDisplayCommentCount = 2;

    public List<Comment> getCommentList() {
        return _commentList;
    }

    public void setMaxDisplayCommentCount(int maxDisplayCommentCount) {
        this._maxDisplayCommentCount = maxDisplayCommentCount;
    }

    public void setCommentListListener(CommentListListener commentListListener) {
        this._commentListListener = commentListListener;
    }

    /**
     * Read without null checks by the more row, the tap path and both delete paths, so it must be
     * set before the user can interact with the rows.
     */
    private CommentListListener _commentListListener;

    public CommentListView(Context context) {
        super(context);
        this._context = context;
        this.setOrientation(VERTICAL);
    }

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this._context = context;
        this.setOrientation(VERTICAL);
    }

    /**
     * _moment must be assigned before createCommentItem runs, because the filter compares every
     * comment with the moment's sender. Rows are only added here, never removed, so earlier rows
     * stay unless something clears them first.
     */
    public void createCommentListDataSource(Moment moment, BaseMomentAdapter adapter, int position) {
        this._position = position;
        this._moment = moment;
        this._adapter = adapter;
        createCommentItem(moment.getCommentList());
    }

    private void createCommentItem(List<Comment> commentList) {
        // Builds a fresh filtered list each time, so later removals from _commentList leave the
        // list passed in untouched.
        _commentList = filerComment(commentList);
        for(int i = 0;i < _commentList.size(); i++){
            // Example: with the default limit of 2 and 5 visible comments, rows 0 and 1 are added,
            // then at i = 2 the more row is created with 5 - 2 = 3 and the loop stops; with 2 or
            // fewer comments no more row appears, and with a limit of 0 only the more row is
            // shown.
            if(i >= _maxDisplayCommentCount){
                createMoreCommentView(_commentList.size() - i);
                break;
            }
            Comment comment = _commentList.get(i);
            createOneCommentItem(comment);
        }
    }

    /**
     * Adds a centred grey row with 6 dp of vertical padding and fixed prompt text; tapping it asks
     * the listener to show the moment's full comments.
     */
    private void createMoreCommentView(int otherCommentCount) {
        TextView textView = new TextView(_context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(15f);
        textView.setTextColor(getResources().getColor(R.color.trgb_ff8b8b8b));
        int margin = DeviceUtil.dip2px(_context, 6);
        textView.setPadding(0, margin, 0,margin);
        textView.setText("点击查看更多评论...");
        addView(textView);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                _commentListListener.onClickMoreComment(_moment);
            }
        });
    }

    /**
     * Removes the comment from both the filtered list and the moment itself, then rebuilds every
     * row so the more row and the split at the display limit match the shorter list.
     */
    public void deleteOneComment(Comment comment) {
        removeAllViews();
        _commentList.remove(comment);
        _moment.getCommentList().remove(comment);
        // Filtering the already filtered list again leaves it unchanged, since each kept comment
        // passes the same per-comment test a second time.
        createCommentItem(_commentList);
        // With an adapter, the moment's item is looked up by moment id and rebound so the rest of
        // the moment row reflects the removal; an item must exist for that id, or the call on it
        // throws NullPointerException.
        if(_adapter != null) {
            MomentItem momentItem = _adapter.getContentViews().get(_moment.getId());
            momentItem.setItemContent(_moment, _adapter,_position);
        }
    }

    /**
     * Appends to the filtered list and adds its row at the bottom without applying the filter or
     * the display limit; the moment's own comment list is not changed here.
     */
    public void addOneComment(Comment comment) {
        _commentList.add(comment);
        createOneCommentItem(comment);
    }

    /**
     * 过滤出谁跟我有关的评论
     */
    private List<Comment> filerComment(List<Comment> commentList) {
        // Rules, with sender S and current user U: if U is S, every comment is kept; otherwise S's
        // comments are kept only when they have no target or target U, U's own comments are kept,
        // and all others are dropped. Example: U replying to a third user C is kept, S replying to
        // C is dropped, and C's comment is dropped.
        List<Comment> filerCommentList = new ArrayList<>();
        // Needs _moment and the logged-in user to be non-null; the current user id is fetched
        // again for each check.
        if(_moment.getSenderId().equals(UserManager.getInstance().getUser().getUid())) {
            filerCommentList.addAll(commentList);
        }else {
            for(int i = 0; i < commentList.size(); i++) {
                Comment comment = commentList.get(i);
                if(_moment.getSenderId().equals(comment.getFromUserId())) {
                    if(TextUtils.isEmpty(comment.getToUserId()) ||  comment.getToUserId().equals(UserManager.getInstance().getUser().getUid())) {
                        filerCommentList.add(comment);
                    }

                }else if(comment.getFromUserId().equals(UserManager.getInstance().getUser().getUid())) {
                    filerCommentList.add(comment);
                }
            }
        }
        return filerCommentList;
    }
    private void createOneCommentItem(Comment comment) {
        // Builds the clickable names in order, author first and then the reply target when there
        // is one; the current user's own entry gets a fixed self label instead of a name.
        List<ClickUserName> clickUserNameList = new ArrayList<>();
        ClickUserName clickUserName = new ClickUserName();
        clickUserName.setFreeppId(comment.getFromUserId());
        if(comment.getFromUserId().equals(UserManager.getInstance().getUser().getUid())) {
            clickUserName.setDisplayName(" 我 ");
        }else {
            clickUserName.setDisplayName(comment.getFromUserName());
        }
        clickUserNameList.add(clickUserName);
        // An empty target id marks a top-level comment, so only the author name is added.
        if(!TextUtils.isEmpty(comment.getToUserId()) ) {
            clickUserName = new ClickUserName();
            clickUserName.setFreeppId(comment.getToUserId());
            if(comment.getToUserId().equals(UserManager.getInstance().getUser().getUid())) {
                clickUserName.setDisplayName(" 我 ");
            }else {
                clickUserName.setDisplayName(comment.getToUserName());
            }
            clickUserNameList.add(clickUserName);
        }
        WordClickTextView textView = new WordClickTextView(_context);
        textView.setWordClickTexViewAble(this);
        textView.setTextSize(15f);
        textView.setTextColor(getResources().getColor(R.color.moment_comment));
        textView.setClickTextColor(_context.getResources().getColor(R.color.trgb_ff336699));
        // The name list goes in with the text; wordClickTexViewCallback, registered above,
        // receives a ClickUserName from this view.
        textView.setText(comment.getText(), clickUserNameList);
        // The comment lives in the tag because the shared onClick and onLongClick handlers receive
        // only the view.
        textView.setTag(comment);
        int leftPadding = DeviceUtil.dip2px(_context, 9);
        int rightPadding = DeviceUtil.dip2px(_context, 9);
        int topPadding = DeviceUtil.dip2px(_context, 3);
        // 9 dp on both sides and 3 dp below with none on top, so consecutive rows sit 3 dp apart.
        textView.setPadding(leftPadding, 0, rightPadding, topPadding);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This one object handles the taps and long presses of every row, telling them apart only
        // by the tagged comment.
        textView.setOnClickListener(this);
        textView.setOnLongClickListener(this);
        addView(textView,params);
    }

    private void createOneCommentItemOld(Comment comment) {
        View commentItemView = LayoutInflater.from(_context).inflate(R.layout.item_comment, null);
        ImageView ivIcon = (ImageView) commentItemView.findViewById(R.id.iv_icon);
        TextView tvFromUserName  = (TextView) commentItemView.findViewById(R.id.tv_from_user_name);
        TextView tvToUserName  = (TextView) commentItemView.findViewById(R.id.tv_to_user_name);
        TextView tvText  = (TextView) commentItemView.findViewById(R.id.tv_text);
        View vToUserNameRoot = commentItemView.findViewById(R.id.ll_to_user);
        tvFromUserName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String uid = (String) v.getTag();
                goToPersonalInfo(uid);
            }
        });

        tvToUserName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String uid = (String) v.getTag();
                goToPersonalInfo(uid);
            }
        });
        ImageLoaderUtil.loadRosterPersonLogoByUid(ivIcon, comment.getFromUserId());
        if(comment.getText() != null) {
            SpannableString spanableInfo = new SpannableString (EmojiUtil.parseMsgFace(_context, comment.getText(), 0,3,
                    EmojiRes.SMALL_EMOJI_IDS,
                    _context.getResources().getStringArray( R.array.image_face_arr)));
            tvText.setText(spanableInfo);
        }

        tvFromUserName.setText(comment.getFromUserName());
        tvFromUserName.setTag(comment.getFromUserId());
        if(TextUtils.isEmpty(comment.getToUserName())) {
            vToUserNameRoot.setVisibility(GONE);
        }else {
            vToUserNameRoot.setVisibility(VISIBLE);
            tvToUserName.setText(comment.getToUserName());
            tvToUserName.setTag(comment.getToUserId());
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        commentItemView.setTag(comment);
        commentItemView.setOnClickListener(this);
        commentItemView.setOnLongClickListener(this);
        commentItemView.setBackgroundResource(R.drawable.bg_moment_list_item_color);
        addView(commentItemView,params);
    }

    /**
     * 点击时：如果是自己的留的头像弹出操作框，其他的评论：：：弹出 回复评论和 回复回复
     */
    private void clickOperate(final Comment comment,View v){
        if(comment instanceof Comment){
            // A tap on another user's comment is passed to the listener; a tap on the user's own
            // comment opens a copy/delete/cancel dialog instead.
            if (!comment.getFromUserId().equals(UserManager.getInstance().getUser().getUid())) {
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int y = location[1]+v.getHeight();
                _commentListListener.onClickCommentItem(_moment, comment);
            }else {
                AlertDialog.Builder builder = new AlertDialog.Builder(_context);

                builder.setItems(new String[]{_context.getResources().getString(R.string.STR_COPY),_context.getResources().getString(R.string.STR_DELETE),_context.getResources().getString(R.string.STR_CANCEL)},
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Indices follow the item array: 0 copies, 1 deletes, and anything
                                // else, which is cancel, only dismisses.
                                switch(which){
                                    case 0 :
                                        copy(comment.getText());
                                        break;
                                    case 1 :
                                        // The rows update locally before
                                        // MomentsHelper.deleteComment is called and before the
                                        // listener is told.
                                        deleteOneComment(comment);
                                        MomentsHelper.deleteComment(comment);
                                        _commentListListener.deleteComment(_moment, comment);
                                        break;
                                    default :
                                        break;
                                }
                                dialog.dismiss();
                            }
                        });
                AlertDialog dlg=builder.create();
                // Touching outside the dialog closes it just as cancel does.
                dlg.setCanceledOnTouchOutside(true);
                dlg.show();
            }
        }
    }

    /**
     * Opens the contact detail page only when the listener is a MomentsFragment, since that
     * fragment supplies the fragment manager; with any other listener a name tap does nothing.
     */
    private void goToPersonalInfo(String uid) {
        if (_commentListListener instanceof MomentsFragment) {
            final MomentsFragment momentsFragment = (MomentsFragment) _commentListListener;
            ContactDetailFragment contactDetailFragment = new ContactDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            contactDetailFragment.setArguments(bundle);
            FragmentManagerUtil.add(momentsFragment.getFragmentManager(), R.id.fl_content, momentsFragment, contactDetailFragment);
        }
    }


    /**
     * 长按时：如果是自己的留的头像弹出 复制/删除 ；其他的评论：： 复制
     */
    private void longClickOperate(final Comment comment){
        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
        // A long press on another user's comment offers only copy and cancel; on the user's own
        // comment it also offers delete, handled as in the tap dialog.
        if(!comment.getFromUserId().equals(UserManager.getInstance().getUser().getUid())){

            builder.setItems(new String[]{_context.getResources().getString(R.string.STR_COPY),_context.getResources().getString(R.string.STR_CANCEL)},
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch(which){
                                case 0 :
                                    copy(comment.getText());
                                    break;
                                default :
                                    break;
                            }
                            dialog.dismiss();
                        }
                    });
        }else{
            builder.setItems(
                    new String[]{_context.getResources().getString(R.string.STR_COPY),_context.getResources().getString(R.string.STR_DELETE),_context.getResources().getString(R.string.STR_CANCEL)},
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch(which){
                                case 0 :
                                    copy(comment.getText());
                                    break;
                                case 1 :
                                    deleteOneComment(comment);
                                    MomentsHelper.deleteComment(comment);
                                    _commentListListener.deleteComment(_moment, comment);
                                    break;
                                default :
                                    break;
                            }
                            dialog.dismiss();
                        }
                    });
        }
        AlertDialog dlg=builder.create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
    }


    /**
     * Puts the comment's raw text on the system clipboard.
     */
    private void copy(String content){
        SystemIntent.copyClipboard(content);
    }

    @Override
    public boolean onLongClick(View v) {
        longClickOperate((Comment) v.getTag());
        // Consumed, so releasing the finger does not also run onClick.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Every row built here carries its Comment in the tag, so the cast holds for any view this
        // listener is set on.
        clickOperate((Comment)v.getTag(), v);
    }

    @Override
    public void wordClickTexViewCallback(ClickUserName clickUserName) {
        goToPersonalInfo(clickUserName.getFreeppId());
    }


    /**
     * deleteComment is called after the row is already gone, onClickCommentItem fires for taps on
     * other users' comments, and onClickMoreComment fires for the more row.
     */
    public interface CommentListListener {
        void deleteComment(Moment moment, Comment comment);
        void onClickCommentItem(Moment moment, Comment comment);
        void onClickMoreComment(Moment moment);
    }
}
