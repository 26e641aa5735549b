/*
 * Runs under Robolectric so a real Bundle exists. Checks the two keys an anonymous request
 * subclass fills when handed a Bundle.
 */
package cn.sharesdk.wechat.utils;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WechatRequestTest {

    @Test
    public void writesCommandTypeAndTransaction() {
        // a() returns 5, which the command-type assertion expects to read back. The boolean
        // overload just echoes its flag.
        l request = new l() {
            public int a() { return 5; }
            public boolean a(boolean flag) { return flag; }
        };
        request.d = "tx-42";
        Bundle bundle = new Bundle();
        request.a(bundle);
        assertEquals(5, bundle.getInt("_wxapi_command_type"));
        assertEquals("tx-42", bundle.getString("_wxapi_basereq_transaction"));
    }
}
