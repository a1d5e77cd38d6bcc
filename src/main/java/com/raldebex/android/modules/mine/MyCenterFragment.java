/*
 * Shows the signed-in user's own profile page and links it to related screens. onCreateView
 * inflates the layout, builds a navigation bar with a settings button, and binds the rows and
 * icons. It then fills the name, avatar, gender icon, label, company and position from the user
 * info stored on the device. The same fill runs again in onResume, so changes made in the profile
 * screens show when the user comes back. One onClick handles every row and icon tap. While its
 * view exists, the fragment subscribes to the moments topic and passes the red-point event to a
 * listener supplied from outside.
 */
package com.raldebex.android.modules.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.contacts.controllers.ContactsActivity;
import com.raldebex.android.modules.moments.controllers.MomentsFragment;
import com.raldebex.android.modules.moments.controllers.UserMomentsFragment;
import com.raldebex.android.modules.setting.PersonalInformationActivity;
import com.raldebex.android.modules.setting.SettingMainActivity;
import com.raldebex.android.util.DensityUtil;
import com.raldebex.android.util.FragmentManagerUtil;
import com.raldebex.android.util.ImageLoaderUtil;

import common.android.lib.manager.imp.EventCenter;
import common.android.lib.manager.imp.EventType;
import common.android.lib.ui.base.BaseFragment;

/***
 * 我的 Fragment
 */
public class MyCenterFragment extends BaseFragment implements View.OnClickListener, Handler.Callback{


    private NavigationBar navigationbar;

    private RelativeLayout Ly_user_message, Linerlayout_Consumer_inquiries, Linerlayout_Circle_Records, Linerlayout_Friends_List;
    private TextView  Txt_login_name,Txt_Attributes,  Txt_company, Txt_position;
    private ImageButton Image_edit_profile;
    private ImageView Image_Sex,Custom_Image_Logo,Image_edit_Consumer_inquiries,Image_edit_circle, Image_edit_friengs;

    /**
     * This must be set through setMomentsFragmentListener before a red-point message arrives,
     * because handleMessage calls it directly.
     */
    private MomentsFragment.MomentsFragmentListener _momentsFragmentListener;

    /**
     * Cached in onCreate, which runs before initViews. It serves as the Context for the settings
     * button and for the Intents built in onClick.
     */
    private Activity activity;

    View rootView;

    public void setMomentsFragmentListener(
            MomentsFragment.MomentsFragmentListener momentsFragmentListener) {
        this._momentsFragmentListener = momentsFragmentListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with unSubscribe in onDestroyView, so each cycle of creating and destroying the
        // view subscribes once and unsubscribes once.
        EventCenter.subscribe("__MOMENTS_TOPIC__", this);
        rootView = inflater.inflate(R.layout.activity_mine_main, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        navigationbar = (NavigationBar) rootView.findViewById(R.id.navigationBar);
        navigationbar.setTitle("我的");
        //隐藏左侧返回按钮
        navigationbar.getBackBackButton().setVisibility(View.INVISIBLE);
        // The settings button is built in code and placed on the right of the bar. Its left and
        // right padding are converted from dp, while the top and bottom value of 10 is in raw
        // pixels.
        ImageView addButton = new ImageView(activity);
        addButton.setPadding(
                DensityUtil.dip2px(getContext(), 15),
                10,
                DensityUtil.dip2px(getContext(), 10),
                10
        );
        addButton.setImageResource(R.drawable.setting);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), SettingMainActivity.class));
            }
        });
        navigationbar.addRightView(addButton);

        Image_edit_profile = (ImageButton) rootView.findViewById(R.id.Image_edit_profile);
        Linerlayout_Consumer_inquiries= (RelativeLayout) rootView.findViewById(R.id.Linerlayout_Consumer_inquiries);
        Linerlayout_Circle_Records= (RelativeLayout) rootView.findViewById(R.id.Linerlayout_Circle_Records);
        Linerlayout_Friends_List= (RelativeLayout) rootView.findViewById(R.id.Linerlayout_Friends_List);
        Ly_user_message= (RelativeLayout) rootView.findViewById(R.id.Ly_user_message);

        Image_Sex= (ImageView) rootView.findViewById(R.id.Image_Sex);
        Txt_login_name = (TextView) rootView.findViewById(R.id.Txt_login_name);
        Txt_Attributes= (TextView) rootView.findViewById(R.id.Txt_Attributes);
        Txt_company = (TextView) rootView.findViewById(R.id.Txt_company);
        Txt_position = (TextView) rootView.findViewById(R.id.Txt_position);
        Custom_Image_Logo = (ImageView) rootView.findViewById(R.id.Custom_Image_Logo);
        Image_edit_Consumer_inquiries= (ImageView) rootView.findViewById(R.id.Image_edit_Consumer_inquiries);
        Image_edit_circle= (ImageView) rootView.findViewById(R.id.Image_edit_circle);
        Image_edit_friengs= (ImageView) rootView.findViewById(R.id.Image_edit_friengs);

        // Each row and the small icon inside it both register this fragment. onClick maps both IDs
        // of a pair to the same screen, so a tap on either one works.
        Ly_user_message.setOnClickListener(this);
        Image_edit_Consumer_inquiries.setOnClickListener(this);
        Image_edit_circle.setOnClickListener(this);
        Image_edit_friengs.setOnClickListener(this);
        Linerlayout_Consumer_inquiries.setOnClickListener(this);
        Linerlayout_Circle_Records.setOnClickListener(this);
        Linerlayout_Friends_List.setOnClickListener(this);
        Image_edit_profile.setOnClickListener(this);

        // This is the first fill of the views. onResume repeats it each time the fragment returns
        // to the foreground.
        getDate();
    }

    /**
     * These hold the last values read by getDate. onClick passes userinfo to the record fragment,
     * so it is null there if no user info was stored.
     */
    UserInfo.Profile profile;
    UserInfo userinfo = null;
    public void getDate(){//取本地用户数据显示
            userinfo = UserManager.getInstance().getUserInfo();
        // With no stored user info, every view keeps its layout default. When userinfo is present,
        // profile is used without a null check.
        if (userinfo != null) {
            profile = userinfo.getProfile();
            Txt_login_name.setText(userinfo.getName());
            ImageLoaderUtil.loadRosterPersonLogoByAvatarId(Custom_Image_Logo, userinfo.getAvatar());
            // A gender of 0 picks the woman icon and 1 picks the man icon. Any other value leaves
            // the icon as it was, so on a refresh it can keep the earlier image.
            switch (profile.getGender()) {
                case 0:
                    Image_Sex.setImageResource(R.drawable.woman);
                    break;
                case 1:
                    Image_Sex.setImageResource(R.drawable.man);
                    break;
            }
            Txt_Attributes.setText(profile.getSocialIdentityLabel());
            Txt_company.setText(profile.getCompany());
            Txt_position.setText(profile.getPosition());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getDate();
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing before super.onDestroyView stops topic events from reaching the fragment
        // after its views are gone.
        EventCenter.unSubscribe("__MOMENTS_TOPIC__", this);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        // Both the profile row and the edit button open PersonalInformationActivity. The other
        // cases pair a row with its icon through fall-through.
        switch (v.getId()){
            case R.id.Ly_user_message://个人资料
                getActivity().startActivity(new Intent(getActivity(),PersonalInformationActivity.class));//完善个人资料页,可修改个人信息
            break;
            case R.id.Image_edit_profile://编辑个人资料
                getActivity().startActivity(new Intent(getActivity(),PersonalInformationActivity.class));//完善个人资料页,可修改个人信息
            break;
            case R.id.Linerlayout_Consumer_inquiries://销售机会
            case R.id.Image_edit_Consumer_inquiries:
                Intent intent =  new Intent(activity, ConsumerInquiriesActivity.class);
                startActivity(intent);
            break;
            case R.id.Linerlayout_Circle_Records://圈地纪录
            case R.id.Image_edit_circle:
                // The arguments "user_info" (the last loaded userinfo) and
                // "is_display_record"=true go to UserMomentsFragment. FragmentManagerUtil.add then
                // shows it in container fl_content, with this fragment also passed to the call.
                UserMomentsFragment userMomentsFragment = new UserMomentsFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("user_info", userinfo);
                bundle.putBoolean("is_display_record", true);
                userMomentsFragment.setArguments(bundle);
                FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, this,
                        userMomentsFragment);
            break;
            case R.id.Linerlayout_Friends_List://联系人
            case R.id.Image_edit_friengs:
                startActivity(new Intent(activity,ContactsActivity.class));
            break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case EventType.MomentEventType.WHAT_MOMENT_SHOW_RED_POINT: //显示朋友圈红点
                _momentsFragmentListener.showMomentRedPoint();
                break;
        }
        // Returns false for every message, including the red-point one it handles. Any other what
        // value is ignored.
        return false;
    }

}
