/*
 * Robolectric tests for the user screens: the newer and older profile pages, the user center, the
 * score and award lists and settings. Each test checks which screen an entry starts, what lands in
 * DBManager and, for the nickname change, what the server holds for the user. setUp starts the
 * server through AppTestSupport, blanks the stored avatar URL and nickname, and logs in with
 * MainActivityNineGridTest.login, so every test begins logged in with an empty profile. Results
 * that come from background requests are awaited with AppTestSupport.waitFor before they are
 * asserted.
 */
package com.seltetec.nfmedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.AppTestSupport;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.downloads.ui.DownloadListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OldUserScreensTest {

    /**
     * The app's DBManager singleton; tests read login state, nickname, avatar URL and the push
     * flag from it after driving the screens.
     */
    private DBManager db;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        db = DBManager.getInstance(RuntimeEnvironment.getApplication());
        // Because both values start empty, the later nickname and avatar checks can only pass if a
        // screen fetched or uploaded them and stored them again.
        db.setUserAvatarUrl("");
        db.setUserNickName("");
        MainActivityNineGridTest.login();
    }

    /**
     * Waits until the whole shown text equals text; a prefix or partial match does not end the
     * wait.
     */
    private static void waitText(final TextView tv, final String text) throws Exception {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(tv.getText().toString());
            }
        });
    }

    /**
     * Clicks the view and returns the class name of the activity it started, or null if none;
     * getNextStartedActivity takes the intent off the queue, so each call sees only what was
     * started since the previous one.
     */
    private static String click(Activity a, int id) {
        a.findViewById(id).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void userPageShowsProfileOpensItsScreensAndLogsOut() throws Exception {
        Activity user = Robolectric.buildActivity(UserActivityNew.class).setup().get();
        // The nickname arrives from the server, so the test waits for the view first and only then
        // checks that the same value was written to DBManager.
        waitText((TextView) user.findViewById(R.id.tv_name), "测试用户");
        assertEquals("测试用户", db.getUserNickName());
        assertEquals(FavoListActivity.class.getName(), click(user, R.id.layout_favo));
        assertEquals(UserScoreActivity.class.getName(), click(user, R.id.layout_score));
        assertEquals(UserAwardActivity.class.getName(), click(user, R.id.layout_award));
        assertEquals(DownloadListActivity.class.getName(), click(user, R.id.layout_download));
        // The "mine" entry is checked by hand rather than through click, because the phone_number
        // extra on the intent is needed as well as the class name.
        user.findViewById(R.id.layout_mine).performClick();
        Intent center = shadowOf(user).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), center.getComponent().getClassName());
        assertEquals("13800000000", center.getStringExtra("phone_number"));
        user.findViewById(R.id.layout_help).performClick();
        assertEquals("http://main.example/help", shadowOf(user).getNextStartedActivity().getStringExtra("load_url"));
        // Logout asks for confirmation first; only pressing the dialog's positive button logs out.
        user.findViewById(R.id.layout_logout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> true);
        assertFalse(db.isLogin());
        assertEquals("登录", ((TextView) user.findViewById(R.id.tv_loginout)).getText().toString());
        // Once logged out, the favourites entry leads to LoginActivity instead of
        // FavoListActivity, so the entries check login state on every click.
        assertEquals(LoginActivity.class.getName(), click(user, R.id.layout_favo));
    }

    @Test
    public void olderUserPageShowsProfileAndOpensItsScreens() throws Exception {
        // The older UserActivity has its own entries: the avatar button opens the user center and
        // the join entry opens a web page for the user's participation.
        Activity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        waitText((TextView) user.findViewById(R.id.tv_name), "测试用户");
        assertEquals(FavoListActivity.class.getName(), click(user, R.id.layout_favo));
        assertEquals(UserCenterActivity.class.getName(), click(user, R.id.btn_avatar));
        user.findViewById(R.id.layout_join).performClick();
        assertEquals("http://main.example/userManage/my_participation",
                shadowOf(user).getNextStartedActivity().getStringExtra("load_url"));
    }

    /**
     * Starts UserCenterActivity with the nickname and phone_number extras that the user page
     * passes when it opens this screen.
     */
    private Activity userCenter() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class)
                .putExtra("nickname", "测试用户").putExtra("phone_number", "13800000000");
        return Robolectric.buildActivity(UserCenterActivity.class, it).setup().get();
    }

    @Test
    public void userCenterChangesNickname() throws Exception {
        Activity center = userCenter();
        // The phone number is shown masked, with the first three digits kept and the rest starred:
        // the eleven digits "13800000000" show as "138" followed by eight stars.
        assertEquals("138********", ((TextView) center.findViewById(R.id.tv_phone)).getText().toString());
        center.findViewById(R.id.btn_edit).performClick();
        EditText name = (EditText) center.findViewById(R.id.et_username);
        // An empty nickname is refused with a toast before any request, so the stored nickname
        // stays as it was.
        name.setText("");
        center.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入昵称", AppTestSupport.latestToast());
        name.setText("新昵称");
        center.findViewById(R.id.btn_confirm).performClick();
        // Success is seen first in DBManager; the toast and the server record are checked only
        // after that.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "新昵称".equals(db.getUserNickName());
            }
        });
        assertEquals("修改成功", AppTestSupport.latestToast());
        assertEquals("新昵称", StandInServer.user("13800000000").get("nickname").getAsString());
        // The server's password field is checked too, so the nickname update must leave it at this
        // stored value.
        assertEquals("e10adc3949ba59abbe56e057f20f883e",
                StandInServer.user("13800000000").get("password").getAsString());
    }

    /** Answers MediaStore.scanFile, which the platform calls for the camera intent's file output. */
    public static class MediaScan extends android.content.ContentProvider {
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
            return out;
        }
        /**
         * The other provider operations do nothing and return null or zero; only call is used.
         */
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void userCenterUploadsThePickedAvatar() throws Exception {
        // Registers MediaScan under the "media" authority before the screen starts, so calls to
        // that provider are answered by it.
        Robolectric.setupContentProvider(MediaScan.class, "media");
        Activity center = userCenter();
        // A real 40 by 40 PNG is written to the cache directory, so the upload has a readable
        // image file to send.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        center.findViewById(R.id.btn_change_photo).performClick();
        // Answers whatever the change-photo button started with RESULT_OK and the file's URI, as a
        // picker would.
        shadowOf(center).receiveResult(shadowOf(center).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The stored avatar URL contains "/media/avatar_" only once the upload has come
                // back and been saved.
                return db.getUserAvatarUrl().contains("/media/avatar_");
            }
        });
        // Finishing the screen is what makes it hand back its result; the photo_url it returns
        // must equal the avatar URL in DBManager.
        center.finish();
        assertEquals(db.getUserAvatarUrl(), shadowOf(center).getResultIntent().getStringExtra("photo_url"));
    }

    @Test
    public void scoreAndAwardPagesShowWhatTheUserWon() throws Exception {
        // the user answers a capture question right: 10 points and a prize
        new java.net.URL("http://java.example/question/answer?questionId=801&answers=1&userId="
                + AppApplication.mUserInfo.userId).openStream().close();
        // The score screen reads the total from the server; the one right answer made above is
        // worth 10 points.
        Activity score = Robolectric.buildActivity(UserScoreActivity.class).setup().get();
        waitText((TextView) score.findViewById(R.id.tv_score), "10");
        Activity award = Robolectric.buildActivity(UserAwardActivity.class).setup().get();
        final ListView list = (ListView) award.findViewById(R.id.lv_data);
        // The award list fills in asynchronously; exactly one row is expected, for the single
        // prize won.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 1;
            }
        });
        assertEquals("球队签名足球", AppTestSupport.texts(list).get(0));
    }

    @Test
    public void settingsTogglesPushOpensDownloadsAndExits() throws Exception {
        // Push starts switched on, so one click on the switch turns it off.
        db.setJPushOn(true);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.switchBtn).performClick();
        assertFalse(db.isJPushOn());
        // Besides the stored flag, the push service itself must have been stopped.
        assertTrue(JPushInterface.isPushStopped(settings));
        assertEquals(DownloadListActivity.class.getName(), click(settings, R.id.cacheManager));
        // A MainActivityNineGrid is started before exit so the test can show that exit finishes it
        // as well as the settings screen.
        org.robolectric.android.controller.ActivityController<MainActivityNineGrid> grid =
                Robolectric.buildActivity(MainActivityNineGrid.class).setup();
        settings.findViewById(R.id.exit).performClick();
        AppTestSupport.waitFor(() -> true);
        assertTrue(settings.isFinishing());
        assertTrue(grid.get().isFinishing());
        grid.destroy();
    }
}
