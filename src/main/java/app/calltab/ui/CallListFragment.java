/*
 * Shows a two-column grid of content cards and, outside collect mode, a row of module tabs above
 * it. The presenter built in createPresenter feeds showModules and showContents, and tab clicks,
 * refresh buttons and reaching the last card call back into it. In collect mode the tab row is
 * hidden and the cards come from the string set saved under key_collect_data, with per-file type,
 * picture and code entries looked up by file name; onResume compares that set with the held copy
 * and rebuilds on change. initViews fills the view fields that loadCollected and the listeners
 * use, so it must run first.
 */
package app.calltab.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovio.xeffect.effect.faceswap.video.FaceSwapVideoEditorActivity;
import com.syrovio.xeffect.effect.galtalix.GaltaLixEditorActivity;
import com.syrovio.xeffect.effect.video.ui.smallvideo.detail.HeadVideoEditorActivity;
import com.garnobex.incall.bean.ContentInfoBean;
import com.garnobex.incall.bean.ModuleDataBean;
import com.garnobex.incall.common.view.multistate.MultiStateLayout;
import com.slightlysweetcam.youtuo.studio.R;

import app.core.main.tracking.Analytics;
import app.image.ImageTransform;
import base.common.ClickGuard;
import core.mvp.presenter.BasePresenter;
import lib.base.core.util.SpHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class CallListFragment extends BasePresenterView<BasePresenter> implements ModuleView {
    /**
     * Created by the first setContents call and reused after that.
     */
    public VideoAdapter videoAdapter;
    public MultiStateLayout catalogStateLayout;
    public MultiStateLayout contentStateLayout;
    public RecyclerView contentList;
    public ImageView expandButton;
    public RecyclerView tabList;
    public TabAdapter tabAdapter;
    /**
     * Full module list from the last non-empty showModules; the expand click shows all of it, and
     * the collapse click shows its first four.
     */
    public List<ModuleDataBean> modules;
    /**
     * Starts false, so the tab row starts collapsed.
     */
    public boolean expanded;
    /**
     * Size of the saved set as read in initViews; onResume does not update it.
     */
    public int collectCount;
    /**
     * A separate copy of the saved favorites set, compared in onResume.
     */
    public HashSet<String> collectSet;
    /**
     * Set only by the one-argument constructor; the no-argument constructor leaves it false.
     */
    public boolean collectMode;

    public CallListFragment() {}

    /**
     * Static accessor that TabAdapter's click handler uses to reach this fragment's presenter.
     */
    public static BasePresenter presenterOf(CallListFragment fragment) {
        return fragment.presenter;
    }

    @Override
    public void initData(@Nullable Bundle bundle) {
        // Fails with NullPointerException before the page is tracked when host is unset.
        if (host == null) {
            throw new NullPointerException();
        }
        Analytics.instance.trackPage("head");
    }

    @Override
    public void initListeners() {
        // Each refresh button sets its own layout to state 4 and then asks the presenter to
        // reload: the catalog calls loadWallpaper and the content calls loadContents.
        catalogStateLayout.findViewById(R.id.layout_error).findViewById(R.id.btn_refresh).setOnClickListener(view -> {
            catalogStateLayout.setState(4);
            ((ModulePresenterContract) presenter).loadWallpaper();
        });
        contentStateLayout.findViewById(R.id.layout_error).findViewById(R.id.btn_refresh).setOnClickListener(view -> {
            contentStateLayout.setState(4);
            ((ModulePresenterContract) presenter).loadContents();
        });
        expandButton.setOnClickListener(view -> {
            // The collapse path reads indices 0 to 3 of modules; the button is only made visible
            // when showModules got five or more modules.
            if (expanded) {
                // collapse back to the first four tabs
                expandButton.setImageResource(R.drawable.main_tab_expend);
                ArrayList<ModuleDataBean> list = new ArrayList<>();
                for (int index = 0; index < 4; index++) {
                    list.add(modules.get(index));
                }
                tabAdapter.modules = list;
                tabAdapter.notifyDataSetChanged();
            } else {
                expandButton.setImageResource(R.drawable.main_tab_close);
                tabAdapter.modules = modules;
                tabAdapter.notifyDataSetChanged();
            }
            // Toggled after the branch, so the branch tests the state from before the click.
            expanded = !expanded;
        });
    }

    @Override
    public BasePresenter createPresenter() {
        return new ModulePresenter(this);
    }

    @Override
    public void initViews() {
        catalogStateLayout = rootView.findViewById(R.id.msl_catalog);
        contentStateLayout = rootView.findViewById(R.id.msl_content);
        contentList = rootView.findViewById(R.id.rv_content);
        expandButton = rootView.findViewById(R.id.tab_expend);
        tabList = rootView.findViewById(R.id.tab_expend_ly);
        // Two columns; onBindViewHolder sizes each card to half the list's inner width.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        contentList.setLayoutManager(manager);
        contentList.setHasFixedSize(true);
        contentList.setItemAnimator(null);
        // collectMode must already be set by the constructor for this branch to run.
        if (collectMode) {
            SpHelper store = SpHelper.getInstance(context);
            // A copy, so onResume can tell a later edit of the saved set from what is shown.
            collectSet = new HashSet<>(store.preferences.getStringSet("key_collect_data", new HashSet<>()));
            collectCount = collectSet.size();
            loadCollected();
            rootView.findViewById(R.id.appbar).setVisibility(View.GONE);
        }
    }

    // Builds the list from the locally saved favorites.
    public final void loadCollected() {
        SpHelper store = SpHelper.getInstance(context);
        ArrayList<ContentInfoBean> list = new ArrayList<>();
        for (String path : collectSet) {
            ContentInfoBean bean = new ContentInfoBean();
            // The kept name includes the leading separator, e.g. "/a/b/c.mp4" gives "/c.mp4", so
            // the keys read are "/c.mp4_type", "/c.mp4_pic" and "/c.mp4_code". A path with no
            // separator gives -1 from lastIndexOf and makes substring throw.
            String fileName = path.substring(path.lastIndexOf(File.separator));
            int type = store.preferences.getInt(fileName + "_type", 0);
            // For types 2 and 3 the path goes into the developer field, which the binder loads as
            // a GIF. Other types keep it as the video URL, and their preview comes from the _pic
            // entry.
            if (type != 2 && type != 3) {
                bean.setVideoUrl(path);
            } else {
                bean.setDeveloper(path);
            }
            bean.setPaytype(type);
            // A fresh random mapid is given on every rebuild, so ids differ between loads.
            bean.setMapid(new Random().nextInt());
            bean.setDpreview(store.getString(fileName + "_pic", ""));
            bean.setName("");
            bean.setVersionName(store.getString(fileName + "_code", ""));
            ModulePresenter.formatDownloadCount(bean);
            ModulePresenter.randomCountBeanText(bean);
            list.add(bean);
        }
        // With no favorites, the catalog layout is hidden, the collect_none view is shown and the
        // catalog gets state 3.
        if (list.isEmpty()) {
            catalogStateLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.collect_none).setVisibility(View.VISIBLE);
            catalogStateLayout.setState(3);
        } else {
            rootView.findViewById(R.id.collect_none).setVisibility(View.GONE);
            contentStateLayout.setState(1);
            catalogStateLayout.setState(1);
            setContents(list);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The saved set is read again and the list reloaded when it differs from the one shown.
        if (collectMode) {
            Set<String> saved = SpHelper.getInstance(context).preferences.getStringSet("key_collect_data", new HashSet<>());
            // Set equality compares contents only, so the order in which entries are returned does
            // not matter. The copy keeps the held set apart from the one preferences returned.
            if (!saved.equals(collectSet)) {
                collectSet = new HashSet<>(saved);
                loadCollected();
            }
        }
    }

    public CallListFragment(boolean collectMode) {
        this.collectMode=collectMode;
    }

    @Override
    public void showModules(List<ModuleDataBean> modules) {
        // Ignored in collect mode, where no tab row is built.
        if (!collectMode) {
            if (modules != null && !modules.isEmpty()) {
                catalogStateLayout.setState(1);
                // count is the smaller of the size and 4. For example, 3 modules give 3 tabs and
                // no expand button, while 7 modules give 4 tabs and a visible button.
                if (modules.size() < 5) {
                    expandButton.setVisibility(View.GONE);
                } else {
                    expandButton.setVisibility(View.VISIBLE);
                }
                ArrayList<ModuleDataBean> list = new ArrayList<>();
                int count = modules.size() < 4 ? modules.size() : 4;
                for (int index = 0; index < count; index++) {
                    list.add(modules.get(index));
                }
                // Four columns, so the collapsed four tabs fill one row.
                GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
                tabList.setLayoutManager(manager);
                tabList.setHasFixedSize(true);
                tabList.setItemAnimator(null);
                tabList.addItemDecoration(new TabSpacingDecoration(this));
                tabAdapter = new TabAdapter(list);
                tabList.setAdapter(tabAdapter);
                ((ModulePresenterContract) presenter).setModule(modules.get(0));
                this.modules = modules;
            } else {
                catalogStateLayout.setState(3);
            }
        }
    }

    @Override
    public void showContents(List<ContentInfoBean> list) {
        // A null or empty list sets state 3 and leaves the current cards in place.
        if (list != null && !list.isEmpty()) {
            contentStateLayout.setState(1);
            setContents(list);
        } else {
            contentStateLayout.setState(3);
        }
    }

    /**
     * Replaces all cards by clearing and refilling the shared list, then redraws the whole grid.
     */
    public final void setContents(List<ContentInfoBean> list) {
        if (videoAdapter == null) {
            videoAdapter = new VideoAdapter();
            contentList.setAdapter(videoAdapter);
        }
        videoAdapter.cards.clear();
        videoAdapter.cards.addAll(list);
        videoAdapter.notifyDataSetChanged();
    }

    @Override
    public void restoreData(Bundle bundle) {}

    @Override
    public LifecycleOwner getLifecycleOwner() {
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.call_list_fragment;
    }

/**
 * Inner adapter that reads the fragment's presenter, collectMode and contentList directly.
 */
public class VideoAdapter extends RecyclerView.Adapter {
    public final ArrayList<ContentInfoBean> cards = new ArrayList<>();
    /**
     * Clicks pass only when ClickGuard allows them. The holder is read back from the view tag that
     * VideoHolder sets, and cards of resource type 100 ignore clicks.
     */
    public final View.OnClickListener clickListener = v -> {
        if (ClickGuard.isValidClick()) {
            Object tag = v.getTag();
            if (tag instanceof VideoHolder) {
                VideoHolder holder = (VideoHolder) tag;
              ContentInfoBean bean = holder.bean;
                if (bean.getResourctype() != 100) {
                    if (collectMode) {
                        List<ContentInfoBean> list=new ArrayList<>();
                        list.add(bean);
                        // The paytype picks the editor screen, using the same values 2 and 3 that
                        // loadCollected read from the _type entry. Each editor gets a one-card
                        // list starting at index 0.
                        switch (bean.getPaytype()){
                            case 2:
                                //k歌
                                GaltaLixEditorActivity.start(getContext(), 0, list);
                                break;
                            case 3:
                                //换脸
                                FaceSwapVideoEditorActivity.start(getContext(), 0, list);
                                break;
                            default:
                                HeadVideoEditorActivity.start(getContext(), 0, list);
                                break;

                        }

                    }else {
                        ((ModulePresenterContract) presenter).openContent(holder.bean);
                        Analytics.instance.trackClick("head_list_f000", holder.bean.getMapid());
                    }
                }
            }
        }
    };
    public final RoundedCorners cornerTransform;

    public VideoAdapter() {
        // Converts 5dp to pixels and rounds by adding 0.5 before truncating. For example, density
        // 1.5 gives 7.5, which becomes 8.
        float roundRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, getResources().getDisplayMetrics());
        cornerTransform = new RoundedCorners((int) (roundRadius + 0.5f));
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the resource type, but onCreateViewHolder inflates the same layout for
        // every type, and binding chooses which part to show.
        return cards.get(position).getResourctype();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VideoHolder videoHolder = (VideoHolder) holder;
        ContentInfoBean bean = cards.get(position);
        // Half of the inner width. For example, a width of 1080 with 20 padding on each side gives
        // 1040 / 2 = 520. Before layout the width is 0.
        int holderWidth = (contentList.getWidth() - contentList.getPaddingStart() - contentList.getPaddingEnd()) / 2;

        if (bean.getResourctype() == 100) {
            int leftPadding = videoHolder.itemView.getPaddingLeft();
            int rightPadding = videoHolder.itemView.getPaddingRight();
            ViewGroup.LayoutParams layoutParams = videoHolder.adLayout.getLayoutParams();
            layoutParams.width = holderWidth - leftPadding - rightPadding;
            // Cards of type 100 show the ad container at 9:16. For example, 520 / 9 * 16 = 924.4,
            // which truncates to 924.
            layoutParams.height = (int) (holderWidth / 9f * 16f);
            videoHolder.adLayout.setLayoutParams(layoutParams);
            videoHolder.bean = bean;

            videoHolder.adLayout.removeAllViews();
            videoHolder.adLayout.setVisibility(View.VISIBLE);
            videoHolder.contentView.setVisibility(View.GONE);
        } else {
            videoHolder.adLayout.setVisibility(View.GONE);
            videoHolder.contentView.setVisibility(View.VISIBLE);
            Context context = CallListFragment.this.context;
            videoHolder.bean = bean;
            int leftPadding = videoHolder.itemView.getPaddingLeft();
            int rightPadding = videoHolder.itemView.getPaddingRight();
            ViewGroup.LayoutParams layoutParams = videoHolder.contentView.getLayoutParams();
            layoutParams.width = holderWidth - leftPadding - rightPadding;
            // Content cards use a 168:224 ratio. For example, 520 / 168 * 224 = 693.3, which
            // truncates to 693.
            layoutParams.height = (int) (holderWidth / 168f * 224f);
            videoHolder.contentView.setLayoutParams(layoutParams);
            int paytype = videoHolder.bean.getPaytype();
            // Paytypes 2 and 3 load a center-cropped GIF from the developer field. The others load
            // dpreview in ARGB_8888 with ImageTransform and the rounded corners.
            if (paytype != 2 && paytype != 3) {
                Glide.with(context).load(videoHolder.bean.getDpreview())
                        .format(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888).transform(new ImageTransform(), cornerTransform).dontAnimate()
                        .into(videoHolder.preview);
            } else {
                com.bumptech.glide.RequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable> gifRequestBuilder = Glide.with(context).asGif();
                gifRequestBuilder.load(videoHolder.bean.getDeveloper());
                gifRequestBuilder.centerCrop().into(videoHolder.preview);
            }
            videoHolder.likeView.setText(ModulePresenter.randomCountBeanText(bean));
            videoHolder.labelView.setText(bean.getName());
        }
        // Binding the last card asks the presenter for more. This fires again each time that
        // position is bound.
        if (position == cards.size() - 1)
            ((ModulePresenterContract) presenter).loadMore();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_item, parent, false);
        view.setOnClickListener(clickListener);
        // Passing true makes the holder find its views and tag itself, which the click listener
        // relies on.
        return new VideoHolder(true, view);
    }

    public class VideoHolder extends RecyclerView.ViewHolder {
        public ContentInfoBean bean;
        public ImageView preview;
        public TextView labelView;
        public TextView likeView;
        public RelativeLayout adLayout;
        public View contentView;

        /**
         * With isItem false the view fields stay null and no tag is set, so the click listener
         * would skip the item.
         */
        public VideoHolder(boolean isItem, @NonNull View itemView) {
            super(itemView);
            if (isItem) {
                preview = itemView.findViewById(R.id.iv_preview);
                labelView = itemView.findViewById(R.id.tv_label);
                likeView = itemView.findViewById(R.id.tv_like);
                adLayout = itemView.findViewById(R.id.ad_layout);
                contentView=itemView.findViewById(R.id.view_content);
                itemView.setTag(this);
            }
        }
    }
}

public class TabAdapter extends RecyclerView.Adapter {

    /**
     * A position within the current modules list, 0 by default. It is kept across expand and
     * collapse, so if a tab past the fourth is selected, no tab is highlighted after collapsing.
     */
    public int selectedIndex;
    /**
     * Replaced directly by the fragment's expand click, which then calls notifyDataSetChanged.
     */
    public List<ModuleDataBean> modules;

    public TabAdapter(List<ModuleDataBean> modules){
        this.modules = modules;
    }

    @Override
    public int getItemCount() {
        return modules.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {

        TabHolder tabHolder = (TabHolder) holder;
        ModuleDataBean module = modules.get(position);
        tabHolder.titleView.setText(module.getModuleName());

        if (selectedIndex == position) {
            tabHolder.itemRoot.setSelected(true);
            tabHolder.titleView.setSelected(true);
        } else {
            tabHolder.itemRoot.setSelected(false);
            tabHolder.titleView.setSelected(false);
        }

        // The handler captures the position at bind time. The full refresh below rebinds every
        // row, so the captured positions stay current.
        tabHolder.itemView.setOnClickListener(v -> {
            selectedIndex = position;
            ((ModulePresenterContract) CallListFragment.presenterOf(CallListFragment.this)).setModule(modules.get(position));
            // A full refresh redraws both the old and the new selected tab.
            notifyDataSetChanged();
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View convertView = inflater.inflate(R.layout.item_call_tab_text, parent, false);
        return new TabHolder(convertView);
    }

    public class TabHolder extends RecyclerView.ViewHolder {

        public final View itemRoot;
        public final TextView titleView;
        public final View dotView;

        public TabHolder(View itemView) {
            super(itemView);
            itemRoot = itemView;
            titleView = itemView.findViewById(R.id.tv_text);
            dotView = itemView.findViewById(R.id.v_dot);
        }
    }

}

}
