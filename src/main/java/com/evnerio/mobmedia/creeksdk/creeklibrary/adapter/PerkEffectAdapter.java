/*
 * Lists perk entry effects as cards and runs a two-step pick. Tapping a card selects it locally;
 * tapping that card's use button enters a loading state and passes the bean to
 * PerkEffectInterface. The host then calls setSelectId to mark the active effect and end the
 * loading state. positionSelect and isLoading are adapter-wide state read by every bind, and each
 * change calls notifyDataSetChanged so that all rows rebind.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PerkEffectsBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PerkEffectAdapter extends RecyclerView.Adapter<PerkEffectAdapter.EffectViewHolder> {

    private final LayoutInflater layoutInflater;
    private PerkEffectInterface perkEffectInterface;

    public interface PerkEffectInterface {

        void onSelect(PerkEffectsBean.EffectsBean bean);
    }

    /**
     * -1 means no card is selected, since no row position matches it.
     */
    private int positionSelect = -1;

    /**
     * True from a use-button tap until setSelectId runs; while true, card taps are ignored.
     */
    private boolean isLoading = false;

    /**
     * The adapter owns this list; updateData copies items into it, so the caller's list is not
     * kept.
     */
    private final ArrayList<PerkEffectsBean.EffectsBean> effectsBeans = new ArrayList<>();

    public PerkEffectAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public EffectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EffectViewHolder(layoutInflater.inflate(R.layout.gss_res_perk_effect_item_layout, null));
    }

    @Override
    public void onBindViewHolder(@NonNull EffectViewHolder holder, int position) {
        PerkEffectsBean.EffectsBean bean = effectsBeans.get(position);
        boolean isSelect = position == positionSelect;
        holder.bind(bean, isSelect);
        // Example: with positionSelect 2 and isLoading true, row 2 hides its use button and shows
        // the spinner, while every other row hides the spinner.
        if (isSelect && isLoading) {
            holder.useWarningText.setVisibility(View.GONE);
            holder.loadingLayout.setVisibility(View.VISIBLE);
        } else {
            holder.loadingLayout.setVisibility(View.GONE);
        }
        // Listeners are rebound on each bind, capturing this row's bean and position.
        holder.useWarningText.setOnClickListener(v -> {
            isLoading = true;
            notifyDataSetChanged();
            if (perkEffectInterface != null) {
                perkEffectInterface.onSelect(bean);
            }
        });
        holder.itemView.setOnClickListener(v -> {
            // Ignoring taps while loading keeps the selection from moving while a use request is
            // pending.
            if (isLoading) {
                return;
            }
            positionSelect = position;
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return effectsBeans.size();
    }

    public void updateData(List<PerkEffectsBean.EffectsBean> lists) {
        // A null list is ignored and keeps the current items; any other list replaces them and
        // clears the selection.
        if (lists == null) {
            return;
        }
        positionSelect = -1;
        effectsBeans.clear();
        effectsBeans.addAll(lists);
        notifyDataSetChanged();
    }

    public void setPerkEffectInterface(PerkEffectInterface perkEffectInterface) {
        this.perkEffectInterface = perkEffectInterface;
    }

    public void setSelectId(String id) {
        // With an empty id, the active flags stay as they were; otherwise only beans whose id
        // matches become active. Loading ends in both cases.
        if (!TextUtils.isEmpty(id)) {
            for (PerkEffectsBean.EffectsBean bean : effectsBeans) {
                bean.setActive(TextUtils.equals(bean.getEntryEffectsID(), id));
            }
        }
        isLoading = false;
        notifyDataSetChanged();
    }

    /**
     * Builds the use-button background and loads the colors once per holder; bind only swaps
     * images and the bubble background.
     */
    public static class EffectViewHolder extends RecyclerView.ViewHolder {

        private final View itemView;

        private final ImageView iconImage;

        private final int roundRadius;

        private final View effectSelectFlag;

        private final TextView useWarningText;

        private final View loadingLayout;

        private final ImageView roleAnimationIcon;

        private final View iconImageBg;

        private final int strokeColor;

        private final Transformation<Bitmap> fitCenter;

        public EffectViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconImage = itemView.findViewById(R.id.sfl_shimmer_layout);
            iconImageBg = itemView.findViewById(R.id.iv_icon_bg);
            roundRadius = Utils.dp2px(itemView.getContext(), 4);
            useWarningText = itemView.findViewById(R.id.tv_use_warning_text);
            effectSelectFlag = itemView.findViewById(R.id.view_effect_select_icon);
            loadingLayout = itemView.findViewById(R.id.fl_loading_layout);
            roleAnimationIcon = itemView.findViewById(R.id.iv_role_Animation_icon);
            strokeColor = ContextCompat.getColor(itemView.getContext(), R.color.gss_rescolor_ff604949);
            GradientDrawable trueGD = new GradientDrawable();
            trueGD.setColor(ContextCompat.getColor(itemView.getContext(), R.color.gss_rescolor_FFA94D));
            // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so
            // only the top-left and bottom-right corners are rounded.
            trueGD.setCornerRadii(new float[]{
                    roundRadius, roundRadius, 0, 0,
                    roundRadius, roundRadius, 0, 0
            });
            trueGD.setStroke(0, strokeColor);
            useWarningText.setBackground(trueGD);
            useWarningText.setText(LanguageUtils.getInstance().getString("gss_res_use_warning_string"));
            fitCenter = new FitCenter();
        }

        public void bind(PerkEffectsBean.EffectsBean bean, boolean isSelect) {

            // Active or selected cards load the animated WebP images, and the rest load the static
            // ones.
            Glide.with(itemView.getContext())
                    .load((bean.isActive() || isSelect) ? bean.getCardBgWebp() : bean.getCardBgStatic())
                    .placeholder(R.drawable.gss_resicon_gift_lift_item_default)
                    .error(R.drawable.gss_resicon_gift_lift_item_default)
                    .optionalTransform(fitCenter)
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(fitCenter))
                    .into(iconImage);
            Glide.with(itemView.getContext())
                    .load((bean.isActive() || isSelect) ? bean.getRoleAnimationWebp() : bean.getRoleAnimationStatic())
                    .optionalTransform(fitCenter)
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(fitCenter))
                    .into(roleAnimationIcon);
            // An active card shows its flag, a 1dp stroke and a darker fill, and never shows the
            // use button. An inactive card shows the use button only while selected.
            if (bean.isActive()) {
                effectSelectFlag.setVisibility(View.VISIBLE);
                iconImageBg.setBackground(getBubbleBg(Utils.dp2px(itemView.getContext(), 1), strokeColor, ContextCompat.getColor(itemView.getContext(), R.color.gss_rescolor_ff372929)));
                useWarningText.setVisibility(View.GONE);
            } else {
                effectSelectFlag.setVisibility(View.GONE);
                useWarningText.setVisibility(isSelect ? View.VISIBLE : View.GONE);
                iconImageBg.setBackground(getBubbleBg(0, strokeColor, ContextCompat.getColor(itemView.getContext(), R.color.gss_rescolor_99372929)));
            }
        }

        /**
         * Rounds all four corners by roundRadius (4dp); a stroke width of 0 draws no visible
         * border.
         */
        private GradientDrawable getBubbleBg(int strokeWidth, int strokeColor, int bgColor) {
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(bgColor);
            gd.setCornerRadii(new float[]{
                    roundRadius, roundRadius, roundRadius, roundRadius,
                    roundRadius, roundRadius, roundRadius, roundRadius
            });
            gd.setStroke(strokeWidth, strokeColor);
            return gd;
        }

    }

}
