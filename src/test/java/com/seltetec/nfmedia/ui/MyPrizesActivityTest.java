/*
 * Tests claiming a prize on MyPrizesActivity, both by address and by phone. winPrize logs in, sets
 * both hosts and creates one prize on the server, so the screen opens with exactly one row.
 * Tapping an unclaimed prize starts a claim screen for a result. The test builds that screen
 * itself and passes its result back with receiveResult. After that, the reloaded prize is marked
 * as submitted, and tapping it opens ContactInfoActivity.
 */
package com.seltetec.nfmedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.seltetec.nfmedia.AppTestSupport;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.model.AwardModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyPrizesActivityTest {

    private MyPrizesActivity activity;
    private ListView list;
    private String uid;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    /** Logs the stand-in user in and wins a prize: the question's, claimed by address (1), or the red packet's, by phone (2). */
    private void winPrize(String receiveType) throws Exception {
        // Kept in a field so the whole test sees the same logged-in user id.
        uid = StandInServer.user("13800000000").get("user_id").getAsString();
        DBManager db = DBManager.getInstance(RuntimeEnvironment.getApplication());
        db.setMainHost("http://main.example");
        db.setNewHost("http://java.example");
        db.setUserId(uid);
        // A saved shoot of content "redpacket" wins the phone-claimed prize. Any other type
        // answers question 801 for the address-claimed one.
        if ("2".equals(receiveType)) {
            MyFavoriteActivityTest.post("http://java.example/shoot/save", "userId=" + uid + "&contentId=redpacket");
        } else {
            MyFavoriteActivityTest.post("http://java.example/question/answer", "userId=" + uid + "&questionId=801&answers=1");
        }
        activity = Robolectric.buildActivity(MyPrizesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyPrizesActivity.class)).setup().get();
        list = (ListView) activity.findViewById(R.id.listview);
        // Exactly one prize must load before a test taps row 0.
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
    }

    private ShadowActivity.IntentForResult tapPrize() {
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Claim screens are started for a result, so the intent is read from the for-result queue.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Waits for the reloaded list to show the prize as claimed, then taps it. */
    private Intent tapClaimedPrize() throws Exception {
        // Waits for the reload to mark the prize as submitted ("1"). A claimed prize then opens
        // ContactInfoActivity with a plain start, not for a result.
        AppTestSupport.waitFor(() -> "1".equals(((AwardModel) list.getAdapter().getItem(0)).getContactSubmitted()));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactInfoActivity.class.getName(), contact.getComponent().getClassName());
        return contact;
    }

    @Test
    public void claimByPickedAddressThenShowContact() throws Exception {
        winPrize("1");
        // The prize row shows its name and its status text.
        assertTrue(AppTestSupport.texts(list).containsAll(java.util.Arrays.asList("球队签名足球", "未发放")));
        ShadowActivity.IntentForResult pick = tapPrize();
        assertEquals(MyAddressActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("address_select", pick.intent.getStringExtra("start_from"));

        MyAddressActivity picker = Robolectric.buildActivity(MyAddressActivity.class, pick.intent).setup().get();
        // Backing out of the picker still goes back under RESULT_OK, with result 3 and no address,
        // and no claim toast appears.
        picker.onBackPressed();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(null, AppTestSupport.latestToast());

        picker = Robolectric.buildActivity(MyAddressActivity.class, pick.intent).setup().get();
        final ListView addresses = (ListView) picker.findViewById(R.id.listview);
        // The picker must list the user's one address before OK is pressed.
        AppTestSupport.waitFor(() -> addresses.getAdapter().getCount() == 1);
        picker.findViewById(R.id.tv_ok).performClick();
        // The picker's own result code and intent are passed back. The prize screen then submits
        // the claim and shows the distribute-later toast.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppTestSupport.waitFor(() -> activity.getString(R.string.string_distribute_prize_later).equals(AppTestSupport.latestToast()));
        Intent contact = tapClaimedPrize();
        // A prize claimed by address opens the contact screen with start_from "address_info".
        assertEquals("address_info", contact.getStringExtra("start_from"));
        ContactInfoActivity info = Robolectric.buildActivity(ContactInfoActivity.class, contact).setup().get();
        List<String> texts = AppTestSupport.texts(info.getWindow().getDecorView());
        // texts.toString() is the failure message, so a mismatch prints every text on screen.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("张三", "13800000000", "广东省广州市天河区体育东路1号")));
    }

    @Test
    public void claimByBoundPhoneThenShowContact() throws Exception {
        winPrize("2");
        ShadowActivity.IntentForResult bind = tapPrize();
        assertEquals(BindPhoneActivity.class.getName(), bind.intent.getComponent().getClassName());
        assertEquals("bind_for_prizes", bind.intent.getStringExtra("start_from"));

        BindPhoneActivity phone = Robolectric.buildActivity(BindPhoneActivity.class, bind.intent).setup().get();
        ((EditText) phone.findViewById(R.id.et_phone)).setText("13900000000");
        phone.findViewById(R.id.btn_send_code).performClick();
        AppTestSupport.waitFor(() -> StandInServer.smsCode("13900000000") != null);
        ((EditText) phone.findViewById(R.id.et_code)).setText("000000".equals(StandInServer.smsCode("13900000000")) ? "111111" : "000000");
        // The OK button is enabled only once a code has been entered.
        AppTestSupport.waitFor(() -> phone.findViewById(R.id.btn_ok).isEnabled());
        phone.findViewById(R.id.btn_ok).performClick();
        // A wrong code shows the error toast and leaves the bind screen open.
        AppTestSupport.waitFor(() -> "验证码错误".equals(AppTestSupport.latestToast()));
        ((EditText) phone.findViewById(R.id.et_code)).setText(StandInServer.smsCode("13900000000"));
        phone.findViewById(R.id.btn_ok).performClick();
        AppTestSupport.waitFor(phone::isFinishing);
        // The distribute-later toast is already showing when the bind screen finishes, before its
        // result is passed back.
        assertEquals(activity.getString(R.string.string_distribute_prize_later), AppTestSupport.latestToast());
        shadowOf(activity).receiveResult(bind.intent, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
        Intent contact = tapClaimedPrize();
        ContactInfoActivity info = Robolectric.buildActivity(ContactInfoActivity.class, contact).setup().get();
        // A prize claimed by phone shows no address section, only the bound number.
        assertEquals(View.GONE, info.findViewById(R.id.layout_address).getVisibility());
        assertTrue(AppTestSupport.texts(info.getWindow().getDecorView()).contains("13900000000"));
    }
}
