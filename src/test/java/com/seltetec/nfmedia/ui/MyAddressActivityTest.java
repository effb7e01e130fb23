/*
 * Exercises the address list and its editor against the test server. The user that setUp logs in
 * already has one default address, so each expected row count is one more than the number of saves
 * made. open() starts MyAddressActivity in manage mode (null start_from) or picker mode
 * ("address_select") and waits for an exact row count. save() fills EditAddressActivity the way a
 * user would. Server changes made during a test carry into its later steps: the empty-picker test
 * first deletes the only address.
 */
package com.seltetec.nfmedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seltetec.nfmedia.AppTestSupport;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.model.AddressListModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyAddressActivityTest {

    private MyAddressActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        DBManager db = DBManager.getInstance(RuntimeEnvironment.getApplication());
        // Points requests at the host the test server answers for.
        db.setMainHost("http://main.example");
        db.setUserId(StandInServer.user("13800000000").get("user_id").getAsString());
    }

    /**
     * rows is the exact adapter count to wait for, so the caller must know how many addresses the
     * server holds at that moment.
     */
    private void open(String startFrom, int rows) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyAddressActivity.class);
        intent.putExtra("start_from", startFrom);
        activity = Robolectric.buildActivity(MyAddressActivity.class, intent).setup().get();
        list = (ListView) activity.findViewById(R.id.listview);
        waitForRows(rows);
    }

    private void waitForRows(final int n) throws Exception {
        // Waits on the adapter count, not on child views, so rows off screen still count.
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == n);
    }

    private String address(int row) {
        // Reads a laid-out child row, which only works for rows currently on screen.
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_address)).getText().toString();
    }

    /** Fills EditAddressActivity as the user does and saves. */
    private static EditAddressActivity save(Intent intent, String name, String phone) {
        // Province, city and street are fixed; only name and phone vary, since those are what the
        // input checks test.
        EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.et_name)).setText(name);
        ((EditText) edit.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) edit.findViewById(R.id.et_province)).setText("广东省");
        ((EditText) edit.findViewById(R.id.et_city)).setText("深圳市");
        ((EditText) edit.findViewById(R.id.et_address)).setText("深南大道2号");
        edit.findViewById(R.id.btn_save).performClick();
        return edit;
    }

    @Test
    public void addEditSetDefaultAndDelete() throws Exception {
        open(null, 1);
        // Row 0 is the user's existing address, shown with the prefix the test later looks for on
        // whichever row becomes default.
        assertEquals("[默认]广东省广州市天河区体育东路1号", address(0));
        activity.findViewById(R.id.btn_add).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        // The add button sends no address_info, so the editor opens empty and creates a new
        // address.
        assertNull(add.getSerializableExtra("address_info"));
        EditAddressActivity edit = save(add, "李四", "13900000000");
        AppTestSupport.waitFor(edit::isFinishing);
        waitForRows(2);
        assertEquals("广东省深圳市深南大道2号", address(1));

        // Tapping row 1 opens the editor for that row; saving it with a new name updates that
        // address, and the list shows the name once it reloads.
        list.performItemClick(list.getChildAt(1), 1, 1);
        edit = save(shadowOf(activity).getNextStartedActivity(), "王五", "13900000001");
        AppTestSupport.waitFor(() -> AppTestSupport.texts(list).contains("王五"));

        list.getChildAt(1).findViewById(R.id.layout_default).performClick();
        // Making row 1 default moves the prefix to it. The next check shows that row 0 loses the
        // prefix while the row order stays the same.
        AppTestSupport.waitFor(() -> address(1).startsWith("[默认]"));
        assertEquals("广东省广州市天河区体育东路1号", address(0));
        // Deleting row 0 leaves only the edited address.
        list.getChildAt(0).findViewById(R.id.layout_delete).performClick();
        waitForRows(1);
        assertEquals("王五", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void editChecksItsInput() throws Exception {
        // The empty name and the four-digit phone each give their own toast, and the editor stays
        // open because nothing was saved.
        EditAddressActivity edit = save(new Intent(RuntimeEnvironment.getApplication(), EditAddressActivity.class), "", "13900000000");
        assertEquals("请填写完整的地址信息", AppTestSupport.latestToast());
        edit = save(new Intent(RuntimeEnvironment.getApplication(), EditAddressActivity.class), "李四", "1234");
        assertEquals("请输入正确的手机号", AppTestSupport.latestToast());
        assertTrue(!edit.isFinishing());
    }

    @Test
    public void pickerReturnsTheChosenAddressId() throws Exception {
        EditAddressActivity edit = save(new Intent(RuntimeEnvironment.getApplication(), EditAddressActivity.class), "李四", "13900000000");
        AppTestSupport.waitFor(edit::isFinishing);
        // Two rows: the default address plus the one saved above. Picker mode hides the add
        // button.
        open("address_select", 2);
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.btn_add).getVisibility());
        list.performItemClick(list.getChildAt(1), 1, 1);
        activity.findViewById(R.id.tv_ok).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Confirming in picker mode returns result 1 and the id of the adapter item that was
        // tapped.
        assertEquals(1, shadow.getResultIntent().getIntExtra("result", 0));
        int picked = shadow.getResultIntent().getIntExtra("address_id", -1);
        assertEquals(((AddressListModel.ResultEntity) list.getAdapter().getItem(1)).getAddressId(), picked);

        open("address_select", 2);
        // Backing out of the picker instead returns result 3 and address_id -1.
        activity.onBackPressed();
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("result", 0));
        assertEquals(-1, shadowOf(activity).getResultIntent().getIntExtra("address_id", 0));
    }

    @Test
    public void pickerWithNoAddressAsksForOne() throws Exception {
        open(null, 1);
        // Deletes the user's only address, so the picker that follows opens with zero rows.
        list.getChildAt(0).findViewById(R.id.layout_delete).performClick();
        waitForRows(0);
        open("address_select", 0);
        activity.findViewById(R.id.tv_ok).performClick();
        // With nothing to pick, OK gives a toast and the picker stays open.
        assertEquals("请选择地址", AppTestSupport.latestToast());
        assertTrue(!activity.isFinishing());
    }
}
