package com.lorlabex.privacy.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.util.AppUtils;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.widget.KGViewGroup;

import org.json.JSONArray;

/**
 * The privacy view for privacy_type 2: a tip message, links to the terms of use and the privacy
 * policy, disagree and agree. Subclasses build the views in initView and hand their clicks here;
 * this view owns the outcome, since the global flow returns once it is shown.
 */
public abstract class KGMessagePrivacyPopView extends KGViewGroup implements View.OnClickListener {

    protected ImageView mCloseIv;
    protected TextView mUsePrivacy;
    protected TextView mPrivacyAgreement;
    protected TextView mDisagreeTv;
    protected TextView mAgreeTv;

    protected final JSONArray privacyArray;
    protected final long version;

    public KGMessagePrivacyPopView(JSONArray privacyArray, long version) {
        super(KGTools.getActivity());
        this.privacyArray = privacyArray;
        this.version = version;
        // In the KGPrivacy group, so agreePrivacy closes it with the loading view.
        setWindowGroup(KGPrivacy.class.getName());
        setWindowIdentifier(KGMessagePrivacyPopView.class.getName());
        // Only the buttons end it, so the game always gets a result.
        setCancelable(false);
        initView();
    }

    public abstract void initView();

    @Override
    public void onClick(View v) {
        if (v == mUsePrivacy) {
            KGPrivacy.getInstance().openPrivacyWeb("TERMS_OF_USE");
        } else if (v == mPrivacyAgreement) {
            KGPrivacy.getInstance().openPrivacyWeb("PRIVACY_POLICY");
        } else if (v == mAgreeTv) {
            // The server records the consent; the next openGlobalPrivacy then hears allowed.
            KGPrivacy.getInstance().agreePrivacy();
        } else if (v == mDisagreeTv || v == mCloseIv) {
            closeCurrentWindow();
            // As in the other global dialogs, -1 ends the game.
            KGPrivacy.getInstance().handlePrivacyCallback(-1, "disagree!");
            AppUtils.exitApp();
        }
    }
}
