/*
 * Shows a scratch-card prize screen. On create it reads the user id, a timestamp and a channel,
 * fetches the lottery result over HTTP, parses it into the inner Lottery, Award and Advertisement
 * holders, fills in the prize image, name and tips, and starts an auto-scrolling advertisement
 * carousel. The scratch card stays disabled until that fetch succeeds. The GGCard listener
 * callback show() then wires the check button by award_status to a phone-binding form, the award
 * page or the score page. Binding results come back through onHttpResult and onHttpResultError
 * under Reqeust_bind, and finish() returns the timestamp to the caller only after a successful
 * fetch.
 */
package com.seltetec.nfmedia.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.seltetec.common.net.ErrorCode;
import com.seltetec.http.net.AppException;
import com.seltetec.http.net.Request;
import com.seltetec.http.net.RequestManager;
import com.seltetec.http.net.StringCallBack;
import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.AppConstants;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.models.BaseResultModel;
import com.seltetec.nfmedia.utils.Utils;
import com.seltetec.nfmedia.widgets.GGCard;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the OnRequestListener for RequestClick, which drives the verification-code button, and
 * as the GuaGuaCardListener whose show() reveals the result. The fields below are shared between
 * the fetch callback, show() and the binding callbacks.
 */
public class LotteryActivity extends BaseActivity implements BaseActivity.OnRequestListener, GGCard.GuaGuaCardListener {
    //存储图片
    private ArrayList<ImageView> imageList;
    private String user_id;
    private String timestamp;

    /**
     * Request code that tags the phone-binding POST, so that onHttpResult and onHttpResultError
     * can recognise its response.
     */
    private static final int Reqeust_bind = 0x02;

    /**
     * Becomes true only when the fetched JSON has status "success". setResultOk reads it, so the
     * caller gets RESULT_OK only after a successful fetch.
     */
    private boolean mRequestSuccess = false;

    /**
     * Comes from the "from_channel" extra and defaults to 2. The value 1 switches show_type to "0"
     * and applies the red theme.
     */
    private int mChannel = 2;

    /**
     * Sent as the show_type query parameter. It stays "1" unless the channel is 1.
     */
    String show_type = "1";
    ScrollView scrollView;
    TextView lottery_name;
    TextView lottery_tips;

    EditText phone;
    EditText validateCode;
    Button validateCode_btn;
    RelativeLayout codeContainer;
    TextView code;
    ViewGroup contanctContainer;
    GGCard ggCard;
    ViewPager pager;
    ImageView lottery_img;
    Button check_btn;
    TextView back;

    private LinearLayout pointGroup;
    ProgressDialog pd = null;

    ImageView iv_bottom_logo;
    LinearLayout ll_jp;
    TextView tv_yzm_tips;
    LinearLayout ll_yzm;
    TextView tv_phone_tips;
    LinearLayout ll_container_phone;
    LinearLayout ll_phone;
    RelativeLayout rl_lottery_title;
    LinearLayout ll_lottery;
    TextView tv_input_personal_info;

    /**
     * Created in onCreate around the code button and phone field. Its timer is cancelled once
     * binding succeeds.
     */
    private RequestClick mRequestClick;
    /**
     * 上一次被选中的指示点索引
     */
    protected int lastPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery);
        user_id = AppApplication.mUserInfo.userId;
        timestamp = getIntent().getStringExtra("timestamp");
        mChannel = getIntent().getIntExtra("from_channel", 2);
        initView();

        // The dialog is shown before the request starts. Every exit of requestLottery dismisses
        // it: no network, failure, and success.
        showDialog();
        // show_type must change before requestLottery builds its URL. setTheme can only run here,
        // after initView, because it recolours views that initView looks up.
        if (mChannel == 1) {
            show_type = "0";

            //添加背景颜色
            setTheme();

        }
        imageList = new ArrayList<ImageView>();
        ggCard.setListener(this);
        // RequestClick gets the button, this activity as its listener, and the phone field it
        // reads the number from.
        mRequestClick = new RequestClick(validateCode_btn, this, phone);
        validateCode_btn.setOnClickListener(mRequestClick);
        user_id = AppApplication.mUserInfo.userId;
        // The fetch comes last, so the card listener and the code button are wired before any
        // response can arrive.
        requestLottery();
    }

    /**
     * Recolours the title, frames, tips and buttons to red and swaps the bottom logo. It assumes
     * initView has already filled every field it touches.
     */
    private void setTheme() {
        tv_input_personal_info.setBackgroundColor(Color.parseColor("#b90203"));
        ll_jp.setBackgroundResource(R.drawable.lottery_red_frame);
        ll_lottery.setBackgroundResource(R.drawable.bg_white);
        rl_lottery_title.setBackgroundColor(Color.parseColor("#b90203"));
        codeContainer.setBackgroundColor(Color.parseColor("#b90203"));
        check_btn.setBackgroundResource(R.drawable.ic_btn_red_bg);
        lottery_name.setTextColor(Color.parseColor("#b90203"));
        contanctContainer.setBackgroundColor(Color.parseColor("#ffffff"));
        ll_container_phone.setBackgroundResource(R.drawable.red_frame);
        tv_phone_tips.setBackgroundColor(Color.parseColor("#b90203"));
        ll_yzm.setBackgroundResource(R.drawable.red_frame);
        tv_yzm_tips.setBackgroundColor(Color.parseColor("#b90203"));
        validateCode_btn.setBackgroundColor(Color.parseColor("#b90203"));
        iv_bottom_logo.setImageResource(R.drawable.ty_icon_pa);
    }

    private void initView() {
        tv_input_personal_info = (TextView) findViewById(R.id.tv_input_personal_info);
        iv_bottom_logo = (ImageView) findViewById(R.id.iv_bottom_logo);
        ll_jp = (LinearLayout) findViewById(R.id.ll_jp);
        tv_yzm_tips = (TextView) findViewById(R.id.tv_yzm_tips);
        ll_yzm = (LinearLayout) findViewById(R.id.ll_yzm);
        tv_phone_tips = (TextView) findViewById(R.id.tv_phone_tips);
        ll_container_phone = (LinearLayout) findViewById(R.id.ll_container_phone);
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
        rl_lottery_title = (RelativeLayout) findViewById(R.id.rl_lottery_title);
        ll_lottery = (LinearLayout) findViewById(R.id.ll_lottery);

        pointGroup = (LinearLayout) findViewById(R.id.point_group);
        ggCard = (GGCard) findViewById(R.id.ggcard);
        scrollView = (ScrollView) findViewById(R.id.sv);
        back = (TextView) findViewById(R.id.btn_back);
        pager = (ViewPager) findViewById(R.id.vp);
        lottery_img = (ImageView) findViewById(R.id.iv_lottery);
        lottery_name = (TextView) findViewById(R.id.tv_lottery_name);
        lottery_tips = (TextView) findViewById(R.id.tv_lottery_tips);
        codeContainer = (RelativeLayout) findViewById(R.id.rl_yhq_code);
        code = (TextView) findViewById(R.id.tv_yhq_code);
        contanctContainer = (ViewGroup) findViewById(R.id.ll_contanct);
        check_btn = (Button) findViewById(R.id.tv_ok);
        phone = (EditText) findViewById(R.id.et_phone);
        validateCode = (EditText) findViewById(R.id.et_yzm);
        validateCode_btn = (Button) findViewById(R.id.tv_get_yzm);
    }

    /***
     * 显示进度
     */
    private void showDialog() {
        // The dialog is built once and then reused. It is non-cancelable and ignores outside
        // touches, so the user cannot dismiss it while loading.
        if (pd == null) {
            pd = new ProgressDialog(this);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setIndeterminate(true);
            pd.setMessage("加载中...");
        }
        if (!pd.isShowing()) {
            pd.show();
        }
    }

    private void dimissDialog() {
        // Does nothing when no dialog was created or it is already hidden, so several paths can
        // call it without checking first.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    private void requestLottery() {
        // The card stays disabled until the success path enables it. Every failure path finishes
        // the activity instead.
        ggCard.setEnable(false);
        // Without a network no request is made. Because mRequestSuccess is still false, finish()
        // sets no result.
        if (!Utils.isNetworkAvailable(this, true)) {
            dimissDialog();
            finish();
            return;
        }
        // 获取数据
        String url = AppConstants.TYPE_A_HOST + AppConstants.GET_LOTTERY + "?user_id=" + user_id + "&timestamp=" +
                timestamp + "&show_type=" + show_type;
        Request request = new Request(url, Request.RequestMethod.GET);
        StringCallBack callback = new StringCallBack() {

            @Override
            public void onFailure(AppException result) {
                super.onFailure(result);
                dimissDialog();
                Toast.makeText(getApplicationContext(), "获取信息失败!", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onSuccess(String arg0) {
                dimissDialog();
                // An empty body or the literal text "null" is treated the same as a failure.
                if (!TextUtils.isEmpty(arg0) && !"null".equalsIgnoreCase(arg0)) {
                    // parserJson never returns null. On a JSON error it returns whatever was
                    // filled so far, so status may be null. "success".equalsIgnoreCase(null) is
                    // false, so that case ends in the busy toast and finish.
                    lottery = parserJson(arg0);

                    if (!"success".equalsIgnoreCase(lottery.status)) {
                        Toast.makeText(getApplicationContext(), "系统繁忙,请稍后再试!", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    Award award = lottery.award_info;
                    if (award != null) {
                        ImageLoader.getInstance().displayImage(award.award_pic, lottery_img,
                                AppApplication.getDefaultImageOptions());
                    }
                    // 显示轮播图
                    ArrayList<Advertisement> advertisements = lottery.advertisement_list;
                    // The carousel is built only when there is at least one advertisement, so
                    // showViewPager always gets a non-empty list.
                    if (advertisements != null && advertisements.size() > 0) {
                        showViewPager(advertisements);
                    }
                    // 查看我的奖品
                    check_btn.setVisibility(View.GONE);
                    // award_status is an Integer; a response without award_status falls through
                    // to the default case.
                    switch (lottery.award_status == null ? 0 : lottery.award_status) {
                        // Only the tip and the prize name are set here. Whether the contact form
                        // appears is decided later in show() from phone_number.
                        case 1:
                            codeContainer.setVisibility(View.GONE);
                            lottery_tips.setText(R.string.yhq_tips_sw);
                            // award_info may be absent, so award is checked before each use.
                            lottery_name.setText(award != null ? award.award_name : "");
                            break;
                        // award_code is written now while its container stays hidden. show() makes
                        // codeContainer visible after the card is scratched.
                        case 2:
                            // 优惠券
                            lottery_tips.setText(R.string.yhq_tips);
                            codeContainer.setVisibility(View.GONE);
                            code.setText(award != null ? award.award_code : "");
                            contanctContainer.setVisibility(View.GONE);
                            check_btn.setText(R.string.txt_user_award);
                            lottery_name.setText(award != null ? award.award_name : "");
                            break;
                        // The integral count is used as the displayed name, e.g. integral 50 shows
                        // "50". If award_info exists without integral, the Integer is null and the
                        // text becomes "null".
                        case 3:// T币
                            codeContainer.setVisibility(View.GONE);
                            lottery_tips.setText(R.string.yhq_tips_score);
                            contanctContainer.setVisibility(View.GONE);
                            check_btn.setText(R.string.my_score);
                            lottery_name.setText(award != null ? award.integral + "" : "");
                            break;

                        default:
                            break;
                    }
                    // Enabling the card only here keeps show() from running against a null
                    // lottery, and show() also returns early if it does.
                    mRequestSuccess = true;
                    ggCard.setEnable(true);
                } else {
                    Toast.makeText(getApplicationContext(), "获取信息失败!", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        };
        request.setCallback(callback);
        // Runs the request through RequestManager, passing the activity's toString() as the first
        // argument.
        RequestManager.getInstance().execute(toString(), request);
    }

    /**
     * Builds one full-size ImageView and one indicator dot per advertisement. Only the first dot
     * starts enabled, matching the starting page.
     */
    private void showViewPager(ArrayList<Advertisement> advertisements) {
        imageList = new ArrayList<ImageView>();
        for (int i = 0; i < advertisements.size(); i++) {
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoader.getInstance().displayImage(advertisements.get(i).advertisement_pic, image,
                    AppApplication.getDefaultImageOptions());
            imageList.add(image);

            // 添加点
            ImageView point = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // 设置右边距
            params.rightMargin = 20;
            point.setLayoutParams(params);
            point.setBackgroundResource(R.drawable.point_bg);
            if (i == 0) {
                // 代表可用
                point.setEnabled(true);
            } else {
                // 代表不可用
                point.setEnabled(false);
            }
            pointGroup.addView(point);
        }
        pager.setAdapter(new MyPagerAdapter());
        // Starting far from position 0 lets the user swipe backwards on the looping adapter. With
        // 3 ads it starts at 300, and 300 % 3 = 0, which matches dot 0 and lastPosition 0. With a
        // single ad the count is 1 and ViewPager clamps the item to 0.
        pager.setCurrentItem(imageList.size() * 100);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // 当某一个页面被选中时执行

                // 获取当前的位置
                int newPosition = position % imageList.size();

                // 设置点
                pointGroup.getChildAt(newPosition).setEnabled(true);
                pointGroup.getChildAt(lastPosition).setEnabled(false);

                // Remembered so the next selection can switch this dot off.
                lastPosition = newPosition;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Starts the autoplay loop. The handler advances one page every 2000 ms.
        isRunning = true;
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    /**
     * 是否继续播放图片
     */
    private boolean isRunning = false;

    /**
     * Created as a field of the activity, so it is bound to the main thread's looper and may touch
     * the pager. Each message moves one page forward and schedules the next message only while
     * isRunning is true.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 播放下一页
            pager.setCurrentItem(pager.getCurrentItem() + 1);
            if (isRunning) {
                handler.sendEmptyMessageDelayed(0, 2000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stopping the loop and removing queued messages keeps the handler from touching the pager
        // after the activity is destroyed.
        isRunning = false;
        handler.removeMessages(0);
        super.onDestroy();
    }

    /**
     * Written by the fetch success callback and read by show(). It is null until the fetch
     * succeeds.
     */
    Lottery lottery;

    /**
     * Every key is optional, and a missing key leaves its field null. A JSONException stops
     * parsing at that point and returns the partly filled object instead of throwing.
     */
    private Lottery parserJson(String str) {
        Lottery lottery = new Lottery();
        JSONObject jsObj;
        try {
            jsObj = new JSONObject(str);

            if (jsObj.has("status")) {
                lottery.status = jsObj.getString("status");
            }
            if (jsObj.has("user_id")) {
                lottery.user_id = jsObj.getString("user_id");
            }
            if (jsObj.has("lottery_status")) {
                lottery.lottery_status = jsObj.getString("lottery_status");
            }
            if (jsObj.has("award_status")) {
                lottery.award_status = jsObj.getInt("award_status");
            }
            if (jsObj.has("advertisement_list")) {
                JSONArray jsonArray = jsObj.getJSONArray("advertisement_list");
                // Each array element becomes an Advertisement even when both of its keys are
                // missing. In that case advertisement_pic is null.
                ArrayList<Advertisement> list = new ArrayList<LotteryActivity.Advertisement>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    Advertisement adv = new Advertisement();
                    if (jo.has("advertisement_pic")) {
                        adv.advertisement_pic = jo.getString("advertisement_pic");
                    }
                    if (jo.has("advertisement_url")) {
                        adv.advertisement_url = jo.getString("advertisement_url");
                    }
                    list.add(adv);
                }
                lottery.advertisement_list = list;
            }

            // award_info is created only when the key exists. This is why the success callback
            // checks award for null before every use.
            if (jsObj.has("award_info")) {
                Award award = new Award();
                JSONObject jsonObject = jsObj.getJSONObject("award_info");
                if (jsonObject.has("award_pic")) {
                    award.award_pic = jsonObject.getString("award_pic");
                }
                if (jsonObject.has("integral")) {
                    award.integral = jsonObject.getInt("integral");
                }
                if (jsonObject.has("award_name")) {
                    award.award_name = jsonObject.getString("award_name");
                }
                if (jsonObject.has("award_code")) {
                    award.award_code = jsonObject.getString("award_code");
                }
                lottery.award_info = award;
            }

            if (jsObj.has("phone_number")) {
                lottery.phone_number = jsObj.getString("phone_number");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lottery;
    }

    /***
     * Class 用于解析json数据
     */
    class Lottery {
        String status;
        String phone_number;
        String user_id;
        String lottery_status;
        /**
         * Kept as Integer so a missing key stays null. Both switches map null to 0, which lands in
         * the default branch.
         */
        Integer award_status;
        ArrayList<Advertisement> advertisement_list;
        Award award_info;
    }

    // 广告
    class Advertisement {
        String advertisement_url;
        String advertisement_pic;
    }

    // 奖品
    class Award {
        String award_pic;
        Integer integral;
        String award_name;
        String award_code;
    }

    /****
     * 绑定手机
     */
    @Override
    protected void onHttpResult(int requestCode, String result) {
        switch (requestCode) {
            case Reqeust_bind:
                // Re-enabled before any parsing, so the button works again on every outcome,
                // including a parse error.
                check_btn.setEnabled(true);
                BaseResultModel mmodel = Utils.Json2Entity(result, BaseResultModel.class);
                if (mmodel == null) {
                    showParseError(requestCode);
                    return;
                }
                // On success the code countdown stops, the form is hidden, and the button now
                // opens the award page.
                if ("success".equalsIgnoreCase(mmodel.getStatus())) {
                    // 绑定成功
                    mRequestClick.cancelTimer();
                    contanctContainer.setVisibility(View.GONE);
                    check_btn.setText(R.string.txt_user_award);
                    check_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 查看我的奖品
                            Intent intent = new Intent(mContext, UserAwardActivity.class);
                            startActivity(intent);
                        }
                    });
                } else {
                    // On failure the server's message is shown and the form stays visible for
                    // another try.
                    showToast(mmodel.getMsg());
                    return;
                }
                break;
        }
    }

    @Override
    protected void onHttpResultError(int requestCode, ErrorCode errCode) {
        switch (requestCode) {
            case Reqeust_bind:
                // A transport error only re-enables the button the submit click disabled.
                check_btn.setEnabled(true);
                break;
        }

    }

    /***
     * 获取验证码请求点击
     */
    @Override
    public void onRequestClick() {
        // 获取验证码
        validateCode_btn.setEnabled(false);
        // Both buttons stay disabled while a code request is in flight. onRequestResult re-enables
        // them whatever the outcome.
        check_btn.setEnabled(false);
    }

    /***
     * 获取验证码请求结束
     */
    @Override
    public void onRequestResult(String code) {
        validateCode_btn.setEnabled(true);
        check_btn.setEnabled(true);
    }

    @Override
    public void finish() {
        setResultOk();
        super.finish();
    }

    private void setResultOk() {
        // Without a successful fetch no result is set, and the caller gets the Activity default,
        // RESULT_CANCELED.
        if (mRequestSuccess) {
            Intent intent = new Intent();
            intent.putExtra("timestamp", timestamp);
            setResult(RESULT_OK, intent);
        }
    }

    /**
     * Gives the carousel an endless-loop feel by reusing the few ImageViews for a huge number of
     * positions.
     */
    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // With two or more images the count is Integer.MAX_VALUE so swiping never reaches an
            // end. A single image gives a count of 1 and no looping.
            return imageList.size() > 1 ? Integer.MAX_VALUE : imageList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Folds the virtual position onto an image index. A negative remainder is shifted back
            // into range.
            int newPosition = position % imageList.size();
            if (newPosition < 0) {
                newPosition = newPosition + imageList.size();
            }
            View view = imageList.get(newPosition);
            // The same ImageView serves many positions, and a view can have only one parent. It is
            // detached from its current parent first, because addView throws when the child is
            // still attached.
            ViewParent vp = view.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }


    /***
     * 显示结果
     */
    @Override
    public void show() {
        if (lottery == null) {
            return;
        }

        // A missing award_status falls through to the default case here as well.
        switch (lottery.award_status == null ? 0 : lottery.award_status) {
            case 1:
                // No phone number on record means the user must bind one before the prize can be
                // claimed, so the contact form is shown.
                if (Utils.isEmpty(lottery.phone_number)) {
                    // 输入手机号
                    contanctContainer.setVisibility(View.VISIBLE);
                    check_btn.setText(R.string.qr);
                    check_btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Both fields must pass validation. The button is then disabled so
                            // repeat taps send no duplicate binding request until onHttpResult or
                            // onHttpResultError re-enables it.
                            if (isValidPhoneNumber(phone) && isValidCode(validateCode)) {
                                check_btn.setEnabled(false);
                                // 执行绑定手机
                                String code = validateCode.getText().toString();
                                String phone_no = phone.getText().toString();
                                ArrayList<BasicNameValuePair> postBody = new ArrayList<BasicNameValuePair>();
                                postBody.add(new BasicNameValuePair("phone_number", phone_no));
                                postBody.add(new BasicNameValuePair("randcode", code));
                                // Posts the number and code under Reqeust_bind so the response is
                                // routed to the binding branch of onHttpResult.
                                requestHttpService(true, "/userManage/binding_phone", postBody, Reqeust_bind);
                            }
                        }
                    });
                } else {
                    contanctContainer.setVisibility(View.GONE);
                    check_btn.setText(R.string.txt_user_award);
                    check_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 查看我的奖品
                            Intent intent = new Intent(mContext, UserAwardActivity.class);
                            startActivity(intent);
                        }
                    });
                }
                break;
            case 2:// 优惠券
                //显示礼品优惠码
                codeContainer.setVisibility(View.VISIBLE);
                check_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 查看我的奖品
                        Intent intent = new Intent(mContext, UserAwardActivity.class);
                        startActivity(intent);
                    }
                });
                break;

            case 3:// T币
                // 我的T币
                check_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 查看我的T币
                        Intent intent = new Intent(mContext, UserScoreActivity.class);
                        startActivity(intent);
                    }
                });
                break;

            default:
                break;
        }
        // The button is enabled and shown for every status. In the default case no click listener
        // is set in this method.
        check_btn.setEnabled(true);
        check_btn.setVisibility(View.VISIBLE);
    }
}
