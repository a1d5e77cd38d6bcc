/*
 * Lists moment notifications taken from MomentManager (mentions, likes and comments) and asks the
 * manager to mark them read once the view is built. A text button on the navigation bar clears the
 * messages through the manager and, only if that succeeds, empties the list on screen. Tapping a
 * row loads the moment it refers to from the local database and opens a MomentDetailFragment with
 * it. The inner adapter fills each row with the sender's profile from UserProfileManager, a
 * thumbnail of the moment's first attachment, and a body chosen by the message type.
 */
package com.raldebex.android.modules.moments.controllers;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldebex.android.R;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.manager.MomentManager;
import com.raldebex.android.manager.UserProfileManager;
import com.raldebex.android.message.MomentMessage;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.common.emoji_input.EmojiRes;
import com.raldebex.android.modules.common.emoji_input.EmojiUtil;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.moments.models.Attachment;
import com.raldebex.android.modules.moments.models.Comment;
import com.raldebex.android.modules.moments.models.Moment;
import com.raldebex.android.util.DateUtils;
import com.raldebex.android.util.FragmentManagerUtil;
import com.raldebex.android.util.ImageLoaderUtil;

import java.util.List;

public class MomentMessageListFragment extends Fragment {

    private ListView _listView;
    private MomentMessageListAdapter _adapter;
    private RKHBaseActivity _activity;
    private List<MomentMessage> _dataList;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        _activity = (RKHBaseActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_moment_message_list, container, false);

        initViews(view);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps the fields across configuration changes; onCreateView runs
        // again, so the read marking and list loading in initViews repeat.
        setRetainInstance(true);
    }

    private void initViews(View view) {
        // Runs each time the views are built, before the list is loaded.
        MomentManager.getInstance().updateMomentMessageToRead();

        NavigationBar navigationBar = (NavigationBar) view.findViewById(R.id.navigationBar);
        navigationBar.setTitle("动态消息");

        TextView rightText = new TextView(_activity);
        rightText.setText("清空");
        rightText.setTextColor(getResources().getColor(R.color.them_color));
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list on screen is cleared only when the manager reports success; on failure
                // it stays as it was and an error toast is shown.
                boolean isClear = MomentManager.getInstance().clearMomentMessages();
                if (isClear) {
                    // _dataList is the same instance the adapter holds, so clearing it empties the
                    // adapter too, and notifyDataSetChanged redraws the now empty list.
                    _dataList.clear();
                    _adapter.notifyDataSetChanged();
                    _activity.showToastMessage("清除成功");
                } else {
                    _activity.showToastMessage("清除失败");
                }
            }
        });
        navigationBar.addRightView(rightText);



        _listView = (ListView) view.findViewById(R.id.lv_moment_message);

        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position is a direct index into _dataList, which the adapter shares.
                MomentMessage momentMessage = _dataList.get(position);
                String momentId = momentMessage.getMomentId();
                Moment moment = MomentManager.getInstance().getMomentInfoFromDB(momentId);
                // A moment no longer stored (e.g. deleted) has no detail to show.
                if (moment == null) {
                    return;
                }
                MomentDetailFragment momentDetailFragment = new MomentDetailFragment();
                Bundle args = new Bundle();
                // The full Moment object travels to the detail screen as a Serializable argument.
                args.putSerializable("moment", moment);
                momentDetailFragment.setArguments(args);
                FragmentManagerUtil.add(MomentMessageListFragment.this.getFragmentManager(), R.id.fl_content, MomentMessageListFragment.this, momentDetailFragment);
            }
        });

        // The listeners above read _dataList only when clicked, which is after this assignment has
        // run.
        _dataList = MomentManager.getInstance().getMomentMessages();
        _adapter = new MomentMessageListAdapter(_activity, _dataList);
        _listView.setAdapter(_adapter);
    }

    private class MomentMessageListAdapter extends BaseAdapter {
        private Context mContext;

        private List<MomentMessage> list = null;

        public MomentMessageListAdapter(Context context, List<MomentMessage> list) {
            this.mContext = context;
            this.list = list;
        }

        /**
         * Replaces only the adapter's reference; the click and clear handlers still use _dataList,
         * so both must stay on the same list.
         */
        public void updateListView(List<MomentMessage> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public MomentMessage getItem(int position) {
            return this.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The ID is the position, so IDs are not stable across changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // The layout is inflated and its views looked up only for a new row; recycled rows
            // take their ViewHolder from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();

                convertView = LayoutInflater.from(this.mContext).inflate(R.layout.item_moment_new_message, null);

                viewHolder.ivIcon = ((ImageView) convertView
                        .findViewById(R.id.iv_icon));

                viewHolder.tvName = ((TextView) convertView
                        .findViewById(R.id.tv_sender_name));

                viewHolder.tvIdentity = ((TextView) convertView
                        .findViewById(R.id.tv_identity));
                viewHolder.ivLikeImage = (ImageView) convertView
                        .findViewById(R.id.iv_like_image);
                viewHolder.tvText = (TextView) convertView
                        .findViewById(R.id.tv_text);

                viewHolder.tvCreateTime = (TextView) convertView
                        .findViewById(R.id.tv_create_time);

                viewHolder.ivLevel = ((ImageView) convertView.findViewById(R.id.iv_level));

                viewHolder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // These three optional views are hidden on every bind so a recycled row never shows
            // what its previous message had; the steps below turn on only what applies to this
            // message.
            viewHolder.ivImage.setVisibility(View.GONE);
            viewHolder.ivLikeImage.setVisibility(View.GONE);
            viewHolder.tvText.setVisibility(View.GONE);

            MomentMessage info = this.list.get(position);
            // The sender's profile is looked up by suid and used below without a null check, so
            // every sender shown needs a profile in UserProfileManager.
            UserInfo userInfo = UserProfileManager.getInstance().query(info.getSuid());
            ImageLoaderUtil.loadRosterPersonLogoByUid(viewHolder.ivIcon, info.getSuid());

            viewHolder.tvName.setText(userInfo.getName());

            viewHolder.tvIdentity.setText(userInfo.getSocialIdentity());

            // A badge is shown only for users in group 4; the else branch resets it on recycled
            // rows.
            if (userInfo.getGroup() == 4) {
                viewHolder.ivLevel.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivLevel.setVisibility(View.GONE);
            }

            //获取当图片的ID（第一张）
            List<Attachment> attachmentList = MomentManager.getInstance().getMomentAttachMentsFromDB(info.getMomentId());

            // Only the first attachment is shown, requested from the download endpoint at width 80
            // through ImageLoader; a moment without attachments keeps the thumbnail hidden from
            // the reset above.
            if (attachmentList != null && attachmentList.size() > 0) {
                viewHolder.ivImage.setVisibility(View.VISIBLE);
                String id = attachmentList.get(0).getAttachmentId();
                ImageLoader imageLoader=ImageLoader.getInstance();
                imageLoader.displayImage("http://app.example/index.php/api/act/download?id="+id+"&width=80", viewHolder.ivImage);
            }

            // The checks run in order: a "TDS" message shows a mention line using the sender's
            // name, push type 18 shows only the like icon, and push type 16 shows the comment
            // text; any other message shows no body.
            if (info.getType().equals("TDS")) {
                viewHolder.tvText.setVisibility(View.VISIBLE);
                viewHolder.tvText.setText(userInfo.getName() + " 提到了你");
            } else if (info.getSceneBasePushMessageType() == 18) {
                viewHolder.ivLikeImage.setVisibility(View.VISIBLE);
            } else if (info.getSceneBasePushMessageType() == 16) {
                viewHolder.tvText.setVisibility(View.VISIBLE);
                // The comment is fetched from the local database by its ID; if it is no longer
                // there, a placeholder saying the comment was deleted is shown.
                Comment comment = MomentManager.getInstance().getCommentFormDB(info.getCommentId());
                if (comment != null) {
                    // The comment text goes through EmojiUtil.parseMsgFace with the small emoji
                    // resource IDs and the face name array, and the result is wrapped in a
                    // SpannableString for the text view.
                    SpannableString spanableInfo = new SpannableString(EmojiUtil.parseMsgFace(_activity, comment
                            .getText(), 0, 3, EmojiRes.SMALL_EMOJI_IDS, _activity.getResources().getStringArray(R.array.image_face_arr)));
                    viewHolder.tvText.setText(spanableInfo);
                } else {
                    viewHolder.tvText.setText("评论已删除");
                }
            }

            // The creation time is formatted by DateUtils.getFriendMomentDate.
            viewHolder.tvCreateTime.setText(DateUtils.getFriendMomentDate(info.getCreateTime()));

            return convertView;
        }

        /**
         * Holds the row's child views in the row's tag so rebinding does not search the layout
         * again.
         */
        class ViewHolder {
            ImageView ivIcon;
            ImageView ivImage;
            ImageView ivLevel;
            ImageView ivLikeImage;
            TextView tvCreateTime;
            TextView tvIdentity;
            TextView tvName;
            TextView tvText;
        }
    }
}
