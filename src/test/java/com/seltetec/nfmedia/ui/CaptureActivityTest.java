/*
 * Tests the camera capture flow: CaptureActivity takes a preview frame, and
 * CaptureResultUploadActivity receives the recognition result, saves it and opens the screen for
 * that content. setUp launches the app, stores the seed user's id, registers a camera, pauses the
 * Choreographer and switches to landscape. Two shadows fill gaps in Robolectric: MemoryShadow
 * returns blank memory infos, and YuvShadow writes the frame's luma as a real JPEG for recognition
 * to match. captureTo builds a uniform frame at a content's reference grey level and hands both
 * started intents to saved(). settle moves the main looper's clock while polling, because the flow
 * waits on delayed callbacks.
 */
package com.seltetec.nfmedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Debug;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.seltetec.nfmedia.AppTestSupport;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.model.CaptureResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CaptureActivityTest.MemoryShadow.class, CaptureActivityTest.YuvShadow.class})
public class CaptureActivityTest {

    /** Robolectric answers getProcessMemoryInfo with null; the SDK logs one entry per pid. */
    @Implements(ActivityManager.class)
    public static class MemoryShadow extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // One blank MemoryInfo per pid, so the array has the same length as the input; empty
            // pids give an empty array.
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) infos[i] = new Debug.MemoryInfo();
            return infos;
        }
    }

    /** Robolectric's YuvImage writes no JPEG; this one writes the NV21 frame's luma (its Y plane) as a grey JPEG. */
    @Implements(YuvImage.class)
    public static class YuvShadow {
        @RealObject
        private YuvImage yuv;

        @Implementation
        protected boolean compressToJpeg(Rect r, int quality, OutputStream out) throws Exception {
            // The image has the size of the crop rectangle, not of the whole frame.
            BufferedImage image = new BufferedImage(r.width(), r.height(), BufferedImage.TYPE_INT_RGB);
            // Each luma byte sits at (top + y) * width + left + x. Masking with 0xff gives 0 to
            // 255, and multiplying by 0x010101 copies it to red, green and blue; for example 0x80
            // becomes 128 and then 0x808080.
            for (int y = 0; y < r.height(); y++)
                for (int x = 0; x < r.width(); x++)
                    image.setRGB(x, y, (yuv.getYuvData()[(r.top + y) * yuv.getWidth() + r.left + x] & 0xff) * 0x010101);
            // The quality argument is ignored, and false is returned only if ImageIO has no jpg
            // writer.
            return ImageIO.write(image, "jpg", out);
        }
    }

    // The seed user's id, read from the server; the tests build the expected address id from it.
    private String userId;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        Activity loading = AppTestSupport.launch().get();
        AppTestSupport.nextStarted(loading);
        // The id is stored directly, so capture uploads count as this user's without going through
        // the login screens.
        userId = StandInServer.user("13800000000").get("user_id").getAsString();
        DBManager.getInstance(loading).setUserId(userId);
        // A single camera with id 0 is registered so the capture screen finds one to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // the waiting screen's endless animations would keep an unpaused looper busy: frames run
        // only as settle() moves the clock
        ShadowChoreographer.setPaused(true);
        // landscape: the SDK crops the frame without rotating it (Robolectric turns rotated bitmaps black)
        RuntimeEnvironment.setQualifiers("+land");
    }

    @Test
    public void captureMatchSavesShotAndOpensActions() throws Exception {
        Intent next = captureTo("default");
        assertEquals(ActionsActivity.class.getName(), next.getComponent().getClassName());
        // The question title shows that the default content's activity came back with the saved
        // result.
        CaptureResult result = (CaptureResult) next.getSerializableExtra("capture_result");
        assertEquals("今晚比赛在哪座城市举行？", result.getQuestionTitle());
    }

    @Test
    public void eachSavedResultOpensItsScreen() throws Exception {
        Intent next = captureTo("poster");
        assertEquals(ViewPictureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://main.example/media/poster.png", next.getStringExtra("image_url"));
        next = captureTo("page");
        assertEquals(WebPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://html.example/activity.html", next.getStringExtra("load_url"));
        next = captureTo("lookback");
        assertEquals(LookBackVideoActivity.class.getName(), next.getComponent().getClassName());
        // The reference offset is multiplied by 1000 to give the long carried by the intent; an
        // offset of 12.5 would be expected as 12500.
        assertEquals((long) (reference("lookback", "offset") * 1000), next.getLongExtra("offset", -1));
        next = captureTo("redpacket");
        assertEquals(RedPacketActivity.class.getName(), next.getComponent().getClassName());
        Activity packet = Robolectric.buildActivity(RedPacketActivity.class, next).setup().get();
        // The red packet's get button opens ActionsActivity with a new result whose node code is
        // node6.
        packet.findViewById(R.id.id_get_lottery).performClick();
        next = shadowOf(packet).getNextStartedActivity();
        assertEquals(ActionsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("node6", ((CaptureResult) next.getSerializableExtra("capture_result")).getNodeCode());
    }

    @Test
    public void unknownOrUnsavedResultGoesBackToCaptureWithMessage() throws Exception {
        // a frame far from every reference sample: no content recognised, the save answers an error and
        // capture starts again with its message
        Intent next = captureTo("");
        // A black frame is recognised as no content, so the flow goes back to CaptureActivity.
        assertEquals(CaptureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("没有识别到节目，请稍后再试", AppTestSupport.latestToast());
        // a content the server has no activity for is not recognised either
        ShadowToast.reset();
        assertEquals(CaptureActivity.class.getName(), upload("unknown-content").getComponent().getClassName());
        assertEquals("没有识别到节目，请稍后再试", AppTestSupport.latestToast());
        // not logged in
        DBManager.getInstance(RuntimeEnvironment.getApplication()).setUserId("");
        next = upload("default");
        assertEquals(CaptureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("请先登录", AppTestSupport.latestToast());
    }

    @Test
    public void offlineCaptureShowsNetworkMessageAndStaysOff() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device read as offline when the capture screen starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        assertEquals(capture.getString(R.string.network_connection_failed), AppTestSupport.latestToast());
        // The capture button stays disabled, so no frame can be taken while offline.
        assertFalse(capture.findViewById(R.id.id_capture_img).isEnabled());
    }

    @Test
    public void answerQuestionThenClaimPrizeByAddress() throws Exception {
        final Activity actions = Robolectric.buildActivity(ActionsActivity.class, captureTo("default")).setup().get();
        assertTrue(AppTestSupport.texts(actions.getWindow().getDecorView()).contains("今晚比赛在哪座城市举行？"));
        actions.findViewById(R.id.id_submit).performClick();
        // Submitting with no option chosen only toasts and sends nothing.
        assertEquals("请先选择选项!", AppTestSupport.latestToast());
        ListView list = (ListView) actions.findViewById(R.id.id_list_question);
        // The row for option 0 is built through the adapter and its check view is clicked; option
        // 0 leads to the prize panel.
        list.getAdapter().getView(0, null, list).findViewById(R.id.checkedView).performClick();
        actions.findViewById(R.id.id_submit).performClick();
        // settle is used here because the answer's reply arrives through delayed callbacks on the
        // main looper.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return actions.findViewById(R.id.id_lottery).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("球队签名足球", ((TextView) actions.findViewById(R.id.id_lottery_content)).getText().toString());
        actions.findViewById(R.id.id_action_rules).performClick();
        Intent rules = shadowOf(actions).getNextStartedActivity();
        assertEquals(ActionRulesActivity.class.getName(), rules.getComponent().getClassName());
        assertEquals("答对即可参与抽奖", rules.getStringExtra("rules"));
        actions.findViewById(R.id.id_get).performClick();
        Intent pick = shadowOf(actions).getNextStartedActivity();
        assertEquals(MyAddressActivity.class.getName(), pick.getComponent().getClassName());
        // The address id is expected to follow the user's id; for user 7 the address picked is 8.
        String addressId = String.valueOf(Integer.parseInt(userId) + 1);
        // The address choice comes back as an int extra named address_id.
        shadowOf(actions).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("address_id", Integer.parseInt(addressId)));
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return actions.findViewById(R.id.id_get).getVisibility() == View.GONE;
            }
        });
        assertEquals("领取成功!", AppTestSupport.latestToast());
    }

    @Test
    public void wrongAnswerThanksAndPrizeByPhone() throws Exception {
        final Intent start = captureTo("default");
        final Activity actions = Robolectric.buildActivity(ActionsActivity.class, start).setup().get();
        ListView list = (ListView) actions.findViewById(R.id.id_list_question);
        // Option 1 is a wrong answer, so the thank-you message shows in place of a prize.
        list.getAdapter().getView(1, null, list).findViewById(R.id.checkedView).performClick();
        actions.findViewById(R.id.id_submit).performClick();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return actions.findViewById(R.id.id_msg).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("答错了!\n谢谢参与!", ((TextView) actions.findViewById(R.id.id_msg_txt)).getText().toString());
        // the red packet's prize is taken by phone: a user with no number (signed in with QQ) binds one first
        String qqUser = JsonParser.parseString(MyFavoriteActivityTest.post("http://main.example/userManage/third_user_login",
                "user_id=qq-openid-2&user_type=3")).getAsJsonObject().get("user_id").getAsString();
        DBManager.getInstance(RuntimeEnvironment.getApplication()).setUserId(qqUser);
        Activity packet = Robolectric.buildActivity(RedPacketActivity.class, captureTo("redpacket")).setup().get();
        packet.findViewById(R.id.id_get_lottery).performClick();
        Intent won = shadowOf(packet).getNextStartedActivity();
        CaptureResult prize = (CaptureResult) won.getSerializableExtra("capture_result");
        assertEquals("10元话费", prize.getSubject());
        Activity phone = Robolectric.buildActivity(ActionsActivity.class, won).setup().get();
        phone.findViewById(R.id.id_get).performClick();
        Intent bind = shadowOf(phone).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("bind_for_prizes", bind.getStringExtra("start_from"));
        // The bind screen is handed the prize's lottery id as an int.
        assertEquals((int) prize.getLotteryId(), bind.getIntExtra("prizeId", 0));
        // Result 1 is delivered as if binding had succeeded, and the claim then finishes on the
        // spot.
        shadowOf(phone).receiveResult(bind, Activity.RESULT_OK, new Intent().putExtra("result", 1));
        assertEquals("领取成功!", AppTestSupport.latestToast());
        assertEquals(View.GONE, phone.findViewById(R.id.id_get).getVisibility());
    }

    @Test
    public void phoneUserClaimsRedPacketPrizeWithTheirPhone() throws Exception {
        Activity packet = Robolectric.buildActivity(RedPacketActivity.class, captureTo("redpacket")).setup().get();
        packet.findViewById(R.id.id_get_lottery).performClick();
        final Activity actions = Robolectric.buildActivity(ActionsActivity.class, shadowOf(packet).getNextStartedActivity()).setup().get();
        actions.findViewById(R.id.id_get).performClick();
        // This user already has a phone, so the claim is sent straight away without a bind screen.
        settle(() -> actions.findViewById(R.id.id_get).getVisibility() == View.GONE);
        // The server's lottery list for the user shows the claimed prize with the seed phone and
        // the contact flag set.
        JsonElement prize = JsonParser.parseString(MyFavoriteActivityTest.post("http://main.example/user/lottery", "userId=" + userId))
                .getAsJsonObject().getAsJsonArray("result").get(0);
        assertEquals("13800000000", prize.getAsJsonObject().get("acceptPhone").getAsString());
        assertEquals("1", prize.getAsJsonObject().get("contactSubmitted").getAsString());
    }

    /** Capture a camera frame of the grey level of the content's reference sample (black for ""), then save it. */
    private Intent captureTo(String content) throws Exception {
        final Activity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return capture.findViewById(R.id.id_capture_img).isEnabled();
            }
        });
        capture.findViewById(R.id.id_capture_img).performClick();
        // The camera is read by reflection from the activity's "query" object, so renaming either
        // field breaks this helper.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(capture, "query"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame is a full-size Y plane plus interleaved chroma at a quarter size each, so
        // width * height * 3 / 2; a 640x480 preview gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Every byte, chroma included, gets the reference grey level, or 0 for "", which matches
        // no sample.
        Arrays.fill(frame, (byte) (content.isEmpty() ? 0 : reference(content, "grey")));
        shadowOf(camera).invokePreviewCallback(frame);
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return capture.isFinishing();
            }
        });
        Intent waiting = shadowOf(capture).getNextStartedActivity();
        // Capture starts two activities in an order that is not fixed: the waiting screen and the
        // query result. The one carrying a "result" extra is taken as the query result.
        Intent result = shadowOf(capture).getNextStartedActivity();
        if (!result.hasExtra("result")) {
            Intent t = waiting;
            waiting = result;
            result = t;
        }
        assertEquals(content, result.getStringExtra("content_id"));
        // Both intents go to saved(), which plays them into the waiting screen in the order the
        // activity would receive them.
        return saved(waiting, result);
    }

    /** A field of the content's reference sample in the recognition stand-in's data. */
    private static double reference(String content, String field) throws Exception {
        // The reference data is read from a path relative to the working directory; a content
        // missing from acr.references fails with an AssertionError naming it.
        String data = new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), "UTF-8");
        for (JsonElement e : JsonParser.parseString(data).getAsJsonObject().getAsJsonObject("acr").getAsJsonArray("references"))
            if (content.equals(e.getAsJsonObject().get("content_id").getAsString()))
                return e.getAsJsonObject().get(field).getAsDouble();
        throw new AssertionError(content);
    }

    /** The waiting screen, as CaptureActivity starts it, receiving a query result for the content. */
    private Intent upload(String content) throws Exception {
        Intent waiting = new Intent(RuntimeEnvironment.getApplication(), CaptureResultUploadActivity.class);
        // The result intent copies the waiting intent's target and adds result 1, the content id,
        // file f1 and an offset of 5000 ms.
        return saved(waiting, new Intent(waiting).putExtra("result", 1).putExtra("content_id", content)
                .putExtra("file_id", "f1").putExtra("offset", 5000L));
    }

    private Intent saved(Intent waiting, Intent result) throws Exception {
        ActivityController<CaptureResultUploadActivity> up =
                Robolectric.buildActivity(CaptureResultUploadActivity.class, waiting).setup();
        up.newIntent(result); // singleTop: the second start arrives as a new intent
        final Activity waitingScreen = up.get();
        // A one-element array lets the anonymous Callable hand the found intent back out.
        final Intent[] next = new Intent[1];
        settle(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so it is kept as soon as
                // one turns up.
                next[0] = shadowOf(waitingScreen).getNextStartedActivity();
                return next[0] != null;
            }
        });
        // The waiting screen finishes once it has opened the next screen.
        assertTrue(up.get().isFinishing());
        return next[0];
    }

    /** Like AppTestSupport.waitFor, but lets the main looper's clock run (the SDK polls with delays). */
    private static void settle(Callable<Boolean> condition) throws Exception {
        // Fifteen seconds of wall-clock time; the loop fails with "timed out" after that.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass moves the main looper forward 100 ms of simulated time, then sleeps 20 ms
            // of real time so work on other threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
