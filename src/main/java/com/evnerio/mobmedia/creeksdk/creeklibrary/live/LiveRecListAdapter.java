/*
 * Lists recommended channels as cards sized from the screen height and tracks one selected
 * position. setData resets the selection to the first card and resetItemView clears it. A tap on
 * an unselected card moves the selection, redraws the old and new cards and reports that channel
 * with its position to the ChannelSelectListener.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.live;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.util.SmartUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommended channels beside the preview: banner, streamer, viewers. The selected one (the
 * first at the start) is framed; tapping another selects it and tells the listener.
 */
public class LiveRecListAdapter extends RecyclerView.Adapter<LiveRecListAdapter.ViewHolder> {

    public interface ChannelSelectListener {
        void onSelectChannel(ChannelInfoBean channelInfoBean, int position);
    }

    private final List<ChannelInfoBean> data = new ArrayList<>();
    private ChannelSelectListener channelSelectListener;
    /**
     * Index of the framed card; -1 after resetItemView means no card is framed, since no position
     * equals it.
     */
    private int selected = 0;

    /**
     * Copies the list into the adapter's own storage, so later changes to the caller's list do not
     * show until setData runs again; a null list throws in addAll.
     */
    public void setData(List<ChannelInfoBean> list) {
        data.clear();
        data.addAll(list);
        selected = 0;
        notifyDataSetChanged();
    }

    public void setChannelSelectListener(ChannelSelectListener listener) {
        this.channelSelectListener = listener;
    }

    public void resetItemView() {
        selected = -1;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gss_res_live_rec_list_item, parent, false);
        // Four cards fill the screen height minus 24 dp and 34 dp in pixels; if those come to 72
        // and 102 pixels on a 1080-pixel-high screen, (1080 - 72 - 102) / 4.0 = 226.5, cast to
        // 226.
        int itemHeight = (int) ((Resources.getSystem().getDisplayMetrics().heightPixels - SmartUtil.dp2px(24) - SmartUtil.dp2px(34)) / 4.0);
        view.getLayoutParams().height = itemHeight;
        // Width keeps a 140:76 shape; with a 226-pixel height, 226 * 140 / 76 = 416 in integer
        // division.
        view.getLayoutParams().width = itemHeight * 140 / 76;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChannelInfoBean bean = data.get(position);
        Glide.with(holder.banner).load(bean.getChannelBanner())
                .placeholder(R.drawable.gss_res_icon_lives_default)
                .error(R.drawable.gss_res_icon_lives_default)
                .into(holder.banner);
        holder.name.setText(bean.getStreamerName());
        // TextUtils.isEmpty also covers null, so a missing viewer count shows as 0.
        holder.viewers.setText(TextUtils.isEmpty(bean.getViewers()) ? "0" : bean.getViewers());
        holder.itemView.setSelected(position == selected);
        holder.itemView.setOnClickListener(v -> {
            // Reads the holder's position at tap time, not the bound position, since items may
            // have moved; NO_POSITION means the holder is not laid out, and a tap on the framed
            // card does nothing.
            int at = holder.getAdapterPosition();
            if (at == RecyclerView.NO_POSITION || at == selected) {
                return;
            }
            int old = selected;
            selected = at;
            // Only the old and new cards are rebound, so the frame moves without redrawing the
            // whole list.
            notifyItemChanged(old);
            notifyItemChanged(at);
            if (channelSelectListener != null) {
                channelSelectListener.onSelectChannel(data.get(at), at);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView banner;
        final TextView name;
        final TextView viewers;

        ViewHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.iv_rec_item_banner);
            name = itemView.findViewById(R.id.tv_rec_item_name);
            viewers = itemView.findViewById(R.id.tv_rec_item_viewers);
        }
    }
}
