/*
 * Fetches the Google advertising id by binding the Play services identifier service and making one
 * binder call on it. The service connection hands its binder to a one-slot queue, and the calling
 * thread waits there for up to ten seconds. The id is read from the reply parcel. After a
 * successful bind, the service is unbound on every path.
 */
package com.quadavio.eventlog.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 读取Google广告ID: binds the Google Play services advertising id service and asks it for the id.
 * Must run off the main thread; throws when the service is absent or does not answer.
 */
public class AdvertisingIdClient {
    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String PACKAGE = "com.google.android.gms";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static final class AdInfo {
        private final String id;

        AdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // The wait below blocks for up to ten seconds, and service connection callbacks arrive on
        // the main thread, so waiting there could never receive the binder.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        // With capacity one, only the first connected binder is kept; offer drops later ones
        // instead of blocking the callback.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(ACTION).setPackage(PACKAGE);
        // A device without the service fails here with IOException, either because nothing
        // resolves the intent or because the bind is refused.
        if (context.getPackageManager().resolveService(intent, 0) == null
                || !context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play services not available");
        }
        try {
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("Google Play services did not answer");
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                binder.transact(1, data, reply, 0);
                // readException rethrows an exception that the service wrote into the reply,
                // before the id string is read.
                reply.readException();
                return new AdInfo(reply.readString());
            } finally {
                reply.recycle();
                data.recycle();
            }
        } finally {
            // Runs after any successful bind, whether the wait, the call or the read failed.
            context.unbindService(connection);
        }
    }
}
