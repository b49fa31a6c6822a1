/*
 * Bottom panel that shows sticker packs as ViewPager pages, with a TabLayout showing each pack's
 * cover icon. A ViewAnimator switches between a loading child, an empty or error child, and the
 * data child. Callers use showView to show the panel in the loading state, then pass a sticker
 * BaseModel to updateStickerInfo, which fills the pages and tabs or shows an error. A banner with
 * the creator and name is shown only for packs whose status is 3. Clicking the panel hides it and
 * clears the adapter's data.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.tabs.TabLayout;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.StickerListAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.StickerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.StickerViewPager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.TabIconLayout;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;

import java.util.List;

public class GifListView extends FrameLayout {

    private static final String TAG = GifListView.class.getName();
    //加载中
    private static final int GIF_LOAD_TYPE = 0;
    //网络加载失败或数据为空
    private static final int GIF_EMPTY_TYPE = 1;
    //数据正常显示
    private static final int GIF_DATA_TYPE = 2;

    private TabLayout tabs;
    private ViewPager viewPager;
    private TextView title;
    private TextView stickerName;
    private View emojiTitleBanner;
    private ImageView errorImageView;
    private TextView errorTextView;
    private ViewAnimator rootAnimationLayout;
    /**
     * Handed to the adapter only inside updateStickerInfo, so it needs to be set before that call
     * to reach the bound pages.
     */
    private StickerListAdapter.OnItemClickListener mStickerClickListener;
    private StickerViewPager stickerViewPager;

    public GifListView(Context context) {
        super(context);
        initView();
    }

    public GifListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GifListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * All three constructors run this. The adapter is attached before setupWithViewPager, so
     * TabLayout builds its tabs from the adapter's pages; updateStickerInfo later finds those tabs
     * by index with getTabAt.
     */
    private void initView() {
        inflate(getContext(), R.layout.gss_res_gif_list_layout, this);
        rootAnimationLayout = findViewById(R.id.va_root_layout);
        errorImageView = findViewById(R.id.error_img);
        errorTextView = findViewById(R.id.error_tv);
        tabs = findViewById(R.id.emoji_tabs);
        viewPager = findViewById(R.id.emoji_viewpager);
        title = findViewById(R.id.emoji_title);
        stickerName = findViewById(R.id.emoji_title_label);
        emojiTitleBanner = findViewById(R.id.emoji_title_banner);

        stickerViewPager = new StickerViewPager(getContext());
        viewPager.setAdapter(stickerViewPager);
        tabs.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                PagerAdapter adapter = viewPager.getAdapter();
                if (adapter instanceof StickerViewPager) {
                    StickerBean.StickerInfoBean bean = ((StickerViewPager) adapter).getStickerInfoBean(position);
                    showTitleBanner(bean);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A click on the panel itself dismisses it through hideView.
        setOnClickListener(v -> hideView());
    }

    /**
     * Shows the banner only for a non-null pack with status 3; a null pack or any other status
     * hides it.
     */
    private void showTitleBanner(StickerBean.StickerInfoBean bean) {
        if (bean == null || bean.getStatus() != 3) {
            emojiTitleBanner.setVisibility(GONE);
        } else {
            title.setText(bean.getCreator());
            stickerName.setText(bean.getName());
            emojiTitleBanner.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides the panel with the slide-out animation, then clears the adapter's data, so reopening
     * it needs a new updateStickerInfo call after showView.
     */
    public void hideView() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_out_to_bottom);
        setVisibility(GONE);
        setAnimation(animation);
        release();
    }

    public void showView() {
        setVisibility(VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_in_from_bottom);
        setAnimation(animation);
        // The loading child stays visible until updateStickerInfo switches to the data or empty
        // child.
        rootAnimationLayout.setDisplayedChild(GIF_LOAD_TYPE);
    }

    /**
     * Has three outcomes. A successful model with stickers shows the data child. A successful
     * model with a null or empty list shows the empty state. An unsuccessful model shows the
     * network-error state. In both failure cases the tabs are removed first, so stale icons do not
     * stay.
     */
    public void updateStickerInfo(BaseModel<StickerBean> model) {
        if (model.isSuccess() && model.getData() != null) {
            StickerBean data = model.getData();
            if (data != null && data.getStickers() != null && data.getStickers().size() > 0) {
                // 绑定到UI
                List<StickerBean.StickerInfoBean> infos = data.getStickers();
                // Switches away from the loading child before binding the pages.
                rootAnimationLayout.setDisplayedChild(GIF_DATA_TYPE);
                if (stickerViewPager != null) {
                    stickerViewPager.updatePageData(infos, mStickerClickListener);
                }

                //设置Tab
                int position = 0;
                // Gives the tab at each index a custom view with the cover icon loaded by Glide
                // and tags it with that index; three packs give tabs tagged 0, 1 and 2.
                for (StickerBean.StickerInfoBean bean : infos) {
                    TabIconLayout iconLayout = new TabIconLayout(getContext());
                    ImageView emojiTab = iconLayout.findViewById(R.id.tab_icon_img);
                    Glide.with(getContext())
                            .load(bean.getCover())
                            .placeholder(R.drawable.gss_resicon_gift_lift_item_default)
                            .error(R.drawable.gss_resicon_gift_lift_item_error)
                            .fitCenter()
                            .into(emojiTab);
                    TabLayout.Tab tabAt = tabs.getTabAt(position);
                    if (tabAt != null) {
                        tabAt.setTag(position++);
                        tabAt.setCustomView(iconLayout);
                    }
                }
                //设置banner
                showTitleBanner(infos.get(0));
            } else {
                tabs.removeAllTabs();
                showErrorUI(false);
            }
        } else {
            tabs.removeAllTabs();
            showErrorUI(true);
        }
    }

    /**
     * true selects the network-error icon and text, and false selects the empty-list icon and
     * text, both taken from LanguageUtils.
     */
    private void showErrorUI(boolean type) {
        rootAnimationLayout.setDisplayedChild(GIF_EMPTY_TYPE);
        if (type) {
            errorImageView.setImageResource(R.drawable.gss_res_icon_lives_net_err);
            errorTextView.setText(LanguageUtils.getInstance().getString("gss_res_gif_load_error"));
        } else {
            errorImageView.setImageResource(R.drawable.gss_resicon_gif_lift_item_empty);
            errorTextView.setText(LanguageUtils.getInstance().getString("gss_res_gif_res_empty"));
        }
    }

    /**
     * Re-checks the banner for the page that is currently shown, for example after a pack's status
     * may have changed.
     */
    public void updateStickerStatus() {
        if (viewPager == null) return;
        int currentPosition = viewPager.getCurrentItem();
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter instanceof StickerViewPager) {
            StickerBean.StickerInfoBean bean = ((StickerViewPager) adapter).getStickerInfoBean(currentPosition);
            showTitleBanner(bean);
        }
    }

    public void setStickerClickListener(StickerListAdapter.OnItemClickListener stickerClickListener) {
        mStickerClickListener = stickerClickListener;
    }

    /**
     * Clears the StickerViewPager's data only when that adapter is attached; any other adapter, or
     * none, leaves the pages as they are.
     */
    private void release() {
        if (viewPager == null || viewPager.getAdapter() == null) return;
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter instanceof StickerViewPager) {
            ((StickerViewPager) adapter).clearData();
        }

    }

}
