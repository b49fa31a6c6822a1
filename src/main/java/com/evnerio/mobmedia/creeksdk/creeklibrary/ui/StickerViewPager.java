/*
 * Turns a list of sticker-pack entries into ViewPager pages. updatePageData replaces the list and
 * the click listener. instantiateItem builds a new GifPageView for an entry, fills it with that
 * entry and the listener, attaches it, and only then asks it to request its list. destroyItem
 * releases the page and detaches it. Any data change rebuilds every page.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.StickerListAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.StickerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker packs, one GifPageView each (its stickers, or the lock), loaded when the page is made.
 */
public class StickerViewPager extends PagerAdapter {
    private final Context context;
    /**
     * Owned by the adapter. Incoming lists are copied into it, so later changes to the caller's
     * list don't reach the pages.
     */
    private final List<StickerBean.StickerInfoBean> data = new ArrayList<>();
    private StickerListAdapter.OnItemClickListener listener;

    public StickerViewPager(Context context) {
        this.context = context;
    }

    public StickerBean.StickerInfoBean getStickerInfoBean(int position) {
        // An out-of-range position, such as -1 or any position after clearData, gives null instead
        // of throwing.
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void updatePageData(List<StickerBean.StickerInfoBean> list, StickerListAdapter.OnItemClickListener listener) {
        // The listener is stored before the notification, so pages built from now on get the new
        // one.
        this.listener = listener;
        data.clear();
        // The list must not be null, because ArrayList.addAll(null) throws a NullPointerException.
        data.addAll(list);
        notifyDataSetChanged();
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GifPageView page = new GifPageView(context);
        page.updateInfo(data.get(position), listener);
        container.addView(page);
        page.requestGifInfoList();
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((GifPageView) object).releaseView();
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and re-instantiate every page on
        // notifyDataSetChanged. A list replaced with one of the same size therefore never keeps
        // stale pages.
        return POSITION_NONE;
    }
}
