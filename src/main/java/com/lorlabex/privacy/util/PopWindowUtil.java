/*
 * Creates, configures and immediately shows KGLocalPrivacyPopView dialogs, and returns the shown
 * view so the caller keeps a handle to it. All three variants set the same window group and window
 * id, title, message, two button texts and two listeners through chained setters before show().
 * They differ in the first button's background asset and in whether a window type, a centred
 * message, a close-button listener or a list of policies is applied.
 */
package com.lorlabex.privacy.util;

import android.view.Gravity;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.impl.view.KGLocalPrivacyPopView;

import org.json.JSONArray;

public class PopWindowUtil {

    /**
     * Only this variant calls setWindowType(1). It attaches the close listener only when one is
     * passed, so passing null leaves the close button without a listener from this method.
     */
    public static KGLocalPrivacyPopView showPrivacyView(String title, CharSequence message, boolean isMessageItemGravityCenter,
                                                        String firstText, String secondText, OnKGClickListener<KGHintView> firstClickListener,
                                                        OnKGClickListener<KGHintView> secondClickListener, OnKGClickListener<KGHintView> closeBtnClickListener) {

        KGLocalPrivacyPopView kgPrivacyPopView = new KGLocalPrivacyPopView();
        kgPrivacyPopView.setWindowType(1);
        // setFirstBtnBackground creates the first button if it does not exist yet and decodes the
        // asset to that button's layout size. The same drawable is the one that is later greyed
        // out while any listed policy is unchecked.
        kgPrivacyPopView.setWindowGroupId(KGPrivacy.class.getName())
                .setWindowId(KGLocalPrivacyPopView.class.getName())
                .setTitleText(title)
                .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png")
                .setFirstBtnText(firstText)
                .setSecondBtnBackground("android_asset://kg-common-view/sdk__pop_btn_2.png")
                .setSecondBtnText(secondText)
                .setMessage(message)
                .setFirstBtnClickListener(firstClickListener)
                .setSecondBtnClickListener(secondClickListener);

        if (isMessageItemGravityCenter) {
            kgPrivacyPopView.setMessageGravity(Gravity.CENTER);
        }

        if (null != closeBtnClickListener) {
            kgPrivacyPopView.setCloseBtnClickListener(closeBtnClickListener);
        }

        kgPrivacyPopView.show();
        return kgPrivacyPopView;
    }

    /**
     * Same setup as the first variant, minus the window type and the close-button listener; no
     * policy list is attached here.
     */
    public static KGLocalPrivacyPopView showPrivacyView(String title, CharSequence message, String privacyTipText,
                                                        boolean isMessageItemGravityCenter, String firstText, String secondText,
                                                        JSONArray privacyJsonArray, OnKGClickListener<KGHintView> firstClickListener,
                                                        OnKGClickListener<KGHintView> secondClickListener) {

        KGLocalPrivacyPopView kgPrivacyPopView = new KGLocalPrivacyPopView();
        kgPrivacyPopView.setWindowGroupId(KGPrivacy.class.getName())
                .setWindowId(KGLocalPrivacyPopView.class.getName())
                .setTitleText(title)
                .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png")
                .setFirstBtnText(firstText)
                .setSecondBtnBackground("android_asset://kg-common-view/sdk__pop_btn_2.png")
                .setSecondBtnText(secondText)
                .setMessage(message)
                .setFirstBtnClickListener(firstClickListener)
                .setSecondBtnClickListener(secondClickListener);


        if (isMessageItemGravityCenter) {
            kgPrivacyPopView.setMessageGravity(Gravity.CENTER);
        }

        kgPrivacyPopView.show();
        return kgPrivacyPopView;
    }

    /**
     * Variant that can show one row per policy. It uses the pop_btn_1 asset for the first button
     * instead of pop_btn_3, and attaches the list and the close listener together.
     */
    public static KGLocalPrivacyPopView showKrPrivacyView(String title,
                                                          CharSequence message,
                                                          String privacyTipText,
                                                          boolean isMessageItemGravityCenter,
                                                          String firstText,
                                                          String secondText,
                                                          JSONArray privacyJsonArray,
                                                          OnKGClickListener<KGHintView> firstClickListener,
                                                          OnKGClickListener<KGHintView> secondClickListener,
                                                          OnKGClickListener<KGHintView> closeBtnClickListener) {

        KGLocalPrivacyPopView kgPrivacyPopView = new KGLocalPrivacyPopView();
        kgPrivacyPopView.setWindowGroupId(KGPrivacy.class.getName())
                .setWindowId(KGLocalPrivacyPopView.class.getName())
                .setTitleText(title)
                .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_1.png")
                .setFirstBtnText(firstText)
                .setSecondBtnBackground("android_asset://kg-common-view/sdk__pop_btn_2.png")
                .setSecondBtnText(secondText)
                .setMessage(message)
                .setFirstBtnClickListener(firstClickListener)
                .setSecondBtnClickListener(secondClickListener);

        if (isMessageItemGravityCenter) {
            kgPrivacyPopView.setMessageGravity(Gravity.CENTER);
        }

        // A null or empty array skips both the list and the close listener, so the dialog then has
        // neither. For example, a two-entry array gives two rows and wires closeBtnClickListener.
        if (privacyJsonArray != null && privacyJsonArray.length() > 0) {
            kgPrivacyPopView.setPrivacyList(privacyJsonArray);
            kgPrivacyPopView.setCloseBtnClickListener(closeBtnClickListener);
        }

        kgPrivacyPopView.show();
        return kgPrivacyPopView;
    }
}
