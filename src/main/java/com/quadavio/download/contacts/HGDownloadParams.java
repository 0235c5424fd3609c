/*
 * Serializable parameters for one download, holding patch and update settings beside the plain
 * URL, size, name, id, path and MD5. The constructor leaves isUpdate, isUsePatch and isFullPath
 * false, and setUpdateType sets all three together.
 */
package com.quadavio.download.contacts;

import java.io.Serializable;

public class HGDownloadParams implements Serializable {
    /**
     * Fixed so serialized instances still load after compatible field changes.
     */
    private static final long serialVersionUID = -7620435178023928252L;

    public boolean isUpdate;
    public boolean isUsePatch;

    public String downloadUrl;
    public long totalSize;
    public String fileName;
    public String path;
    public String patchUrl;
    public String baseFile;
    public String md5;

    public boolean isFullPath = false;

    public int fileId;

    public HGDownloadParams(String downloadUrl, long totalSize, String fileName, int fileId, String path,String patchUrl, String baseFile, String md5) {
        this.downloadUrl = downloadUrl;
        this.totalSize = totalSize;
        this.fileName = fileName;
        this.fileId = fileId;
        this.path = path;
        this.isUsePatch = false;
        this.patchUrl = patchUrl;
        this.baseFile = baseFile;
        this.md5 = md5;
    }

    public void setUpdateType(boolean isUpdate, boolean isUsePatch, boolean isFullPath){
        this.isUpdate = isUpdate;
        this.isUsePatch = isUsePatch;
        this.isFullPath = isFullPath;
    }
}
