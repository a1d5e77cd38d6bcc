/*
 * Builds a vertical list of comment rows for one moment, showing up to a set number of comments
 * followed by a label that hands the rest off to the listener. createCommentListDataSource stores
 * the moment, adapter and position and fills the rows. Each row carries its Comment as a tag, and
 * its name views carry user ids as tags. Clicks on another user's comment go to the
 * CommentListListener, while clicks or long clicks on the current user's own comment open a
 * copy/delete dialog. Deleting rebuilds the rows and asks the adapter to redraw the moment's item.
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
import com.raldebex.android.modules.moments.models.Comment;
import com.raldebex.android.modules.moments.models.Moment;
import com.raldebex.android.util.DeviceUtil;
import com.raldebex.android.util.FragmentManagerUtil;
import com.raldebex.android.util.ImageLoaderUtil;

import common.android.lib.util.SystemIntent;

import java.util.List;

public class OldCommentListView extends LinearLayout implements
        View.OnClickListener, View.OnLongClickListener {

    /**
     * Rows beyond this many are collapsed into one more-comments label; with a value of 0, any
     * non-empty list shows only the label.
     */
    private int _maxDisplayCommentCount = 2;

    private Context _context;


    /**
     * After createCommentListDataSource this holds the list returned by the moment's
     * getCommentList; addOneComment and deleteOneComment both change it.
     */
    private List<Comment> _commentList;

    /**
     * These three are set only by createCommentListDataSource; deleteOneComment uses them to
     * redraw the enclosing item and skips that step when no adapter was given.
     */
    private BaseMomentAdapter _adapter;
    private Moment _moment;
    private int _position;
    private CommentListListener _commentListListener;

    /**
     * Callbacks for the host: taps on the more-comments label, taps on other users' comments, and
     * deletion of the user's own comment after the rows have already been updated here.
     */
    public interface CommentListListener {
        void onClickMoreComment(Moment moment);

        void onClickCommentItem(Moment moment, Comment comment);

        void deleteComment(Moment moment, Comment comment);
    }


    public OldCommentListView(Context context) {
        super(context);
        _context = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    public OldCommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Takes effect only when the rows are next built; existing children are not rebuilt by this
     * call.
     */
    public void setMaxDisplayCommentCount(int maxDisplayCommentCount) {
        this._maxDisplayCommentCount = maxDisplayCommentCount;
    }

    public void setCommentListListener(CommentListListener commentListListener) {
        this._commentListListener = commentListListener;
    }

    /**
     * Must be called before add or delete, since those read _moment and _commentList. It adds rows
     * without clearing existing children, so calling it again on the same view doubles them unless
     * removeAllViews runs first.
     */
    public void createCommentListDataSource(Moment moment, BaseMomentAdapter adapter, int position) {
        this._position = position;
        this._moment = moment;
        this._adapter = adapter;
        createCommentItem(moment.getCommentList());
    }

    /**
     * Adds one row per comment up to the limit, then one label and stops. Example with limit 2 and
     * 5 comments: rows for indexes 0 and 1, then at i = 2 the label is created with 5 - 2 = 3 and
     * the loop breaks; with 2 or fewer comments no label is added.
     */
    private void createCommentItem(List<Comment> commentList) {
        _commentList = commentList;
        for (int i = 0; i < commentList.size(); i++) {
            if (i >= _maxDisplayCommentCount) {
                createMoreCommentView(commentList.size() - i);
                break;
            }
            createOneCommentItem(commentList.get(i));
        }
    }

    private void createMoreCommentView(int otherCommentCount) {
        TextView textView = new TextView(_context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(15);
        textView.setTextColor(getResources().getColor(R.color.trgb_ff8b8b8b));
        // Six dp is converted to pixels for the screen density before being used as top and bottom
        // padding.
        int padding = DeviceUtil.dip2px(_context, 6);
        textView.setPadding(0, padding, 0, padding);
        textView.setText("点击查看更多评论...");
        addView(textView);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called with no null check, so a listener must be set before the label can be
                // tapped.
                _commentListListener.onClickMoreComment(_moment);

            }
        });
    }

    public void deleteOneComment(Comment comment) {
        // Every child is cleared and the list rebuilt, so the shown rows and the label are
        // recomputed against the limit after the removal.
        removeAllViews();
        _commentList.remove(comment);
        _moment.getCommentList().remove(comment);
        createCommentItem(_commentList);
        // Looks up the item held under this moment's id in the adapter's content views and reruns
        // its setItemContent, so the whole moment item reflects the deletion and not only this
        // list.
        if (_adapter != null) {
            _adapter.getContentViews().get(_moment.getId()).setItemContent(_moment, _adapter, _position);
        }
    }

    /**
     * Appends to the list and adds one row at the end of this view; the display limit and the
     * label are not checked again here.
     */
    public void addOneComment(Comment comment) {
        _commentList.add(comment);
        createOneCommentItem(comment);
    }

    private void createOneCommentItem(Comment comment) {
        // Inflated with no parent, so the layout's root parameters are ignored; the full-width,
        // wrap-height parameters built below are applied when the row is added.
        View commentItemView = LayoutInflater.from(_context).inflate(R.layout.item_comment, null);
        ImageView ivIcon = (ImageView) commentItemView.findViewById(R.id.iv_icon);
        TextView tvFromUserName = (TextView) commentItemView.findViewById(R.id.tv_from_user_name);
        TextView tvToUserName = (TextView) commentItemView.findViewById(R.id.tv_to_user_name);
        TextView tvText = (TextView) commentItemView.findViewById(R.id.tv_text);
        View vToUserNameRoot = commentItemView.findViewById(R.id.ll_to_user);
        // Both name views open the profile of the user whose id is stored in their tag.
        tvFromUserName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPersonalInfo(v);
            }
        });

        tvToUserName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPersonalInfo(v);
            }
        });

        ImageLoaderUtil.loadRosterPersonLogoByUid(ivIcon, comment.getFromUserId());
        // Emoji codes in the text become inline images; a null text leaves the text view as it was
        // inflated.
        if (comment.getText() != null) {
            SpannableString spanableInfo = new SpannableString(EmojiUtil.parseMsgFace(_context, comment.getText(), 0, 3, EmojiRes.SMALL_EMOJI_IDS,
                    _context.getResources().getStringArray(R.array.image_face_arr)));
            tvText.setText(spanableInfo);
        }
        tvFromUserName.setText(comment.getFromUserName());
        // goToPersonalInfo reads this tag back and casts it to a String uid.
        tvFromUserName.setTag(comment.getFromUserId());
        // A null or empty reply-target name hides the whole reply section, so a plain comment
        // shows only its sender.
        if (TextUtils.isEmpty(comment.getToUserName())) {
            vToUserNameRoot.setVisibility(GONE);
        } else {
            vToUserNameRoot.setVisibility(VISIBLE);
            tvToUserName.setText(comment.getToUserName());
            tvToUserName.setTag(comment.getToUserId());
        }
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The row's tag is the Comment that onClick and onLongClick cast back; this view is the
        // click and long-click listener for every row.
        commentItemView.setTag(comment);
        commentItemView.setOnClickListener(this);
        commentItemView.setOnLongClickListener(this);
        commentItemView.setBackgroundResource(R.drawable.bg_moment_list_item_color);
        addView(commentItemView, params);
    }

    //if self comment, delete
    private void clickOperate(final Comment comment, View v) {
        // The instanceof test fails only when the tag is null, so a row without a comment does
        // nothing.
        if (comment instanceof Comment) {
            // Compares the sender with the signed-in user's uid, so getFromUserId must not be
            // null. Someone else's comment is passed to the listener, and the user's own comment
            // opens the copy/delete dialog.
            if (!comment.getFromUserId().equals(UserManager.getInstance().getUser().getUid())) {
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int y = location[1] + v.getHeight();
                _commentListListener.onClickCommentItem(_moment, comment);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                builder.setItems(new String[]{_context.getResources().getString(R.string.STR_COPY), _context.getResources().getString(R.string.STR_DELETE),
                                _context.getResources().getString(R.string.STR_CANCEL)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Indexes follow the array: 0 copies, 1 deletes, and 2 (cancel)
                                // falls to default and only dismisses.
                                switch (which) {
                                    case 0:
                                        copy(comment.getText());
                                        break;
                                    case 1:
                                        // The rows are updated first, then the deletion goes
                                        // through MomentsHelper, then the listener is told; all of
                                        // this runs before the dialog is dismissed.
                                        deleteOneComment(comment);
                                        MomentsHelper.deleteComment(comment);
                                        _commentListListener.deleteComment(_moment, comment);
                                        break;
                                    default:
                                        break;
                                }
                                dialog.dismiss();
                            }
                        });
                AlertDialog dialog = builder.create();
                // Touching outside closes the dialog with no choice made, the same as cancel.
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        }
    }

    private void goToPersonalInfo(View clickView) {
        // Profile navigation works only when the listener is a MomentsFragment, whose fragment
        // manager hosts the new page; with any other listener the tap does nothing.
        if (_commentListListener instanceof MomentsFragment){
            String uid = (String) clickView.getTag();
            MomentsFragment momentsFragment = (MomentsFragment) _commentListListener;
            ContactDetailFragment fragment = new ContactDetailFragment();
            Bundle bundle = new Bundle();
            // The detail fragment receives the tapped user's id under the key uid.
            bundle.putString("uid", uid);
            fragment.setArguments(bundle);
            // Places the detail fragment in the fl_content container, on top of the moments
            // fragment.
            FragmentManagerUtil.add(momentsFragment.getFragmentManager(), R.id.fl_content, momentsFragment, fragment);
        }

    }

    private void longClickOperate(final Comment comment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
        // A long press offers only copy for other users' comments, and copy plus delete for the
        // user's own, with the same index order as clickOperate.
        if (!comment.getFromUserId().equals(UserManager.getInstance().getUser().getUid())) {
            builder.setItems(new String[]{_context.getResources().getString(R.string.STR_COPY), _context.getResources().getString(R.string.STR_CANCEL)},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Index 1 is cancel in this list, so it is handled by default.
                            switch (which) {
                                case 0:
                                    copy(comment.getText());
                                    break;
                                default:
                                    break;
                            }
                            dialog.dismiss();
                        }
                    });
        } else {
            builder.setItems(new String[]{_context.getResources().getString(R.string.STR_COPY), _context.getResources().getString(R.string.STR_DELETE),
                            _context.getResources().getString(R.string.STR_CANCEL)},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    copy(comment.getText());
                                    break;
                                case 1:
                                    // Deletes in the same order as clickOperate: the local rows
                                    // first, then MomentsHelper, then the listener.
                                    deleteOneComment(comment);

                                    MomentsHelper.deleteComment(comment);
                                    _commentListListener.deleteComment(_moment, comment);
                                    break;
                                default:
                                    break;
                            }
                            dialog.dismiss();
                        }
                    });
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void copy(String content) {
        SystemIntent.copyClipboard(content);
    }

    /**
     * Returning true consumes the press, so on release the click handler does not run as well.
     */
    @Override
    public boolean onLongClick(View v) {
        longClickOperate((Comment) v.getTag());
        return true;
    }

    @Override
    public void onClick(View v) {
        clickOperate((Comment) v.getTag(), v);
    }

}
