/*
 * Serializable bundle of parameters for unpacking a downloaded file. The constructor sets
 * location, size, target path, source URL and id. setUpdateType and setMd5Check add the update and
 * md5 settings afterwards.
 */
package com.quadavio.download.contacts;

import java.io.Serializable;

public class HGUnzipParams implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -7620435178023928252L;
    public String filePath;
    public long fileSize;
    public String unzipPath;
    public String subPath;
    public int fileId;
    public String downloadUrl;
    /**
     * Stays -1 until setMd5Check supplies a value.
     */
    public int checkType = -1;
    public String md5;
    public String ipHost;
    public boolean isFullPath = false;
    public boolean isUpdate = false;
    public boolean isUsePatch = false;
    public String base = "";


    public HGUnzipParams(String filePath, long fileSize, String unzipPath, String downloadUrl, int fileId, String subPath) {
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.unzipPath = unzipPath;
        this.downloadUrl = downloadUrl;
        this.fileId = fileId;
        this.subPath = subPath;
    }

    /**
     * Sets all four update fields at once; base replaces its default of "".
     */
    public void setUpdateType(boolean isUpdate, boolean isUsePatch, String base, boolean isFullPath) {
        this.isUpdate = isUpdate;
        this.isUsePatch = isUsePatch;
        this.base = base;
        this.isFullPath = isFullPath;
    }

    /**
     * Sets checkType, md5 and ipHost together, so none of the three is updated without the others.
     */
    public void setMd5Check(int checkType, String md5, String ipHost){
        this.checkType = checkType;
        this.md5 = md5;
        this.ipHost = ipHost;
    }
}
