/*
 * Walks the account screens from end to end against the local test server. Each test builds real
 * activities with Robolectric, types into their fields and clicks their buttons, and follows the
 * next started intent into the following screen through start(). Outcomes are checked in three
 * places: the DBManager settings, the UserModel cached by CacheHelper together with the JPush
 * alias, and the server's own record read through StandInServer.user. setUp points all three hosts
 * at the test server and signs out, so every test begins logged out with no cached user. Requests
 * finish asynchronously, so results are polled with the waitFor-based helpers instead of being
 * asserted right after a click.
 */
package com.seltetec.nfmedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.seltetec.nfmedia.AppTestSupport;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.model.UserModel;
import com.seltetec.nfmedia.tools.CacheHelper;
import com.seltetec.nfmedia.widget.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.StandInServer;

/** Account jobs: login, register, forgotten password, bind phone, profile, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * A phone number the server already holds an account for; the tests sign in with it using the
     * password 123456.
     */
    private static final String SEED = "13800000000";
    private DBManager db;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        // The DBManager reached here is the one the activities use, so the settings below apply to
        // every screen the test builds.
        db = DBManager.getInstance(RuntimeEnvironment.getApplication());
        db.setMainHost("http://main.example");
        db.setNewHost("http://java.example");
        db.setTypeBHost("http://typeb.example");
        // Clears any session and user type left by an earlier test before the flows run.
        db.setLogout();
        db.setUserType(0);
        // Drops the cached UserModel so the assertions only see what this test's login writes.
        CacheHelper.clear(RuntimeEnvironment.getApplication(), "UserModel");
    }

    @Test
    public void loginFromDrawerSavesUserAndDrawerShowsIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With nobody signed in, the avatar opens the login screen; once someone is signed in, the
        // same click opens MyInfoActivity, as the profile test checks.
        main.findViewById(R.id.img_avatar).performClick();
        Activity login = start(main);
        assertEquals(LoginActivity.class, login.getClass());
        submitLogin(login, SEED, "123456");
        waitFinishing(login);
        // The expected id is read from the server's record for SEED, so it is not hard-coded here.
        String id = StandInServer.user(SEED).get("user_id").getAsString();
        assertEquals(id, db.getUserId());
        // A phone login stores user type 2; the QQ login in the next test stores 3.
        assertEquals(2, db.getUserType());
        assertEquals(id, ((UserModel) CacheHelper.getAsObject(login, "UserModel")).getUser_id());
        // Login sets the JPush alias to the user id; the logout test expects it back at "".
        assertEquals(id, JPushInterface.getAlias(login));
        // The drawer header updates asynchronously, so its text is polled for rather than read
        // once.
        waitText(main, R.id.id_header_authorname, "测试用户");
        assertEquals(View.VISIBLE, main.findViewById(R.id.id_logout).getVisibility());
    }

    @Test
    public void qqLoginGoesThroughShareActivityAndThirdUserLogin() throws Exception {
        LoginActivity login = qqLogin();
        waitFinishing(login);
        assertEquals(3, db.getUserType());
        UserModel user = (UserModel) CacheHelper.getAsObject(login, "UserModel");
        assertEquals(db.getUserId(), user.getUser_id());
        // The nickname comes from the result intent that qqLogin builds, which shows that the
        // server accepted it.
        assertEquals("QQ用户", user.getNick_name());
    }

    @Test
    public void registerThenSetPasswordThenNewUserLogsIn() throws Exception {
        Activity register = openFromLogin(R.id.tv_register);
        String phone = "13900000001";
        type(register, R.id.et_phone, phone);
        // sendCode also types the code the server recorded for this phone, so btn_next passes the
        // code check.
        sendCode(register, phone);
        register.findViewById(R.id.btn_next).performClick();
        Activity setPwd = start(register);
        // start_from tells the password screen which flow opened it: "register" here and
        // "forget_pwd" in the reset test.
        assertEquals("register", setPwd.getIntent().getStringExtra("start_from"));
        type(setPwd, R.id.et_pwd, "abc123");
        setPwd.findViewById(R.id.btn_ok).performClick();
        waitFinishing(setPwd);
        assertEquals("注册成功", AppTestSupport.latestToast());
        // A successful password step also finishes the register screen that opened it.
        assertTrue(register.isFinishing());
        // A fresh login screen is built, since the one that led to register has left the flow.
        Activity login = buildLogin();
        submitLogin(login, phone, "abc123");
        waitFinishing(login);
        assertEquals(StandInServer.user(phone).get("user_id").getAsString(), db.getUserId());
    }

    @Test
    public void forgetPasswordResetsIt() throws Exception {
        Activity forget = openFromLogin(R.id.tv_forget_pwd);
        type(forget, R.id.et_phone, SEED);
        sendCode(forget, SEED);
        forget.findViewById(R.id.btn_next).performClick();
        Activity setPwd = start(forget);
        assertEquals("forget_pwd", setPwd.getIntent().getStringExtra("start_from"));
        type(setPwd, R.id.et_pwd, "654321");
        setPwd.findViewById(R.id.btn_ok).performClick();
        waitFinishing(setPwd);
        assertTrue(forget.isFinishing());
        Activity login = buildLogin();
        submitLogin(login, SEED, "123456");
        // The old password is refused once the reset has gone through.
        waitToast("账号不存在或密码错误");
        // The same screen is reused; submitLogin retypes both fields before clicking.
        submitLogin(login, SEED, "654321");
        waitFinishing(login);
    }

    @Test
    public void usedPhoneWrongCodeAndUnknownPhoneAreRefused() throws Exception {
        Activity register = openFromLogin(R.id.tv_register);
        // SEED is already registered, so the phone check refuses it before the typed code matters.
        type(register, R.id.et_phone, SEED);
        type(register, R.id.et_code, "123456");
        register.findViewById(R.id.btn_next).performClick();
        waitToast("该手机号已注册");
        // A phone with no account, together with a code the server never sent, fails the code
        // check instead.
        type(register, R.id.et_phone, "13900000003");
        register.findViewById(R.id.btn_next).performClick();
        waitToast("验证码错误");
        Activity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        type(forget, R.id.et_phone, "13900000004");
        type(forget, R.id.et_code, "123456");
        forget.findViewById(R.id.btn_next).performClick();
        // Resetting needs an existing account, so an unknown phone is refused.
        waitToast("该手机号未注册");
        // None of the refusals opened another screen.
        assertNull(shadowOf(register).getNextStartedActivity());
        assertNull(shadowOf(forget).getNextStartedActivity());
    }

    @Test
    public void bindPhoneFromMyInfo() throws Exception {
        // After a QQ login the user has no phone number, so tv_phone shows the empty-value text.
        qqLogin();
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        waitText(info, R.id.tv_phone, "未填写");
        // The right action-bar item is clicked before the bind row, as in the profile edit test.
        info.findViewById(R.id.id_actionbar_righttxt).performClick();
        info.findViewById(R.id.layout_bind_phone).performClick();
        // The request intent is kept so the bind result can later be delivered against it.
        Intent request = AppTestSupport.nextStarted(info);
        Activity bind = Robolectric.buildActivity(BindPhoneActivity.class, request).setup().get();
        String phone = "13900000005";
        type(bind, R.id.et_phone, phone);
        sendCode(bind, phone);
        bind.findViewById(R.id.btn_ok).performClick();
        waitFinishing(bind);
        // The server can now look the user up by the new phone, which shows the bind was stored.
        assertEquals(phone, StandInServer.user(phone).get("phone_num").getAsString());
        // Robolectric does not pass results between separately built activities, so the bind
        // screen's result is delivered to MyInfoActivity by hand.
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
        assertEquals(phone, ((TextView) info.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals(phone, db.getPhoneNumber());
    }

    @Test
    public void bindPhoneForPrize() throws Exception {
        login(SEED, "123456");
        // winPrize needs the user id stored by login() above.
        String lotteryId = winPrize();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class);
        intent.putExtra("start_from", "bind_for_prizes");
        // BindPhoneActivity reads prizeId as an int, so the lotteryId string is parsed, e.g. "42"
        // becomes 42.
        intent.putExtra("prizeId", Integer.parseInt(lotteryId));
        Activity bind = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        type(bind, R.id.et_phone, SEED);
        sendCode(bind, SEED);
        bind.findViewById(R.id.btn_ok).performClick();
        waitFinishing(bind);
        assertEquals("领取成功", AppTestSupport.latestToast());
        Intent result = shadowOf(bind).getResultIntent();
        // The result intent carries result 1 and the bound phone for the screen that asked for the
        // prize.
        assertEquals(1, result.getIntExtra("result", 0));
        assertEquals(SEED, result.getStringExtra("phone"));
    }

    @Test
    public void unknownUserIsNotTheLastOneSignedIn() throws Exception {
        login(SEED, "123456");
        // After a real login, the stored id is swapped for one the server has no user for.
        db.setUserId("99999");
        Activity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        waitToast("用户不存在");
        // The profile fields stay empty once the server reports no such user.
        assertEquals("", ((TextView) info.findViewById(R.id.et_nickname)).getText().toString());
    }

    @Test
    public void myInfoEditsNicknameSexAgeAndDrawerFollows() throws Exception {
        login(SEED, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.img_avatar).performClick();
        Activity info = start(main);
        assertEquals(MyInfoActivity.class, info.getClass());
        waitText(info, R.id.et_nickname, "测试用户");
        assertEquals("男", ((TextView) info.findViewById(R.id.tv_sex)).getText().toString());
        info.findViewById(R.id.id_actionbar_righttxt).performClick();
        type(info, R.id.et_nickname, "新昵称");
        info.findViewById(R.id.layout_sex).performClick();
        // The sex chooser opens as a dialog; its woman option is clicked through ShadowDialog's
        // latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_woman).performClick();
        info.findViewById(R.id.layout_age).performClick();
        ((WheelView) info.findViewById(R.id.wheel_age)).setCurrentItem(2);
        // The first click confirms the age wheel; the right action-bar click after it saves the
        // whole profile.
        info.findViewById(R.id.img_confirm).performClick();
        info.findViewById(R.id.id_actionbar_righttxt).performClick();
        waitToast("修改成功");
        JsonObject user = StandInServer.user(SEED);
        assertEquals("新昵称", user.get("nickname").getAsString());
        assertEquals("女", user.get("sex").getAsString());
        assertEquals("70后", user.get("age").getAsString());
        // The drawer of the earlier MainActivity picks up the new nickname without being rebuilt.
        waitText(main, R.id.id_header_authorname, "新昵称");
    }

    @Test
    public void myInfoUploadsAvatarFromGallery() throws Exception {
        login(SEED, "123456");
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        waitText(info, R.id.et_nickname, "测试用户");
        info.findViewById(R.id.id_actionbar_righttxt).performClick();
        info.findViewById(R.id.img_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery).performClick();
        Intent pick = AppTestSupport.nextStarted(info);
        // The gallery result carries a 40x40 ARGB_8888 Bitmap in its "data" extra, which
        // MyInfoActivity uploads.
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, data);
        // The server's avatar URL is polled first, then the local setting, because the two update
        // at different times.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return StandInServer.user(SEED).get("avatar_url").getAsString().contains("/media/avatar_");
            }
        });
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return db.getUserAvatarUrl().contains("/media/avatar_");
            }
        });
    }

    @Test
    public void logoutFromDrawerResetsItAndSignsOutOfQq() throws Exception {
        qqLogin();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitText(main, R.id.id_header_authorname, "QQ用户");
        main.findViewById(R.id.id_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming the dialog starts the logout; until then nothing changes.
        dialog.findViewById(R.id.id_ok).performClick();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !db.isLogin();
            }
        });
        // A QQ user's logout starts an activity with logout_type 3, the same code that qqLogin's
        // request uses as login_type.
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(3, share.getIntExtra("logout_type", 0));
        waitText(main, R.id.id_header_authorname, main.getString(R.string.click_to_login));
        assertEquals(View.GONE, main.findViewById(R.id.id_logout).getVisibility());
        // Logout also clears the cached UserModel and resets the JPush alias to an empty string.
        assertNull(CacheHelper.getAsObject(main, "UserModel"));
        assertEquals("", JPushInterface.getAlias(main));
    }

    @Test
    public void inputChecksShowTheirMessageAndSendNothing() throws Exception {
        Activity login = buildLogin();
        // Each row is phone, password and expected toast, and breaks one check. The passwords
        // "12345" (5 characters) and "12345678901234567" (17) fall outside the 6 to 16 range, and
        // "123 456" holds a space.
        String[][] cases = {
                {"", "123456", "请输入手机号码"},
                {"1380000000", "123456", "请输入正确的手机号码"},
                {"12800000000", "123456", "手机号码格式不正确！"},
                {SEED, "", "请输入密码"},
                {SEED, "12345", "密码太短。请输入6-16个字母或者数字"},
                {SEED, "12345678901234567", "密码太长。请输入6-16个字母或者数字"},
                {SEED, "123 456", "密码格式不正确。请输入6-16个字母或者数字"}};
        for (String[] c : cases) {
            // The same screen is reused for each row; every check fails before anything is sent,
            // so latestToast is read right away.
            submitLogin(login, c[0], c[1]);
            assertEquals(c[2], AppTestSupport.latestToast());
        }
        Activity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        type(forget, R.id.et_phone, SEED);
        // Both an empty code and a 5-digit code are refused before any request.
        for (String[] c : new String[][]{{"", "请输入6位数字验证码"}, {"12345", "请输入6位数字验证码"}}) {
            type(forget, R.id.et_code, c[0]);
            forget.findViewById(R.id.btn_next).performClick();
            assertEquals(c[1], AppTestSupport.latestToast());
        }
        type(forget, R.id.et_phone, "");
        forget.findViewById(R.id.btn_send_code).performClick();
        assertEquals("请输入手机号码", AppTestSupport.latestToast());
        // No loading dialog was opened by any case, so no request was sent.
        assertNull(ShadowDialog.getLatestDialog());
        // None of the refused logins closed the screen.
        assertFalse(login.isFinishing());
    }

    // ---- helpers ----

    private static Activity start(Activity from) throws Exception {
        // Turns the next started intent into a live activity of the named class, so a flow can be
        // followed from screen to screen. Class.forName throws if the class is missing, and
        // asSubclass throws if it is not an Activity.
        Intent intent = AppTestSupport.nextStarted(from);
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static LoginActivity buildLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Opens login, clicks the given link and returns the screen that the click started.
     */
    private static Activity openFromLogin(int link) throws Exception {
        Activity login = buildLogin();
        login.findViewById(link).performClick();
        return start(login);
    }

    /**
     * Signs in through the login screen and waits for it to finish, so DBManager holds the user
     * afterwards.
     */
    private static void login(String phone, String pwd) throws Exception {
        Activity login = buildLogin();
        submitLogin(login, phone, pwd);
        waitFinishing(login);
    }

    /** QQ button: ui.ShareActivity signs in (login_type 3) and its result goes to third_user_login. */
    private static LoginActivity qqLogin() throws Exception {
        // The QQ button starts ShareActivity instead of signing in directly.
        LoginActivity login = buildLogin();
        login.findViewById(R.id.img_qq).performClick();
        Intent request = AppTestSupport.nextStarted(login);
        assertEquals(ShareActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(3, request.getIntExtra("login_type", 0));
        // This intent plays the part of ShareActivity's reply: share_result -201 along with the QQ
        // openid, nickname and avatar URL that the login then sends on.
        Intent result = new Intent().putExtra("share_result", -201).putExtra("open_id", "qq-openid-1")
                .putExtra("nickname", "QQ用户").putExtra("avatar_url", "http://main.example/media/avatar.png");
        // Results are not routed between activities here, so the reply is delivered to the login
        // screen by hand.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, result);
        waitFinishing(login);
        return login;
    }

    private static void submitLogin(Activity login, String phone, String pwd) {
        // Both fields are retyped on each call, so the screen can be reused with new values.
        type(login, R.id.et_uid, phone);
        type(login, R.id.et_pwd, pwd);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void failedCodeRequestClosesItsLoadingDialog() throws Exception {
        final Activity register = openFromLogin(R.id.tv_register);
        type(register, R.id.et_phone, "13900000002");
        // Moving the main host to port 1 on loopback, after the screen is open, makes the code
        // request fail to connect.
        db.setMainHost("http://127.0.0.1:1");
        register.findViewById(R.id.btn_send_code).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog appears as soon as the button is clicked.
        assertTrue(loading.isShowing());
        // The send button being enabled again shows the failure path has run, and by then the
        // dialog has to be closed.
        AppTestSupport.waitFor(() -> register.findViewById(R.id.btn_send_code).isEnabled());
        assertFalse(loading.isShowing());
    }

    /** The base send-code button: the stand-in's code arrives and the 60 s countdown starts. */
    private static void sendCode(Activity a, String phone) throws Exception {
        a.findViewById(R.id.btn_send_code).performClick();
        waitToast("验证码发送成功");
        // While the countdown runs, the send button stays disabled.
        assertFalse(a.findViewById(R.id.btn_send_code).isEnabled());
        // The code is read from the server's record for this phone, so sendCode works for any
        // number.
        type(a, R.id.et_code, StandInServer.smsCode(phone));
    }

    /** Wins the stand-in's quiz prize for the logged-in user; returns its lottery id. */
    private String winPrize() throws Exception {
        // Answers question 801 with option 1 as the stored user, then takes lotteryId from the
        // first entry of the reply's result array.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                "http://java.example/question/answer?questionId=801&answers=1&userId=" + db.getUserId()).openConnection();
        String body = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        return com.google.gson.JsonParser.parseString(body).getAsJsonObject()
                .getAsJsonArray("result").get(0).getAsJsonObject().get("lotteryId").getAsString();
    }

    /**
     * setText is called directly, so no key events are sent; a ClassCastException follows if the
     * id is not an EditText.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void waitFinishing(final Activity a) throws Exception {
        // Polls until the activity calls finish, which is how these screens show that a request
        // succeeded.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    private static void waitToast(final String text) throws Exception {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest toast is compared, so an earlier toast with the same text would
                // also pass.
                return text.equals(AppTestSupport.latestToast());
            }
        });
    }

    private static void waitText(final Activity a, final int id, final String text) throws Exception {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polls the view's current text, since the screens fill their fields once a
                // request returns.
                return text.equals(((TextView) a.findViewById(id)).getText().toString());
            }
        });
    }
}
