/*
 * Dagger members injector that assigns eight dependency fields on a SplashActivity after the
 * activity has been created. create and the constructor take the providers in one fixed order and
 * keep each one in its own field. injectMembers calls get() once on each provider and hands the
 * result to the matching static setter, which writes it straight into the activity's field. Every
 * setter it uses is declared in this class.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.manager.SecretManager;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.upload.UploadManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {

    private final Provider<IZenveria> appProvider;

    private final Provider<IDatabaseManager> databaseManagerProvider;

    private final Provider<ISettingsManager> settingsManagerProvider;

    /**
     * Only type in this injector with no counterpart in the search activity injector, apart from
     * the upload manager below.
     */
    private final Provider<SecretManager> secretManagerProvider;

    private final Provider<INetworkManager> networkManagerProvider;

    private final Provider<DrawableManager> drawableManagerProvider;

    private final Provider<BaseContentSourceManager> contentSourceManagerProvider;

    private final Provider<UploadManager> uploadManagerProvider;

    /**
     * Parameter order must stay in step with create and with the field assignments. All types
     * differ here, so the compiler rejects a mismatched order.
     */
    public SplashActivity_MembersInjector(final Provider<IZenveria> app,
                                          final Provider<IDatabaseManager> databaseManager,
                                          final Provider<ISettingsManager> settingsManager,
                                          final Provider<SecretManager> secretManager,
                                          final Provider<INetworkManager> networkManager,
                                          final Provider<DrawableManager> drawableManager,
                                          final Provider<BaseContentSourceManager> contentSourceManager,
                                          final Provider<UploadManager> uploadManager) {
        this.appProvider = app;
        this.databaseManagerProvider = databaseManager;
        this.settingsManagerProvider = settingsManager;
        this.secretManagerProvider = secretManager;
        this.networkManagerProvider = networkManager;
        this.drawableManagerProvider = drawableManager;
        this.contentSourceManagerProvider = contentSourceManager;
        this.uploadManagerProvider = uploadManager;
    }

    /**
     * Static factory that forwards the eight providers unchanged, in the same order, to the
     * constructor.
     */
    public static MembersInjector<SplashActivity> create(final Provider<IZenveria> app,
                                                         final Provider<IDatabaseManager> databaseManager,
                                                         final Provider<ISettingsManager> settingsManager,
                                                         final Provider<SecretManager> secretManager,
                                                         final Provider<INetworkManager> networkManager,
                                                         final Provider<DrawableManager> drawableManager,
                                                         final Provider<BaseContentSourceManager> contentSourceManager,
                                                         final Provider<UploadManager> uploadManager) {
        return new SplashActivity_MembersInjector(app, databaseManager, settingsManager, secretManager, networkManager, drawableManager, contentSourceManager, uploadManager);
    }

    /**
     * Setters run in declaration order, one get() each. A provider that throws stops the remaining
     * assignments, so the fields that follow stay unset.
     */
    @Override
    public void injectMembers(final SplashActivity splashActivity) {
        injectApp(splashActivity, this.appProvider.get());
        injectDatabaseManager(splashActivity, this.databaseManagerProvider.get());
        injectSettingsManager(splashActivity, this.settingsManagerProvider.get());
        injectSecretManager(splashActivity, this.secretManagerProvider.get());
        injectNetworkManager(splashActivity, this.networkManagerProvider.get());
        injectDrawableManager(splashActivity, this.drawableManagerProvider.get());
        injectContentSourceManager(splashActivity, this.contentSourceManagerProvider.get());
        injectUploadManager(splashActivity, this.uploadManagerProvider.get());
    }

    /**
     * Writes the field directly with no null check, so a null value is stored as it is. The
     * remaining setters behave the same way.
     */
    public static void injectApp(final SplashActivity instance, final IZenveria app){
        instance.app = app;
    }

    public static void injectDatabaseManager(final SplashActivity instance, final IDatabaseManager databaseManager){
        instance.databaseManager = databaseManager;
    }

    public static void injectSettingsManager(final SplashActivity instance, final ISettingsManager settingsManager){
        instance.settingsManager = settingsManager;
    }

    public static void injectSecretManager(final SplashActivity instance, final SecretManager secretManager){
        instance.secretManager = secretManager;
    }

    public static void injectNetworkManager(final SplashActivity instance, final INetworkManager networkManager){
        instance.networkManager = networkManager;
    }

    public static void injectDrawableManager(final SplashActivity instance, final DrawableManager drawableManager){
        instance.drawableManager = drawableManager;
    }

    public static void injectContentSourceManager(final SplashActivity instance, final BaseContentSourceManager contentSourceManager){
        instance.contentSourceManager = contentSourceManager;
    }

    public static void injectUploadManager(final SplashActivity instance, final UploadManager uploadManager){
        instance.uploadManager = uploadManager;
    }
}
