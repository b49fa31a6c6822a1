/*
 * Shows recommended live channels in a vertical list, with both refresh and load-more turned off.
 * setData gives the channels to LiveRecListAdapter. It also shows a placeholder card when three or
 * fewer channels exist, or none at all. Channel selection and item reset are passed straight to
 * the adapter.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.live.LiveRecListAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.recyclerview.RefreshRecyclerView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.util.SmartUtil;

import java.util.List;

public class LiveListRecommendView extends FrameLayout {

    private RefreshRecyclerView recyclerView;
    private LinearLayout empty_view;

    private LiveRecListAdapter mLiveRecListAdapter;

    public LiveListRecommendView(Context context) {
        super(context);
        init();
    }

    public LiveListRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveListRecommendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.gss_res_live_rec_list_layout, this);
        recyclerView = findViewById(R.id.video_list);
        empty_view = findViewById(R.id.empty_view);
        TextView tip= findViewById(R.id.text_empty_tip);
        tip.setText(LanguageUtils.getInstance().getString("gss_res_not_live_warning_string"));
        recyclerView.setEnableLoadMore(false);
        recyclerView.setEnableRefresh(false);
        // Item height is the whole screen height minus 24dp and 34dp, divided by four. Width
        // follows a 140:76 ratio. Example: with 1080px height, and 72px and 102px for the two
        // margins, the height is 906/4 = 226 after truncation. The width is 226*140/76 = 416.
        int itemHeight = (int) ((Resources.getSystem().getDisplayMetrics().heightPixels - SmartUtil.dp2px(24) - SmartUtil.dp2px(34)) / 4.0);
        int itemWidth = itemHeight * 140 / 76;
        int top = SmartUtil.dp2px(2);
        // The placeholder is sized like one item plus 2dp in each direction, with a 6dp left
        // margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth + top, itemHeight + top);
        layoutParams.leftMargin = SmartUtil.dp2px(6);
        empty_view.setLayoutParams(layoutParams);

        mLiveRecListAdapter = new LiveRecListAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mLiveRecListAdapter);
        recyclerView.setOnRefreshListener(refreshLayout -> {

        });

    }

    /**
     * Jumps back to the first item.
     */
    public void clearListPosition() {
        if (recyclerView != null)
            recyclerView.scrollToPosition(0);
    }

    /**
     * Example: 2 channels fill the list and show the placeholder, while 5 hide it. For null or
     * empty input the adapter is not updated and keeps its previous items, and the placeholder is
     * shown.
     */
    public void setData(List<ChannelInfoBean> d) {
        if (d != null && d.size() > 0) {
            mLiveRecListAdapter.setData(d);
            if (d.size()>3){
                empty_view.setVisibility(GONE);
            }else{
                empty_view.setVisibility(VISIBLE);
            }
        } else {
            empty_view.setVisibility(VISIBLE);
        }
    }

    public void onSelectChannel(LiveRecListAdapter.ChannelSelectListener listener) {
        if (mLiveRecListAdapter != null)
            mLiveRecListAdapter.setChannelSelectListener(listener);
    }

    public void resetItemView(){
        if(mLiveRecListAdapter!=null)
            mLiveRecListAdapter.resetItemView();
    }
}
