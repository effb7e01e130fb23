package com.seltetec.common.net.http;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.seltetec.nfmedia.AppTestSupport;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** The shared HttpClients instance serves every request, not only its first. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientsTest {

    /**
     * Builds the login form for the fixed account number; only the password varies between the two
     * calls.
     */
    private static List<NameValuePair> login(String password) {
        return Arrays.<NameValuePair>asList(new BasicNameValuePair("phone_number", "13800000000"),
                new BasicNameValuePair("password", password));
    }

    @Test
    public void getsAndPostsAfterTheFirstReachTheServer() throws Exception {
        AppTestSupport.startServer();
        // The same instance serves every request in this test.
        HttpClients client = HttpClients.getInstance(RuntimeEnvironment.getApplication(), 0, 0, 0);
        // Two distinct numbers are used so that the second GET is a new request, not a repeat of
        // the first.
        for (String phone : new String[]{"13800000001", "13800000002"}) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("phone_num", phone);
            String sms = client.doGet("http://main.example/userManage/user_get_sms", params);
            assertTrue(sms, sms.contains("验证码发送成功"));
            assertNotNull(StandInServer.smsCode(phone));
        }
        String userId = StandInServer.user("13800000000").get("user_id").getAsString();
        String ok = client.doPost("http://main.example/userManage/user_login_new", login("e10adc3949ba59abbe56e057f20f883e"));
        assertTrue(ok, ok.contains("\"user_id\":\"" + userId + "\""));
        String wrong = client.doPost("http://main.example/userManage/user_login_new", login("123456"));
        assertTrue(wrong, wrong.contains("账号不存在或密码错误"));
    }
}
