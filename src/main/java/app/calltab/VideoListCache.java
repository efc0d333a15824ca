/*
 * Process-wide singleton whose public mutable fields are written by one screen and read by
 * another; nothing here sets or checks them, so they start as false, 0 or null.
 */
package app.calltab;

import com.garnobex.incall.bean.ContentInfoBean;

import java.util.ArrayList;

/**
 * Holds the list of the first module that delivered ten or more items, for the video page.
 */
public class VideoListCache {
    private static final VideoListCache INSTANCE = new VideoListCache();

    public boolean moduleBound;
    public int moduleId;
    public ArrayList<ContentInfoBean> contents;
    public ArrayList<ContentInfoBean> firstContents;
    public boolean pendingOpen;
    public int position;

    public static VideoListCache getInstance() {
        return INSTANCE;
    }
}
