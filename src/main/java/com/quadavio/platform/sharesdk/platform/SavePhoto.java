/*
 * Saves the caller's image into the device's shared image collection through MediaStore and
 * reports the outcome on the callback. share rejects text or empty types and missing files, then
 * stores the callback, data and context in fields. It then saves at once or, on API 23–28 without
 * WRITE_EXTERNAL_STORAGE, shows a confirmation dialog whose confirm button asks for the
 * permission. The user's answer comes back through receiveResult, which reads those stored fields
 * to resume or fail. Saving runs on a one-thread executor, so results arrive on that thread rather
 * than the caller's.
 */
package com.quadavio.platform.sharesdk.platform;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.contacts.BaseReceiveData;
import com.quadavio.platform.sharesdk.contacts.HGShareData;
import com.quadavio.platform.sharesdk.contacts.ReceivePermissionResult;
import com.quadavio.platform.sharesdk.contacts.SDKConst;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * 保存到相册
 */
public class SavePhoto extends BasePlatform {
    /**
     * Tags the permission request. receiveResult ignores permission results that carry any other
     * request code.
     */
    private final int REQUEST_CODE_PERMISSIONS = 13567;
    /**
     * A single worker thread, so saves run one after another in the order they were submitted.
     */
    private final ScheduledThreadPoolExecutor mainRunThreadPool;
    private final ArrayList<Integer> platformKey = new ArrayList<>(Collections.singletonList(SDKConst.PLATFORM_CODE.SAVE_PHOTO));
    public SavePhoto(){
        mainRunThreadPool= new ScheduledThreadPoolExecutor(1);
    }
    @Override
    public void share(Context context, String shareType, HGShareData hgShareData, HGShareApiCallback hgShareApiCallback) {
        // shareType must not be null here. "text" and "" fail at once because there is no image to
        // save.
        if(shareType.equals("text")||shareType.equals("")){
            hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_SHARE_FAILED, 0);
            return;
        }
        if (TextUtils.isEmpty(hgShareData.getImgPath()) || !new File(hgShareData.getImgPath()).exists()) {
            hgShareApiCallback.result(SDKConst.ShareApiResultCode.FILE_NOT_EXIST, 0);
            return;
        }
        // Stored before any branch so that receiveResult can resume this share after the
        // permission dialog. A later share overwrites them, so only the latest pending share gets
        // resumed.
        this.hgShareApiCallback = hgShareApiCallback;
        this.hgShareData = hgShareData;
        this.context = context;
        // From API 29 (Q) the code skips the permission check and saves straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveImageToGallery(context, hgShareData.getImgPath());
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23–28 without the permission, share itself issues no callback. The result
                // comes later from receiveResult once the user has answered.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // share runs on HGShare's pool thread; the dialog is built and shown on the main
                    // thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The builder is made once and then reused, so its strings and the
                            // context it captured come from the first share that needed the
                            // dialog.
                            if (builder == null) {
                                builder = new AlertDialog.Builder(context);
                                // Strings are looked up by resource name at run time, and
                                // getIdentifier returns 0 when a name is not found.
                                builder.setTitle(context.getResources().getIdentifier("hg_platform_share_string_share_title", "string", context.getPackageName()))
                                        .setMessage(context.getResources().getIdentifier("hg_platform_share_string_share_notice", "string", context.getPackageName()))
                                        .setPositiveButton(context.getResources().getIdentifier("hg_platform_share_string_share_confirm", "string", context.getPackageName()), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Requires context to be an Activity. The grant
                                                // answer reaches this class only through
                                                // receiveResult with PERMISSION_RESULT.
                                                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSIONS);
                                                if (permissionConfirm != null) {
                                                    permissionConfirm.dismiss();
                                                }
                                            }
                                        })
                                        .setNegativeButton(context.getResources().getIdentifier("hg_platform_share_string_share_cancel", "string", context.getPackageName()), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Cancel only dismisses the dialog.
                                                if (permissionConfirm != null) {
                                                    permissionConfirm.dismiss();
                                                }
                                            }
                                        });
                            }
                            // A non-null permissionConfirm means a dialog is already showing, so
                            // repeated shares do not stack dialogs. The dismiss listener clears
                            // the field so that the next share can show a new one.
                            if (permissionConfirm == null) {
                                permissionConfirm = builder.create();
                                permissionConfirm.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        permissionConfirm = null;
                                    }
                                });
                                permissionConfirm.show();
                            }
                        }
                    });

                } else {
                    saveImageToGallery(context, hgShareData.getImgPath());
                }
            } else {
                saveImageToGallery(context, hgShareData.getImgPath());
            }
        }
    }
    private HGShareApiCallback hgShareApiCallback;
    private HGShareData hgShareData;
    private Context context;

    @Override
    public String getPlatformName() {
        return "save";
    }

    @Override
    public ArrayList<Integer> getPlatformId() {
        return platformKey;
    }

    private AlertDialog permissionConfirm;
    private AlertDialog.Builder builder;

    /**
     * Writes the decoded image into MediaStore as a PNG, named from the file's base name plus the
     * current time.
     */
    private void saveImageToGallery(Context context, String imagePath) {
        // Captured now, so a later share that replaces the field does not redirect this save's
        // result.
        final HGShareApiCallback callback = hgShareApiCallback;
        //放在线程池里执行，回调在线程池线程中发出
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String fileSaveName = "";
                    // Name example: "/sdcard/shots/boss.v2.png" gives the file "boss.v2.png", then
                    // the base "boss", which is saved as "boss-" plus the time in yyyy-MM-dd
                    // HH:mm:ss. A file named ".png" splits to an empty first part, so the name is
                    // the time alone. A path of "/" splits to an empty array and throws here,
                    // which ends in PLATFORM_SHARE_FAILED through the catch below.
                    String[] files = imagePath.split("/");
                    String file = files[files.length - 1];

                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    if (!TextUtils.isEmpty(file)) {
                        String[] fileNameSplit = file.split("\\.");
                        if (fileNameSplit.length != 0) {
                            fileSaveName = fileNameSplit[0];
                        }
                    }
                    long timeNow = System.currentTimeMillis();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String time = sdf.format(new Date(timeNow));
                    if (!TextUtils.isEmpty(fileSaveName)) {
                        fileSaveName += "-";
                        fileSaveName += time;
                    } else {
                        fileSaveName = time;
                    }

                    // newFilePath lies in the app's external Pictures folder. It is used only
                    // below API 29, both as the DATA column and as the duplicate check.
                    File picFileDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    String newFilePath = picFileDir.getAbsolutePath() + "/" + fileSaveName + ".png";

                    // Below API 29, a file already at that path counts as saved and reports
                    // SUCCESS without writing again. Two saves of the same base name within the
                    // same second hit this case.
                    if (Build.VERSION.SDK_INT < 29 && new File(newFilePath).exists()) {
                        callback.result(SDKConst.ShareApiResultCode.SUCCESS, 0);
                    } else {
                        ContentValues values = new ContentValues(7);
                        values.put(MediaStore.Images.Media.TITLE, fileSaveName);
                        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileSaveName);
                        values.put(MediaStore.Images.Media.DATE_TAKEN, timeNow);
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                        if (Build.VERSION.SDK_INT < 29) {
                            // Only below API 29 is the target path set. From 29 on, MediaStore
                            // chooses where the row's file lives.
                            values.put(MediaStore.Images.ImageColumns.DATA, newFilePath);
                        }

                        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        // A failed insert ends with PLATFORM_SHARE_FAILED before any stream is
                        // opened.
                        if (uri == null || TextUtils.isEmpty(uri.toString())) {
                            callback.result(SDKConst.ShareApiResultCode.PLATFORM_SHARE_FAILED, 0);
                            return;
                        }
                        OutputStream outputStream = context.getContentResolver().openOutputStream(uri);
                        boolean saved;
                        // The stream is closed in finally even if compress throws. The exception
                        // then still reaches the outer catch and reports failure.
                        try {
                            saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        } finally {
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        }
                        if(saved){
                            callback.result(SDKConst.ShareApiResultCode.SUCCESS, 0);
                        }else{
                            callback.result(SDKConst.ShareApiResultCode.PLATFORM_SHARE_FAILED, 0);
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the save, including I/O failures, is reported as
                    // PLATFORM_SHARE_FAILED with a second argument of 0.
                    Log.d("HGSHARE","e"+e.toString());
                    e.printStackTrace();
                    callback.result(SDKConst.ShareApiResultCode.PLATFORM_SHARE_FAILED, 0);
                }
            }
        });
    }

    @Override
    public void receiveResult(int code, BaseReceiveData baseReceiveData) {
        // Only permission results are handled, and of those only the ones carrying
        // REQUEST_CODE_PERMISSIONS.
        if(code==SDKConst.RESULT_KEY.PERMISSION_RESULT){
            ReceivePermissionResult receivePermissionResult = (ReceivePermissionResult) baseReceiveData;
            if(receivePermissionResult!=null&&receivePermissionResult.getRequestCode() == REQUEST_CODE_PERMISSIONS){
                boolean resultPass = false;
                String[] permissions = receivePermissionResult.getPermissions();
                int[] grantResults = receivePermissionResult.getGrantResult();
                if(permissions!=null&&grantResults!=null){
                    // The check passes if any entry naming WRITE_EXTERNAL_STORAGE is granted. i is
                    // checked against grantResults.length in case the two arrays differ in size.
                    // For example, permissions [WRITE_EXTERNAL_STORAGE] with grantResults
                    // [PERMISSION_DENIED] leaves resultPass false.
                    for(int i = 0;i<permissions.length;i++){
                        if(!TextUtils.isEmpty(permissions[i])&&permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                            if(i<grantResults.length&&grantResults[i]== PackageManager.PERMISSION_GRANTED){
                                resultPass = true;
                            }
                        }
                    }
                }
                if(resultPass){
                    // Resumes with the context and data stored by the most recent share call.
                    saveImageToGallery(context, hgShareData.getImgPath());
                }else{
                    // Denial is reported with a second argument of 1, unlike the 0 used on every
                    // other path in this class.
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_SHARE_FAILED, 1);
                }
            }
        }
    }
}
