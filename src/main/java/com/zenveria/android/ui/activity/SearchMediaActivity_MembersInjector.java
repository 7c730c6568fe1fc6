/*
 * Dagger members injector that fills the dependency fields of a SearchMediaActivity once the
 * activity already exists. The platform constructs activities, so the fields cannot come through a
 * constructor. It holds fourteen providers, which create and the constructor take in one fixed
 * order and store one per field. injectMembers calls get() once on every provider and passes each
 * value to a static setter. The first eight values go to ZenveriaActivity_MembersInjector and the
 * last six to the setters declared here, each of which writes one field of the activity.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.utils.MediaUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchMediaActivity_MembersInjector implements MembersInjector<SearchMediaActivity> {

    private final Provider<BaseContentSourceManager> contentSourceManagerProvider;

    private final Provider<IZenveria> appProvider;

    private final Provider<INetworkManager> networkManagerProvider;

    private final Provider<IDatabaseManager> databaseManagerProvider;

    private final Provider<ISettingsManager> settingsManagerProvider;

    private final Provider<BaseMediaManager> mediaManagerProvider;

    private final Provider<MediaUtils> mediaUtilsProvider;

    private final Provider<ChannelsManager> channelsManagerProvider;

    /**
     * This and the other providers ending in 2 have the same types as providers above, but they
     * are separate fields. Only this class's own setters read them, while the unnumbered ones go
     * to ZenveriaActivity_MembersInjector.
     */
    private final Provider<BaseContentSourceManager> contentSourceManagerProvider2;

    private final Provider<ISettingsManager> settingsManagerProvider2;

    private final Provider<IDatabaseManager> databaseManagerProvider2;

    private final Provider<BaseMediaManager> mediaManagerProvider2;

    /**
     * DrawableManager is the only type among the last six providers that has no counterpart in the
     * first eight.
     */
    private final Provider<DrawableManager> drawableManagerProvider;

    private final Provider<ChannelsManager> channelsManagerProvider2;


    /**
     * Arguments are matched by position only. Two providers of the same type, such as
     * contentSourceManager and contentSourceManager2, compile either way round, so swapping them
     * silently sends each value to the other setter.
     */
    public SearchMediaActivity_MembersInjector(final Provider<BaseContentSourceManager> contentSourceManager,
                                               final Provider<IZenveria> app,
                                               final Provider<INetworkManager> networkManager,
                                               final Provider<IDatabaseManager> databaseManager,
                                               final Provider<ISettingsManager> settingsManager,
                                               final Provider<BaseMediaManager> mediaManager,
                                               final Provider<MediaUtils> mediaUtils,
                                               final Provider<ChannelsManager> channelsManager,
                                               final Provider<BaseContentSourceManager> contentSourceManager2,
                                               final Provider<ISettingsManager> settingsManager2,
                                               final Provider<IDatabaseManager> databaseManager2,
                                               final Provider<BaseMediaManager> mediaManager2,
                                               final Provider<DrawableManager> drawableManager,
                                               final Provider<ChannelsManager> channelsManager2) {
        this.contentSourceManagerProvider = contentSourceManager;
        this.appProvider = app;
        this.networkManagerProvider = networkManager;
        this.databaseManagerProvider = databaseManager;
        this.settingsManagerProvider = settingsManager;
        this.mediaManagerProvider = mediaManager;
        this.mediaUtilsProvider = mediaUtils;
        this.channelsManagerProvider = channelsManager;
        this.contentSourceManagerProvider2 = contentSourceManager2;
        this.settingsManagerProvider2 = settingsManager2;
        this.databaseManagerProvider2 = databaseManager2;
        this.mediaManagerProvider2 = mediaManager2;
        this.drawableManagerProvider = drawableManager;
        this.channelsManagerProvider2 = channelsManager2;
    }

    /**
     * Static factory that passes all fourteen providers on unchanged, in the same order, to the
     * constructor.
     */
    public static MembersInjector<SearchMediaActivity> create(final Provider<BaseContentSourceManager> contentSourceManager,
                                                              final Provider<IZenveria> app,
                                                              final Provider<INetworkManager> networkManager,
                                                              final Provider<IDatabaseManager> databaseManager,
                                                              final Provider<ISettingsManager> settingsManager,
                                                              final Provider<BaseMediaManager> mediaManager,
                                                              final Provider<MediaUtils> mediaUtils,
                                                              final Provider<ChannelsManager> channelsManager,
                                                              final Provider<BaseContentSourceManager> contentSourceManager2,
                                                              final Provider<ISettingsManager> settingsManager2,
                                                              final Provider<IDatabaseManager> databaseManager2,
                                                              final Provider<BaseMediaManager> mediaManager2,
                                                              final Provider<DrawableManager> drawableManager,
                                                              final Provider<ChannelsManager> channelsManager2) {
        return new SearchMediaActivity_MembersInjector(contentSourceManager, app, networkManager, databaseManager, settingsManager, mediaManager, mediaUtils, channelsManager, contentSourceManager2, settingsManager2, databaseManager2, mediaManager2, drawableManager, channelsManager2);
    }

    @Override
    public void injectMembers(final SearchMediaActivity searchMediaActivity) {
        // Each Provider.get() here runs once per injectMembers call. Whether a later call returns
        // the same instance depends on how the binding is scoped, not on this class.
        ZenveriaActivity_MembersInjector.injectContentSourceManager(searchMediaActivity, this.contentSourceManagerProvider.get());
        ZenveriaActivity_MembersInjector.injectApp(searchMediaActivity, this.appProvider.get());
        ZenveriaActivity_MembersInjector.injectNetworkManager(searchMediaActivity, this.networkManagerProvider.get());
        ZenveriaActivity_MembersInjector.injectDatabaseManager(searchMediaActivity, this.databaseManagerProvider.get());
        ZenveriaActivity_MembersInjector.injectSettingsManager(searchMediaActivity, this.settingsManagerProvider.get());
        ZenveriaActivity_MembersInjector.injectMediaManager(searchMediaActivity, this.mediaManagerProvider.get());
        ZenveriaActivity_MembersInjector.injectMediaUtils(searchMediaActivity, this.mediaUtilsProvider.get());
        ZenveriaActivity_MembersInjector.injectChannelsManager(searchMediaActivity, this.channelsManagerProvider.get());
        // From here on only the second set of providers is used, with the setters declared in this
        // class. So content source, settings, database, media and channels managers are each
        // fetched a second time, from their own separate providers.
        injectContentSourceManager(searchMediaActivity, this.contentSourceManagerProvider2.get());
        injectSettingsManager(searchMediaActivity, this.settingsManagerProvider2.get());
        injectDatabaseManager(searchMediaActivity, this.databaseManagerProvider2.get());
        injectMediaManager(searchMediaActivity, this.mediaManagerProvider2.get());
        injectDrawableManager(searchMediaActivity, this.drawableManagerProvider.get());
        injectChannelsManager(searchMediaActivity, this.channelsManagerProvider2.get());
    }

    /**
     * Plain field assignment with no null check, so a null argument is stored as it is. The same
     * holds for every setter below.
     */
    public static void injectContentSourceManager(final SearchMediaActivity instance, final BaseContentSourceManager contentSourceManager){
        instance.contentSourceManager = contentSourceManager;
    }

    public static void injectSettingsManager(final SearchMediaActivity instance, final ISettingsManager settingsManager){
        instance.settingsManager = settingsManager;
    }

    public static void injectDatabaseManager(final SearchMediaActivity instance, final IDatabaseManager databaseManager){
        instance.databaseManager = databaseManager;
    }

    public static void injectMediaManager(final SearchMediaActivity instance, final BaseMediaManager mediaManager){
        instance.mediaManager = mediaManager;
    }

    /**
     * Static like the others, so the field can be set directly with a ready value and no Provider.
     */
    public static void injectDrawableManager(final SearchMediaActivity instance, final DrawableManager drawableManager){
        instance.drawableManager = drawableManager;
    }

    public static void injectChannelsManager(final SearchMediaActivity instance, final ChannelsManager channelsManager){
        instance.channelsManager = channelsManager;
    }
}
