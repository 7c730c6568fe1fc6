/*
 * Runs the start-up flow for a customization code: it decides whether to prompt the user, stores
 * the entered code, then resolves a content source and applies its device settings. The view
 * starts with initialiseMCode or reEnterMCode, answers prompts through saveMCode, then calls
 * registerMCode, and outcomes come back through view callbacks. The alreadyAskedForMcode flag is
 * shared across these calls and keeps registerMCode from prompting a second time.
 */
package com.zenveria.android.controller;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.Zenveria;
import com.zenveria.android.contract.MCodeRegisterContract;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.model.MCode;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.DeviceSettings;

import javax.inject.Inject;

public class MCodeRegisterController implements MCodeRegisterContract.ViewListener {

    public static final class Friend implements MCodeRegisterContract.ViewListener.Friend {
        private Friend() {

        }
    }

    private static final Friend friend = new Friend();

    /**
     * Set to true by askForMCode, or to isFake() by the two init methods; true blocks the prompt
     * inside registerMCode.
     */
    private boolean alreadyAskedForMcode = false;

    private MCode mCode;
    private MCodeRegisterContract.View mCodeRegisterView;

    @Inject transient IDatabaseManager databaseManager;
    @Inject transient BaseContentSourceManager contentSourceManager;
    @Inject transient ISettingsManager settingsManager;

    public MCodeRegisterController(MCodeRegisterContract.View mCodeRegisterView, MCode mCode) {
        this.mCodeRegisterView = mCodeRegisterView;
        this.mCode = mCode;
        Zenveria.getComponent().inject(this);
    }

    @Override
    public void initialiseMCode() {
        // A fake code counts as already asked. The prompt appears only when start-up customization
        // is wanted and no custom code is stored; otherwise the view is told to skip the question
        // if cancelled.
        alreadyAskedForMcode = mCode.isFake();
        if (alreadyAskedForMcode || !mCode.shouldCustomizeMCodeOnStart() || mCode.getCustomizationMCode() != null) {
            mCodeRegisterView.onMCodeEntered(true);
        } else {
            askForMCode();
        }
    }

    @Override
    public void reEnterMCode() {
        alreadyAskedForMcode = mCode.isFake();
        if (!mCode.shouldCustomizeMCodeOnStart()) {
            mCodeRegisterView.onMCodeEntered(false);
        } else {
            askForMCode();
        }
    }

    @Override
    public void saveMCode(String mCode) {
        // An empty entry clears the custom code to null, so a later registerMCode may still prompt
        // if the flag allows.
        this.mCode.setCustomizationMCode(mCode.length() == 0 ? null : mCode);
        mCodeRegisterView.onMCodeEntered(false);
    }

    @Override
    public void registerMCode() {
        String defaultMCode = mCode.getEffectiveMCode();
        ContentSource defaultSource = contentSourceManager.fillContentSource(defaultMCode, false);
        DeviceSettings settings = null;
        if (defaultSource != null) {
            settings = contentSourceManager.setDefaultContentSourceSettings(defaultSource.slug);
        }

        // If the thread was interrupted during the lookups, this returns with no callback, so the
        // view hears neither success nor failure.
        if (Thread.currentThread().isInterrupted()) return;

        // This prompts only when the source's settings ask for a custom source, no prompt has been
        // shown, and no custom code exists. After askForMCode sets the flag, a later call always
        // takes the else branch.
        if (settings != null && settings.isPromptForCustomSource() && !alreadyAskedForMcode && mCode.getCustomizationMCode() == null) {
            askForMCode();
        } else {
            if (Thread.currentThread().isInterrupted()) return;

            // A null source reports failure; any resolved source reports success.
            boolean mcodeRegistered = registerDefaultContentSource(defaultSource);
            if (mcodeRegistered) {
                mCodeRegisterView.onMCodeRegistered(defaultSource);
            } else {
                mCodeRegisterView.onMCodeRegisterFailed();
            }
        }
    }

    private void askForMCode() {
        alreadyAskedForMcode = true;
        if (Zenveria.shouldShowLandingScreen()) {
            mCodeRegisterView.showMCodeLandingScreen(friend);
        } else {
            mCodeRegisterView.showMCodeDialog(friend);
        }
    }

    private boolean registerDefaultContentSource(ContentSource contentSource) {
        if (contentSource == null) return false;

        // The slug, not the source's mCode, keys the device-settings lookup; the mCode becomes the
        // default code.
        String effectiveMcode = contentSource.slug;
        mCode.setDefaultMCode(contentSource.mCode);

        DeviceSettings deviceSettings = databaseManager.getDeviceSettings(effectiveMcode);
        if (deviceSettings != null) {
            BrowseModel browseModel = deviceSettings.getDefaultBrowseModel();
            // The browse model is written only when none is stored yet, so an existing value is
            // kept; the defaults are applied either way.
            if (browseModel != null && settingsManager.getBrowseModel(false) == null) {
                settingsManager.setBrowseModel(browseModel);
            }
            settingsManager.setDefaultValues(deviceSettings);
        }

        return true;
    }
}
