/*
 * Displays one sticker pack as a page whose ViewAnimator switches among loading, empty or error,
 * GIF grid and locked children, indexed 0 to 3. updateInfo stores the pack and the item listener,
 * and requestGifInfoList then picks the page. A pack with status 3 has its GIF list fetched from
 * its CDN URL into a four-column grid; other packs get the locked page with either an unlock
 * button or a level warning. The unlock button posts an unlock request and, whatever the outcome,
 * reruns requestGifInfoList so the page follows the pack's status. releaseView cancels both
 * in-flight calls, whose cancelled failures are then ignored.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.StickerListAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.CheckTypeDeserializer;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.TypeInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.DataApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GifInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.StickerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * GIF 表情UI
 */
public class GifPageView extends FrameLayout {
    private ViewAnimator viewAnimator;

    /**
     * Child indexes into view_animator, so they must match the order of its children in the
     * layout.
     */
    private static final int GIF_LOAD_TYPE = 0;
    private static final int GIF_EMPTY_TYPE = 1;
    private static final int GIF_DATA_TYPE = 2;

    /**
     * Serves both as the locked page index and as the status value meaning unlocked:
     * requestGifInfoList fetches GIFs only when getStatus() equals 3.
     */
    private static final int GIF_LOCK_TYPE = 3;

    private ImageView errorImageView;

    private TextView errorTextView;

    private RecyclerView gifListView;

    private StickerListAdapter emojiListAdapter;

    private Call<BaseModel<GifInfoBean>> modelCall;

    private StickerBean.StickerInfoBean stickerInfoBean;

    private ImageView gifHeadImage;
    private TextView tipLockText;

    private Button unLockBtn;
    private TextView warningUnlockText;
    private Call<BaseModel<Object>> unlockStickerApi;
    private StickerListAdapter.OnItemClickListener listener;

    public GifPageView(@NonNull Context context) {
        super(context);
        initView();
    }

    public GifPageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GifPageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Only stores the values; nothing changes on screen until requestGifInfoList is called.
     */
    public void updateInfo(StickerBean.StickerInfoBean stickerInfoBean, StickerListAdapter.OnItemClickListener listener) {
        this.stickerInfoBean = stickerInfoBean;
        this.listener = listener;
    }

    public StickerBean.StickerInfoBean getStickerInfoBean() {
        return stickerInfoBean;
    }

    private void initView() {
        inflate(getContext(), R.layout.gss_res_gif_page_layout, this);
        viewAnimator = findViewById(R.id.view_animator);
        viewAnimator.setDisplayedChild(GIF_LOAD_TYPE);
        errorImageView = findViewById(R.id.error_img);
        errorTextView = findViewById(R.id.error_tv);
        errorImageView.setImageResource(R.drawable.gss_resicon_gif_lift_item_empty);
        gifListView = findViewById(R.id.rv_gif_list_view);
        gifListView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        gifListView.addItemDecoration(new StickerItemDecoration(getContext()));

        gifHeadImage = findViewById(R.id.iv_gif_head_image);
        tipLockText = findViewById(R.id.tv_tip_lock_text);

        unLockBtn = findViewById(R.id.btn_un_lock);
        unLockBtn.setText(LanguageUtils.getInstance().getString("gss_res_unlock_string"));
        unLockBtn.setOnClickListener(v -> {
            //发起解锁的网络请求
            if (stickerInfoBean == null) {
                return;
            }
            // The loading page covers the lock page while the request runs, and every
            // non-cancelled outcome replaces it through requestGifInfoList.
            viewAnimator.setDisplayedChild(GIF_LOAD_TYPE);
            requestUnlockGif(stickerInfoBean.getId());

        });
        warningUnlockText = findViewById(R.id.tv_un_lock_warning);

    }

    private void requestUnlockGif(String id) {
        Map<String, String> map = new HashMap<>();
        // The server identifies the pack by this stickerId field.
        map.put("stickerId", id);
        unlockStickerApi = RequestClient.getApi(AuthApi.class,getContext()).unlockStickerApi(map);
        unlockStickerApi.enqueue(new Callback<BaseModel<Object>>() {
            @Override
            public void onResponse(Call<BaseModel<Object>> call, Response<BaseModel<Object>> response) {
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess() && stickerInfoBean != null) {
                    // Setting status 3 makes the following requestGifInfoList fetch the grid
                    // instead of showing the lock page again; this needs a 2xx response, a
                    // successful body and a pack still set.
                    stickerInfoBean.setStatus(GIF_LOCK_TYPE);
                    ToastUtils.toastShort(getContext(),LanguageUtils.getInstance().getString("gss_res_unlocked_string"));
                    requestGifInfoList();
                    if (listener != null){
                        // Lets the item listener react to the pack's lock state having changed.
                        listener.gifLockInfoChange();
                    }
                } else {
                    // Refused: the pack's page comes back (still locked) with the server's reason.
                    requestGifInfoList();
                    // The toast text comes from the parsed body when there is one, otherwise from
                    // the HTTP status message.
                    ToastUtils.toastShort(getContext(), response.body() != null ? response.body().getMessage() : response.message());
                }
            }

            @Override
            public void onFailure(Call<BaseModel<Object>> call, Throwable t) {
                // Cancelled by releaseView: nothing to show.
                if (call.isCanceled()) {
                    return;
                }
                // The status is unchanged here, so this puts the lock page back in place of the
                // loading page.
                requestGifInfoList();
                ToastUtils.toastShort(getContext(), LanguageUtils.getInstance().getString("gss_res_network_error"));
            }
        });
    }

    /**
     * 请求GIF ICON UI
     */
    public void requestGifInfoList() {
        // A missing pack or an empty CDN URL goes straight to the empty page, leaving its icon and
        // text as they were last set.
        if (stickerInfoBean == null || TextUtils.isEmpty(stickerInfoBean.getCdnUrl())) {
            viewAnimator.setDisplayedChild(GIF_EMPTY_TYPE);
            return;
        } else {
            int status = stickerInfoBean.getStatus();
            // Status 1 and 2 pick the lock page variant in showUnLockStatus; any other value
            // except 3 shows the lock page with the button and warning visibility left as they
            // were.
            if (status != GIF_LOCK_TYPE) {
                showUnLockStatus(status);
                return;
            }
            viewAnimator.setDisplayedChild(GIF_LOAD_TYPE);
        }

        // The call is kept in modelCall so releaseView can cancel it.
        modelCall = RequestClient.getApi(DataApi.class,getContext()).getGifList(stickerInfoBean.getCdnUrl());
        modelCall.enqueue(new Callback<BaseModel<GifInfoBean>>() {
            @Override
            public void onResponse(Call<BaseModel<GifInfoBean>> call, Response<BaseModel<GifInfoBean>> response) {
                // Success needs a 2xx response plus a body whose isSuccess is true and whose data
                // is present; anything else shows the empty-resource variant of the error page.
                if (response.isSuccessful() && response.body() != null) {
                    BaseModel<GifInfoBean> model = response.body();
                    if (model.isSuccess() && model.getData() != null) {
                        //成功
                        showGifList(model.getData());
                        return;
                    }
                }
                //失败
                showErrorUI(false);
            }

            @Override
            public void onFailure(Call<BaseModel<GifInfoBean>> call, Throwable t) {
                // A call cancelled by releaseView must not touch the view; any other failure shows
                // the network-error variant.
                if (call.isCanceled()) {
                    return;
                }
                //失败
                showErrorUI(true);
            }
        });
    }

    /**
     * Both variants use the empty page and differ only in icon and text: true for transport
     * failures, false for bad or empty server data.
     */
    private void showErrorUI(boolean isNetError) {
        viewAnimator.setDisplayedChild(GIF_EMPTY_TYPE);
        if (isNetError) {
            errorImageView.setImageResource(R.drawable.gss_res_icon_lives_net_err);
            errorTextView.setText(LanguageUtils.getInstance().getString("gss_res_gif_load_error"));

        }else{
            errorImageView.setImageResource(R.drawable.gss_resicon_gif_lift_item_empty);
            errorTextView.setText(LanguageUtils.getInstance().getString("gss_res_gif_res_empty"));
        }
    }

    /**
     * 显示表情包未解锁状态
     */
    private void showUnLockStatus(int status) {
        viewAnimator.setDisplayedChild(GIF_LOCK_TYPE);
        Glide.with(getContext())
                .load(stickerInfoBean.getCover())
                .placeholder(R.drawable.gss_resicon_gift_lift_item_default)
                .error(R.drawable.gss_resicon_gift_lift_item_error)
                .fitCenter()
                .into(gifHeadImage);

        tipLockText.setText(stickerInfoBean.getName());
        // The warning is a format string filled with the pack's minimum unlock level.
        warningUnlockText.setText(String.format(LanguageUtils.getInstance().getString("gss_res_gif_unlock_warning_string"), stickerInfoBean.getUnlockMiniStreamerLevel()));

        // For these two statuses exactly one of the unlock button and the warning is visible.
        if (status == 1) {
            //等级不足
            unLockBtn.setVisibility(GONE);
            warningUnlockText.setVisibility(VISIBLE);
        } else if (status == 2) {
            // 达到要求显示解锁按钮
            unLockBtn.setVisibility(VISIBLE);
            warningUnlockText.setVisibility(GONE);
        }
    }

    /**
     * 处理GIF数据
     */
    private void showGifList(GifInfoBean gifInfoBean) {
        // The GIF info is serialised back to JSON and parsed as a TypeInterface array so that
        // CheckTypeDeserializer builds each element; only the first element feeds the grid.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(TypeInterface.class, new CheckTypeDeserializer());
        Gson gson = gsonBuilder.create();
        String json = gson.toJson(gifInfoBean.getGifInfo());
        TypeInterface[] typeInterface = gson.fromJson(json, TypeInterface[].class);
        // An empty array counts as an empty resource rather than as a network error.
        if (typeInterface.length > 0) {
            updateData(typeInterface[0]);
            viewAnimator.setDisplayedChild(GIF_DATA_TYPE);
        } else {
            showErrorUI(false);
        }
    }

    private void updateData(TypeInterface gifInfoList) {
        // The adapter is created once, with the listener held at that time; later loads only swap
        // its data, so a listener given to updateInfo afterwards does not reach it.
        if (emojiListAdapter == null) {
            emojiListAdapter = new StickerListAdapter(getContext(), gifInfoList, listener);
            gifListView.setAdapter(emojiListAdapter);
        } else {
            emojiListAdapter.updateGifData(gifInfoList);
            emojiListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * After cancelling, each call's onFailure sees isCanceled and returns, so neither callback
     * updates the view after release.
     */
    public void releaseView() {
        if (modelCall != null) {
            modelCall.cancel();
            modelCall = null;
        }
        if (unlockStickerApi != null) {
            unlockStickerApi.cancel();
            unlockStickerApi = null;
        }
    }

    /**
     * Spaces a four-column grid so the outer columns get double padding at the edges. With delta
     * at 4 dp, column 0 gets 8 dp left and 4 dp right, column 3 gets 4 dp left and 8 dp right, and
     * the middle columns get 4 dp on each side.
     */
    private static class StickerItemDecoration extends RecyclerView.ItemDecoration {
        private final int delta;

        public StickerItemDecoration(Context context) {
            delta = Utils.dp2px(context, 4);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // The column is the adapter position modulo 4, e.g. position 7 gives 3, the last
            // column; NO_POSITION (-1) gives -1 in Java and falls to the middle case.
            if (parent.getChildAdapterPosition(view) % 4 == 0) {
                outRect.left = delta * 2;
                outRect.right = delta;
            } else if (parent.getChildAdapterPosition(view) % 4 == 3) {
                outRect.left = delta;
                outRect.right = delta * 2;
            } else {
                outRect.left = delta;
                outRect.right = delta;
            }
        }
    }
}
