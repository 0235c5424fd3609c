/*
 * Static helpers for the share SDK: reading the JSON config from assets, turning files into
 * shareable URIs, encoding bitmaps, staging images into a share cache folder, saving bytes to disk
 * and choosing a share type from the share data. The staging and move helpers all copy through
 * moveFileCompat, which deletes any existing target first. It returns a path or name on success
 * and null on failure, so callers test for a non-empty or non-null result.
 */
package com.quadavio.platform.sharesdk.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.quadavio.platform.sharesdk.contacts.HGShareData;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Reads the asset HGShareSDKConfig.json line by line, joining lines without newlines, and
     * returns null when the asset cannot be read, is empty or is not valid JSON.
     */
    public static JSONObject readLocalConfigMapping(Context context){
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bf = null;
        try {
            AssetManager assetManager=context.getAssets();
            bf = new BufferedReader(new InputStreamReader(
                    assetManager.open("HGShareSDKConfig.json")));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bf != null)
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        if (stringBuilder.length() != 0) {
            try {
                return new JSONObject(stringBuilder.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Same mapping as the Weibo helper but under the .hgShareProvider authority, so on Android N
     * and later the file must lie in paths that provider declares; failures give null.
     */
    public static Uri getUriFromFile(Context context, File file) {
        Uri uri = null;
        if (file != null && file.exists()) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(context,
                            context.getPackageName() + ".hgShareProvider",
                            file);
                } else {
                    uri = Uri.fromFile(file);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return uri;
    }

    /**
     * Encodes as PNG, which is lossless, so the quality argument has no effect; with needRecycle
     * true the bitmap is recycled after encoding and must not be used again.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies, rather than moves, the file into the external cache share folder under its own name,
     * and the source stays in place. A file already in that folder is returned as is; a missing
     * source or a failed copy gives null.
     */
    public static File moveToShare(Context context,String filePath) {
        //将临时文件转移到share缓存目录下
        File imgFile = new File(filePath);
        File imgFileShare = null;

        if (!imgFile.exists()) {
            imgFile = null;
        } else if (imgFile.getParent() == null || !imgFile.getParent().equals(context.getExternalCacheDir() + "/share")) {
            imgFileShare = new File(context.getExternalCacheDir() + "/share" + "/" + imgFile.getName());
            File dir = new File(context.getExternalCacheDir() + "/share");
            if (!dir.exists()){
                dir.mkdirs();
            }
            String result = moveFileCompat(imgFile, imgFileShare);

            if (!TextUtils.isEmpty(result)) {
                imgFile = imgFileShare;
            } else {
                imgFile = null;
            }
        }
        return imgFile;
    }

    /**
     * Like moveToShare but for the internal cache share folder, and it first deletes every earlier
     * file whose name starts with shareCache, so staged copies do not pile up there.
     */
    public static File moveToCacheShare(Context context,String filePath) {
        //将临时文件转移到share缓存目录下
        File imgFile = new File(filePath);
        File imgFileShare = null;

        if (!imgFile.exists()) {
            imgFile = null;
        } else if (imgFile.getParent() == null || !imgFile.getParent().equals(context.getCacheDir() + "/share")) {
            //删除之前的图片文件
            File dir = new File(context.getCacheDir() + "/share");

            try {
                if (dir.exists() && dir.isDirectory()) {
                    File[] files = dir.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            Log.d("HGSHARE","fileName" + file.getName());
                            Pattern pattern = Pattern.compile("shareCache.*");
                            if (pattern.matcher(file.getName()).matches()) {
                                file.delete();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Names the copy by seconds since the epoch, e.g. currentTimeMillis 5000999 gives
            // shareCache-5000.png; the name always ends in .png whatever the source format.
            imgFileShare = new File(context.getCacheDir() + "/share" + "/" + "shareCache-" + (System.currentTimeMillis() / 1000) + ".png");
            if (!dir.exists()) dir.mkdirs();
            String result = moveFileCompat(imgFile, imgFileShare);

            if (!TextUtils.isEmpty(result)) {
                imgFile = imgFileShare;
            } else {
                imgFile = null;
            }
        }
        return imgFile;
    }

    /**
     * Splits subPath into folders and a file name, renames oldFile to that name in its own folder,
     * creates the target folders and copies it there. Example: target "/a/b/" and subPath
     * "/x/y/pic.png" give fileName pic.png and currentPath "/x/y", and the copy lands at
     * /a/b//x/y/pic.png, which File treats as /a/b/x/y/pic.png. Returns false when the rename or
     * folder creation fails.
     */
    public static synchronized boolean moveFile(File oldFile, String mTargetPath, String subPath) {
        if (mTargetPath.endsWith("/")) {
            mTargetPath = mTargetPath.substring(0, mTargetPath.length() - 1);
        }
        StringBuilder mSubPath = subPath.startsWith("/") ? new StringBuilder(subPath.substring(1)) : new StringBuilder(subPath);

        String fileName;
        StringBuilder currentPath = new StringBuilder();
        String[] paths = mSubPath.toString().split("/");

        if (paths.length > 1) {
            fileName = paths[paths.length - 1];
            for (int i = 0; i < paths.length - 1; i++) {
                currentPath.append("/").append(paths[i]);
            }
        } else {
            fileName = mSubPath.toString();
        }

        //rename同级目录可以这样用
        boolean rnSuccess = oldFile.renameTo(new File(oldFile.getParent() + "/" + fileName));
        if (!rnSuccess) {
            return false;
        } else {
            oldFile = new File(oldFile.getParent() + "/" + fileName);
        }

        File newFile = new File(mTargetPath + "/" + currentPath);
        //如果目标文件夹不存在 创建文件夹
        if (!newFile.exists()) {
            boolean success = newFile.mkdirs();
            if (!success) {
                return false;
            }
        }
        //移动文件
        String realPath = moveFileCompat(oldFile, new File(mTargetPath + "/" + currentPath + "/" + fileName));
        return realPath != null;
    }

    /**
     * Chooses the richest type the data supports: image plus title or description gives
     * imageAndText, image alone gives image, title or description alone gives text, and null or
     * empty data gives an empty string.
     */
    public static String getShareType(HGShareData hgShareData) {
        if(hgShareData == null){
            return "";
        }

        if (!TextUtils.isEmpty(hgShareData.getImgPath()) && (!TextUtils.isEmpty(hgShareData.getTitle()) || !TextUtils.isEmpty(hgShareData.getDesc()))) {
            return "imageAndText";
        }

        if (!TextUtils.isEmpty(hgShareData.getImgPath())) {
            return "image";
        }

        if (TextUtils.isEmpty(hgShareData.getTitle()) && TextUtils.isEmpty(hgShareData.getDesc())) {
            return "";
        }

        return "text";
    }

    /**
     * Returns false for null or empty bytes or any write error; an existing file at imagePath is
     * overwritten, and missing parent folders are created first.
     */
    public static boolean saveImage(byte[] bt, String imagePath) {
        FileOutputStream fos = null;
        boolean result = false;

        if (bt == null || bt.length == 0) {
            return result;
        }

        try {
            File file = new File(imagePath);
            File parentFile = file.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }

            fos = new FileOutputStream(file);
            fos.write(bt);
            fos.flush();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return result;
    }

    /**
     * The target is deleted first because Files.copy without a replace option fails when the
     * target exists. On Android O and later it returns the target's full path; below O it copies
     * in 1 KB chunks and returns only the file name. The source file is never removed.
     */
    private static String moveFileCompat(File targetFile, File endFile) {
        String resultPath = null;

        if (endFile.exists()) {
            endFile.delete();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Files.copy(targetFile.toPath(), endFile.toPath());
                resultPath = endFile.getPath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            boolean success = true;
            //有重名输出文件并覆盖
            if (endFile.exists()) {
                //将原有的重名文件删除
                success = endFile.delete();
            }

            if (!success) {
                return resultPath;
            }

            try (FileInputStream inPut = new FileInputStream(targetFile);
                 FileOutputStream outPut = new FileOutputStream(endFile)) {
                int bytesRead = 0;
                byte[] buffer = new byte[1024];
                while ((bytesRead = inPut.read(buffer)) != -1) {
                    outPut.write(buffer, 0, bytesRead);
                }
                inPut.close();
                outPut.flush();
                outPut.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                success = false;
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }

            if (success) {
                resultPath = endFile.getName();
            }
        }
        return resultPath;
    }
}
