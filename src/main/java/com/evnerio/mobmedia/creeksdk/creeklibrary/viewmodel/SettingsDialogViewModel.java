/*
 * Holds the settings dialog's notification switches in two LiveData values. requestSettingsStatus
 * reads the switches with the current access token and publishes them only for a successful answer
 * that has data. requestUpdateSettingsStatus sends a changed bean and publishes true or false for
 * whether the save went through. Observers learn nothing else, so after a failed read the dialog
 * keeps showing what it had before.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SettingsNotificationBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The settings dialog's notification switches: read from the server, and whether a change was saved.
 */
public class SettingsDialogViewModel extends ViewModel {
    private final MutableLiveData<SettingsNotificationBean> settingsSwitch = new MutableLiveData<>();
    /**
     * Carries only the outcome of the last save, not the saved values.
     */
    private final MutableLiveData<Boolean> updateSwitch = new MutableLiveData<>();

    public LiveData<SettingsNotificationBean> getSettingsSwitch() {
        return settingsSwitch;
    }

    public LiveData<Boolean> updateSettingsSwitch() {
        return updateSwitch;
    }

    public void requestSettingsStatus(Context context) {
        // The access token is read when the request is made, so each request uses whatever token
        // GSSLib holds at that moment.
        RequestClient.getApi(AuthApi.class, context).getNotification(GSSLib.getAccessToken()).enqueue(new Callback<BaseModel<SettingsNotificationBean>>() {
            @Override
            public void onResponse(Call<BaseModel<SettingsNotificationBean>> call, Response<BaseModel<SettingsNotificationBean>> response) {
                BaseModel<SettingsNotificationBean> body = response.body();
                if (body != null && body.isSuccess() && body.getData() != null) {
                    settingsSwitch.setValue(body.getData());
                } else {
                    LoganHelper.DataStoreModuleReport("getNotifySettings", "Error: " + response.message());
                }
            }

            @Override
            public void onFailure(Call<BaseModel<SettingsNotificationBean>> call, Throwable t) {
                LoganHelper.DataStoreModuleReport("getNotifySettings", "ResponseError: " + t.getMessage());
            }
        });
    }

    public void requestUpdateSettingsStatus(Context context, SettingsNotificationBean bean) {
        RequestClient.getApi(AuthApi.class, context).setNotification(GSSLib.getAccessToken(), bean).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // The answer has no body, so success means only an HTTP 2xx status.
                updateSwitch.setValue(response.isSuccessful());
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                LoganHelper.DataStoreModuleReport("updateNotifySettings", "ResponseError: " + t.getMessage());
                // A network failure reports false, the same as a rejected save.
                updateSwitch.setValue(false);
            }
        });
    }
}
