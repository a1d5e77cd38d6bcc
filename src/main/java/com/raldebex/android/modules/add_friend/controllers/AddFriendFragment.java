/*
 * Screen with three entry buttons and a phone search box for finding friends. Button taps add
 * AddPhoneContactsFragment or IndirectFriendFragment into R.id.fl_content, or share an invitation
 * page to WeChat. A search sends the phone number through the HTTP kit and shows a progress
 * dialog. The reply comes back through callBackUIListener while this fragment is registered with
 * HttpCallbackManager, which is from onActivityCreated to onDestroyView. A successful reply is
 * parsed into a UserInfo, stored with createOrUpdate, and opened in ContactDetailFragment by its
 * uid.
 */
package com.raldebex.android.modules.add_friend.controllers;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.raldebex.android.GlobalApplication;
import com.raldebex.android.R;
import com.raldebex.android.db.DatabaseHelper;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.http.HttpUiMessage;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.common.sort_list.ClearEditText;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.contacts.controllers.ContactDetailFragment;
import com.raldebex.android.modules.contacts.controllers.IndirectFriendFragment;
import com.raldebex.android.util.EditUtil;
import com.raldebex.android.util.FragmentManagerUtil;
import com.raldebex.android.util.ToastUtil;
import com.raldebex.android.util.WechatUtil;

import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.HttpUICallbackListener;
import common.android.lib.http.internal.Response;
import common.android.lib.ui.base.BaseFragment;
import common.android.lib.util.Print;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加好友界面
 * a) 添加手机联系人
 * b) 添加间接好友
 * c) 添加微信好友  (调用 api 进行分享)
 * d) 根据手机号搜索，搜索到的结果跳转至联系人详情界面
 */
public class AddFriendFragment extends BaseFragment implements View.OnClickListener, HttpUICallbackListener {

    /**
     * Held for the progress dialog, which is shown before a search and hidden when the reply
     * arrives.
     */
    private RKHBaseActivity activity;
    private String TAG = getClass().getSimpleName();
    private ClearEditText searchEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host context is cast directly, so this fragment must sit in an RKHBaseActivity or
        // onCreate throws ClassCastException.
        activity = (RKHBaseActivity) getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_friend, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views exist by now, so initViews can look them up; the listener is registered after
        // that so search replies reach this fragment.
        initViews();
        HttpCallbackManager.getInstance().registerUIHttpResultListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onActivityCreated, so each view lifetime registers once
        // and unregisters once.
        HttpCallbackManager.getInstance().unRegisterUIHttpResultListener(this);
    }

    private void initViews() {
        NavigationBar navigationBar = (NavigationBar) get(R.id.navigationBar);
        navigationBar.setTitle("添加好友");
        get(R.id.btn_add_phone_contacts).setOnClickListener(this);
        get(R.id.btn_add_indirect_friends).setOnClickListener(this);
        get(R.id.btn_invite_wechat_friends).setOnClickListener(this);
        searchEditText = (ClearEditText) get(R.id.et_search);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either the IME send action or a hardware Enter key-down; event is null
                // for a pure IME action, hence the null check before its key code is read.
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                                && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    Print.d(TAG, "content = " + v.getText());
                    String phone = EditUtil.getContent(v);
                    // An empty box shows a toast and sends no request, so no dialog is left
                    // waiting for a reply.
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtil.makeText(getContext(),"手机号码不能为空.");
                    } else {
                        //根据手机号搜索
                        activity.showProgressDialog("正在搜索\u2026\u2026\u2026\u2026");
                        // The dialog is hidden only in the phone-search case of
                        // callBackUIListener, for both success and error codes.
                        GlobalApplication.getHttpKit().searchByPhone(phone);
                    }
                    // Consumed, so TextView does not follow the send action with synthetic Enter
                    // key events, which would match the Enter branch and search a second time.
                    return true;
                }
                // Anything else is left unconsumed, so the editor's default handling still runs.
                return false;
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Ids not listed fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.btn_add_phone_contacts:
                FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, this, new AddPhoneContactsFragment());
                break;
            case R.id.btn_add_indirect_friends:
                FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, this, new IndirectFriendFragment());
                break;
            case R.id.btn_invite_wechat_friends:
                WechatUtil.shareWebUrlToWechatFriend("http://www.company.example/app/invitation.html");
                break;
        }
    }

    @Override
    public void callBackUIListener(final Response response) {
        // Replies of any other type pass through untouched, since this switch has only the
        // phone-search case.
        switch (response.getType()) {
            //根据手机号搜索用户结果
            case HttpUiMessage.TYPE_STATE__SEARCH_BY_PHONE:
                activity.hideProgressDialog();
                // Result code 0 is taken as success; any other code hands the whole response to
                // ToastUtil.
                if (response.getResultCode() == 0) {
                    // Any JSONException or SQLException ends this block early, is printed and
                    // shown as a toast.
                    // A parse failure means no database write, and a write failure means no
                    // navigation.
                    try {
                        JSONObject jsonObject = new JSONObject(response.getJsonValue());
                        // Only the first element of re_result is used, so a reply like
                        // {"re_result":[]} makes getJSONObject(0) throw, which ends in the
                        // search-failed toast.
                        JSONArray jsonArray = jsonObject.getJSONArray("re_result");
                        UserInfo userInfo = UserInfo.parse(jsonArray.getJSONObject(0));
                        //保存到数据库
                        DatabaseHelper.getHelper().getDao(UserInfo.class).createOrUpdate(userInfo);
                        // The id of the row just saved becomes the "uid" argument that
                        // ContactDetailFragment receives.
                        ContactDetailFragment contactDetailFragment = new ContactDetailFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", userInfo.getId());
                        contactDetailFragment.setArguments(bundle);
                        //跳到详情页
                        FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, this, contactDetailFragment);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.makeText(getContext(), "搜索失败.");
                    } catch (SQLException e) {
                        e.printStackTrace();
                        ToastUtil.makeText(getContext(), "搜索失败.");
                    }
                } else {
                    // The toast content comes from the response itself, so the user sees a
                    // server-side error instead of the generic message.
                    ToastUtil.makeText(getContext(),response);
                }
                break;
        }
    }
}
