/*
 * Static, stateless helpers that produce speed and progress text, sum the unpacked size of zip
 * archives, prune a cache directory, move files into target folders, hash files with MD5 and
 * detect the network type. Both moveData and moveFile finish each file through moveFileCompat. On
 * API 26 and later it uses Files.move; otherwise it deletes an existing target, tries renameTo and
 * falls back to a byte copy. moveFile first confines the destination to its target directory with
 * isInsideDir, while clearCache and deleteDirectory remove entries through deleteFile and the
 * recursive deleteDirectory. Failures mostly come back as null or false after a printed stack
 * trace or log line, not as exceptions.
 */
package com.quadavio.download.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.quadavio.download.contacts.HGUnzipParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 下载utils helper类
 */
public class HGDownloadKt {

    //--------------------------------------------
    // Bg下载工具类
    //--------------------------------------------

    /**
     * 获取后台下载通知使用的 smallIcon
     *
     * @param context context
     * @return resId
     */
    public static int getSmallIconId(Context context) {
        // getIdentifier returns 0 when the app ships no drawable with this name, so callers get 0
        // rather than an exception.
        return context.getResources().getIdentifier("hg_background_download_notification_icon", "drawable", context.getPackageName());
    }

    /**
     * 判断字符串是否包含非 ASCII 字符, 空字符串返回 true
     *
     * @param inputUrl inputUrl
     * @return boolean
     */
    public static boolean hasNoASCII(String inputUrl) {
        // Any char above 0x7F matches, e.g. 'é' (0xE9) or a CJK character. A null input throws.
        char[] ch = inputUrl.toCharArray();
        if (ch.length == 0) {
            return true;
        } else {
            boolean is = false;
            for (char c : ch) {
                is = c > 0x7F;
                if (is) {
                    return true;
                }
            }
            return false;
        }
    }


    /**
     * 获取download Speed 下载速率
     *
     * @param size size
     * @return timeSpeed
     */
    public static String getDownLoadSpeed(long size) {
        String downSpeed;
        // Integer division by 1024: e.g. 5000 bytes gives 4KB/S; -1 gives 0KB/S, and any other
        // value below 1024, including 0, is reported as 1KB/S.
        if (size / 1024 > 0) {
            downSpeed = Long.valueOf(size / 1024) + "KB/S";
        } else if (size == -1) {
            downSpeed = "0KB/S";
        } else {
            downSpeed = "1KB/S";
        }
        return downSpeed;
    }

    /**
     * 获取下载的 文字形式
     *
     * @param hasLength hasLength
     * @param allLength allLength
     * @return details
     */
    public static String getDownloadProgress(long hasLength, long allLength) {
        String hasLengthInfo;
        String allLengthInfo;
        // Each length switches to MB once it reaches 1048576 bytes and is truncated, not rounded:
        // e.g. (512000, 3145728) gives "500KB/3MB" and (1572863, 2097152) gives "1MB/2MB".
        if (hasLength / 1024 / 1024 > 0) {
            hasLengthInfo = hasLength / 1024 / 1024 + "MB";
        } else {
            hasLengthInfo = hasLength / 1024 + "KB";
        }
        if (allLength / 1024 / 1024 > 0) {
            allLengthInfo = allLength / 1024 / 1024 + "MB";
        } else {
            allLengthInfo = allLength / 1024 + "KB";
        }
        return hasLengthInfo + "/" + allLengthInfo;
    }

    /**
     * 获取解压 总大小
     *
     * @param list linkedList
     * @return 大小
     */
    public static Long getTotalDecompressSize(LinkedList<HGUnzipParams> list) {
        // Sums the uncompressed sizes declared by each archive's entries; missing archives add
        // nothing. An entry whose header states no size is read through to count its bytes. A read error stops that archive
        // but keeps what was already added.
        long size = 0;
        for (HGUnzipParams hgUnzipParams : list) {
            File file = new File(hgUnzipParams.filePath);
            // 获取本地文件的长度
            if (file.exists()) {
                // The stream is opened per archive and closed by try-with-resources even when
                // reading fails.
                try (ZipInputStream zin = new ZipInputStream(new FileInputStream(hgUnzipParams.filePath))) {
                    ZipEntry entry;
                    while ((entry = zin.getNextEntry()) != null) {
                        long entrySize = entry.getSize();
                        if (entrySize < 0) {
                            entrySize = 0;
                            byte[] buffer = new byte[1024];
                            int read;
                            while ((read = zin.read(buffer)) != -1) {
                                entrySize += read;
                            }
                        }
                        size += entrySize;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return size;
    }

    //--------------------------------------------
    // 管理缓存工具类
    //--------------------------------------------

    /**
     * 清除文件缓存
     *
     * @param filePath      路径path
     * @param versionIdList versionId列表
     */
    public static void clearCache(String filePath, String[] versionIdList) {
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File path = new File(filePath);
        if (path.exists() && path.isDirectory()) {
            // Removes every direct regular file except index.json and every subdirectory whose
            // name is not in versionIdList; e.g. with ["12"], folder 12 and index.json stay while
            // folder 11 and a.zip go.
            for (File file : path.listFiles()) {
                if (file.isFile()) {
                    if (!file.getName().equals("index.json")) {
                        boolean isRemove = deleteFile(file.getAbsolutePath());
                        // The first failed deletion stops the whole sweep and leaves later entries
                        // in place; nothing is reported to the caller.
                        if (!isRemove) {
                            break;
                        }
                    }
                } else if (file.isDirectory() && !Arrays.asList(versionIdList).contains(file.getName())) {
                    // 需要排除versionId列表以及index.json
                    boolean isRemove = deleteDirectory(file.getAbsolutePath());
                    if (!isRemove) {
                        break;
                    }
                }
            }
        }
    }

    //--------------------------------------------
    // 文件工具类
    //--------------------------------------------

    /**
     * url去除query 参数
     *
     * @param url url
     * @return ret
     */
    public static String urlWithOutQuery(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        } else {
            try {
                URI aURI = new URI(url);
                URI newURI = new URI(aURI.getScheme(), aURI.getAuthority(), aURI.getPath(), null, aURI.getFragment());
                return newURI.toString();
            } catch (URISyntaxException e) {
                e.printStackTrace();
                return url;
            }
        }
    }


    /**
     * Recursively deletes a directory depth-first and returns true only if it and all its contents
     * were removed; a missing path or a plain file returns false.
     */
    public static boolean deleteDirectory(String filePath) {
        boolean flag = true;

        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }

        for (File file : dirFile.listFiles()) {
            if (file.isFile()) {
                flag = deleteFile(file.getAbsolutePath());
                // Stops at the first child that cannot be deleted; the directory itself is then
                // kept and false propagates up through every recursive level.
                if (!flag) {
                    break;
                }
            } else if (file.isDirectory()) {
                flag = deleteDirectory(file.getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            return false;
        }

        return dirFile.delete();
    }

    /**
     * Lists absolute paths of the regular files directly inside the directory, without descending
     * into subdirectories; a missing path or non-directory gives an empty list, never null.
     */
    public static List<String> getAllFiles(String patches) {
        List<String> fileList = new ArrayList<>();
        File rootPath = new File(patches);

        if (rootPath.exists() && rootPath.isDirectory()) {
            File[] childFile = rootPath.listFiles();
            if (childFile != null) {
                for (File file : childFile) {
                    if (file.isFile()) {
                        fileList.add(file.getAbsolutePath());
                    }
                }
            }
        }

        return fileList;
    }

    /**
     * 移动文件
     *
     * @param source        源文件
     * @param target        目标文件夹
     * @param isRenameExist 如果重名是否重命名, true: 如果存在跳过; false: 重命名,命名规则:源文件名称(1), 源文件名称(2).... 直到重命名的文件不相同为止
     * @return 移动成功的文件结果
     */
    public static List<String> moveData(File source, File target, boolean isRenameExist) {
        // Null arguments return null instead of a list; the recursive call below always passes two
        // non-null files, so it always gets a list back.
        if (source == null || target == null) {
            return null;
        }
        if (!target.exists()) {
            target.mkdirs();
        } else if (!target.isDirectory()) {
            throw new IllegalArgumentException("target must is directory!!!");
        }
        String from = source.getPath();
        String to = target.getPath();
        String[] list;
        // A single file is treated as a one-name listing of its parent, so the loop below serves
        // both cases: moving /a/x.txt into /b produces /b/x.txt.
        if (source.isDirectory()) {
            list = source.list();
        } else {
            list = new String[1];
            list[0] = source.getName();
            from = source.getParent();
        }

        List<String> moveList = new ArrayList<>();
        // moveFileCompat returns full paths on API 26 and later but bare names below it, so the
        // list's format depends on the device.
        for (String tmp : list) {
            File tempSource = new File(from + File.separator + tmp);
            File tempTarget = new File(to + File.separator + tmp);
            if (tempSource.isDirectory()) {
                List<String> childList = moveData(tempSource, tempTarget, isRenameExist);
                if (!childList.isEmpty()) {
                    moveList.addAll(childList);
                }
            } else if (tempTarget.exists()) {
                // With isRenameExist true a name clash skips the file and leaves it in the source;
                // with false the first free suffixed name is used, e.g. x(1).txt, then x(2).txt.
                if (!isRenameExist) {
                    int index = 1;
                    while (true) {
                        // The name is split at the last dot,
                        // e.g. "a.tar.gz" becomes "a.tar(1).gz", then "a.tar(2).gz".
                        int dot = tmp.lastIndexOf('.');
                        String name = (dot >= 0 ? tmp.substring(0, dot) : tmp) + "(" + index + ")";
                        if (dot >= 0) {
                            name = name + tmp.substring(dot);
                        }

                        tempTarget = new File(target, name);
                        if (!tempTarget.exists()) {
                            String result = moveFileCompat(tempSource, tempTarget);
                            if (result != null && result.length() != 0) {
                                moveList.add(result);
                            }
                            break;
                        }
                        index++;
                    }
                }
            } else {
                String result = moveFileCompat(tempSource, tempTarget);
                if (result != null && result.length() != 0) {
                    moveList.add(result);
                }
            }
        }

        // The source directory is removed only when it was emptied, so skipped or failed files
        // keep it in place.
        if (source.isDirectory() && (source.list() == null || source.list().length == 0)) {
            source.delete();
        }

        return moveList;
    }

    /**
     * 兼容sdk版本 移动文件
     *
     * @param oldFile 原始文件
     * @param newFile 新文件路径
     * @return 成功时返回新文件的路径或名称, 失败返回 null
     */
    private static String moveFileCompat(File oldFile, File newFile) {
        String moveResult = null;

        // On API 26 and later Files.move is called without REPLACE_EXISTING, so an existing target
        // makes it throw and the result stays null; the branch below instead deletes an existing
        // target first.
        if (Build.VERSION.SDK_INT >= 26) {
            Path oldPath = oldFile.toPath();
            Path newPath = newFile.toPath();

            try {
                Files.move(oldPath, newPath);
                moveResult = newFile.getPath();
            } catch (IOException e) {
                e.printStackTrace();             // 将错误打印出来
            }
        } else {
            //优先尝试低版本重命名
            //重命名成功，则直接移动文件成功
            if (newFile.exists()) {
                if (!newFile.delete()) {
                    return null;
                }
            }

            // renameTo can fail across file systems, hence the byte-copy fallback, which counts as
            // success only once the source is deleted.
            if (oldFile.renameTo(newFile)) {
                //返回new文件名称
                moveResult = newFile.getName();
            } else {
                //重命名失败，走传统流处理方式
                try (FileInputStream fosfrom = new FileInputStream(oldFile);
                     FileOutputStream fosto = new FileOutputStream(newFile)) {
                    byte[] bt = new byte[1024];
                    int c;
                    while ((c = fosfrom.read(bt)) != -1) {
                        fosto.write(bt, 0, c);
                    }
                    fosfrom.close();
                    fosto.flush();
                    fosto.close();
                    if (oldFile.delete()) {
                        moveResult = newFile.getName();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return moveResult;
    }


    /**
     * 删除单个文件
     *
     * @param filePath 文件路径名称
     * @return 是否删除成功
     */
    private static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // Returns false for a missing path or a directory, without deleting anything.
        if (file.exists() && file.isFile()) {
            return file.delete();
        }
        return false;
    }


    /**
     * 获取当前网络连接类型
     *
     * @param context context
     * @return "Wi-Fi", "Mobile data", 其他情况为 null
     */
    public static String isWifiConnected(Context context) {
        String connectStr = null;
        try {
            if (context != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // API 23 and later read the active network's transports; Wi-Fi is checked first,
                // so a network reporting both counts as Wi-Fi, and any other transport gives null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Network network = connectivityManager.getActiveNetwork();
                    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                    if (capabilities != null) {
                        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            connectStr = "Wi-Fi";
                        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            connectStr = "Mobile data";
                        }
                    }
                } else {
                    // Older releases use NetworkInfo and also require the network to be connected.
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                            connectStr = "Wi-Fi";
                        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                            connectStr = "Mobile data";
                        }
                    }
                }

            }
        } catch (Exception e) {
            // Any exception, e.g. a SecurityException from a missing network-state permission, is
            // logged at debug level and the result stays null.
            LogHelper.Log(0, e.toString());
        }
        return connectStr;
    }


    /**
     * 判断数组中包含指定的数
     *
     * @param s     s
     * @param state state
     * @return 是否成功
     */
    public static boolean checkState(int[] s, int state) {
        // Linear scan that stops at the first match; an empty array returns false.
        boolean is = false;
        for (int i : s) {
            is = i == state;
            if (is) {
                break;
            }
        }
        return is;
    }


    /**
     * 文件移动
     *
     * @param source    文件源文件
     * @param targetDir 文件目标文件夹
     * @param fileName  目标相对路径
     *
     *                  文件名示例: out/1.txt
     *
     *                  移动的方式:
     *                  1.在源文件所在目录将其重命名为最后一段文件名: 1.txt
     *                  2.在目标文件夹下创建子目录: targetDir/out，然后将 1.txt 移动到 targetDir/out 下
     */
    public static synchronized boolean moveFile(File source, String targetDir, String fileName) {
        // static synchronized serializes every moveFile call on the class lock, so concurrent
        // moves don't interleave their rename and move steps.
        boolean result = false;
        // 将targetDir 处理为没有尾 "/"
        String dir;
        if (targetDir.endsWith("/")) {
            dir = targetDir.substring(0, targetDir.length() - 1);
        } else {
            dir = targetDir;
        }
        // 将fileName 处理为没有首 "/"
        StringBuilder file;
        if (fileName.startsWith("/")) {
            file = new StringBuilder(fileName.substring(1));
        } else {
            file = new StringBuilder(fileName);
        }

        StringBuilder subDir;
        // e.g. "out/sub/1.txt" splits into file 1.txt and subDir "/out/sub", giving target dir +
        // "//out/sub/1.txt", whose repeated separator File collapses; a bare "1.txt" leaves subDir
        // empty.
        String[] pathList = file.toString().split("/");
        if (pathList.length > 1) {
            // file 取最后一段文件名
            // 子目录为前面的各段路径
            subDir = new StringBuilder();
            file = new StringBuilder(pathList[pathList.length - 1]);
            for (int i = 0; i < pathList.length - 1; i++) {
                subDir.append("/").append(pathList[i]);
            }
        } else {
            // 文件夹为targetDir
            subDir = new StringBuilder();
        }

        // 目标文件必须位于目标文件夹内
        if (!isInsideDir(new File(dir + "/"), new File(dir + "/" + subDir + "/" + file))) {
            return false;
        }

        // 在源文件所在目录重命名
        boolean renameFile = source.renameTo(new File(source.getParent() + "/" + file));
        if (renameFile) {
            // 重命名后的文件
            File newSourceFile = new File(source.getParent() + "/" + file);
            // 目标文件夹
            File targetDirFile = new File(dir + "/" + subDir);
            boolean dirIsCreate;
            if (!targetDirFile.exists()) {
                dirIsCreate = targetDirFile.mkdirs();
            } else {
                dirIsCreate = true;
            }

            if (dirIsCreate) {
                File newTargetFile = new File(dir + "/" + subDir + "/" + file);
                // 将重命名文件移动到目标文件夹下
                String resultStr = moveFileCompat(newSourceFile, newTargetFile);
                // Success only needs a non-null result from moveFileCompat, whichever path or name
                // form it returns.
                result = resultStr != null;
            }
        }
        return result;
    }

    /**
     * 判断目标文件是否位于指定文件夹内
     *
     * @param baseDir 文件夹
     * @param target  目标文件
     * @return 是否位于文件夹内
     */
    private static boolean isInsideDir(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            // Appending the separator stops a sibling such as /data/app2 from matching base
            // /data/app; the base directory itself also fails the test.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * 获得文件的MD5信息
     *
     * @param filePath filePath filePath
     * @return 解析成功
     */
    public static String getFileMD5(String filePath) {
        String result;
        // The file is streamed in 1 KB chunks, so memory use does not grow with file size; any
        // failure, such as a missing file, returns null.
        try (InputStream inputStream = new FileInputStream(filePath)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                digest.update(buffer, 0, bytesRead);
            }
            byte[] md5Bytes = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte md5Byte : md5Bytes) {
                // Masking with 0xFF avoids sign extension, and single hex digits are zero-padded,
                // so the result is always 32 lowercase hex characters: byte 0x0A becomes "0a".
                String hex = Integer.toHexString(0xFF & md5Byte);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            result = hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
}
