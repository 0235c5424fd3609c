/*
 * Uses a content provider only as a start-up hook: when the system creates it, onCreate hands the
 * application object to PushActivityManager so activity tracking starts, and every data operation
 * is an empty implementation returning null or 0.
 */
package com.quadavio.push.runtime;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.quadavio.nativebridge.utils.ULog;

public class ApplicationProvider extends ContentProvider {
    private static final String TAG = "ApplicationProvider";

    /**
     * 直接交给父类处理
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        return super.call(method, arg, extras);
    }

    /**
     * 空实现
     */
    @Override
    public int delete(Uri uri, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    /**
     * 空实现
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * 空实现
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * 在应用启动时初始化 PushActivityManager
     */
    @Override
    public boolean onCreate() {
        ULog.i(TAG, "onCreate()");
        if (getContext() != null) {
            // The application context is cast to Application. With no attached context nothing is
            // initialised, yet onCreate still reports a successful create.
            PushActivityManager.init((Application) getContext().getApplicationContext());
        }
        return true;
    }

    /**
     * 空实现
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    /**
     * 空实现
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
