/*
 * Runs an APK download-and-install flow. start() shows a progress dialog and executes a
 * DownloadTask, and the task reports back through the DownloadListener methods. Progress events
 * redraw the dialog. Each failure callback dismisses the dialog and opens an HttpRequest on a page
 * URL picked by the kind of failure, using the shared httpListener and buttonText. On a download
 * error, a valid cached file under saveDir is installed through a FileProvider content URI
 * instead, and that success is logged through reportResult. The dialog, request and task fields
 * are replaced at each step, and cancel() tears down the dialog and any pending request.
 */
package com.tencent.tp.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.tp.Logger2;
import com.tencent.tp.ReflectUtil2;
import com.tencent.tp.StringResolver;
import com.tencent.tp.update.cache.DownloadCache;

import java.io.File;

/**
 * APK更新器
 **/
public class ApkUpdater implements DownloadTask.DownloadListener {
    /**
     * Passed as the type argument to reportResult when an install succeeds or the flow is
     * cancelled.
     */
    String appId;
    private java.lang.String downloadUrl;
    private java.lang.String fileUrl;
    private java.lang.String saveDir;
    private java.lang.String dialogTitle;
    private java.lang.String dialogMessage;
    private java.lang.String buttonText;
    private java.lang.String authoritySuffix;// appended to the package name for the FileProvider authority
    private java.lang.String errorPageUrl;
    private java.lang.String downloadFailPageUrl;
    private java.lang.String fallbackUrlPrefix;// followed by the error code
    /**
     * Appended after the error code when onFallback builds its page URL.
     */
    private java.lang.String fallbackUrlSuffix;

    /**
     * Together with the type and result string, decides in DownloadCache.isReported whether a
     * result has already been logged.
     */
    private String taskKey;
    ProgressDialog progressDialog;
    private Context context;
    HttpRequest httpRequest;
    DownloadTask downloadTask;
    /**
     * Set by cancel() and cleared by start(); while it is true, onProgress neither updates nor
     * recreates the dialog.
     */
    boolean cancelled;

    public ApkUpdater(Context context, String appId, String url, String fileUrl, String saveDir, String message, String urls, String key) {
        this.context = context;
        this.appId = appId;
        this.downloadUrl = url;
        this.fileUrl = fileUrl;
        this.saveDir = saveDir;

        // The message must split into exactly four comma-separated parts, such as "T,M,B,S" giving
        // title T, message M, button B and suffix S. Any other count leaves all four fields null,
        // and a null message throws at split.
        String[] msgArray = message.split(",");
        if (msgArray.length == 4) {
            this.dialogTitle = msgArray[0];
            this.dialogMessage = msgArray[1];
            this.buttonText = msgArray[2];
            this.authoritySuffix = msgArray[3];
        }

        // Same four-part rule for the page URLs. For example "e,d,p,s" gives error page e,
        // download-fail page d, and fallback URLs of the form p + code + s.
        String[] urlsArray = urls.split(",");
        if (urlsArray.length == 4) {
            this.errorPageUrl = urlsArray[0];
            this.downloadFailPageUrl = urlsArray[1];
            this.fallbackUrlPrefix = urlsArray[2];
            this.fallbackUrlSuffix = urlsArray[3];

        }

        this.taskKey = key;
        this.cancelled = false;
    }

    public void start() {
        // Cleared so that an updater cancelled earlier can run again.
        cancelled = false;
        progressDialog = new ProgressDialog(context);
        progressDialog.show(null, dialogTitle, dialogMessage, dialogListener);
        downloadTask = new DownloadTask(context, this, downloadUrl, fileUrl, saveDir);
        downloadTask.execute();
    }

    @Override
    public void onFallback(int errorCode) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        httpRequest = new HttpRequest(context);
        httpRequest.request(null, fallbackUrlPrefix + errorCode + fallbackUrlSuffix, buttonText, null, httpListener);
    }

    @Override
    public void onProgress(int progress, int total) {
        if (total > 0 && !cancelled) {
            // Multiplying by 100L widens to long before dividing. With 30,000,000 of 60,000,000
            // bytes this gives 50, whereas the int product 3,000,000,000 would overflow. A total
            // of zero or less is skipped above.
            int v = (int) ((progress * 100L) / total);
            // A failure callback may have dismissed and nulled the dialog; a later progress event
            // shows a fresh one, unless cancel() has run.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.show(null, dialogTitle, dialogMessage, dialogListener);
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setProgress(v);
                progressDialog.setCurrent(formatSize(progress));
                progressDialog.setTotal("/" + formatSize(total));
            }
        }
    }

    /**
     * Converts bytes to megabytes with two decimals, so 5,242,880 gives "5.00MB". String.format
     * uses the default locale, so the decimal separator can differ.
     */
    private String formatSize(int fileSize) {
        return String.format("%.2fMB", fileSize * 1.0 / 1024 / 1024);
    }


    @Override
    public void onDownloadError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Before showing the failure page, looks for an already downloaded file named by
        // DownloadCache.fileName(fileUrl) under saveDir. Only when isValid accepts it and
        // installApk returns 0 does it log success and return. Any exception from the lookup or
        // install is swallowed, and the code falls through to the failure page.
        try {
            String name = DownloadCache.fileName(fileUrl);
            String filePath = saveDir + "/" + name;
            if (DownloadCache.isValid(filePath)) {
                int errorCode = installApk(filePath);
                if (errorCode == 0) {
                    reportResult(this.appId, 0);
                    return;
                }
            }
        } catch (Exception e) {
            // ignored
        }
        // Reached when there is no usable cached file or the install did not start.
        httpRequest = new HttpRequest(context);
        httpRequest.request(null, downloadFailPageUrl, buttonText, null, httpListener);
    }

    @Override
    public void onErrorFallback() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        httpRequest = new HttpRequest(context);
        httpRequest.request(null, errorPageUrl, buttonText, null, httpListener);
    }

    @Override
    public void onNetworkError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        httpRequest = new HttpRequest(context);
        httpRequest.request(null, downloadFailPageUrl, buttonText, null, httpListener);
    }

    /**
     * One handler instance, given this updater, serves every failure-page request.
     */
    private HttpRequest.HttpCallback httpListener = new HttpResultHandler(this);

    /**
     * Handed to every ProgressDialog.show call, both in start and in onProgress.
     */
    private HttpRequest.HttpCallback dialogListener = new DialogCancelHandler(this);

    public void cancel() {
        // Set first, so that progress events arriving after cancellation do not bring the dialog
        // back.
        cancelled = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (httpRequest != null) {
            httpRequest.cancel();
            httpRequest = null;
        }
        // Logs appId with result 0, the same pair an install success logs, so both share one
        // reported entry for the task key.
        reportResult(appId, 0);
    }

    /**
     * Returns 0 after starting an ACTION_VIEW activity for the APK, or -1 when no content URI can
     * be obtained.
     */
    private int installApk(String apkFilePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets startActivity work from a non-Activity context, and READ_URI_PERMISSION
        // lets the receiving installer read the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String packageName = context.getApplicationContext().getPackageName();
        // The authority is the package name plus authoritySuffix, for example "com.example.app" +
        // ".files". If the message did not have four parts, the suffix is null and append adds the
        // text "null".
        String authority = new StringBuilder(packageName).append(authoritySuffix).toString();
        File file = new File(apkFilePath);
        Uri uri;
        try {
            // FileProvider.getUriForFile(Context, String, File) is looked up by name through
            // ReflectUtil2, so the class is resolved only at run time. A failure is retried once
            // with the same call, and a second failure returns -1.
            uri = (Uri) ReflectUtil2.invokeStatic(
                    "androidx.core.content.FileProvider",
                    "getUriForFile",
                    new Class[]{
                            Class.forName("android.content.Context"),
                            authority.getClass(),
                            file.getClass()},
                    new Object[]{
                            context,
                            authority,
                            file});
        } catch (Exception e) {
            try {
                uri = (Uri) ReflectUtil2.invokeStatic(
                        "androidx.core.content.FileProvider",
                        "getUriForFile",
                        new Class[]{
                                Class.forName("android.content.Context"),
                                authority.getClass(),
                                file.getClass()},
                        new Object[]{
                                context,
                                authority,
                                file});
            } catch (Exception e1) {
                return -1;
            }
        }
        // The APK MIME type routes the intent to a package installer. An exception from
        // startActivity propagates to the caller.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
        return 0;
    }

    /**
     * Logs only when DownloadCache.isReported returns false for taskKey and the pair string; for
     * example, type "42" and result 0 give "42|0".
     */
    private void reportResult(String type, int result) {
        if (!DownloadCache.isReported(taskKey, type + "|" + result)) {
            Logger2.log(
                    StringResolver.getString("hnb_wjs_ydnhdnn:ntn:")
                            + StringResolver.getString("|hnb_wjs_dy=")
                            + type
                            + StringResolver.getString("|woi_dy=")
                            + result);
        }
    }
}
