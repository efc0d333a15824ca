/*
 * Serializable pair of a ContentInfoBean and an optional otherMsg. fromJson builds it from one
 * server item, and the int constructor makes a stub that carries only a mapid.
 */
package com.garnobex.incall.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One content item of a module.
 */
public class ContentBean implements Serializable {
    private ContentInfoBean contentInfo;
    private String otherMsg;

    public ContentBean() {
    }

    public ContentBean(int mapid) {
        contentInfo = new ContentInfoBean();
        contentInfo.setMapid(mapid);
    }

    public ContentInfoBean getContentInfo() {
        return contentInfo;
    }

    public void setContentInfo(ContentInfoBean contentInfo) {
        this.contentInfo = contentInfo;
    }

    public String getOtherMsg() {
        return otherMsg;
    }

    public void setOtherMsg(String otherMsg) {
        this.otherMsg = otherMsg;
    }

    public static ContentBean fromJson(JSONObject o) {
        ContentBean bean = new ContentBean();
        JSONObject info = o.optJSONObject("contentInfo");
        // A missing or non-object contentInfo leaves the field null, so readers have to handle a
        // bean without details.
        bean.contentInfo = info == null ? null : ContentInfoBean.fromJson(info);
        bean.otherMsg = ContentInfoBean.string(o, "otherMsg");
        return bean;
    }
}
