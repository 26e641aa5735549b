/*
 * Base for request objects whose a(Bundle) writes the command type from a() and the transaction
 * string d into a Bundle.
 */
package cn.sharesdk.wechat.utils;

import android.os.Bundle;

public abstract class l
{
    public String d;
    
    public abstract int a();
    
    public abstract boolean a(boolean flag);
    
    public void a(final Bundle bundle) {
        bundle.putInt("_wxapi_command_type", this.a());
        bundle.putString("_wxapi_basereq_transaction", this.d);
    }
}
