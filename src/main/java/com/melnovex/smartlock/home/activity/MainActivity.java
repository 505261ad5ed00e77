/*
 * Hosts the home screen: a drawer menu over a two-page pager, with the device list on page 0 and
 * the person page on page 1. When it starts, a signed-out user is sent to login instead of getting
 * the pager. Each menu handler closes the drawer and then switches page, opens the advice screen
 * or fetches the about-us page. Requests from elsewhere to open or close the drawer arrive as
 * EventMainDrawerStatusChange events.
 */
package com.melnovex.smartlock.home.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.accloud.cloudservice.AC;
import com.fastlib.annotation.Bind;
import com.fastlib.annotation.ContentView;
import com.fastlib.annotation.Event;
import com.fastlib.app.FastActivity;
import com.melnovex.smartlock.R;
import com.melnovex.smartlock.common.ScrollableViewPager;
import com.melnovex.smartlock.common.WebActivity;
import com.melnovex.smartlock.common.bean.EventMainDrawerStatusChange;
import com.melnovex.smartlock.common.bean.Response;
import com.melnovex.smartlock.common.bean.ResponseAboutUs;
import com.melnovex.smartlock.common.utils.ACRequest;
import com.melnovex.smartlock.common.utils.ServerPayload;
import com.melnovex.smartlock.home.fragment.MainFragment;
import com.melnovex.smartlock.home.fragment.PersonFragment;
import com.melnovex.smartlock.home.view.LockUtil;
import com.melnovex.smartlock.user.activity.AdviceActivity;
import com.melnovex.smartlock.user.activity.LoginActivity;

/**
 * 主页：抽屉菜单 + 设备列表(第0页)/个人中心(第1页)
 */
@ContentView(R.layout.act_main)
public class MainActivity extends FastActivity {

    @Bind(R.id.drawer)
    DrawerLayout mDrawer;
    @Bind(R.id.viewPager)
    ScrollableViewPager mViewPager;

    @Override
    protected void alreadyPrepared() {
        // 未登录时去登录页，不创建页面
        if (!AC.accountMgr().isLogin()) {
            startActivity(LoginActivity.class);
            finish();
            // Finishing and returning here leaves the pager without an adapter, so nothing below
            // runs for a signed-out user.
            return;
        }
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 gives the person page, and getCount limits positions
                // to 0 and 1. The adapter reuses fragments it has already added, so getItem runs
                // only the first time a page is needed.
                return position == 0 ? new MainFragment() : new PersonFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
    }

    @Bind(R.id.menu_device)
    private void showDevice() {
        // Passing false jumps to the page without the swipe animation; closing the drawer
        // afterwards reveals the chosen page.
        mViewPager.setCurrentItem(0, false);
        mDrawer.closeDrawer(GravityCompat.START);
    }

    @Bind(R.id.menu_person)
    private void showPerson() {
        mViewPager.setCurrentItem(1, false);
        mDrawer.closeDrawer(GravityCompat.START);
    }

    @Bind(R.id.menu_advice)
    private void advice() {
        mDrawer.closeDrawer(GravityCompat.START);
        startActivity(AdviceActivity.class);
    }

    @Bind(R.id.menu_about)
    private void aboutUs() {
        mDrawer.closeDrawer(GravityCompat.START);
        // The about-us address is fetched from the cloud on every tap, and the web page opens only
        // when the request succeeds.
        ACRequest.create("AboutUs").start(new ServerPayload<ResponseAboutUs>() {
            @Override
            public void serverSuccess(Response<ResponseAboutUs> response) {
                WebActivity.start(MainActivity.this, response.payload.aboutus);
            }
        });
    }

    @Event
    private void eDrawerStatusChange(EventMainDrawerStatusChange e) {
        // The drawer is always opened from the start edge, the same edge the menu handlers close.
        if (e.isOpen())
            mDrawer.openDrawer(GravityCompat.START);
        else
            mDrawer.closeDrawer(GravityCompat.START);
    }

    @Override
    public void startValid() {
        super.startValid();
        // Runs after the base class's startValid, with this activity as LockUtil's context.
        new LockUtil(this).jump();
    }
}
