package com.quadavio.bulletin.bean;

/**
 * One online bulletin of an info response.
 */
public class BulletinItemResponse {
    public String cid;
    public int version;
    public boolean isNeedRedDot;
    public boolean isNeedPopup;
}
