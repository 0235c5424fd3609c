package com.quadavio.bulletin.bean;

import java.io.Serializable;

/**
 * Local state of one bulletin, serialized into the disk cache.
 */
public class Bulletin implements Serializable {
    private static final long serialVersionUID = 1L;

    public String cid;
    public int type;
    public int version;
    public boolean isOpen;
    public boolean isRead;

    @Override
    public String toString() {
        return "Bulletin{cid=" + cid + ", type=" + type + ", version=" + version + ", isOpen=" + isOpen + ", isRead=" + isRead + "}";
    }
}
