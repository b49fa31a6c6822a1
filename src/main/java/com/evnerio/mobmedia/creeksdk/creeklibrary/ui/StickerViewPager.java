package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.StickerListAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.StickerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker packs, one page each. A pack's page content (ui.GifPageView: its stickers, or the
 * lock) joins with the sticker panel; a page is the pack's frame, tagged with its pack.
 */
public class StickerViewPager extends PagerAdapter {
    private final Context context;
    private final List<StickerBean.StickerInfoBean> data = new ArrayList<>();
    private StickerListAdapter.OnItemClickListener listener;

    public StickerViewPager(Context context) {
        this.context = context;
    }

    public StickerBean.StickerInfoBean getStickerInfoBean(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void updatePageData(List<StickerBean.StickerInfoBean> list, StickerListAdapter.OnItemClickListener listener) {
        this.listener = listener;
        data.clear();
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
        FrameLayout page = new FrameLayout(context);
        page.setTag(data.get(position));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
