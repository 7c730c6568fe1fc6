/*
 * Fills a NoteZenveriaActivity's injected fields from providers, one provider per field. The first
 * eight providers feed fields that are set through ZenveriaActivity_MembersInjector's static
 * helpers. The last two feed the content source manager and settings manager declared in
 * NoteZenveriaActivity itself. injectMembers sets the inherited fields first and the class's own
 * fields after them, calling get once on each provider per injection. Whether the instances are
 * shared or fresh depends on how the providers are bound.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.utils.MediaUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NoteZenveriaActivity_MembersInjector implements MembersInjector<NoteZenveriaActivity> {

    private final Provider<BaseContentSourceManager> contentSourceManagerProvider;
    private final Provider<IZenveria> appProvider;
    private final Provider<INetworkManager> networkManagerProvider;
    private final Provider<IDatabaseManager> databaseManagerProvider;
    private final Provider<ISettingsManager> settingsManagerProvider;
    private final Provider<BaseMediaManager> mediaManagerProvider;
    private final Provider<MediaUtils> mediaUtilsProvider;
    private final Provider<ChannelsManager> channelsManagerProvider;
    /**
     * These two providers have the same types as contentSourceManagerProvider and
     * settingsManagerProvider but are kept separate. They fill the fields declared in
     * NoteZenveriaActivity rather than the ones set through ZenveriaActivity_MembersInjector, and
     * each pair may supply the same instances or different ones.
     */
    private final Provider<BaseContentSourceManager> noteContentSourceManagerProvider;
    private final Provider<ISettingsManager> noteSettingsManagerProvider;

    /**
     * Arguments are positional, and positions one and nine, and five and ten, share a type. The
     * compiler therefore will not catch those pairs being swapped.
     */
    public NoteZenveriaActivity_MembersInjector(Provider<BaseContentSourceManager> contentSourceManagerProvider,
                                                Provider<IZenveria> appProvider,
                                                Provider<INetworkManager> networkManagerProvider,
                                                Provider<IDatabaseManager> databaseManagerProvider,
                                                Provider<ISettingsManager> settingsManagerProvider,
                                                Provider<BaseMediaManager> mediaManagerProvider,
                                                Provider<MediaUtils> mediaUtilsProvider,
                                                Provider<ChannelsManager> channelsManagerProvider,
                                                Provider<BaseContentSourceManager> noteContentSourceManagerProvider,
                                                Provider<ISettingsManager> noteSettingsManagerProvider) {
        this.contentSourceManagerProvider = contentSourceManagerProvider;
        this.appProvider = appProvider;
        this.networkManagerProvider = networkManagerProvider;
        this.databaseManagerProvider = databaseManagerProvider;
        this.settingsManagerProvider = settingsManagerProvider;
        this.mediaManagerProvider = mediaManagerProvider;
        this.mediaUtilsProvider = mediaUtilsProvider;
        this.channelsManagerProvider = channelsManagerProvider;
        this.noteContentSourceManagerProvider = noteContentSourceManagerProvider;
        this.noteSettingsManagerProvider = noteSettingsManagerProvider;
    }

    /**
     * Takes the same arguments in the same order as the constructor and returns a new injector
     * built from them.
     */
    public static MembersInjector<NoteZenveriaActivity> create(Provider<BaseContentSourceManager> contentSourceManagerProvider,
                                                               Provider<IZenveria> appProvider,
                                                               Provider<INetworkManager> networkManagerProvider,
                                                               Provider<IDatabaseManager> databaseManagerProvider,
                                                               Provider<ISettingsManager> settingsManagerProvider,
                                                               Provider<BaseMediaManager> mediaManagerProvider,
                                                               Provider<MediaUtils> mediaUtilsProvider,
                                                               Provider<ChannelsManager> channelsManagerProvider,
                                                               Provider<BaseContentSourceManager> noteContentSourceManagerProvider,
                                                               Provider<ISettingsManager> noteSettingsManagerProvider) {
        return new NoteZenveriaActivity_MembersInjector(contentSourceManagerProvider,
                appProvider,
                networkManagerProvider,
                databaseManagerProvider,
                settingsManagerProvider,
                mediaManagerProvider,
                mediaUtilsProvider,
                channelsManagerProvider,
                noteContentSourceManagerProvider,
                noteSettingsManagerProvider);
    }

    @Override
    public void injectMembers(NoteZenveriaActivity instance) {
        // Fields handled by ZenveriaActivity_MembersInjector are set first, one provider per
        // field.
        ZenveriaActivity_MembersInjector.injectContentSourceManager(instance, contentSourceManagerProvider.get());
        ZenveriaActivity_MembersInjector.injectApp(instance, appProvider.get());
        ZenveriaActivity_MembersInjector.injectNetworkManager(instance, networkManagerProvider.get());
        ZenveriaActivity_MembersInjector.injectDatabaseManager(instance, databaseManagerProvider.get());
        ZenveriaActivity_MembersInjector.injectSettingsManager(instance, settingsManagerProvider.get());
        ZenveriaActivity_MembersInjector.injectMediaManager(instance, mediaManagerProvider.get());
        ZenveriaActivity_MembersInjector.injectMediaUtils(instance, mediaUtilsProvider.get());
        ZenveriaActivity_MembersInjector.injectChannelsManager(instance, channelsManagerProvider.get());

        // The fields declared in NoteZenveriaActivity are set last, from their own providers.
        injectContentSourceManager(instance, noteContentSourceManagerProvider.get());
        injectSettingsManager(instance, noteSettingsManagerProvider.get());
    }

    /**
     * Both static helpers write the package-visible fields directly and can set one field without
     * an injector instance.
     */
    public static void injectContentSourceManager(NoteZenveriaActivity instance, BaseContentSourceManager contentSourceManager) {
        instance.contentSourceManager = contentSourceManager;
    }

    public static void injectSettingsManager(NoteZenveriaActivity instance, ISettingsManager settingsManager) {
        instance.settingsManager = settingsManager;
    }
}
