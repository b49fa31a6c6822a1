/*
 * Shows live channels grouped by category in a four-column grid, with a row of category tabs above
 * it. The view does no loading itself. Pull-to-refresh and tab clicks ask the LiveListInterface
 * host to load a type, and the host passes the reply back to changeChannelGroupInfo. That method
 * ignores replies whose type is no longer curType, builds the tab row from the first successful
 * reply that carries types, and hands the groups to setData. curType and lastType track the
 * selected tab and the tab to un-highlight next. Tab selections and channel plays are reported as
 * BI events.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.GroupedListAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelGroupList;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoList;
import com.evnerio.mobmedia.creeksdk.creeklibrary.groupadapter.GroupedGridLayoutManager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.BIEventHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.recyclerview.RefreshRecyclerView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.util.SmartUtil;

import java.util.ArrayList;
import java.util.List;

public class LiveListAllView extends FrameLayout {

    private RefreshRecyclerView recyclerView;
    private LinearLayout empty_view;

    private CommonLoadingView loading_view;//增加loading效果;
    private ImageView img_empty_tip;
    private TextView tipTextView;

    /**
     * Type of the selected tab. It starts as "ALL" and load resets it to "ALL".
     * changeChannelGroupInfo drops any reply whose type differs from it.
     */
    private String curType = "ALL";
    /**
     * Type of the tab currently drawn as highlighted. A tab click finds that tab by its tag to
     * restore its normal look.
     */
    private String lastType = "";
    /**
     * Tab definitions from the first successful reply that carries any. Nothing here clears the
     * list, so the tab row is built at most once.
     */
    private List<ChannelInfoList.ChannelType> types=new ArrayList<>();
    /**
     * Nothing in this class adds to this list, so passing it to setGroups clears the grid.
     */
    private final List<ChannelGroupList.ChannelGroupType> dataList = new ArrayList<>();

    private GroupedListAdapter groupedListAdapter;
    private LinearLayout gss_id_live_tab;

    public LiveListAllView(Context context) {
        super(context);
        init();
    }

    public LiveListAllView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveListAllView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private LifecycleOwner owner;

    public LifecycleOwner getOwner() {
        return owner;
    }

    public void setOwner(LifecycleOwner owner) {
        this.owner = owner;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
    }

    /**
     * Runs from every constructor. The close button hides this view before telling the host.
     * Pull-to-refresh asks the host to reload the current tab's type.
     */
    private void init() {
        dataList.clear();
        LayoutInflater.from(getContext()).inflate(R.layout.gss_res_live_all_list_layout, this);
        recyclerView = findViewById(R.id.video_list);
        empty_view = findViewById(R.id.empty_view);
        loading_view = findViewById(R.id.loading_view);
        img_empty_tip = findViewById(R.id.img_empty_tip);
        tipTextView = findViewById(R.id.text_empty_tip);
        StrokeTextView text_list= findViewById(R.id.text_list);
        tipTextView.setText(LanguageUtils.getInstance().getString("gss_res_not_live_warning_string"));
        text_list.setText( LanguageUtils.getInstance().getString("gss_res_watch_rec_live_string"));
        gss_id_live_tab = findViewById(R.id.gss_id_live_tab);
        findViewById(R.id.gss_id_live_rec_bt).setOnClickListener(view -> {
            setVisibility(GONE);
            if (mLiveListInterface != null) {
                mLiveListInterface.close();
            }
        });
        // Load-more is off, so pull-to-refresh and tab clicks are the only triggers for a load.
        recyclerView.setEnableLoadMore(false);
        recyclerView.setOnRefreshListener(refreshLayout -> {
            loadData(curType);
        });
        groupedListAdapter = new GroupedListAdapter(getContext(), new ArrayList<>());
        // Maps the group and child position to a channel and hands it to the host. It then logs a
        // playChannel event with the active tab. Without a host, the click does nothing and
        // nothing is logged.
        groupedListAdapter.setOnChildClickListener((adapter, holder, groupPosition, childPosition) -> {
            if (mLiveListInterface != null && adapter instanceof GroupedListAdapter) {
                GroupedListAdapter groupedListAdapter = (GroupedListAdapter) adapter;
                ChannelInfoBean channelInfoBean = groupedListAdapter.getChannelInfoBean(groupPosition, childPosition);
                mLiveListInterface.onItemClick(channelInfoBean);
                reportLiveListEvent("playChannel",curType,String.valueOf(channelInfoBean.getChannelID()));
            }
        });
        recyclerView.setAdapter(groupedListAdapter);
        GroupedGridLayoutManager groupedGridLayoutManager = new GroupedGridLayoutManager(getContext(), 4, groupedListAdapter);
        recyclerView.setLayoutManager(groupedGridLayoutManager);

        ImageView imageView = findViewById(R.id.iv_close_image_bg);
        // CenterCrop is registered both for plain images and for animated WebP drawables, so the
        // background is cropped whichever kind the resource decodes to.
        RequestOptions centerCropTransform = new RequestOptions()
                .optionalTransform(new CenterCrop())
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(new CenterCrop()));
        Glide.with(getContext()).load(R.drawable.gss_res_close_live_btn_bg)
                .placeholder(R.drawable.gss_res_icon_live_right_all)
                .apply(centerCropTransform)
                .into(imageView);
    }

    /**
     * Does nothing when no host is set. The refresh indicator then stays until finishRefresh is
     * called.
     */
    private void loadData(String type) {
        if (mLiveListInterface != null) {
            mLiveListInterface.loadChannelGroupData(type);
        }
    }


    /**
     * Resets the panel: clears the grid, widens the list header to 658dp, selects "ALL" and starts
     * a refresh on the list. The refresh listener from init is what asks the host for data.
     * lastType becomes "ALL" so the ALL tab is the one un-highlighted on the first tab switch.
     */
    public void load() {
        groupedListAdapter.setGroups(dataList);
        ViewGroup.LayoutParams layoutParams = recyclerView.getRecycler_view_head().getLayoutParams();
        layoutParams.width= Utils.dp2px(getContext(),658);
        recyclerView.getRecycler_view_head().setLayoutParams(layoutParams);
        empty_view.setVisibility(GONE);
        curType = "ALL";
        recyclerView.autoRefresh();
        lastType = curType;
    }

    /**
     * A non-null, non-empty list fills the grid and hides the empty view. A null or empty list
     * clears the grid and shows the "no live" icon and text. The header width is reapplied in both
     * cases.
     */
    public void setData(List<ChannelGroupList.ChannelGroupType> list) {
        if (list != null && list.size() > 0) {
            groupedListAdapter.setGroups(list);
            empty_view.setVisibility(GONE);
            recyclerView.setVisibility(VISIBLE);
        } else {
            groupedListAdapter.setGroups(dataList);
            empty_view.setVisibility(VISIBLE);
            img_empty_tip.setImageResource(R.drawable.gss_res_icon_lives_empty);
            tipTextView.setText(LanguageUtils.getInstance().getString("gss_res_not_live_warning_string"));
        }
        ViewGroup.LayoutParams layoutParams = recyclerView.getRecycler_view_head().getLayoutParams();
        layoutParams.width= Utils.dp2px(getContext(),658);
        recyclerView.getRecycler_view_head().setLayoutParams(layoutParams);
    }

    private LiveListInterface mLiveListInterface;

    public void setLiveListInterface(LiveListInterface liveListInterface) {
        this.mLiveListInterface = liveListInterface;
    }

    /**
     * Both branches stop the refresh and hide the loading view before checking the type, so a
     * stale reply still clears the indicators. Example: the user opens "ALL", then taps another
     * tab before the ALL reply arrives. curType has already changed, so that reply only clears the
     * indicators.
     */
    public void changeChannelGroupInfo(BaseModel<ChannelGroupList> m) {
        if(m!=null && m.isSuccess()) {
            ChannelGroupList data = m.getData();
            String type = data.getType();
            recyclerView.finishRefresh();
            loading_view.setVisibility(GONE);
            if (!curType.equals(type)) {
                return;
            }
            List<ChannelInfoList.ChannelType> channelTypeList = data.getChannelTypeList();
            List<ChannelGroupList.ChannelGroupType> channelGroupTypeList = data.getChannelGroupTypeList();
            // Tabs are built only while types is empty. The row is cleared and shown even when the
            // reply has no types, and it then stays empty.
            if (types.size() == 0) {
                gss_id_live_tab.removeAllViews();
                gss_id_live_tab.setVisibility(VISIBLE);
                if (channelTypeList != null && channelTypeList.size() > 0) {
                    types.addAll(channelTypeList);
                    showChannelTypeList(type);
                }
            }
            setData(channelGroupTypeList);
        }else {
            ChannelGroupList data = m.getData();
            recyclerView.finishRefresh();
            loading_view.setVisibility(GONE);
            if (!curType.equals(data.getType())) {
                return;
            }
            if(types.size() == 0){
                gss_id_live_tab.setVisibility(GONE);
            }
            groupedListAdapter.setGroups(dataList);
            empty_view.setVisibility(VISIBLE);
            img_empty_tip.setImageResource(R.drawable.gss_res_icon_lives_net_err);
            tipTextView.setText(LanguageUtils.getInstance().getString("gss_res_not_live_net_string"));
        }
    }

    public interface LiveListInterface {
        void close();

        void onItemClick(ChannelInfoBean channelInfoBean);

        void loadChannelGroupData(String type);
    }

    /**
     * Adds one 70x22dp tab per type with a non-empty name and highlights the one matching currentType.
     * Each tab is tagged with its type so findViewWithTag can locate it later.
     */
    private void showChannelTypeList(String currentType){
        // Each tab's starting look is chosen by comparing its type with the type passed in. The
        // click handler then swaps looks by tag.
        for (ChannelInfoList.ChannelType channelType : types) {
            String name = channelType.getName();
            if(!TextUtils.isEmpty(name)){
                TextView tabView = new TextView(getContext());
                tabView.setText(name);
                tabView.setTextSize(10);
                if(currentType.equals(channelType.getType())){
                    tabView.setTextColor(Color.parseColor("#FFA94D"));
                    tabView.setBackgroundResource(R.drawable.gss_res_bg_live_all_title_s2);
                }else{
                    tabView.setBackgroundResource(R.drawable.gss_res_bg_live_all_title_s);
                    tabView.setTextColor(ContextCompat.getColor(getContext(), R.color.gss_rescolor_7B7B7B));
                }
                tabView.setGravity(Gravity.CENTER);
                tabView.setTag(channelType.getType());
                tabView.setOnClickListener(v -> {
                    // A tap on the already-selected tab is ignored. Otherwise the grid is cleared
                    // at once, so old groups don't show while the new type loads.
                    if(!curType.equals(tabView.getTag())){
                        curType = (String) tabView.getTag();
                        empty_view.setVisibility(GONE);
                        groupedListAdapter.setGroups(dataList);
                        tabView.setTextColor(Color.parseColor("#FFA94D"));
                        tabView.setBackgroundResource(R.drawable.gss_res_bg_live_all_title_s2);
                        // The tab to restore is found through lastType rather than by scanning the
                        // row. That is why lastType must track the highlighted tab.
                        TextView lastTab = gss_id_live_tab.findViewWithTag(lastType);
                        if(lastTab!=null){
                            lastTab.setTextColor(Color.parseColor("#7B7B7B"));
                            lastTab.setBackgroundResource(R.drawable.gss_res_bg_live_all_title_s);
                        }
                        lastType = curType;
                        Log.e("aaa","curType:"+curType);
                        // The spinner stays up until changeChannelGroupInfo receives a reply.
                        loading_view.setVisibility(VISIBLE);
                        loadData(curType);
                        reportEvent(curType);
                    }
                });
                gss_id_live_tab.addView(tabView);
                // Each tab also gets a 10dp gap on its right.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(SmartUtil.dp2px(70), SmartUtil.dp2px(22));
                layoutParams.rightMargin=SmartUtil.dp2px(10);
                tabView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Logs a tab switch with the chosen type as tab_type.
     */
    private void reportEvent( String type) {
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("tab_type",type);
        BIEventHelper.getInstance().reportEvent("allChannelList_ChannelTabSelected",jsonObject);
    }

    /**
     * Logs a channel event with the channel id and the active tab type.
     */
    private void reportLiveListEvent(String eventName,String curType, String channelID) {
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("channel_id",channelID);
        jsonObject.addProperty("tab_type",curType);
        BIEventHelper.getInstance().reportEvent(eventName,jsonObject);
    }

    /**
     * True only when the adapter holds at least one group. It is false right after load or a tab
     * switch clears the grid.
     */
    public boolean isNeedUpdate(){
        if (groupedListAdapter!=null && groupedListAdapter.getGroupCount()>0){
            return true;
        }
        return false;
    }
}
