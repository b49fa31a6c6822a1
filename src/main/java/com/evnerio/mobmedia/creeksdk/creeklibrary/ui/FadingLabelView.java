/*
 * Plays greeting banners for arriving users one at a time inside a host FrameLayout. addGreetView
 * shows a message at once when no banner is visible and otherwise appends it to a FIFO queue.
 * addView builds one container per root, found by id and laid out for the top or bottom position,
 * and ViewHolder binds images, durations and animations to it. When a banner's AnimationGhostView
 * finishes, the holder hides the container and calls onAnimationEnd here, which takes the next
 * queued message, so the queue drains one banner after another. setRootView and clearViewData stop
 * or clear whatever is running.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.GreetMsgBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

import java.util.LinkedList;

/**
 * 淡出淡入动画
 */
public class FadingLabelView implements AnimationGhostView.AnimationListener {

    /**
     * Position values are compared with TextUtils.equals. Anything other than TOP, null included,
     * gets the bottom layout.
     */
    public static final String POSITION_TOP_FLAG = "TOP";
    public static final String POSITION_BOTTOM_FLAG = "BOTTOM";

    private FrameLayout rootView;
    private Context context;
    /**
     * Messages waiting for the current banner to finish, oldest first.
     */
    private final LinkedList<GreetMsgBean> userInfoList = new LinkedList<>();
    private String position;

    public FadingLabelView(Context context) {
       this.context = context;
    }

    /**
     * Switching roots stops a visible animation on the old root's banner. The old container stays
     * attached there, and queued messages carry over to the new root.
     */
    public void setRootView(FrameLayout root,String position) {
        this.position = position;
        if (rootView != null) {
            AnimationGhostView animationGhostView = rootView.findViewById(R.id.agv_animation_layout);
            if (animationGhostView != null) {
                if (animationGhostView.getVisibility() == View.VISIBLE) {
                    animationGhostView.stopAnimation();
                }
            }
        }
        rootView = root;
    }

    public void addGreetView(GreetMsgBean msgBean){
        // Messages missing user info or effect attributes are dropped, since ViewHolder.bind reads
        // both.
        if (msgBean == null) return;
        if (msgBean.userInfoBean == null) return;
        if (msgBean.greetEffectsAttr == null) return;
        // When nothing is currently visible, the oldest waiting message (this one if none waits)
        // plays at once. Otherwise it waits in FIFO order. Without a root view every message is
        // queued.
        if (rootView!=null) {
            View greetView = rootView.findViewById(R.id.gss_res_greet_view_id);
            if (greetView ==  null || greetView.getVisibility() != View.VISIBLE) {//如果当前没有item要显示，就展示这条信息
                //添加一个view到viewGroup中(方便在需要展示的时候，使用viewGroup来渲染布局)
                this.userInfoList.add(msgBean);
                addView(this.userInfoList.pollFirst());
                return;
            }
        }
        //当前已经有信息在滚动的时候，添加到链表中
        this.userInfoList.add(msgBean);
    }

    /**
     * Drops every waiting message, hides the current banner and clears its animation. The
     * container stays in the root and is reused by the next addView.
     */
    public void clearViewData(){
        this.userInfoList.clear();
        if(rootView != null){
            View greetView = rootView.findViewById(R.id.gss_res_greet_view_id);
            if(greetView != null) {
                greetView.setVisibility(View.GONE);
            }
            AnimationGhostView animationGhostView = rootView.findViewById(R.id.agv_animation_layout);
            if (animationGhostView != null) {
                animationGhostView.clearViewAnimation();
            }
        }
    }

    /**
     * Needs rootView to be set. It finds the container by id, so each root builds it once and
     * later messages rebind the same views.
     */
    private void addView(GreetMsgBean msgBean){
        LinearLayout userInfoRoot = rootView.findViewById(R.id.gss_res_greet_view_id);
        if(userInfoRoot == null){
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            userInfoRoot = new LinearLayout(context);
            userInfoRoot.setId(R.id.gss_res_greet_view_id);
            LayoutInflater from = LayoutInflater.from(context);
            AnimationGhostView itemView = (AnimationGhostView) from.inflate(R.layout.gss_res_greet_view,null);
            userInfoRoot.addView(itemView);
            // Top places the container at the end edge 18dp down, with items stacked vertically.
            // Any other position places it at the bottom, with items in a row.
            if (TextUtils.equals(position, POSITION_TOP_FLAG)) {
                layoutParams.gravity = Gravity.END;
                layoutParams.topMargin = Utils.dp2px(rootView.getContext(),18);
                userInfoRoot.setOrientation(LinearLayout.VERTICAL);
                userInfoRoot.setGravity(Gravity.CENTER_HORIZONTAL);
            } else {
                layoutParams.gravity = Gravity.BOTTOM;
                userInfoRoot.setOrientation(LinearLayout.HORIZONTAL);
                userInfoRoot.setGravity(Gravity.CENTER_VERTICAL);
            }
            // Square 140dp image that bind fills with the role animation.
            ImageView vipImageView = new ImageView(context);
            vipImageView.setId(R.id.gss_res_greet_image_view_id);
            int imgWidth = Utils.dp2px(context, 140);
            LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(imgWidth, imgWidth);
            userInfoRoot.addView(vipImageView, imgParam);
            rootView.addView(userInfoRoot, layoutParams);
        }

        // A new holder is made per message, but it wraps the same container views.
        ViewHolder viewHolder = new ViewHolder(userInfoRoot);
        viewHolder.bind(msgBean,position,this);
    }
    @Override
    public void onAnimationEnd() {
        if(userInfoList.size() > 0){
            GreetMsgBean msgBean = userInfoList.pollFirst();
            if(msgBean == null) return;
            addView(msgBean);
        }
    }

    /**
     * Binds one GreetMsgBean into the container's views and drives its show and hide animations.
     */
    public static class ViewHolder  {
        private final ImageView headImageView;
        private final ImageView vipImageView;
        private final TextView userNameText;
        private final ImageView shimmerImageView;
        private final ImageView levelImageView;
        private final View itemView;
        private final AnimationGhostView greetView;

        public ViewHolder(View itemView) {
            greetView = itemView.findViewById(R.id.agv_animation_layout);
            vipImageView = itemView.findViewById(R.id.gss_res_greet_image_view_id);
            headImageView = itemView.findViewById(R.id.iv_user_heard_image);
            // Head, level, name and description start hidden, yet bind still loads the level and
            // head images into them.
            headImageView.setVisibility(View.GONE);
            levelImageView = itemView.findViewById(R.id.iv_level_image);
            levelImageView.setVisibility(View.GONE);
            userNameText = itemView.findViewById(R.id.tv_user_name_text);
            userNameText.setVisibility(View.GONE);
            shimmerImageView = itemView.findViewById(R.id.sfl_shimmer_layout);
            TextView userDesText = itemView.findViewById(R.id.tv_user_des_text);
            // The welcome string's placeholder is filled with an empty string and the result is
            // trimmed.
            userDesText.setText(String.format(LanguageUtils.getInstance().getString("gss_res_welcome_other_user_enter_channel"),"").trim());
            userDesText.setVisibility(View.GONE);
            this.itemView = itemView;
        }

        /**
         * The listener set here chains the hide step to the outer listener, which is how the next
         * queued message gets shown. Display time comes from getDuration and slide length from
         * getAnimationDuration, and show is given the content delay.
         */
        public void bind(GreetMsgBean msgBean, String position, AnimationGhostView.AnimationListener animationListener) {
            String vipImgUrl = msgBean.greetEffectsAttr.getVipImageUrl();
            Glide.with(itemView)
                    .load(vipImgUrl)
                    .fitCenter()
                    .into(levelImageView);

            Glide.with(itemView)
                    .load(msgBean.userInfoBean.getAvatar())
                    .circleCrop()
                    .placeholder(R.drawable.gss_res_head_default_circle_image)
                    .error(R.drawable.gss_res_head_default_circle_image)
                    .into(headImageView);

            String userName = msgBean.userName;
            if (TextUtils.isEmpty(userName)) {
                userName = "";
            }
            userNameText.setText(userName);
            // One FitCenter serves both static images and animated WebP frames. The frame and the
            // role animation skip both memory and disk caches.
            FitCenter transformation = new FitCenter();
            //背景框架
            Glide.with(itemView)
                    .load(msgBean.greetEffectsAttr.getBgFrameUrl())
                    .error(R.drawable.gss_resicon_gift_lift_item_default)
                    .optionalTransform(transformation)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(transformation))
                    .into(shimmerImageView);

            String roleAnimationWebp = msgBean.greetEffectsAttr.getRoleAnimationWebp();
            if (!TextUtils.isEmpty(roleAnimationWebp)) {
                Glide.with(itemView)
                        .load(roleAnimationWebp)
                        .optionalTransform(transformation)
                        .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(transformation))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(vipImageView);
            } else {
                // The container is reused, so clearing keeps a previous message's animation from
                // showing under this one.
                vipImageView.setImageDrawable(null);
            }
            greetView.setDuration(msgBean.greetEffectsAttr.getDuration());
            greetView.setAnimationListener(new AnimationGhostView.AnimationListener() {
                @Override
                public void onAnimationEnd() {
                    animationHideView(itemView);
                    if (animationListener != null) {
                        animationListener.onAnimationEnd();
                    }
                }
            });
            Animation enterAnimation = null;
            //根据配置设置入场动画
            if (msgBean.greetEffectsAttr.getAnimationType() == 1) {
                enterAnimation = getEnterAnimation(TextUtils.equals(position, POSITION_BOTTOM_FLAG));
            }
            if (enterAnimation != null) {
                enterAnimation.setDuration(msgBean.greetEffectsAttr.getAnimationDuration());//设置入场动画时间
            }
            greetView.setAnimation(enterAnimation, getLeaveAnimation());
            this.itemView.setVisibility(View.VISIBLE);
            //动画时间
            long contentDelayDuration = msgBean.greetEffectsAttr.getContentDelayDuration();
            greetView.show(contentDelayDuration);
            //渲染层级调优
            if (Build.VERSION.SDK_INT >= 21) {
                // Elevation needs API 21 or later. It is 1 when there is a content delay,
                // otherwise 0.
                headImageView.setElevation(contentDelayDuration > 0 ? 1f : 0f);
            }
        }

        /**
         * 获取进入的动画
         *
         * @return 动画
         */
        private Animation getEnterAnimation(boolean isFromBottom) {
            // Slides horizontally only, starting one own width away and ending at rest. Bottom
            // uses -1 to come from the left; any other position uses 1 to come from the right.
            if (isFromBottom) {
                return new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            }
            return new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        }

        /**
         * Full fade-out handed to AnimationGhostView as its leave animation; each bind gets a
         * fresh instance.
         */
        private Animation getLeaveAnimation() {
            return new AlphaAnimation(1.0f, 0.0f);
        }

        /**
         * Created lazily in animationHideView and reused for every hide by this holder.
         */
        private Animation leaveAnimation;

        /**
         * Starts a 300ms fade and sets the view GONE in the same call, so addGreetView sees no
         * visible banner right away.
         */
        private void animationHideView(View view) {
            if (null == leaveAnimation) {
                leaveAnimation = new AlphaAnimation(1.0f, 0.0f);
            }
            leaveAnimation.setDuration(300);
            view.startAnimation(leaveAnimation);
            view.setVisibility(View.GONE);
        }
    }
}
