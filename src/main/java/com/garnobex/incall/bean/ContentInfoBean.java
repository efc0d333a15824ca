/*
 * Serializable record of one content item with plain getters and setters. fromJson reads the ten
 * server fields through optInt and string, so a missing key never throws. It leaves
 * randomCountText and randomCountTextDownload null until their setters fill them.
 */
package com.garnobex.incall.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The details of one content item. The two count texts are made on the client.
 */
public class ContentInfoBean implements Serializable {
    /**
     * The only field that ContentBean's int constructor sets.
     */
    private int mapid;
    private int paytype;
    private int resourctype;
    private int chargetype;
    private String name;
    private String dpreview;
    private String developer;
    private String videoUrl;
    private String downurl;
    private String versionName;
    private String randomCountText;
    private String randomCountTextDownload;

    public int getMapid() {
        return mapid;
    }

    public void setMapid(int mapid) {
        this.mapid = mapid;
    }

    public int getPaytype() {
        return paytype;
    }

    public void setPaytype(int paytype) {
        this.paytype = paytype;
    }

    public int getResourctype() {
        return resourctype;
    }

    public void setResourctype(int resourctype) {
        this.resourctype = resourctype;
    }

    public int getChargetype() {
        return chargetype;
    }

    public void setChargetype(int chargetype) {
        this.chargetype = chargetype;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDpreview() {
        return dpreview;
    }

    public void setDpreview(String dpreview) {
        this.dpreview = dpreview;
    }

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getDownurl() {
        return downurl;
    }

    public void setDownurl(String downurl) {
        this.downurl = downurl;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getRandomCountText() {
        return randomCountText;
    }

    public void setRandomCountText(String randomCountText) {
        this.randomCountText = randomCountText;
    }

    public String getRandomCountTextDownload() {
        return randomCountTextDownload;
    }

    public void setRandomCountTextDownload(String randomCountTextDownload) {
        this.randomCountTextDownload = randomCountTextDownload;
    }

    /**
     * Builds a fresh bean on each call; a key holding the wrong type does not throw but reads as 0
     * or as its string form.
     */
    public static ContentInfoBean fromJson(JSONObject o) {
        ContentInfoBean bean = new ContentInfoBean();
        // optInt gives 0 for a missing key or a non-numeric value and coerces numeric strings, so
        // "12" reads as 12.
        bean.mapid = o.optInt("mapid");
        bean.paytype = o.optInt("paytype");
        bean.resourctype = o.optInt("resourctype");
        bean.chargetype = o.optInt("chargetype");
        bean.name = string(o, "name");
        bean.dpreview = string(o, "dpreview");
        bean.developer = string(o, "developer");
        bean.videoUrl = string(o, "videoUrl");
        bean.downurl = string(o, "downurl");
        bean.versionName = string(o, "versionName");
        return bean;
    }

    /**
     * The string under the key, or null for a JSON null or a missing key.
     */
    static String string(JSONObject o, String key) {
        // Checking isNull first keeps optString from turning a JSON null into the four-letter text
        // null; a number value comes back in string form, so 5 reads as "5".
        return o.isNull(key) ? null : o.optString(key);
    }
}
