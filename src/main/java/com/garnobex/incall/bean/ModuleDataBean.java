/*
 * Tree of server modules. fromJson reads the id, name and page numbers, recurses into childmodules
 * and turns contents into ContentBeans. Both lists are non-null after fromJson and are empty when
 * their key is missing or is not an array.
 */
package com.garnobex.incall.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One module of the content server: its child modules, and one page of its contents.
 */
public class ModuleDataBean implements Serializable {
    private int moduleId;
    private String moduleName;
    private int pageid;
    private int pages;
    private List<ModuleDataBean> childmodules;
    private List<ContentBean> contents;

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public int getPageid() {
        return pageid;
    }

    public void setPageid(int pageid) {
        this.pageid = pageid;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public List<ModuleDataBean> getChildmodules() {
        return childmodules;
    }

    public void setChildmodules(List<ModuleDataBean> childmodules) {
        this.childmodules = childmodules;
    }

    public List<ContentBean> getContents() {
        return contents;
    }

    public void setContents(List<ContentBean> contents) {
        this.contents = contents;
    }

    public static ModuleDataBean fromJson(JSONObject o) {
        ModuleDataBean bean = new ModuleDataBean();
        bean.moduleId = o.optInt("moduleId");
        bean.moduleName = ContentInfoBean.string(o, "moduleName");
        // pageid and pages read 0 when absent or not numeric.
        bean.pageid = o.optInt("pageid");
        bean.pages = o.optInt("pages");
        // The recursion has no depth limit, so the nesting in the JSON sets the stack depth.
        bean.childmodules = new ArrayList<>();
        JSONArray children = o.optJSONArray("childmodules");
        // The null check sits in the loop condition, so a missing array runs no iterations and
        // leaves the empty list.
        for (int i = 0; children != null && i < children.length(); i++) {
            // Each element must be a JSON object: otherwise optJSONObject returns null, and
            // fromJson then throws a NullPointerException that reaches the caller.
            bean.childmodules.add(fromJson(children.optJSONObject(i)));
        }
        bean.contents = new ArrayList<>();
        JSONArray contents = o.optJSONArray("contents");
        for (int i = 0; contents != null && i < contents.length(); i++) {
            // The same rule holds here: every element of contents has to be a JSON object.
            bean.contents.add(ContentBean.fromJson(contents.optJSONObject(i)));
        }
        return bean;
    }
}
