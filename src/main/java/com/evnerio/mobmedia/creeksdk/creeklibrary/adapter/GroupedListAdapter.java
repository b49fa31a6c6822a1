/*
 * Fills a grouped RecyclerView with channel groups. Each group shows its ChannelInfoBean children
 * in one child layout, and each header shows the group name; there are no footers. Each group's
 * uiType decides how its rows look: uiType 2 shows watch-time text, and other values show viewer
 * counts and tag chips. Streaming channels get an animated live icon, and other channels get a
 * not-live tip. The list is replaced through setGroups or emptied through clear, and both refresh
 * through notifyDataChanged.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelGroupList;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.groupadapter.BaseViewHolder;
import com.evnerio.mobmedia.creeksdk.creeklibrary.groupadapter.GroupedRecyclerViewAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.BorderTextView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ColorUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.RoundImageView;

import java.util.List;

public class GroupedListAdapter extends GroupedRecyclerViewAdapter {

    /**
     * Held by reference, so clear() empties the same list object the caller passed to the
     * constructor or setGroups.
     */
    protected List<ChannelGroupList.ChannelGroupType> mGroups;
    private Context context;
    /**
     * A single FitCenter is reused for every bind, both directly and wrapped for animated WebP
     * drawables.
     */
    private final Transformation<Bitmap> fitCenter = new FitCenter();


    public GroupedListAdapter(Context context, List<ChannelGroupList.ChannelGroupType> mGroups) {
        super(context);
        this.context = context;
        this.mGroups = mGroups;
    }

    public int getGroupCount() {
        // A null group list counts as zero groups.
        return mGroups == null ? 0 : mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Expects mGroups to be non-null and groupPosition to be in range; a group with a null
        // child list counts as having no children.
        List<ChannelInfoBean> infoBeans = mGroups.get(groupPosition).getChannelInfoBeans();
        return infoBeans == null ? 0 : infoBeans.size();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        // Reads the first group's uiType whatever groupPosition is asked, so every group gets a
        // header or none does; an empty list gives no headers.
        return mGroups.size() > 0 && mGroups.get(0).getUiType() == 2;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return 0;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.gss_res_channel_group_heard_item_layout;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.gss_res_new_live_list_item_view2;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        ChannelGroupList.ChannelGroupType channelGroupType = mGroups.get(groupPosition);
        String groupName = channelGroupType.getGroupName();
        holder.setText(R.id.tv_header, groupName);
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        // Indexes the child list directly, so childPosition must be below getChildrenCount for
        // this group.
        ChannelGroupList.ChannelGroupType channelGroup =  mGroups.get(groupPosition);
        List<ChannelInfoBean> infoBeans = channelGroup.getChannelInfoBeans();
        int uiType = channelGroup.getUiType();
        bindData(holder, infoBeans.get(childPosition), uiType);
    }

    /**
     * Rows are recycled, so every branch sets the visibility of each view it touches, and no state
     * from an earlier channel survives.
     */
    private void bindData(BaseViewHolder holder, ChannelInfoBean infoBean, int uiType) {
        RoundImageView liveImage = holder.get(R.id.gss_id_live_item_img);
        RoundImageView liveHead = holder.get(R.id.gss_id_live_item_head);
        TextView liveName = holder.get(R.id.gss_id_live_item_name);
        TextView liveCName = holder.get(R.id.gss_id_live_item_cname);
        TextView liveViews = holder.get(R.id.gss_id_live_item_views);
        LinearLayout liveTag = holder.get(R.id.gss_id_live_tag);
        TextView notLiveTipsText = holder.get(R.id.tv_not_live_tip_text);
        ImageView liveViewsIcon = holder.get(R.id.iv_live_views_icon);
        TextView userWatchLtsText = holder.get(R.id.tv_user_watch_Lts);
        ImageView liveAnimationIcon = holder.get(R.id.iv_live_animation_icon);
        View viewMaskRecord = holder.get(R.id.view_mask_record);


        // The banner falls back to the default live icon while loading and on error.
        Glide.with(context).load(infoBean.getChannelBanner())
                .placeholder(R.drawable.gss_res_icon_lives_default)
                .error(R.drawable.gss_res_icon_lives_default)
                .into(liveImage);

        Glide.with(context).load(infoBean.getStreamerAvatar()).into(liveHead);

        liveName.setText(infoBean.getStreamerName());
        liveCName.setText(infoBean.getChannelName());

        // Example: with uiType 2 the viewer icon, count and tag row are hidden, and getWatchLts is
        // shown in their place.
        if (uiType == 2) {
            liveViewsIcon.setVisibility(View.GONE);
            liveViews.setVisibility(View.GONE);
            liveTag.setVisibility(View.GONE);
            userWatchLtsText.setVisibility(View.VISIBLE);
            userWatchLtsText.setText(infoBean.getWatchLts());
        } else {
            liveViewsIcon.setVisibility(View.VISIBLE);
            liveViews.setVisibility(View.VISIBLE);
            String channelViews = infoBean.getViewers();
            // A null or empty viewer string is shown as "0".
            liveViews.setText(TextUtils.isEmpty(channelViews) ? "0" : channelViews);
            liveTag.setVisibility(View.VISIBLE);
            userWatchLtsText.setVisibility(View.GONE);
        }
        if (infoBean.isStreaming()) {
            notLiveTipsText.setVisibility(View.GONE);
            liveAnimationIcon.setVisibility(View.VISIBLE);
            // The GIF resource falls back to a static icon on error. The two optionalTransform
            // calls fit both plain bitmaps and animated WebP frames into the icon.
            Glide.with(context)
                    .load(R.drawable.gss_res_icon_live_right_gif)
                    .error(R.drawable.gss_res_icon_live_right_l)
                    .optionalTransform(fitCenter)
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(this.fitCenter))
                    .into(liveAnimationIcon);
            // The record mask shows for a streaming channel in a uiType 2 row only.
            viewMaskRecord.setVisibility(uiType == 2 ? View.VISIBLE : View.GONE);
        } else {
            // A channel that is not streaming shows its getLts text and hides the live animation
            // and the record mask.
            notLiveTipsText.setText(infoBean.getLts());
            notLiveTipsText.setVisibility(View.VISIBLE);
            liveAnimationIcon.setVisibility(View.GONE);
            viewMaskRecord.setVisibility(View.GONE);
        }
        // The recycled row may still hold the previous channel's tags, so they are removed first.
        // Tags are only rebuilt while the tag row is visible, which means uiType is not 2, and
        // when the channel has at least one tag.
        liveTag.removeAllViews();
        if (liveTag.getVisibility() == View.VISIBLE && infoBean.getChannelTagList() != null && infoBean.getChannelTagList().size() > 0) {
            for (ChannelInfoBean.ChannelTag tag : infoBean.getChannelTagList()) {
                BorderTextView borderTextView = new BorderTextView(context);
                // Each chip gets 4dp horizontal padding, a 14dp height and a 5dp right margin, all
                // converted to pixels with dp2px.
                borderTextView.setPadding(Utils.dp2px(context, 4), 0, Utils.dp2px(context, 4), 0);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Utils.dp2px(context, 14));
                lp.setMargins(0, 0, Utils.dp2px(context, 5), 0);
                borderTextView.setLayoutParams(lp);
                borderTextView.setGravity(Gravity.CENTER);
                borderTextView.setText(tag.getContent());
                // A tag without a font color keeps BorderTextView's default colors. With a color
                // such as "#FF8800", the text uses it and the stroke gets "#80FF8800", because
                // replace puts the alpha byte 80 right after the hash.
                if (tag.getFontColor() != null && !"".equals(tag.getFontColor())) {
                    borderTextView.setTextColor(ColorUtils.parseColor(tag.getFontColor()));
                    // Stroke uses the font color at half opacity
                    borderTextView.setStrokeColor(ColorUtils.parseColor(tag.getFontColor().replace("#", "#80")));
                }
                borderTextView.setStrokeWidth(2);
                borderTextView.setTextSize(8);
                liveTag.addView(borderTextView);
            }
        }
    }

    /**
     * Returns null instead of throwing when the list or group is null, or when either index is
     * past the end.
     */
    public ChannelInfoBean getChannelInfoBean(int sectionIndex, int position) {
        if (mGroups != null && mGroups.size() > sectionIndex) {
            ChannelGroupList.ChannelGroupType channelGroup = mGroups.get(sectionIndex);
            if (channelGroup != null) {
                List<ChannelInfoBean> channelInfoBeans = channelGroup.getChannelInfoBeans();
                if (channelInfoBeans != null && channelInfoBeans.size() > position) {
                    return channelInfoBeans.get(position);
                }
            }
        }
        return null;
    }

    public void clear() {
        // Empties the shared list in place instead of swapping the reference.
        mGroups.clear();
        notifyDataChanged();
    }

    public void setGroups(List<ChannelGroupList.ChannelGroupType> groups) {
        // Swaps the reference, so later changes to the caller's list show up on the next refresh.
        this.mGroups = groups;
        notifyDataChanged();
    }

}
