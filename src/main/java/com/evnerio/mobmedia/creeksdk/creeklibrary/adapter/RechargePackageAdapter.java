/*
 * Turns a server recharge list into purchasable package rows in a RecyclerView. setData keeps only
 * entries that have a product id for the current package channel and a product known to GSSLib,
 * copies their gold amount, icon, name, props and product-formatted price into PackageEntity
 * objects, then redraws the whole list. Each bound row shows the gold amount with the configured
 * gold name, the price on its buy button and a Glide-loaded icon. A row tap is handed to the item
 * click listener by position. A buy tap calls the bill listener's beforeBilling first, then the
 * global billing listener, then sends a report.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PackageEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.RechargeBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.ProductBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftListDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;

import java.util.ArrayList;
import java.util.List;

public class RechargePackageAdapter extends RecyclerView.Adapter<RechargePackageAdapter.PackageViewHolder> {
    private static final String TAG = RechargePackageAdapter.class.getSimpleName();

    private final Context context;
    /**
     * Stays null until setData receives a non-null list; getItemCount reports 0 until then, so no
     * row binds before data exists. Each setData replaces it with a new list.
     */
    List<PackageEntity> mData;
    /**
     * Read once in the constructor, so a gold name changed later in AuthCheckConfig is not shown
     * by this adapter instance.
     */
    private final String goldName;
    private OnItemClickListener mOnItemClickListener;
    /**
     * May be null; the buy click checks it before calling beforeBilling.
     */
    private final GiftListDialog.OnBillListener onBillListener;

    public RechargePackageAdapter(final Context context, GiftListDialog.OnBillListener onBillListener) {
        this.context = context;
        this.onBillListener = onBillListener;
        this.goldName = AuthCheckConfig.getInstance(context).getGoldName();
    }

    /**
     * 更新数据 全量更新
     */
    public void setData(List<RechargeBean.DataBean.RechargeListBean> rechargeList) { //全量更新数据
        // A null list keeps the rows already shown and skips the refresh.
        if (rechargeList == null) {
            return;
        }
        // A fresh list is built, so packages filtered out this time disappear rather than
        // lingering from an earlier call.
        this.mData = new ArrayList<>();
        for (RechargeBean.DataBean.RechargeListBean v : rechargeList) {
            // The product id is looked up by the current package channel, so one recharge entry
            // can map to different ids per channel.
            String payId = (String) v.getProductInfo().get(GSSLib.getPkgChannel());

            // Entries with no id for this channel are dropped; for example, 3 server entries with
            // one missing an id give 2 rows.
            if (TextUtils.isEmpty(payId)) {
                continue;
            }

            // An id with no matching product yields null here, and that entry is dropped too, so
            // every row has a price.
            ProductBean product = GSSLib.getProductMap(payId);

            if (product == null) {
                continue;
            }

            PackageEntity packageEntity = new PackageEntity();
            packageEntity.setGoldAmount(v.getGoldAmount());
            packageEntity.setIcon(v.getIcon());
            packageEntity.setName(v.getName().getString());
            packageEntity.setPayId(payId);
            packageEntity.setProductId(v.getProductID());
            // The price text comes from the product lookup, not from the server entry.
            packageEntity.setPrice(product.getFormattedPrice());

            ArrayList<PackageEntity.PackageItem> giftList = new ArrayList<>();

            // Each prop becomes a PackageItem carrying its count, icon, name and rarity; the list
            // is stored on the entity but not drawn by this row layout.
            for (RechargeBean.DataBean.RechargeListBean.PropsBean props : v.getProps()) {
                PackageEntity.PackageItem packageItem = new PackageEntity.PackageItem();
                packageItem.setCount(props.getCount());
                packageItem.setIcon(props.getIcon());
                packageItem.setName(props.getName().getString());
                packageItem.setRarity(props.getRarity());
                giftList.add(packageItem);
            }
            packageEntity.setItems(giftList);

            this.mData.add(packageEntity);
        }

        // A full refresh, since the list may have changed in length and order.
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public PackageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.gss_res_package_list_item_layout, parent, false);
        return new PackageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull PackageViewHolder viewHolder, int position) {
        viewHolder.bind(position);
    }

    @Override
    public int getItemCount() {
        return this.mData == null ? 0 : mData.size();
    }


    class PackageViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView icon;
        TextView count;
        TextView name;
        FrameLayout buyBtn;
        TextView btnTv;

        public PackageViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            icon = itemView.findViewById(R.id.iv_icon_bg);
            count = itemView.findViewById(R.id.tv_gift_count);
            name = itemView.findViewById(R.id.tv_gift_name);
            buyBtn = itemView.findViewById(R.id.btn_buy);
            btnTv = itemView.findViewById(R.id.btn_buy_tv);
        }

        public void bind(int position) {
            // The position is captured when the row binds; the listeners set below use this bound
            // position and entity.
            PackageEntity rechargeEntity = mData.get(position);
            // For example, a gold amount of 100 and a gold name of "Gold" give "+100Gold", with no
            // space between them.
            count.setText("+" + rechargeEntity.getGoldAmount() + goldName);
            name.setText(rechargeEntity.getName());
            btnTv.setText(rechargeEntity.getPrice());
            // The listener is set again on every bind, so a recycled row reports its new position
            // rather than the old one.
            rootView.setOnClickListener(view -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(rootView, position);
                }
            });

            String url = rechargeEntity.getIcon();
            // A non-empty URL loads with the default gift icon shown while loading and again if
            // the load fails.
            if (!TextUtils.isEmpty(url)) {
                RequestBuilder<Drawable> builder = Glide.with(RechargePackageAdapter.this.context)
                        .load(url)
                        .error(R.drawable.gss_resicon_gift_lift_item_default);

                builder.placeholder(R.drawable.gss_resicon_gift_lift_item_default).into(icon);
            } else {
                // The recycled row's earlier icon and its pending load are cleared.
                Glide.with(RechargePackageAdapter.this.context).clear(icon);
            }

            // If no global billing listener is set, the tap does nothing: no beforeBilling, no
            // billing call and no report.
            buyBtn.setOnClickListener(v -> {
                if (GSSLib.getBillingListener() != null) {
                    if (onBillListener != null) {
                        // beforeBilling runs before OnBilling so the dialog side can act ahead of
                        // the purchase starting.
                        onBillListener.beforeBilling(rechargeEntity.getProductId());
                    }
                    GSSLib.getBillingListener().OnBilling(rechargeEntity.getProductId());
                    // The report is sent after the billing call is made, with the product id in
                    // its message.
                    LoganHelper.DataStoreModuleReport("rechargeList", "pay for " + rechargeEntity.getProductId());
                }
            });

        }
    }

    /**
     * Can be set after rows are bound, because the click lambdas read this field when tapped, not
     * when bound.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
