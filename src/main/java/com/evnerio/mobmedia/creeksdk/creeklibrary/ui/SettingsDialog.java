/*
 * Shows a settings panel with three notification switches, two of which are bound to a status held
 * in a shared view model. The dialog is its own lifecycle owner. The constructor puts it in
 * CREATED, show moves it to STARTED and requests the current status, and release moves it to
 * DESTROYED, so the view model's observers deliver only while the dialog is shown. The live and
 * video switches start disabled and are enabled once a status arrives. Touching either one sends
 * the requested combination, and a failed update restores the states saved at that touch. Every
 * switch change is also written to the global behavior config.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelProvider;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SettingsNotificationBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.BehaviorControllerConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.SettingsDialogViewModel;

public class SettingsDialog extends GSSDialog implements LifecycleOwner {
    private final String TAG = SettingsDialog.class.getSimpleName();
    private final View mContentView;
    private final BehaviorControllerConfig mGlobalConfig;
    Switch informSwitch;
    Switch updateSwitch;
    private TextView videoNotification;
    private Switch gameNotifySwitchBtn;
    private SettingsDialogViewModel settingsDialogViewModel;
    private TextView videoNotificationTitle;
    /**
     * Snapshot of both switch states, taken at the last ACTION_UP on either server-backed switch;
     * a failed update puts the switches back to these values.
     */
    boolean informSwitchOn;
    boolean updateSwitchOn;
    /**
     * Drives the observers registered in initView; LiveData delivers to them only while this
     * registry is STARTED or later.
     */
    private final LifecycleRegistry lifecycleRegistry;
    /**
     * Created on the constructing thread, so switch updates posted from the view model callbacks
     * run on that thread's looper.
     */
    private final Handler mHandler;
    private StrokeTextView gameLabel;
    private StrokeTextView gamePositionText;
    private TextView gameNotificationText;

    public SettingsDialog(Context context) {
        super(context, R.style.gss_res_settings_dialog);
        mGlobalConfig = BehaviorControllerConfig.getInstance(context);
        mContentView = LayoutInflater.from(context).inflate(R.layout.gss_res_settings_dialog_layout, null);
        setContentView(mContentView);
        setDialogStyle();
        setCanceledOnTouchOutside(true);
        getWindow().setWindowAnimations(R.style.gss_res_settings_dialog_comein_anime);
        // Set to CREATED before initView, so the observers attached there stay inactive until
        // show.
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        mHandler = new Handler();
        initView(context);
    }

    @Override
    protected void initView(Context context) {
        ConstraintLayout settingsContainer = mContentView.findViewById(R.id.settings_btn);
        // Consumes clicks on the panel itself
        settingsContainer.setOnClickListener(view -> {
        });

        ViewModelProvider.NewInstanceFactory newInstanceFactory = new ViewModelProvider.NewInstanceFactory();
        // Taken from the library-wide store in GSSLib, so all dialogs built from it share one view
        // model and its LiveData.
        settingsDialogViewModel = new ViewModelProvider(GSSLib.globalViewModelStore, newInstanceFactory).get(SettingsDialogViewModel.class);

        // Delivers the status requested in show; a non-null bean enables both server-backed
        // switches and sets them.
        settingsDialogViewModel.getSettingsSwitch().observe(this, dialogStatusBean -> {
            SettingsDialog.this.updateSwitchStatus(dialogStatusBean);
        });

        // Delivers the result of requestUpdateSettingsStatus; false rolls the switches back to the
        // saved snapshot.
        settingsDialogViewModel.updateSettingsSwitch().observe(this, updateStatus -> {
            SettingsDialog.this.updateSwitchStatus(updateStatus);
        });
        initTextView();
        initListener();
    }

    @Override
    protected void initTextView() {

        StrokeTextView title = findViewById(R.id.settings_title);
        title.setStrokeText(getString("gss_res_dialog_setting_title"));

        TextView danmuSwitchTitle = findViewById(R.id.barrage_label);
        danmuSwitchTitle.setText(getString("gss_res_live_setting_label"));

        TextView notificationSwitchTitle = findViewById(R.id.position_label);
        notificationSwitchTitle.setText(getString("gss_res_live_setting_notification_title"));

        TextView notificationBtnText = findViewById(R.id.tv_live_notification);
        notificationBtnText.setText(getString("gss_res_live_setting_anchor_inform_label"));

        videoNotificationTitle = findViewById(R.id.other_position_label);
        videoNotificationTitle.setText(getString("gss_res_live_setting_video_notification_title"));

        videoNotification = findViewById(R.id.tv_video_notification);
        videoNotification.setText(getString("gss_res_live_setting_anchor_update_label"));

        gameLabel = findViewById(R.id.stv_game_label_text);
        gameLabel.setStrokeText(getString("gss_res_game_alert_string"));


        gamePositionText = findViewById(R.id.stv_game_position_text);
        gamePositionText.setStrokeText(getString("gss_res_game_setting_label_string"));

        gameNotificationText = findViewById(R.id.tv_game_notification_text);
        gameNotificationText.setText(getString("gss_res_game_setting_notification_string"));
        gameNotifySwitchBtn = findViewById(R.id.switch_game_notify_btn);
    }

    private void initListener() {
        informSwitch = findViewById(R.id.anchor_go_live_notify_switch_btn);

        // Persists every change, including the programmatic ones from setChecked below and from
        // the status handlers.
        informSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            LogHelper.i(TAG, "live switch checked: " + isChecked);
            mGlobalConfig.setAnchorInformSwitch(isChecked);
        });
        informSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                LogHelper.i(TAG, "live switch touch" + motionEvent.getAction());
                // Example: if the live switch is on when the finger lifts, informSwitchOn becomes
                // true, and the request asks for stream false with video left as it is.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    informSwitchOn = informSwitch.isChecked();
                    updateSwitchOn = updateSwitch.isChecked();

                    // The switch has not toggled yet, so the requested state is the inverse
                    SettingsNotificationBean settingsNotificationBean = new SettingsNotificationBean();
                    settingsNotificationBean.setStream(!informSwitchOn);
                    settingsNotificationBean.setVideo(updateSwitchOn);
                    settingsDialogViewModel.requestUpdateSettingsStatus(getContext(), settingsNotificationBean);
                }
                // Returning false lets the switch handle the touch itself, so it toggles after
                // this listener has run.
                return false;
            }
        });
        updateSwitch = findViewById(R.id.anchor_video_update_notify_switch_btn);

        updateSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            LogHelper.i(TAG, "video switch checked: " + isChecked);
            mGlobalConfig.setAnchorVideoUpdateSwitch(isChecked);
        });
        updateSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                LogHelper.i(TAG, "Video switch touch" + motionEvent.getAction());
                // Mirrors the live switch handler, except that the video flag is inverted and the
                // stream flag is kept.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    informSwitchOn = informSwitch.isChecked();
                    updateSwitchOn = updateSwitch.isChecked();

                    // The switch has not toggled yet, so the requested state is the inverse
                    SettingsNotificationBean settingsNotificationBean = new SettingsNotificationBean();
                    settingsNotificationBean.setStream(informSwitchOn);
                    settingsNotificationBean.setVideo(!updateSwitchOn);
                    settingsDialogViewModel.requestUpdateSettingsStatus(getContext(), settingsNotificationBean);
                }
                return false;
            }
        });
        // The game switch only writes the local config; no server request is made for it.
        gameNotifySwitchBtn.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            LogHelper.i(TAG, "game switch checked: " + isChecked);
            mGlobalConfig.setGameEventUpdateSwitch(isChecked);
        });

        // Runs after the listeners are attached, so a restored state that differs from the
        // switch's current one is also written back to the config.
        informSwitch.setChecked(mGlobalConfig.getAnchorInformSwitch());

        updateSwitch.setChecked(mGlobalConfig.getAnchorVideoUpdateSwitch());

        gameNotifySwitchBtn.setChecked(mGlobalConfig.getGameEventUpdateSwitch());
        // Kept disabled until the first status bean arrives. Android does not call a disabled
        // view's touch listener, so no update request can be sent before then.
        informSwitch.setEnabled(false);
        updateSwitch.setEnabled(false);
    }

    /**
     * Replaces any click listener on the settings_container view with the caller's listener.
     */
    public void setOnContainerClickListener(View.OnClickListener listener) {
        View settingsContainer = mContentView.findViewById(R.id.settings_container);
        settingsContainer.setOnClickListener(listener);
    }

    /**
     * A null bean is ignored, which leaves the switches disabled if no status has arrived yet. The
     * switch changes run on the handler's thread after the current callback returns.
     */
    private void updateSwitchStatus(SettingsNotificationBean dialogStatusBean) {
        if (dialogStatusBean != null) {
            mHandler.post(() -> {
                informSwitch.setEnabled(true);
                informSwitch.setChecked(dialogStatusBean.isStream());

                updateSwitch.setEnabled(true);
                updateSwitch.setChecked(dialogStatusBean.isVideo());
            });
        }
    }

    /**
     * Example: the live switch was on, the user tapped it off, and the update returned false. The
     * posted task sets it back to true from informSwitchOn, and the checked listener then saves
     * true to the config. A true result leaves the toggled state as it is.
     */
    private void updateSwitchStatus(Boolean aBoolean) {
        LogHelper.i(TAG, "updateSwitchStatus: " + aBoolean);
        mHandler.post(() -> {
            if (!aBoolean) {
                informSwitch.setChecked(informSwitchOn);
                updateSwitch.setChecked(updateSwitchOn);
            }
        });
    }

    @Override
    public void release() {
        super.release();
        // DESTROYED removes the observers added in initView from the shared view model's LiveData.
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public void show() {
        super.show();
        // Moving to STARTED activates the observers, so a value the shared LiveData already holds
        // can be delivered now.
        if (lifecycleRegistry.getCurrentState() != Lifecycle.State.STARTED) {
            lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
        }
        // The answer arrives through the getSettingsSwitch observer, which enables the switches.
        settingsDialogViewModel.requestSettingsStatus(getContext());
        // The whole video row is hidden when the video function flag is off.
        boolean mode = AuthCheckConfig.getInstance(getContext()).isVideoFunctionOnoff();
        updateSwitch.setVisibility(mode ? View.VISIBLE : View.GONE);
        videoNotification.setVisibility(mode ? View.VISIBLE : View.GONE);
        videoNotificationTitle.setVisibility(mode ? View.VISIBLE : View.GONE);
        // The game rows appear only when the configured game warning duration is positive; zero or
        // a negative value hides them.
        boolean state = LiveCheckConfig.getInstance().getGameWarningMaxDuration() > 0;
        gameNotifySwitchBtn.setVisibility(state ? View.VISIBLE : View.GONE);
        gameNotificationText.setVisibility(state ? View.VISIBLE : View.GONE);
        gamePositionText.setVisibility(state ? View.VISIBLE : View.GONE);
        gameLabel.setVisibility(state ? View.VISIBLE : View.GONE);
    }
}
