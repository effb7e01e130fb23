package com.seltetec.nfmedia.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.okhttp.Request;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.base.BaseFragment;
import com.seltetec.nfmedia.base.BaseToolBarActivity;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.download.DownloadListActivity;
import com.seltetec.nfmedia.model.MessageUnreadModel;
import com.seltetec.nfmedia.model.ResultModel;
import com.seltetec.nfmedia.model.UserInfoResultModel_Old;
import com.seltetec.nfmedia.model.UserModel;
import com.seltetec.nfmedia.net.callback.ResultCallback;
import com.seltetec.nfmedia.net.request.OkHttpRequest;
import com.seltetec.nfmedia.service.AdService;
import com.seltetec.nfmedia.tools.BitmapUtils;
import com.seltetec.nfmedia.tools.CacheHelper;
import com.seltetec.nfmedia.tools.CheckUtil;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.tools.Utils;
import com.seltetec.nfmedia.ui.fragment.DiscoverFragment;
import com.seltetec.nfmedia.ui.fragment.HomeFragment;
import com.seltetec.nfmedia.ui.fragment.LivingFragment;
import com.seltetec.nfmedia.ui.fragment.PointsFragment;
import com.seltetec.nfmedia.widget.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int TIME_WAITTING_FOR_EXIT = 1000;

    /****** Toolbar related views.  ******/
    Toolbar mToolbar;

    /****** Navigation drawer related views. ******/
    NavigationView mNavigationView;
    CircleImageView avatar;
    TextView user_name;
    TextView tv_audit_message;
    private View layout_settings;
    private TextView logout;

    /****** Bottom bar related views. ******/
    ViewGroup mBottomBar;
    LinearLayout mHome;
    LinearLayout mPoints;
    ImageView mCapture;
    LinearLayout mDiscover;
    LinearLayout mLiving;
    List<LinearLayout> mTabIndicators = new ArrayList<>();
    int mLastTabIndex = R.id.id_home_container;

    FrameLayout mMainContent;

    BaseFragment mLastFragment;
    private BaseFragment mPointsFrament;

    public DrawerLayout mDrawerLayout;

    ActionBarDrawerToggle mActionBarDrawerToggle;

    private Dialog mDialog;

    private long mExitTime = 0;
    private Toast mToast;

    private MyReceiver mReceiver;
    private Context mContext;

    TextView mToolBarTitle;
    ImageView mToolbarRightImage;
    private ImageView mToolbarRightImg;
    private ImageView mWhiteDotView;
    private View mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.activity_main);

        initView();
        setTitle(R.string.home_title);

        mReceiver = new MyReceiver();
        registerReceiver();

        // 友盟统计
        MobclickAgent.updateOnlineConfig(mContext);
        MobclickAgent.openActivityDurationTrack(false);

        requestUnreadMessage();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.seltetec.nfmedia.ACTION_LOGIN");
        filter.addAction("com.seltetec.nfmedia.ACTION_LOGOUT");
        filter.addAction("com.seltetec.nfmedia.ACTION_USER_INFO_UPDATE");
        filter.addAction("com.seltetec.nfmedia.ACTION_UPDATE_USERPOINT");
        filter.addAction("com.seltetec.nfmedia.ACTION_OPEN_LIVING");
        filter.addAction("com.seltetec.nfmedia.ACTION_PUSH_NOTIFICATION_READ_ALL");
        filter.addAction("com.seltetec.nfmedia.ACTION_PUSH_NOTIFICATION_RECEIVED");

        registerReceiver(mReceiver, filter);
    }

    private void unRegisterReceiver() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private void initView() {
        mTitleBar = findViewById(R.id.id_titlebar);
        avatar = (CircleImageView) findViewById(R.id.img_avatar);

        user_name = (TextView) findViewById(R.id.id_header_authorname);
        tv_audit_message = (TextView) findViewById(R.id.tv_audit_message);

        mToolbar = (Toolbar) findViewById(R.id.id_tool_bar);
        mToolBarTitle = (TextView) findViewById(R.id.id_actionbar_title);
        mToolbarRightImage = (ImageView) findViewById(R.id.id_actionbar_rightimg);

        mMainContent = (FrameLayout) findViewById(R.id.mainContainer);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.id_drawerlayout);
        mNavigationView = (NavigationView) findViewById(R.id.id_navigationview);

        mBottomBar = (ViewGroup) findViewById(R.id.id_bottom_bar);
        mHome = (LinearLayout) findViewById(R.id.id_home_container);
        mPoints = (LinearLayout) findViewById(R.id.id_points_container);
        mCapture = (ImageView) findViewById(R.id.id_center_capture);
        mDiscover = (LinearLayout) findViewById(R.id.id_discover_container);
        mLiving = (LinearLayout) findViewById(R.id.id_living_container);

        mTabIndicators.add(mHome);
        mTabIndicators.add(mPoints);
        mTabIndicators.add(mDiscover);
        mTabIndicators.add(mLiving);

        LinearLayout container = mTabIndicators.get(0);
        ImageView img = (ImageView) container.getChildAt(0);
        TextView txt = (TextView) container.getChildAt(1);

        img.setImageResource(R.mipmap.ic_home_pressed);
        txt.setTextColor(getResources().getColor(R.color.red));

        // Navigation drawer menu items
        logout = (TextView) findViewById(R.id.id_logout);
        layout_settings = findViewById(R.id.layout_settings);

        // 配置Toolbar和抽屉开关
        configViews(mToolbar);

        BaseFragment fragment = HomeFragment.getInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.mainContainer, fragment, String.valueOf(R.id.id_home_container)).commit();
        mLastFragment = fragment;

        setListener();

        if (DBManager.getInstance(this).isLogin()) {
            Object object = CacheHelper.getAsObject(this, "UserModel");
            LogUtil.print("onCreate---->isLogin:" + object);
            if (object != null) {
                UserModel userModel = (UserModel) object;
                LogUtil.print("onCreate---->UserModel:" + userModel.toString());
                String header_url = userModel.getAvatar_url();
                if (header_url == null) {
                    setDefaultHeader();
                } else {
                    loadUserHeader(userModel.getAvatar_url());
                }

                user_name.setText(userModel.getNick_name());
                logout.setVisibility(View.VISIBLE);
            }
            requestUserInfo();
        } else {
            setDefaultHeader();
            user_name.setText(R.string.click_to_login);
            logout.setVisibility(View.GONE);
        }

        mToolbarRightImg = (ImageView) findViewById(R.id.id_actionbar_rightimg);
        mToolbarRightImg.setVisibility(View.VISIBLE);
        mToolbarRightImg.setImageResource(R.drawable.ic_message);
        mToolbarRightImg.setOnClickListener(this);

        mWhiteDotView = (ImageView) findViewById(R.id.image_red_dot);
    }

    public void loadUserHeader(String url) {
        ImageLoader.getInstance().displayImage(url, avatar, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                avatar.setImageResource(R.drawable.ic_default_avatar);
                updateNavMenuIcon();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                avatar.setImageBitmap(loadedImage);
                updateNavMenuIcon();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    public void updateNavMenuIcon() {
        int wh = Utils.dp2px(this, 80);
        AdService.ScreenType screenType = AdService.getScreenType(this);

        if (screenType == AdService.ScreenType.Large) {
            wh = Utils.dp2px(this, 110);
        }

        mActionBarDrawerToggle.setHomeAsUpIndicator(BitmapUtils.zoomRoundedCornerDrawable(avatar.getDrawable(), wh, wh));
    }

    public void setDefaultHeader() {
        avatar.setImageResource(R.drawable.ic_default_avatar);
        updateNavMenuIcon();
    }

    public void showOrHideTitleBar(boolean show) {
        mTitleBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void configViews(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //set whether to show icon as up or not
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mActionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.action_open, R.string.action_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        mActionBarDrawerToggle.setDrawerIndicatorEnabled(false);
        mActionBarDrawerToggle.setHomeAsUpIndicator(R.drawable.ic_menu);
        mActionBarDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean open = mDrawerLayout.isDrawerOpen(Gravity.LEFT);
                if (open) {
                    mDrawerLayout.closeDrawers();
                } else {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });
        mActionBarDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(mActionBarDrawerToggle);
    }

    private void setListener() {
        for (int i = 0; i < mTabIndicators.size(); i++) {
            mTabIndicators.get(i).setOnClickListener(this);
        }

        mCapture.setOnClickListener(this);
        avatar.setOnClickListener(this);

        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                Intent intent = null;
                boolean needLogin = true;

                switch (menuItem.getItemId()) {
                    case R.id.nav_menu_fav:
                        intent = new Intent(MainActivity.this, MyFavoriteActivity.class);
                        break;
                    case R.id.nav_menu_prize:
                        intent = new Intent(MainActivity.this, MyPrizesActivity.class);
                        break;
                    case R.id.nav_menu_download:
                        needLogin = false;
                        intent = new Intent(MainActivity.this, DownloadListActivity.class);
                        break;

                    case R.id.nav_menu_address:
                        intent = new Intent(MainActivity.this, MyAddressActivity.class);
                        break;

                    case R.id.nav_menu_guide:
                        needLogin = false;
                        intent = new Intent(MainActivity.this, WebPageActivity.class);
                        intent.putExtra("load_url", DBManager.getInstance(MainActivity.this).getValue("useGuide"));
                        intent.putExtra("title", getString(R.string.use_guide));
                        break;

                    default:
                        break;
                }

                if (needLogin && !DBManager.getInstance(MainActivity.this).isLogin()) {
                    startActivityWithAnim(new Intent(MainActivity.this, LoginActivity.class));
                } else {
                    startActivityWithAnim(intent);
                }

                return true;
            }
        });

        logout.setOnClickListener(this);
        layout_settings.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        Intent intent = new Intent("com.seltetec.nfmedia.ACTION_APP_EXIT");
        super.onDestroy();

        unRegisterReceiver();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!isChild()) {
            onTitleChanged(getTitle(), getTitleColor());
        }
        mActionBarDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientation(newConfig);
    }

    /**
     * 处理屏幕方向
     *
     * @param newConfig
     */
    public void updateOrientation(Configuration newConfig) {
        mActionBarDrawerToggle.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showFullScreen(false);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMainContent.getLayoutParams();
            if (mLastFragment != null && mLastFragment instanceof LivingFragment) {
                params.bottomMargin = 0;
            } else {
                params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.main_bottom_bar_menu_height);
            }
            mMainContent.setLayoutParams(params);

        } else {
            showFullScreen(true);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMainContent.getLayoutParams();
            params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.main_bottom_bar_menu_height);
            mMainContent.setLayoutParams(params);
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (mToolBarTitle != null) {
            mToolBarTitle.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_settings:
                Intent intent = new Intent(this, MySettingsActivity.class);
                startActivityWithAnim(intent);
                break;

            case R.id.id_logout:
                mDialog = new Dialog(this, R.style.Dialog);
                View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_confirm, null);
                bundleData(view);
                mDialog.setContentView(view);
                mDialog.show();
                break;

            case R.id.img_avatar:
                if (DBManager.getInstance(this).isLogin()) {
                    intent = new Intent(this, MyInfoActivity.class);
                } else {
                    intent = new Intent(this, LoginActivity.class);
                }

                startActivityWithAnim(intent);
                break;

            case R.id.id_home_container:
            case R.id.id_points_container:
            case R.id.id_discover_container:
            case R.id.id_living_container:
                resetAllTabsColor(v.getId());
                break;

            case R.id.id_center_capture:
                if (DBManager.getInstance(this).isLogin()) {
                    intent = new Intent(this, CaptureActivity.class);
                } else {
                    showToast(getString(R.string.request_login));
                    intent = new Intent(this, LoginActivity.class);
                }

                startActivityWithAnim(intent);
                break;
            case R.id.id_actionbar_rightimg:
                //跳转到消息中心列表
                if (!DBManager.getInstance(this).isLogin()) {
                    showToast(getString(R.string.request_login));
                    intent = new Intent(this, LoginActivity.class);
                } else {
                    intent = new Intent(this, NotificationListActivity.class);
                }
                startActivityWithAnim(intent);
                break;
            default:
                break;
        }
    }

    private void bundleData(View view) {
        TextView cancel = (TextView) view.findViewById(R.id.id_cancel);
        TextView ok = (TextView) view.findViewById(R.id.id_ok);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                DBManager.getInstance(MainActivity.this).setLogout(MainActivity.this);

                Intent intent = new Intent();
                intent.setAction("com.seltetec.nfmedia.ACTION_LOGOUT");
                sendBroadcast(intent);

                //解除极光推送别名
                unRegisterAlisaId();
            }
        });
    }

    private void unRegisterAlisaId() {
        try {
            Set<String> tags = new HashSet<>();
            JPushInterface.setAliasAndTags(mContext, "", tags, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startActivityWithAnim(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    // 重置每个tab的颜色，并高亮选中的tab
    private void resetAllTabsColor(int index) {
        if (mLastTabIndex == index) {
            return;
        }

        if (R.id.id_points_container == index
                && !DBManager.getInstance(MainActivity.this).isLogin()) {

            showToast(getString(R.string.request_login));
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            return;
        }

        mLastTabIndex = index;

        for (int i = 0; i < mTabIndicators.size(); i++) {
            LinearLayout container = mTabIndicators.get(i);
            ImageView img = (ImageView) container.getChildAt(0);
            TextView txt = (TextView) container.getChildAt(1);

            if (container.getId() == index) {
                int imgResId = 0;

                switch (container.getId()) {
                    case R.id.id_home_container:
                        imgResId = R.mipmap.ic_home_pressed;
                        break;
                    case R.id.id_points_container:
                        imgResId = R.mipmap.ic_points_pressed;
                        break;
                    case R.id.id_discover_container:
                        imgResId = R.mipmap.ic_discover_pressed;
                        break;
                    case R.id.id_living_container:
                        imgResId = R.mipmap.ic_living_pressed;
                        break;
                    default:
                        break;
                }

                img.setImageResource(imgResId);
                txt.setTextColor(getResources().getColor(R.color.red));

                // 切换 fragment
                switchFragment(index);
            } else {
                int imgResId = 0;

                switch (container.getId()) {
                    case R.id.id_home_container:
                        imgResId = R.mipmap.ic_home;
                        break;
                    case R.id.id_points_container:
                        imgResId = R.mipmap.ic_points;
                        break;
                    case R.id.id_discover_container:
                        imgResId = R.mipmap.ic_discover;
                        break;
                    case R.id.id_living_container:
                        imgResId = R.mipmap.ic_living;
                        break;
                    default:
                        break;
                }

                img.setImageResource(imgResId);
                txt.setTextColor(getResources().getColor(R.color.text_dark));
            }
        }
    }

    private void switchFragment(int id) {
        if (id != R.id.id_living_container) {
            removeFragment(R.id.id_living_container);
        }
        if (id != R.id.id_points_container) {
            removeFragment(R.id.id_points_container);
        }

        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(String.valueOf(id));
        if (fragment == null) {
            switch (id) {
                case R.id.id_home_container:
                    fragment = HomeFragment.getInstance();
                    break;

                case R.id.id_points_container:
                    fragment = PointsFragment.getInstance();
                    mPointsFrament = fragment;
                    break;

                case R.id.id_discover_container:
                    fragment = DiscoverFragment.getInstance();
                    break;

                case R.id.id_living_container:
                    fragment = LivingFragment.getInstance();
                    break;
                default:
                    break;
            }
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.alpha_in, R.anim.alpha_out)
                    .hide(mLastFragment).add(R.id.mainContainer, fragment, String.valueOf(id)).commitAllowingStateLoss();

        } else {
            switch (id) {
                case R.id.id_home_container:
                    showOrHideTitleBar(true);
                    break;
                case R.id.id_points_container:
                    showOrHideTitleBar(false);
                    break;
                case R.id.id_discover_container:
                    showOrHideTitleBar(true);
                    break;
                case R.id.id_living_container:
                    showOrHideTitleBar(false);
                    break;
                default:
                    break;
            }
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.alpha_in, R.anim.alpha_out)
                    .hide(mLastFragment).show(fragment).commit();
        }

        mLastFragment = fragment;
    }

    private void removeFragment(int resId) {
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(String.valueOf(resId));
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.alpha_in, R.anim.alpha_out).remove(fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (mLastFragment instanceof LivingFragment) {
            boolean isFullScreen = ((LivingFragment) mLastFragment).isFullScreen();
            if (isFullScreen) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return;
            }
        }

        if (System.currentTimeMillis() - mExitTime > TIME_WAITTING_FOR_EXIT) {
            showToast("再按一次退出应用");
            mExitTime = System.currentTimeMillis();
        } else {
            cancelToast();
            super.onBackPressed();
        }
    }

    private void showFullScreen(boolean show) {
        if (show) {
            if (mToolbar != null) {
                mToolbar.setVisibility(View.VISIBLE);
            }
            if (mBottomBar != null) {
                mBottomBar.setVisibility(View.VISIBLE);
            }

            if (mDrawerLayout != null) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        } else {
            if (mToolbar != null) {
                mToolbar.setVisibility(View.GONE);
            }
            if (mBottomBar != null) {
                mBottomBar.setVisibility(View.GONE);
            }

            if (mDrawerLayout != null) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
    }

    /**
     * 获取用户登录信息
     */
    private void requestUserInfo() {
        DBManager dbManager = DBManager.getInstance(mContext);
        final String url = dbManager.getMainHost() + "/userManage/user_edit_json";

        Map<String, String> map = new LinkedHashMap<>();
        map.put("user_id", dbManager.getUserId());
        Map<String, String> params = BaseToolBarActivity.getMd5Params(map);

        LogUtil.d("请求服务器：url = " + url + ", params" + params);

        new OkHttpRequest.Builder().url(url).params(params).get(new ResultCallback<UserInfoResultModel_Old>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.d("返回结果：url=" + url + ", Error = " + e);
                loadSavedInfo();
            }

            @Override
            public void onResponse(UserInfoResultModel_Old model) {
                LogUtil.d("返回结果：response = " + model);
                if (model != null) {
                    if ("success".equalsIgnoreCase(model.getStatus())) {
                        String header_url = model.getAvatar_url();
                        if (header_url == null) {
                            setDefaultHeader();
                        } else {
                            loadUserHeader(header_url);
                        }

                        user_name.setText(model.getNickname());
                        logout.setVisibility(View.VISIBLE);

                        /** 保存用户信息 */
                        dbManager.setUserAvatarUrl(model.getAvatar_url());
                        dbManager.setUserNickName(model.getNickname());
                        dbManager.setPhoneNumber(model.getPhone_num());
                        dbManager.setUserType(model.getUser_type());

                        Object object = CacheHelper.getAsObject(mContext, "UserModel");
                        if (object != null) {
                            UserModel userModel = (UserModel) object;
                            userModel.setLogin_type(model.getUser_type());
                            userModel.setNick_name(model.getNickname());
                            userModel.setAvatar_url(model.getAvatar_url());
                            CacheHelper.putObj(mContext, "UserModel", userModel);
                        }

                        tv_audit_message.setVisibility(View.VISIBLE);

                        // 头像审核状态：0 待审核，1 已通过，2 未通过
                        if ("0".equals(model.getAudit_status())) {
                            tv_audit_message.setVisibility(View.VISIBLE);
                            tv_audit_message.setText("头像待审核");
                        } else if ("1".equals(model.getAudit_status())) {
                            tv_audit_message.setVisibility(View.INVISIBLE);
                        } else if ("2".equals(model.getAudit_status())) {
                            tv_audit_message.setVisibility(View.VISIBLE);
                            tv_audit_message.setText("头像未通过审核");
                        }
                    } else {
                        //请求失败加载自己保存的信息
                        loadSavedInfo();
                    }
                } else {
                    loadSavedInfo();
                }
            }
        });
    }

    /**
     * 请求未读消息
     */
    private void requestUnreadMessage() {
        DBManager dbManager = DBManager.getInstance(mContext);
        if (dbManager.isLogin()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("userId", dbManager.getUserId());
            final String url = dbManager.getNewHost() + "/push/hasUnread";

            LogUtil.d("请求服务器：url=" + url + ", params=" + params);

            new OkHttpRequest.Builder().url(url).params(params).headers(Utils.getRequestHeaders(mContext))
                    .get(new ResultCallback<ResultModel<MessageUnreadModel>>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            LogUtil.d("返回结果：Error = " + e);
                        }

                        @Override
                        public void onResponse(ResultModel<MessageUnreadModel> model) {
                            LogUtil.d("返回结果：response = " + model);
                            if (model != null && model.getCode() == 0) {
                                if (!CheckUtil.isEmpty(model.getResult())) {
                                    if ("1".equals(model.getResult().get(0).getHasUnread())) {
                                        mWhiteDotView.setVisibility(View.VISIBLE);
                                    } else {
                                        mWhiteDotView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    private void loadSavedInfo() {
        UserModel userModel = (UserModel) CacheHelper.getAsObject(this, "UserModel");
        LogUtil.print("-------LoginReceiver  userModel------->" + userModel);
        if (userModel != null) {
            String header_url = userModel.getAvatar_url();
            if (header_url == null) {
                setDefaultHeader();
            } else {
                loadUserHeader(userModel.getAvatar_url());
            }

            user_name.setText(userModel.getNick_name());
            logout.setVisibility(View.VISIBLE);

        }
    }

    public void showToast(String txt) {
        mToast = Utils.showCustomToast(mToast, this, -1, txt);
    }

    public void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        JPushInterface.onResume(this);
        TestinAgent.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TestinAgent.onStop(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }

    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            LogUtil.print("onReceive, action=" + action);

            if ("com.seltetec.nfmedia.ACTION_OPEN_LIVING".equals(action)) {
                mLiving.performClick();

            } else if ("com.seltetec.nfmedia.ACTION_LOGIN".equals(action) || "com.seltetec.nfmedia.ACTION_USER_INFO_UPDATE".equals(action)) {
                requestUserInfo();
                requestUnreadMessage();

            } else if ("com.seltetec.nfmedia.ACTION_LOGOUT".equals(action)) {
                CacheHelper.clear(MainActivity.this, "UserModel");
                setDefaultHeader();
                user_name.setText(R.string.click_to_login);
                logout.setVisibility(View.GONE);
                tv_audit_message.setVisibility(View.GONE);
                mWhiteDotView.setVisibility(View.GONE);

            } else if ("com.seltetec.nfmedia.ACTION_UPDATE_USERPOINT".equals(action)) {
                if (mPointsFrament != null) {
                    try {
                        ((PointsFragment) mPointsFrament).requestMarketUrl(true);
                    } catch (Exception e) {
                        LogUtil.e("Points, requestMarketUrl, error = " + e);
                    }
                }

            } else if ("com.seltetec.nfmedia.ACTION_PUSH_NOTIFICATION_READ_ALL".equals(action)
                    || "com.seltetec.nfmedia.ACTION_PUSH_NOTIFICATION_RECEIVED".equals(action)) {
                //请求未读消息
                requestUnreadMessage();
            }
        }
    }

    public void hideFloatMenu() {
        android.app.Fragment menu = getFragmentManager().findFragmentById(android.R.id.content);
        if (menu instanceof FloatMenuFragment) {
            getFragmentManager().beginTransaction().remove(menu).commit();
        }
    }
}
