/* Stand-in for the push service SDK (not served by any registry): the service the SDK's cloud binds to; nothing binds here. */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
