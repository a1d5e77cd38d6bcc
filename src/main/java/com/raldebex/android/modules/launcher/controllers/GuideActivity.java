package com.raldebex.android.modules.launcher.controllers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.raldebex.android.R;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.modules.common.personal_info.controllers.PersonInfoActivity;
import com.raldebex.android.modules.login_register.controllers.LoginRegisterActivity;

/**
 * Desc: 引导页, four pages; the start button on the last page goes on.
 */
public class GuideActivity extends Activity implements View.OnClickListener {
    /**
     * LauncherActivity shows the guide once for each raise of this number.
     */
    public static final int VERSION = 1;
    private static final int[] PAGES = {R.layout.viewpager_item_guide_one, R.layout.viewpager_item_guide_two,
            R.layout.viewpager_item_guide_three, R.layout.viewpager_item_guide_four};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ((ViewPager) findViewById(R.id.viewpager)).setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = getLayoutInflater().inflate(PAGES[position], container, false);
                View start = page.findViewById(R.id.iv_start_weibo);
                if (null != start) {
                    start.setOnClickListener(GuideActivity.this);
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    /**
     * LauncherActivity drops its target when it shows the guide, so the same choice is made here:
     * login without a stored user, else the main screen, or the profile screen while it is incomplete.
     */
    @Override
    public void onClick(View v) {
        UserManager userManager = UserManager.getInstance();
        Class<?> next = null == userManager.getUser() ? LoginRegisterActivity.class
                : userManager.isCompleteSetUpUserInfo() ? MainActivity.class : PersonInfoActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
