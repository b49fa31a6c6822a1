/*
 * Slides in an exchange panel where the user picks a number of steps on a seek bar, then confirms
 * and submits a trade of game currency for silver. Each step costs a fixed amount of game currency
 * and yields a fixed amount of silver. setConfiguation supplies the step rates and the bar
 * maximum, and setGameBalace supplies the balances; together they bound the bar, whose progress
 * drives the two count labels. The exchange button reads those labels back, a DoubleCheckDlg asks
 * for confirmation, and its callback sends the request through Retrofit. On success the new
 * balances are shown, passed to OnExchangeListener, and the panel slides out.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ExchangeBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ForExBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool.ThreadPool;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExChangeDialog extends ConstraintLayout {
    private static final String TAG = ExChangeDialog.class.getSimpleName();

    /**
     * Optional, and every use is null-checked. With none set, the silver-task tap does nothing and
     * a successful exchange only updates this view.
     */
    private OnExchangeListener mExchangeListener;

    public void setExchangeListener(OnExchangeListener exchangeListener) {
        mExchangeListener = exchangeListener;
    }

    /**
     * Callbacks to the host. onExchange gets the balances the server returned after a successful
     * trade. onShowSilverDialog fires when the silver task row is tapped.
     */
    public interface OnExchangeListener{
        void onExchange(Long gameBalance, Long silver);
        void onShowSilverDialog();
    }

    private final TextView bioCapsTv;
    private final TextView silverTv;
    private final Context mContext;
    /**
     * Game-currency cost and silver gain of one seek-bar step, both set by setConfiguation.
     */
    private int mGold;
    private int mSilver;
    /**
     * Spendable game currency that caps the bar. It is seeded by setConfiguation, replaced by
     * setGameBalace, and narrowed to int in both.
     */
    private int mBalanceLeft;
    /**
     * Assigned in initListener. The seek-bar callback enables it only while progress is above
     * zero.
     */
    private FrameLayout mExchangeBtn;
    /**
     * Confirmation step between tapping exchange and sending the request.
     */
    private DoubleCheckDlg mDoubleCheckDlg;

    public ExChangeDialog(Context context) {
        this(context, null);
    }

    public ExChangeDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        inflate(context, R.layout.gss_res_exchange_dlg_layout, this);

        // A listener that does nothing makes the panel clickable, so taps on its empty areas are
        // consumed here instead of reaching views underneath.
        this.setOnClickListener((view) -> {

        });

        findViewById(R.id.back_btn).setOnClickListener(view -> dismiss());

        bioCapsTv = findViewById(R.id.main_unit_count);
        silverTv = findViewById(R.id.second_unit_count);

        mDoubleCheckDlg = findViewById(R.id.double_check_dlg);

        StrokeTextView strokeTextView = findViewById(R.id.exchange_tv);
        strokeTextView.setText(getKey("gss_res_exchange_tab"));

        TextView tvEveryDayTask = findViewById(R.id.tv_every_day_task);
        tvEveryDayTask.setText(LanguageUtils.getInstance().getString("gss_res_every_day_task_string"));
        // Each icon and name below is replaced only when its config value is non-empty; otherwise
        // the layout's own image or text stays.
        String silverUrl = AuthCheckConfig.getInstance(context).getSilversIcon();
        if (!TextUtils.isEmpty(silverUrl)) {
            ImageView icon = findViewById(R.id.seconde_sub_unit);
            Glide.with(this)
                    .load(silverUrl)
                    .centerInside()
                    .into(icon);
        }

        String gameCurrenciesIconUrl = AuthCheckConfig.getInstance(context).getGameCurrenciesIconUrl();
        if (!TextUtils.isEmpty(gameCurrenciesIconUrl)) {
            ImageView icon = findViewById(R.id.main_sub_unit);
            Glide.with(this)
                    .load(gameCurrenciesIconUrl)
                    .centerInside()
                    .into(icon);
        }

        String silversUrl = AuthCheckConfig.getInstance(context).getSilverIcon();
        if (!TextUtils.isEmpty(silversUrl)) {
            ImageView icon = findViewById(R.id.silver_makr);
            Glide.with(this)
                    .load(silversUrl)
                    .centerInside()
                    .into(icon);
        }

        String gameCurrencyIconUrl = AuthCheckConfig.getInstance(context).getGameCurrencyIconUrl();
        if (!TextUtils.isEmpty(gameCurrencyIconUrl)) {
            ImageView icon = findViewById(R.id.come_some_nime);
            Glide.with(this)
                    .load(gameCurrencyIconUrl)
                    .centerInside()
                    .into(icon);
        }

        TextView mainUnitName = findViewById(R.id.main_unit_name);
        String gameCurrencyName = AuthCheckConfig.getInstance(context).getGameCurrencyName();
        if (!TextUtils.isEmpty(gameCurrencyName)) {
            mainUnitName.setText(gameCurrencyName);
        }

        TextView secondUnitName = findViewById(R.id.second_unit_name);
        String silverName = AuthCheckConfig.getInstance(context).getSilverName();
        if (!TextUtils.isEmpty(silverName)) {
            secondUnitName.setText(silverName);
        }

        TextView title = findViewById(R.id.dlg_title);
        title.setText(LanguageUtils.getInstance().getString("gss_res_exchange_tab"));

        // Wires the controls last, after every view field above has been bound.
        initListener();
    }

    /**
     * Plays the slide-out, and the view stays laid out until the animation ends. The seek bar and
     * mCount are reset at once, so the next show starts at zero steps. When progress was above
     * zero, resetting it also runs onProgressChanged, which writes 0 to both labels and disables
     * the exchange button.
     */
    public void dismiss() {
        Animation anim = AnimationUtils.
                loadAnimation(getContext(), R.anim.gss_res_out_to_right);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden once the slide-out has played.
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        startAnimation(anim);

        LoganHelper.DataStoreModuleReport("ExChange"," dismiss");
        ((SeekBar) findViewById(R.id.amount_seek_bar)).setProgress(0);

        mCount = 0L;

    }

    /**
     * Makes the panel visible before starting the slide-in so the animation has something to draw.
     * Its listener does nothing at any stage.
     */
    public void show() {

        LoganHelper.DataStoreModuleReport("ExChange"," show");

        setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.
                loadAnimation(getContext(), R.anim.gss_res_in_from_right);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(anim);
    }

    /**
     * Registers every control handler; called once from the constructor.
     */
    private void initListener() {
        // Only forwards to the host; this view opens nothing itself.
        findViewById(R.id.ll_sliver_task_layout).setOnClickListener((v) -> {
            if (mExchangeListener != null) {

                LoganHelper.DataStoreModuleReport("ExChange"," silver task page show.");

                mExchangeListener.onShowSilverDialog();
            }
        });
        SeekBar bar = findViewById(R.id.amount_seek_bar);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Clamps the bar to what the balance affords. With mGold 10, mBalanceLeft 35 and i
                // 5, 50 exceeds 35, so progress is set to 35 / 10 = 3. That change calls back in
                // with i 3, and the labels show 30 and 3 times mSilver.
                if (mGold * i > mBalanceLeft) { bar.setProgress(mBalanceLeft / mGold); return; }
                bioCapsTv.setText(String.valueOf(mGold * i));
                silverTv.setText(String.valueOf(mSilver * i));
                // Zero steps means nothing to trade, so the button is disabled.
                mExchangeBtn.setEnabled(i > 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Drag gestures sync mCount only when the finger lifts, so the plus and minus
                // buttons step from where the bar was left.
                mCount = (long) seekBar.getProgress();
                LogHelper.e(TAG,mCount.toString());
            }
        });
        findViewById(R.id.substract_btn).setOnClickListener(view -> {

            // Decrements without going below zero; at zero the bar is simply set to 0 again.
            if ((mCount - 1L) >= 0) {
                mCount--;
                bar.setProgress(mCount.intValue());
            }
            else {
                mCount =0L ;
                bar.setProgress(0);
            }
        });
        findViewById(R.id.plus_btn).setOnClickListener(view -> {
            // Steps up by one, capped at mMax. The resulting setProgress can still be clamped
            // further by the balance check in onProgressChanged, so the count follows the bar.
            if ((mCount + 1L) <= mMax) {
                mCount++;
                bar.setProgress(mCount.intValue());
            }
            else
            {
                bar.setProgress(mMax);
            }
            mCount = (long) bar.getProgress();
        });
        mExchangeBtn = findViewById(R.id.operate_btn);
        // Amounts come from the label texts, not the seek bar. Whatever onProgressChanged last
        // wrote is what the confirmation shows.
        mExchangeBtn.setOnClickListener(view -> {
            long amount = Long.parseLong(bioCapsTv.getText().toString());
            long yield = Long.parseLong(silverTv.getText().toString());
            mDoubleCheckDlg.show(amount, yield);

        });
        // Runs once the user confirms. It shows the spinner in place of the button text and
        // disables the button until a response or failure restores them.
        mDoubleCheckDlg.setDoubleCheckDialogListener(() -> {
            findViewById(R.id.progress_bar).setVisibility(VISIBLE);

            findViewById(R.id.exchange_tv).setVisibility(GONE);

            mExchangeBtn.setEnabled(false);

            // The texts are read again inside the posted task. The silver figure goes in as
            // exchange's first argument and the game-currency figure as its second.
            ThreadPool.runOnUi(()->{

                long amount = Long.parseLong(bioCapsTv.getText().toString());
                long yield = Long.parseLong(silverTv.getText().toString());

                LoganHelper.DataStoreModuleReport("ExChange"," click exchange for expense: "+
                        yield+" and expect: "+amount);

                exchange(yield, amount);
            });

        });

    }

    /**
     * max bounds both the seek bar and the plus button; gold and silver are the per-step cost and
     * gain. balance seeds the clamp in onProgressChanged. Call this before the user moves the bar,
     * since the clamp and the labels use these values.
     */
    public void setConfiguation(int max, Long balance, int gold, int silver) {
        mGold = gold;
        mSilver = silver;

        mBalanceLeft = balance.intValue();
        ((SeekBar)findViewById(R.id.amount_seek_bar)).setMax(max);
        mMax = max;

    }

    /**
     * Shows both balances and makes the game balance the new cap for the bar. After a successful
     * exchange it receives the server's figures.
     */
    public void setGameBalace(Long gameBalance, Long silver) {
        ((TextView)findViewById(R.id.come_some_nime_count)).setText(String.valueOf(gameBalance));
        ((TextView)findViewById(R.id.silver_makr_count)).setText(String.valueOf(silver));
        mBalanceLeft =  gameBalance.intValue();
    }

    /**
     * Step count used by the plus and minus buttons. It is brought in line with the bar on touch
     * release, on each button tap and on dismiss.
     */
    private Long mCount = 0L;
    private int mMax;

    /**
     * Sends the trade with the first argument as amount and the second as expected consume,
     * authorised by the SDK access token. Retrofit on Android delivers both callbacks on the main
     * thread, and each one restores the spinner, text and button.
     */
    private void exchange(Long amount, Long yield) {
        ForExBody body = new ForExBody();
        body.setAmount(amount);
        body.setExpectConsume(yield);

        AuthApi api = RequestClient.getApi(AuthApi.class,mContext);
        api.forEx(GSSLib.getAccessToken(), body).enqueue(new Callback<ExchangeBean>() {
            @Override
            public void onResponse(Call<ExchangeBean> call, Response<ExchangeBean> response) {

                // Logs round-trip time from the OkHttp raw response timestamps, plus two server
                // headers that default to 0 and empty when absent.
                LoganHelper.DataStoreModuleReport("ExChange", " TotalCost = " +
                        (response.raw().receivedResponseAtMillis() -
                                response.raw().sentRequestAtMillis()) +
                        ", x-cost = " + response.raw().header("x-cost", "0") +
                        ", x-logid = " + response.raw().header("x-logid", ""));

                findViewById(R.id.progress_bar).setVisibility(GONE);

                findViewById(R.id.exchange_tv).setVisibility(VISIBLE);

                mExchangeBtn.setEnabled(true);

                // A response without a body, as Retrofit gives for HTTP error statuses, is
                // reported as a generic failure before any code is inspected.
                if (response.body() == null) {
                    LogHelper.e(TAG, response.message());
                    ToastUtils.toastShort(mContext,
                            LanguageUtils.getInstance().getString("gss_gift_exchange_silver_failure"));
                    LoganHelper.w("FE_ExChange_Failure->response.message(): "+response.message());
                    return;
                }
                if (response.isSuccessful()) {
                    ExchangeBean exchangeRet = response.body();
                    // Code 0 is success. When it carries no data nothing more happens, so the
                    // panel stays open with the button re-enabled.
                    if (exchangeRet.getCode() == 0) {

                        if (exchangeRet.getData() != null) {
                            setGameBalace(exchangeRet.getData().getGameBalance(), exchangeRet.getData().getSilver());
                            if (mExchangeListener != null) {
                                mExchangeListener.onExchange(
                                        exchangeRet.getData().getGameBalance(),
                                        exchangeRet.getData().getSilver()
                                );
                            }
                            ToastUtils.toastShort(mContext,
                                    LanguageUtils.getInstance().getString("gss_gift_exchange_silver_success"));

                            LoganHelper.DataStoreModuleReport("ExChange", "succeed!");
                            // Leaving on success also resets the bar and mCount through dismiss.
                            dismiss();
                        }
                    } else if(exchangeRet.getCode() == 10000){

                        LoganHelper.DataStoreModuleReport("ExChange", " failed for "+
                                exchangeRet.getMessage());
                       ToastUtils.toastShort(mContext, exchangeRet.getMessage());
                    }else {
                        LoganHelper.DataStoreModuleReport("ExChange", " failed for "+
                                exchangeRet.getMessage());
                        ToastUtils.toastShort(mContext,
                                LanguageUtils.getInstance().getString("gss_gift_exchange_silver_failure"));
                    }

                } else {

                    LoganHelper.DataStoreModuleReport("ExChange", " failed for "+
                           response.message());

                    ToastUtils.toastShort(mContext,
                            LanguageUtils.getInstance().getString("gss_gift_exchange_silver_failure"));
                }
            }

            @Override
            public void onFailure(Call<ExchangeBean> call, Throwable t) {
                LogHelper.e(TAG, t.getMessage());
                LoganHelper.w("FE_Exchange_Failure->Throwable.getMessage(): "+t.getMessage());

                ToastUtils.toastShort(mContext,
                        LanguageUtils.getInstance().getString("gss_gift_exchange_silver_failure"));
                findViewById(R.id.progress_bar).setVisibility(GONE);
                findViewById(R.id.exchange_tv).setVisibility(VISIBLE);
                mExchangeBtn.setEnabled(true);
            }
        });
    }

    private String getKey(String key) {
        return LanguageUtils.getInstance().getString(key);
    }
}
