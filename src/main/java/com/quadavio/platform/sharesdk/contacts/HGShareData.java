/*
 * Holds the content of one share request: text, a link, image paths or raw image bytes, custom
 * data and a share code. The setters for content return this, so a request can be built as one
 * chained expression. The share code setter returns void and cannot be chained.
 */
package com.quadavio.platform.sharesdk.contacts;

import java.util.Map;

public class HGShareData {

    private String title;
    private String desc;
    private String targetUrl;
    private String imgPath;
    private String thumbPath;
    private byte[] imgData;
    private Map<String, Object> customData;
    /**
     * Left at 0 until setShareCode is called.
     */
    private int shareCode;

    public String getTitle(){
       return this.title;
    }

    public String getDesc(){
        return this.desc;
    }

    public String getImgPath(){
        return this.imgPath;
    }

    public byte[] getImgData(){
        return this.imgData;
    }

    public String getTargetUrl(){
        return this.targetUrl;
    }

    public String getThumbPath(){
        return this.thumbPath;
    }

    public Map<String,Object> getCustomData(){
        return this.customData;
    }

    public HGShareData setTitle(String title) {
        this.title = title;
        return this;
    }

    public HGShareData setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public HGShareData setImgPath(String imgPath) {
        this.imgPath = imgPath;
        return this;
    }


    public HGShareData setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
        return this;
    }


    public HGShareData setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    /**
     * Keeps the caller's array itself, so later changes the caller makes to the array show through
     * getImgData.
     */
    public HGShareData setImgData(byte[] bytes) {
        this.imgData = bytes;
        return this;
    }

    /**
     * Stores the map reference as given; null is accepted and returned unchanged by getCustomData.
     */
    public HGShareData setCustomData( Map<String ,Object> customData){
        this.customData = customData;
        return this;
    }

    /**
     * Returns void, unlike the other setters, so it has to be a separate statement after a chain.
     */
    public void setShareCode(int shareCode){
        this.shareCode = shareCode;
    }

    public int getShareCode(){
        return this.shareCode;
    }
}
