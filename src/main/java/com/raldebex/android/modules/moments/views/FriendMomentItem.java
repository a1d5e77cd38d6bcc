/*
 * Renders one friend's moment as a list row and routes taps on it. The constructor inflates the
 * row, looks up its views and makes this object their click listener. setItemContent binds a
 * moment: resetUI first returns every optional section to its hidden default, because the row can
 * be reused for another position. Then the sender's profile, the mention banner, the like and
 * forward names (filtered to the viewer and the sender) and the comments are filled in. Taps on a
 * name or on the row open a contact or detail fragment in the fl_content container; the other
 * actions go to FriendMomentItemListener, which must be set before those buttons are tapped.
 */
package com.raldebex.android.modules.moments.views;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.manager.UserProfileManager;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.contacts.controllers.ContactDetailFragment;
import com.raldebex.android.modules.moments.controllers.BaseMomentAdapter;
import com.raldebex.android.modules.moments.controllers.MomentDetailFragment;
import com.raldebex.android.modules.moments.controllers.MomentsFragment;
import com.raldebex.android.modules.moments.models.BaseMoment;
import com.raldebex.android.modules.moments.models.ClickUserName;
import com.raldebex.android.modules.moments.models.Comment;
import com.raldebex.android.modules.moments.models.Forward;
import com.raldebex.android.modules.moments.models.Like;
import com.raldebex.android.modules.moments.models.Mention;
import com.raldebex.android.modules.moments.models.Moment;
import com.raldebex.android.util.DateUtils;
import com.raldebex.android.util.FragmentManagerUtil;
import com.raldebex.android.util.ImageLoaderUtil;

import common.android.lib.util.SystemIntent;

import java.util.ArrayList;
import java.util.List;

public class FriendMomentItem implements MomentItem ,View.OnClickListener,
		WordClickTextView.WordClickTexViewAble
{
	private static String TAG = FriendMomentItem.class.getSimpleName();

	/**
	 * Results of whoMentionWho; SELF_INVISIBLE_MENTION matches no case in setItemContent, so the
	 * mention banner stays hidden.
	 */
	private final int SELF_INVISIBLE_MENTION = -1;
	private final int SELF_MENTION_OTHER = 0;
	private final int OHTER_MENTION_SELF = 1;

	private Context _context = null;

	private View _vRoot = null;

	private ImageView _ivSenderAvatar = null;
	private TextView _tvSenderName = null;
	private ImageView _ivLevel = null;
	private TextView _tvIdentity = null;
	private TextView _tvCreateTime = null;
	private TextView _tvDelete = null;
	private Button _ibtnLike = null;
	private Button _ibtnForward = null;
	private Button _ibtnComment = null;
	private ImageButton _btnMomentMenu = null;
	private LinearLayout _llMomentMenu = null;
	private TextView _tvAddress = null;

	private WordClickTextView _tvLikers = null;
	private WordClickTextView _tvFroward = null;

	private CommentListView _commentListView = null;
	private MomentsFragment _momentsFragment = null;

	/**
	 * Mention banner container holding two alternative rows, and at most one of them is shown per
	 * moment.
	 */
	private View _mentionRootView = null;
	private View _selfMentionOtherView = null;
	private View _otherMentionSelfView = null;
	private TextView _tvSelfMentionOther = null;
	private TextView _tvWhoMentionSelf = null;

	private LinearLayout _llLike = null;
	private LinearLayout _llForward = null;
	private LinearLayout _llComment = null;
	/**
	 * Made visible whenever any of the like, forward or comment sections is shown, and hidden
	 * again by resetUI.
	 */
	private LinearLayout _llAllInteract = null;
	LinearLayout _llDetail = null;

	/**
	 * _moment and _baseMoment hold the same object, cast once in setItemContent; both are null
	 * until the first bind, and every click handler expects a bound moment.
	 */
	private Moment _moment = null;
	private BaseMoment _baseMoment = null;
	private int _position = 0;

	/**
	 * Actions this item hands to its owner; the item only reads the moment and never changes its
	 * lists itself.
	 */
	public interface FriendMomentItemListener
	{
		/**
		 * Receives the like and comment menu layout after onClick has switched its visibility.
		 */
		public void onClickMomentMenu(View v);

		public void onClickLike(Moment moment);

		public void onClickForward(Moment moment);

		public void onClickCommentButton(Moment moment);

		/**
		 * The Like passed is the viewer's own entry, as found by isLiked.
		 */
		public void onClickUnlike(Moment moment, Like like);

		public void deleteMoment(Moment mementModel);
	}

	/**
	 * Stays null until setFriendMomentItemListener is called; the delete, like, forward, comment
	 * and menu taps all call it without a null check.
	 */
	private FriendMomentItemListener _friendMomentItemListener = null;

	/**
	 * Called by the likers and forwarders text views when a name is tapped; it opens that user's
	 * contact detail through the moments fragment's fragment manager.
	 */
	@Override
	public void wordClickTexViewCallback(ClickUserName clickUserName)
	{
		ContactDetailFragment contactDetailFragment = new ContactDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString("uid", clickUserName.getFreeppId());
		contactDetailFragment.setArguments(bundle);

		FragmentManagerUtil.add(_momentsFragment.getFragmentManager(), R.id.fl_content, _momentsFragment, contactDetailFragment);
	}

	public void setFriendMomentItemListener(FriendMomentItemListener friendMomentItemListener)
	{
		this._friendMomentItemListener = friendMomentItemListener;
	}

	/**
	 * Needs the fragment to be attached, since the context comes from
	 * momentsFragment.getContext(). The row is inflated with no parent, so the list that shows it
	 * assigns its layout params.
	 */
	public FriendMomentItem(MomentsFragment momentsFragment)
	{
		super();
		_context = momentsFragment.getContext();
		_momentsFragment = momentsFragment;
		_vRoot = LayoutInflater.from(_context).inflate(R.layout.item_friend_moment, null);

		_ivSenderAvatar = (ImageView) _vRoot.findViewById(R.id.iv_sender_avatar);
		_tvSenderName = (TextView) _vRoot.findViewById(R.id.tv_sender_name);
		_ivLevel = (ImageView) _vRoot.findViewById(R.id.iv_level);
		_tvIdentity = (TextView) _vRoot.findViewById(R.id.tv_identity);
		_tvCreateTime = (TextView) _vRoot.findViewById(R.id.tv_time);
		_tvDelete = (TextView) _vRoot.findViewById(R.id.tv_delete);
		_ibtnLike = (Button) _vRoot.findViewById(R.id.btn_like);
		_ibtnForward = (Button) _vRoot.findViewById(R.id.btn_forward);
		_ibtnComment = (Button) _vRoot.findViewById(R.id.btn_comment);
		_btnMomentMenu = (ImageButton) _vRoot.findViewById(R.id.btn_moment_menu);
		_llMomentMenu = (LinearLayout) _vRoot.findViewById(R.id.ll_like_comment);
		_tvAddress = (TextView) _vRoot.findViewById(R.id.tv_address);

		_tvLikers = (WordClickTextView) _vRoot.findViewById(R.id.tv_like);
		// Both name lists report taps back to this item and draw tappable names in a separate
		// colour.
		_tvLikers.setWordClickTexViewAble(this);
		_tvLikers.setTextColor(_context.getResources().getColor(R.color.moment_comment));
		_tvLikers.setClickTextColor(_context.getResources().getColor(R.color.trgb_ff336699));
		_tvFroward = (WordClickTextView) _vRoot.findViewById(R.id.tv_forward);
		_tvFroward.setWordClickTexViewAble(this);
		_tvFroward.setTextColor(_context.getResources().getColor(R.color.moment_comment));
		_tvFroward.setClickTextColor(_context.getResources().getColor(R.color.trgb_ff336699));
		_commentListView = (CommentListView) _vRoot.findViewById(R.id.comment_list_view);

		_mentionRootView = _vRoot.findViewById(R.id.rl_mention);
		_selfMentionOtherView = _vRoot.findViewById(R.id.ll_self_mention_other);
		_otherMentionSelfView = _vRoot.findViewById(R.id.ll_other_mention_self);
		_tvSelfMentionOther = (TextView) _vRoot.findViewById(R.id.tv_mention);
		_tvWhoMentionSelf = (TextView) _vRoot.findViewById(R.id.tv_ohter);

		_llLike = (LinearLayout) _vRoot.findViewById(R.id.ll_like);
		_llForward = (LinearLayout) _vRoot.findViewById(R.id.ll_forward);
		_llComment = (LinearLayout) _vRoot.findViewById(R.id.ll_comment);

		_llAllInteract = (LinearLayout) _vRoot.findViewById(R.id.ll_all_interact);
		_llDetail = (LinearLayout) _vRoot.findViewById(R.id.ll_detail);
		setListener();
	}

	@Override
	public int getPosition()
	{
		return _position;
	}

	@Override
	public View getItemView()
	{
		return _vRoot;
	}

	@Override
	public BaseMoment getBaseMoment()
	{
		return _baseMoment;
	}

	/**
	 * Registers this object on eight views; onClick dispatches on the view id, so any view added
	 * here needs a matching case there.
	 */
	private void setListener()
	{
		_ivSenderAvatar.setOnClickListener(this);
		_tvSenderName.setOnClickListener(this);
		_ibtnLike.setOnClickListener(this);
		_ibtnForward.setOnClickListener(this);
		_ibtnComment.setOnClickListener(this);
		_btnMomentMenu.setOnClickListener(this);
		_tvDelete.setOnClickListener(this);
		_llDetail.setOnClickListener(this);
	}

	/**
	 * Binds the moment at position. Only the reset runs when UserProfileManager has no profile for
	 * the sender; name, avatar, time, counts and sections are then not rewritten.
	 */
	@Override
	public void setItemContent(BaseMoment baseMoment, BaseMomentAdapter baseMomentAdapterModelAdapter, int position)
	{
		_position = position;
		_baseMoment = baseMoment;
		_moment = (Moment) baseMoment;
		// Must come before binding, because the steps below only ever switch views to VISIBLE;
		// without the reset, a reused row would keep the sections of its previous moment.
		resetUI();
		UserInfo userInfo = UserProfileManager.getInstance().query(_moment.getSenderId());
		if (null != userInfo)
		{
			// The level icon is shown only when the profile's group equals 4.
			if (userInfo.getGroup() == 4)
			{
				_ivLevel.setVisibility(View.VISIBLE);
			}
			// An address that is empty or exactly "0" is treated as absent.
			if (!TextUtils.isEmpty(_moment.getAddress()) && !_moment.getAddress().equals("0"))
			{
				_tvAddress.setVisibility(View.VISIBLE);
				_tvAddress.setText(_moment.getAddress());
			}

			// Only the viewer's own moments get the delete link; INVISIBLE keeps the link's space
			// in the layout.
			if (_moment.getSenderId().equals(UserManager.getInstance().getUser().getUid()))
			{
				_tvDelete.setVisibility(View.VISIBLE);
			}
			else
			{
				_tvDelete.setVisibility(View.INVISIBLE);
			}
			_commentListView.removeAllViews();
            // The avatar load is skipped while the adapter reports scrolling, so the image view
            // keeps whatever it last showed.
            if (!baseMomentAdapterModelAdapter.isScrolling()) {
                ImageLoaderUtil.loadRosterPersonLogoByAvatarId(_ivSenderAvatar, userInfo.getAvatar());
            }
			_tvSenderName.setText(userInfo.getName());
			_tvIdentity.setText(userInfo.getSocialIdentity());
			_tvCreateTime.setText(DateUtils.getFriendMomentDate(_moment.getCreateTime()));

			List<Mention> mentionList = _moment.getMentionList();
			if (null != mentionList && mentionList.size() > 0)
			{
				// Only one banner row is filled: the viewer's own moment lists the mentioned
				// friends, and a friend's moment that mentions the viewer shows who it was.
				switch (whoMentionWho())
				{
				case SELF_MENTION_OTHER:
					_mentionRootView.setVisibility(View.VISIBLE);
					_selfMentionOtherView.setVisibility(View.VISIBLE);
					_tvSelfMentionOther.setText(getSelfMentionFriends());
					break;
				case OHTER_MENTION_SELF:
					_mentionRootView.setVisibility(View.VISIBLE);
					_otherMentionSelfView.setVisibility(View.VISIBLE);
					_tvWhoMentionSelf.setText(getWhoMentionMe());
					break;
				}
			}

			// The button shows the unfiltered total, while the names list is filtered. Example: A
			// posts, B views, and A, B and C like it: the button reads 3 and the list shows A and
			// B's self label.
			List<Like> likeList = _moment.getLikeList();
			_ibtnLike.setText("" + likeList.size());
			if (null != likeList && likeList.size() > 0)
			{
				likeList = filerLikeList(likeList);
				if (likeList.size() > 0)
				{
					_llLike.setVisibility(View.VISIBLE);
					_llAllInteract.setVisibility(View.VISIBLE);
					List<ClickUserName> clickUserNameList = new ArrayList<ClickUserName>();
					for (int i = 0; i < likeList.size(); i++)
					{
						Like like = likeList.get(i);
						ClickUserName clickUserName = new ClickUserName();
						clickUserName.setFreeppId(like.getLikerId());
						// The viewer's own like also switches the button icon to like_gold;
						// resetUI puts back the plain icon on the next bind.
						if (like.getLikerId().equals(UserManager.getInstance().getUser().getUid()))
						{
							Drawable drawable = _context.getResources().getDrawable(R.drawable.like_gold);
							_ibtnLike.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
							clickUserName.setDisplayName(" 我 ");
						}
						else
						{
							clickUserName.setDisplayName(like.getName());
						}
						clickUserNameList.add(clickUserName);
					}
					_tvLikers.setText(clickUserNameList, true);
				}

			}

			// Like likes, the button shows the raw count. The filtered list drops only a repeat of
			// the user directly before it: forwarders X, X, Y give X, Y, while X, Y, X keep all
			// three.
			List<Forward> forwardList = _moment.getForwardList();
			_ibtnForward.setText("" + forwardList.size());
			if (null != forwardList && forwardList.size() > 0)
			{
				forwardList = filerForwardList(forwardList);
				if (forwardList.size() > 0)
				{
					_llForward.setVisibility(View.VISIBLE);
					_llAllInteract.setVisibility(View.VISIBLE);

					// An empty Forward is the starting point, so the first entry is compared
					// against its id.
					Forward lastForward = new Forward();
					List<ClickUserName> clickUserNameList = new ArrayList<ClickUserName>();
					for (int i = 0; i < forwardList.size(); i++)
					{
						Forward forward = forwardList.get(i);
						if (!forward.getForwardUserId().equals(lastForward.getForwardUserId()))
						{
							ClickUserName clickUserName = new ClickUserName();
							clickUserName.setFreeppId(forward.getForwardUserId());
							if (forward.getForwardUserId().equals(UserManager.getInstance().getUser().getUid()))
							{
								clickUserName.setDisplayName(" 我 ");
							}
							else
							{
								clickUserName.setDisplayName(forward.getName());
							}
							clickUserNameList.add(clickUserName);
							// Resets the text with the growing list on each new name, so after the
							// loop it holds every kept name.
							_tvFroward.setText(clickUserNameList, true);
						}
						lastForward = forward;
					}

				}
			}

			List<Comment> commentList = _moment.getCommentList();
			if (null != commentList && commentList.size() > 0)
			{
				// The comment button text is updated only when the moment has comments.
				_ibtnComment.setText("" + commentList.size());
				_commentListView.createCommentListDataSource(_moment, baseMomentAdapterModelAdapter, _position);
				_commentListView.setCommentListListener(_momentsFragment);
				// Visibility depends on the list the comment view reports after building its data,
				// not on the moment's own list.
				if (_commentListView.getCommentList() != null && _commentListView.getCommentList().size() > 0)
				{
					_llComment.setVisibility(View.VISIBLE);
					_llAllInteract.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * When the viewer is the sender, every like is returned. Otherwise only likes by the viewer or
	 * by the sender are kept, in their original order, in a new list.
	 */
	private List<Like> filerLikeList(List<Like> likeList)
	{
		List<Like> filerLikeList = new ArrayList<Like>();

		if (_moment.getSenderId().equals(UserManager.getInstance().getUser().getUid()))
		{
			filerLikeList.addAll(likeList);
		}
		else
		{
			for (int i = 0; i < likeList.size(); i++)
			{
				Like like = likeList.get(i);
				if (like.getLikerId().equals(UserManager.getInstance().getUser().getUid()) || _moment.getSenderId().equals(like.getLikerId()))
				{
					filerLikeList.add(like);
				}
			}
		}
		return filerLikeList;
	}

	/**
	 * Applies the same viewer-or-sender rule as filerLikeList, but to forwards.
	 */
	private List<Forward> filerForwardList(List<Forward> forwardList)
	{
		List<Forward> filerForwardList = new ArrayList<Forward>();
		if (_moment.getSenderId().equals(UserManager.getInstance().getUser().getUid()))
		{
			filerForwardList.addAll(forwardList);
		}
		else
		{
			for (int i = 0; i < forwardList.size(); i++)
			{
				Forward forward = forwardList.get(i);
				if (forward.getForwardUserId().equals(UserManager.getInstance().getUser().getUid()) || _moment.getSenderId().equals(forward.getForwardUserId()))
				{
					filerForwardList.add(forward);
				}
			}
		}
		return filerForwardList;
	}

	/**
	 * Refreshes the three button counts from the raw lists just before the menu opens.
	 */
	private void setMomentMenuCount()
	{
		_ibtnLike.setText("" + _moment.getLikeList().size());
		_ibtnForward.setText("" + _moment.getForwardList().size());
		_ibtnComment.setText("" + _moment.getCommentList().size());
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_sender_avatar:
		case R.id.tv_sender_name:
			ContactDetailFragment contactDetailFragment = new ContactDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putString("uid", _moment.getSenderId());
			contactDetailFragment.setArguments(bundle);

			FragmentManagerUtil.add(_momentsFragment.getFragmentManager(), R.id.fl_content, _momentsFragment, contactDetailFragment);
			break;
		// Asks for confirmation first, and only the positive button calls deleteMoment. The cast
		// requires the hosting activity to be an RKHBaseActivity.
		case R.id.tv_delete:
			((RKHBaseActivity) _context).showAlertDialog("确定要删除这条动态吗？", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					_friendMomentItemListener.deleteMoment(_moment);
				}
			}, null);
			break;
		case R.id.btn_like:
			// Works as a toggle: if the viewer has already liked, the listener gets an unlike with
			// that entry; otherwise it gets a like.
			Like like = isLiked();
			if (like != null)
			{
				_friendMomentItemListener.onClickUnlike(_moment, like);
			}
			else
			{
				_friendMomentItemListener.onClickLike(_moment);
			}
			break;
		case R.id.btn_forward:
			_friendMomentItemListener.onClickForward(_moment);
			break;
		case R.id.btn_comment:
			// Measures the bottom edge on screen of the comment list, or of the comment button
			// when there are no comments, before notifying the listener.
			View lastCommentView = _commentListView;
			if (_moment.getCommentList() == null || _moment.getCommentList().size() == 0)
			{
				lastCommentView = v;
			}

			int[] location = new int[2];
			lastCommentView.getLocationOnScreen(location);
			int commentListViewY = location[1] + lastCommentView.getHeight();

			_friendMomentItemListener.onClickCommentButton(_moment);
			break;
		case R.id.btn_moment_menu:
			// Counts are refreshed only when the menu opens; the listener gets the menu layout
			// both when it opens and when it closes.
			if (_llMomentMenu.getVisibility() == View.INVISIBLE)
			{
				setMomentMenuCount();
				_llMomentMenu.setVisibility(View.VISIBLE);

			}
			else
			{
				_llMomentMenu.setVisibility(View.INVISIBLE);
			}
			_friendMomentItemListener.onClickMomentMenu(_llMomentMenu);
			break;
		case R.id.ll_detail:
			MomentDetailFragment detailfragment = new MomentDetailFragment();
			Bundle bundle1 = new Bundle();
			// The whole moment is passed under "moment" with putSerializable, so the BaseMoment
			// must be Serializable.
			bundle1.putSerializable("moment", _baseMoment);
			detailfragment.setArguments(bundle1);

			FragmentManagerUtil.add(_momentsFragment.getFragmentManager(), R.id.fl_content, _momentsFragment, detailfragment);
			break;
		}
	}

	/**
	 * Hides every optional section and restores the plain like icon and the empty name lists. The
	 * sender name, time, identity and button counts are left as they are.
	 */
	private void resetUI()
	{
		Drawable drawable = _context.getResources().getDrawable(R.drawable.like);
		_ibtnLike.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		_tvLikers.setText("");
		_tvFroward.setText("");
		_llMomentMenu.setVisibility(View.INVISIBLE);
		_llLike.setVisibility(View.GONE);
		_llForward.setVisibility(View.GONE);
		_llComment.setVisibility(View.GONE);
		_llAllInteract.setVisibility(View.GONE);

		_mentionRootView.setVisibility(View.GONE);
		_otherMentionSelfView.setVisibility(View.GONE);
		_selfMentionOtherView.setVisibility(View.GONE);

		_ivLevel.setVisibility(View.GONE);
		_tvAddress.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the header layout the same whether or not the delete
		// link appears.
		_tvDelete.setVisibility(View.INVISIBLE);
	}

	/**
	 * When the viewer is the sender, the result is SELF_MENTION_OTHER whatever the mentions hold.
	 * Otherwise it is OHTER_MENTION_SELF if any mention names the viewer, and
	 * SELF_INVISIBLE_MENTION if none does.
	 */
	private int whoMentionWho()
	{
		if (!_moment.getSenderId().equals(UserManager.getInstance().getUser().getUid()))
		{
			for (Mention mention : _moment.getMentionList())
			{
				if (mention.getMentionUserId().equals(UserManager.getInstance().getUser().getUid()))
				{
					return OHTER_MENTION_SELF;
				}
			}
		}
		else
		{
			return SELF_MENTION_OTHER;
		}

		return SELF_INVISIBLE_MENTION;
	}

	/**
	 * Joins the mention names with bare commas, for example Ann and Bo give "Ann,Bo"; the result
	 * is null when there are no mentions.
	 */
	private String getSelfMentionFriends()
	{
		String myFriendsName = null;
		List<Mention> mentionList = _moment.getMentionList();
		if (null != mentionList && mentionList.size() > 0)
		{
			StringBuffer stringBuffer = new StringBuffer();
			for (int i = 0; i < mentionList.size(); i++)
			{
				Mention mention = mentionList.get(i);
				stringBuffer.append(mention.getName());
				if (i != mentionList.size() - 1)
				{
					stringBuffer.append(",");
				}
			}

			myFriendsName = stringBuffer.toString();
		}
		return myFriendsName;
	}

	/**
	 * Uses the moment's own name field as the banner text.
	 */
	private String getWhoMentionMe()
	{
		return _moment.getName();
	}

	/**
	 * Returns the first like whose liker id equals the viewer's uid, or null when the list is
	 * null, empty or has no such entry.
	 */
	private Like isLiked()
	{
		if (_moment.getLikeList() != null && _moment.getLikeList().size() > 0)
		{
			for (Like like : _moment.getLikeList())
			{
				if (like.getLikerId().equals(UserManager.getInstance().getUser().getUid()))
				{
					return like;
				}
			}
		}
		return null;
	}

	private void copy(String content)
	{
		SystemIntent.copyClipboard(content);
	}
}
