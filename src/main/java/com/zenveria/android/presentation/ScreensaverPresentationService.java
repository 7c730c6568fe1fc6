/*
 * Builds the view shown on a secondary display: an InteractiveViewerView that fills the inflated
 * layout, with this service as its contract. If a last active context exists, the service asks the
 * content source manager for that source's device settings. When the fetch finishes, it loads the
 * second-screen screensaver URL into the viewer under the mfly screensaver prefix. Injection runs
 * in the constructor, so both managers are set before buildPresoView reads them.
 */
package com.zenveria.android.presentation;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.commonsware.cwac.preso.PresentationService;
import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.enums.DataSource;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.ui.InteractiveController;
import com.zenveria.android.ui.fragment.interactive.InteractiveViewerView;
import com.zenveria.android.utils.AsyncFetcher;
import com.zenveria.android.utils.Result;

import javax.inject.Inject;

public class ScreensaverPresentationService extends PresentationService implements InteractiveViewerView.Contract {

    /**
     * Prepended to the tail of the configured screensaver URL to form the address the viewer
     * loads.
     */
    private static String URL_PREFIX = "mfly://screensaver/";

    private InteractiveViewerView interactiveViewerView;

    @Inject
    transient ISettingsManager settingsManager;
    @Inject
    transient BaseContentSourceManager contentSourceManager;

    public ScreensaverPresentationService() {
        // Fields are filled here, not later, because buildPresoView depends on settingsManager and
        // contentSourceManager being non-null.
        Zenveria.getComponent().inject(this);
    }

    @Override
    protected View buildPresoView(Context context, LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.screensaver_presentation_view, null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // The inflated root is cast to ViewGroup, so the layout's root element must be a ViewGroup
        // for this addView to work.
        interactiveViewerView = new InteractiveViewerView(this, null);
        final ViewGroup viewGroup = (ViewGroup) v;
        viewGroup.addView(interactiveViewerView, params);

        ContextId contextId = settingsManager.getLastActiveContextId();
        // With no last active context, nothing is fetched and the viewer stays empty.
        if (contextId != null) {
            AsyncFetcher.ResultFuture<DeviceSettings, DataSource> deviceSettings = contentSourceManager.getDeviceSettings(contextId.getContentSourceSlug());
            // The Handler binds to the looper of the thread that builds the view, so the posted
            // load runs on that thread instead of the fetch callback's thread.
            final Handler handler = new Handler();
            deviceSettings.setResultListener(new AsyncFetcher.ResultListener<DeviceSettings, DataSource>() {
                // Intermediate results are ignored; only the final result in onDone acts.
                @Override
                public void onResult(final Result<DeviceSettings, DataSource> result) {
                }

                @Override
                public void onDone(Result<DeviceSettings, DataSource> result) {
                    final String screensaverUrl = result.getValue().getSecondScreenScreensaverUrl();
                    // A null or empty screensaver URL loads nothing.
                    if (!TextUtils.isEmpty(screensaverUrl)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Keep everything after the scheme and host of the configured URL
                                final String[] split = screensaverUrl.split("/", 3);
                                interactiveViewerView.load(URL_PREFIX + split[2]);
                            }
                        });
                    }
                }
            });
        }
        return v;
    }

    @Override
    protected int getThemeId() {
        return 0;
    }

    @Override
    public InteractiveController getInteractiveController() {
        return null;
    }
}
