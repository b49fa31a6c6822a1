/*
 * Shows stickers from either a dynamic or a static sticker bean as a list of image rows.
 * updateGifData flattens the bean into ResourceUrl entries of webp URL, apng URL and name, and
 * records which kind it was. Each bound row loads the webp URL through Glide with fit-center
 * scaling for both still bitmaps and animated WebP drawables, and a tap passes that row's
 * ResourceUrl to the click listener given in the constructor.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.TypeInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.DynamicStickerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.StaticStickerBean;

import java.util.ArrayList;
import java.util.List;

public class StickerListAdapter extends RecyclerView.Adapter<StickerListAdapter.StickerViewHolder> {
    /**
     * Never null after construction, since the constructor calls updateGifData, which always
     * assigns a new list.
     */
    List<ResourceUrl> mData;
    /**
     * True after dynamic data and false after static data; input of neither type leaves the
     * previous value in place.
     */
    boolean isDynamic;
    Context mContext;
    OnItemClickListener mOnItemClickListener;

    /**
     * One sticker row: static stickers carry the same URL in webp and apng, while dynamic ones
     * carry separate URLs.
     */
    public static class ResourceUrl {
        String webp;
        String apng;
        String name;

        public String getWebp() {
            return webp;
        }

        public String getApng() {
            return apng;
        }

        public ResourceUrl(String webp, String apng, String name) {
            this.webp = webp;
            this.apng = apng;
            this.name = name;
        }
    }


    public StickerListAdapter(Context context, TypeInterface data, OnItemClickListener onItemClickListener) {
        this.mContext = context;
        updateGifData(data);
        this.mOnItemClickListener = onItemClickListener;
    }


    /**
     * Does not notify the RecyclerView; a caller replacing data on an attached adapter has to call
     * a notify method itself.
     */
    public void updateGifData(TypeInterface infoBean) {

        mData = new ArrayList<>();

        // Null or any other TypeInterface type falls through both branches and leaves an empty
        // list, so zero rows are shown.
        if (infoBean instanceof DynamicStickerBean) {
            isDynamic = true;
            DynamicStickerBean dynamicStickerBean = (DynamicStickerBean) infoBean;
            for (DynamicStickerBean.DynamicResourcesBean v : dynamicStickerBean.getDynamic_resources()) {
                ResourceUrl url = new ResourceUrl(v.getUrl_webp(), v.getUrl_apng(), v.getName().getString());
                mData.add(url);
            }
        } else if (infoBean instanceof StaticStickerBean) {
            isDynamic = false;
            StaticStickerBean staticStickerBean = (StaticStickerBean) infoBean;
            for (StaticStickerBean.StaticResourcesBean v : staticStickerBean.getStatic_resources()) {
                // A static resource has one URL, which is stored as both webp and apng.
                ResourceUrl url = new ResourceUrl(v.getUrl(), v.getUrl(), v.getName().getString());
                mData.add(url);
            }
        }

    }


    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        View itemView = LayoutInflater.from(mContext).inflate(R.layout.gss_res_sticker_list_item_layout, viewGroup, false);
        return new StickerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder viewHolder, int position) {
        viewHolder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    class StickerViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView icon;
        TextView name;

        public StickerViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
        }

        public void bind(int position) {
            ResourceUrl resourceUrl = mData.get(position);

            // One FitCenter is shared by both transforms, so still images and animated WebP frames
            // are scaled the same way.
            FitCenter fitCenter = new FitCenter();
            RequestBuilder<Drawable> builder = Glide.with(mContext).load(resourceUrl.webp)
                    .placeholder(R.drawable.gss_resicon_gift_lift_item_default)
                    .error(R.drawable.gss_resicon_gift_lift_item_error)
                    .optionalTransform(fitCenter)
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(fitCenter));

            // Glide cancels any earlier load into this ImageView, so a recycled row does not keep
            // showing the previous sticker.
            builder.into(icon);

            name.setText(resourceUrl.name);
            // The entry captured at bind time is what the listener receives, not a lookup by
            // position at tap time.
            rootView.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(resourceUrl);
                }
            });
        }
    }

    /**
     * onItemClick receives the tapped row's URLs and name.
     */
    public interface OnItemClickListener {
        void onItemClick(ResourceUrl sticker);

        void gifLockInfoChange();
    }
}
