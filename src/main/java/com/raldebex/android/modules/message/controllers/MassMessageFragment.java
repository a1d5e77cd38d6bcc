/*
 * Shows the history of sent mass messages and lets the user start a new one. Once the activity is
 * created it adds a navigation bar button, attaches a MassMessageAdapter that shares this
 * fragment's message list and name map, and starts LoadMessageTask. The load runs again whenever
 * the fragment is shown after being hidden. The task reads messages and the profiles of their
 * recipients, plus the recommended user of card messages, off the main thread and stores the
 * profiles in the concurrent map. It then replaces the list contents on the main thread and
 * refreshes the adapter. Picking contacts for a new send and tapping a row's send button both open
 * SendMassMessageFragment with an ArrayList of uids under "friends".
 */
package com.raldebex.android.modules.message.controllers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.manager.UserProfileManager;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.message.ChatMessageManager;
import com.raldebex.android.modules.message.models.ChatMessage;
import com.raldebex.android.modules.message.views.ChatMessageListView;
import com.raldebex.android.util.DensityUtil;
import com.raldebex.android.util.FragmentManagerUtil;

import common.android.lib.ui.base.BaseFragment;
import common.android.lib.util.CustomAsyncTask;
import common.android.lib.util.Print;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MassMessageFragment extends BaseFragment implements ChatMessageListView.ChatContentListViewListener, View.OnClickListener {
    private ChatMessageListView chatMessageListView;
    private MassMessageAdapter adapter;
    /**
     * The adapter holds this same instance, so the list is only cleared and refilled, never
     * replaced.
     */
    private List<ChatMessage> list;
    private String tag = getClass().getSimpleName();
    private LoadMessageTask loadTask;
    /**
     * Written by the background task and read by the adapter on the main thread, hence a
     * concurrent map; entries are added or overwritten but never removed.
     */
    private Map<String, UserInfo> nameCache = new ConcurrentHashMap<>();
    /**
     * Request code for the contact chooser, matched again in onActivityResult.
     */
    private static final int CHOOSE_PERSION_CREATE_MASS = 2000;
    private NavigationBar navigationBar;

    public MassMessageFragment() {
        list = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mass_message, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        navigationBar = (NavigationBar) get(R.id.navigationBar);
        chatMessageListView = (ChatMessageListView) get(R.id.list);
        navigationBar.setTitle("群发消息");
        // A text button on the right opens the contact chooser for at most 30 recipients, and its
        // result comes back through onActivityResult.
        TextView rightButton = new TextView(getContext());
        rightButton.setText("新建群发");
        rightButton.setPadding(DensityUtil.dip2px(getContext(), 10), 0, DensityUtil.dip2px(getContext(), 8), 0);
        rightButton.setTextSize(15);
        rightButton.setTextColor(getResources().getColor(R.color.them_color));
        navigationBar.addRightView(rightButton);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CreateMultiChatActivity.class);
                intent.putExtra("max_num", 30);
                intent.putExtra("action", 0);
                startActivityForResult(intent, CHOOSE_PERSION_CREATE_MASS);
            }
        });
        chatMessageListView.setListener(this);
        // This fragment acts both as the row click listener and as the fragment reference handed
        // to row items.
        adapter = new MassMessageAdapter(nameCache, getContext(), list, this, this);
        chatMessageListView.setAdapter(adapter);
        startLoadTask();
    }

    @Override
    public void chatContentListViewOnTopLoad() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads every time the fragment becomes visible again after being hidden.
        if (!hidden) {
            startLoadTask();
        }
    }

    private class LoadMessageTask extends CustomAsyncTask<Void, Void, List<ChatMessage>> {
        @Override
        protected List<ChatMessage> doInBackground(Void... params) {
            List<ChatMessage> list = ChatMessageManager.getInstance().queryAllMessage("a1b2c3d4e5f6g7h8j9");
            // A null result skips the profile lookup and later leaves the list empty.
            if (list != null) {
                // A set keeps each uid once across all messages, so a single profile query covers
                // every recipient.
                Set<String> uids = new HashSet<>();
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    ChatMessage msg = (ChatMessage) iterator.next();
                    List<String> uidList = msg.getMassUids();
                    uids.addAll(uidList);
                    // Card messages also need the recommended user's profile, not just the
                    // recipients' profiles.
                    if (msg.getMessageType() == ChatMessage.ChatMessageType.CARD) {
                        uids.add(msg.getRecommendUid());
                    }
                }
                List<UserInfo> userInfos = UserProfileManager.getInstance().query(uids);
                if (userInfos != null) {
                    for (UserInfo u : userInfos) {
                        nameCache.put(u.getId(), u);
                    }
                }
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<ChatMessage> chatMessages) {
            super.onPostExecute(chatMessages);
            // The list and adapter are touched only while the view is loaded, since the list view
            // belongs to it.
            if (isViewLoaded) {
                // Clearing before adding makes the shared list mirror the query result, and a null
                // result leaves it empty.
                list.clear();
                if (chatMessages != null) {
                    list.addAll(chatMessages);
                }
                adapter.notifyDataSetChanged();
                // Scrolls to the last row after the refresh.
                chatMessageListView.setSelection(list.size());
            }
        }

    }

    private void startLoadTask() {
        // Any earlier run is cancelled before a new one starts.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadMessageTask();
        loadTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not OK are ignored, and only the contact chooser request is handled.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_PERSION_CREATE_MASS:
                    // The chooser returns UserInfo objects, and only their ids are passed on to
                    // the send screen.
                    ArrayList<UserInfo> friendSet = (ArrayList<UserInfo>) data.getSerializableExtra("contacts_list");
                    SendMassMessageFragment sendMassMessageFragment = new SendMassMessageFragment();
                    ArrayList<String> uids = new ArrayList<>();
                    for (UserInfo f : friendSet) {
                        uids.add(f.getId());
                    }
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("friends", uids);
                    sendMassMessageFragment.setArguments(bundle);
                    // Opens the send screen in the shared content container, with this fragment
                    // passed along to the helper.
                    FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, this, sendMassMessageFragment);
                    Print.i(tag, "" + friendSet.toString());
                    break;
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending load once the view is destroyed.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_mms:
                // The tag is the ChatMessage that the adapter's getView set on this button.
                ChatMessage message = (ChatMessage) v.getTag();
                SendMassMessageFragment sendMassMessageFragment = new SendMassMessageFragment();
                Bundle bundle = new Bundle();
                // putStringArrayList takes an ArrayList, so the message's recipient list is cast
                // and reused as the send targets.
                bundle.putStringArrayList("friends", (ArrayList<String>) message.getMassUids());
                sendMassMessageFragment.setArguments(bundle);
                FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, this, sendMassMessageFragment);
                break;
        }
    }
}
