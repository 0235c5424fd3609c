package com.quadavio.download.contacts;

/**
 * One item of a download task: 0 a file (HGDownloadFile), 1 a folder diff (HGDownloadFolders),
 * 2 an update file (HGDownloadUpdate).
 */
public interface HGDownloadBase {
    int getType();
}
