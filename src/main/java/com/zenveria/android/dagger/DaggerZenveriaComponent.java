/*
 * Builds one Dagger object graph for the app and fills the fields of objects that the app hands
 * back to it. A Builder collects six module instances and passes them to the private constructor,
 * which runs initialize once. initialize wraps every module factory in DoubleCheck, so each
 * binding is created on its first get() and that same object is returned to every later caller.
 * Callers pass objects they have already built to one of the many inject overloads. Each overload
 * forwards to a private helper, which reads the cached bindings and writes them into the object
 * through the matching members-injector classes. Because every binding is cached, all injected
 * objects share one instance of each manager.
 */
package com.zenveria.android.dagger;

import com.zenveria.android.ApplicationInitializer;
import com.zenveria.android.ApplicationUtilities;
import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.ContentSourceManager;
import com.zenveria.android.Zenveria;
import com.zenveria.android.MetricsProvider;
import com.zenveria.android.PreferencesStore;
import com.zenveria.android.controller.ControllerFactory;
import com.zenveria.android.controller.MCodeRegisterController;
import com.zenveria.android.database.DataModel;
import com.zenveria.android.database.request.DatabaseHelper;
import com.zenveria.android.database.request.DatabaseManager;
import com.zenveria.android.database.request.Upgrader;
import com.zenveria.android.database.retriever.BaseDatabaseRequestor;
import com.zenveria.android.database.retriever.DatabaseRequestor;
import com.zenveria.android.database.retriever.SharedInCollectionsRequestor;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.downloader.DownloadRunnable;
import com.zenveria.android.downloader.DownloadService;
import com.zenveria.android.downloader.DownloaderItems;
import com.zenveria.android.downloader.MediaManager;
import com.zenveria.android.downloader.WaitDownloadingFragment;
import com.zenveria.android.interactives.InfoRequestProcessor;
import com.zenveria.android.interactives.InteractivesInterface;
import com.zenveria.android.logger.ClearDownloaderEventLogHandler;
import com.zenveria.android.logger.DownloaderEventLogHandler;
import com.zenveria.android.logger.LogSender;
import com.zenveria.android.logger.MediaLaunchEventLogHandler;
import com.zenveria.android.logger.PostActionHandler;
import com.zenveria.android.logger.RemoveItemEventLogHandler;
import com.zenveria.android.manager.ChannelSyncManager;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.manager.MmpmCacher;
import com.zenveria.android.manager.SecretManager;
import com.zenveria.android.manager.SettingsManager;
import com.zenveria.android.manager.StreamingHttpServer;
import com.zenveria.android.media.PlayerManagerService;
import com.zenveria.android.media.ProgressIndicatorUpdater;
import com.zenveria.android.media.viewer.MmpmLoader;
import com.zenveria.android.media.viewer.MmpmThumbnailBitmapFetcher;
import com.zenveria.android.media.viewer.PdfLoader;
import com.zenveria.android.model.ChannelEntityData;
import com.zenveria.android.model.ChannelsTreeModel;
import com.zenveria.android.model.ElementCounts;
import com.zenveria.android.model.MediaItemData;
import com.zenveria.android.model.collections.MediaCollection;
import com.zenveria.android.model.collections.SharedInMediaCollection;
import com.zenveria.android.network.HttpUrlConnectionUtil;
import com.zenveria.android.network.NetworkManager;
import com.zenveria.android.network.PreloadThread;
import com.zenveria.android.network.collections.provider.SharedOutCollectionsProvider;
import com.zenveria.android.network.collections.sync.CollectionsUpdater;
import com.zenveria.android.network.collections.sync.MediaCollectionItemsSynchronizer;
import com.zenveria.android.network.collections.sync.UserCollectionsSynchronizer;
import com.zenveria.android.network.handler.ContentSourcesHandler;
import com.zenveria.android.network.handler.GetUserAssociationCodeHandler;
import com.zenveria.android.network.handler.MfaHandler;
import com.zenveria.android.network.handler.MmpmHandler;
import com.zenveria.android.network.handler.NetworkHandler;
import com.zenveria.android.network.handler.NotesHandler;
import com.zenveria.android.network.handler.PollAssociationCodeHandler;
import com.zenveria.android.network.handler.PostHandler;
import com.zenveria.android.network.handler.TokenHandler;
import com.zenveria.android.network.parser.AbstractContentResponseParser;
import com.zenveria.android.network.parser.GetChannelContentParser;
import com.zenveria.android.network.provider.ZenveriaProvider;
import com.zenveria.android.permission.PermissionFactory;
import com.zenveria.android.phone.PhoneStateListenerRegistrator;
import com.zenveria.android.pieces.AbstractDocumentEpisode;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.DocumentFormatCreator;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.MediaItem;
import com.zenveria.android.pieces.SupportingItem;
import com.zenveria.android.pieces.media.BestMediaMode;
import com.zenveria.android.pieces.media.Episode;
import com.zenveria.android.pieces.media.MediaMode;
import com.zenveria.android.pieces.user.User;
import com.zenveria.android.preferences.AccountsActivity;
import com.zenveria.android.preferences.ActivationActivity;
import com.zenveria.android.preferences.PreferencesActivity;
import com.zenveria.android.presentation.ScreensaverPresentationService;
import com.zenveria.android.provider.SmartContentProvider;
import com.zenveria.android.receiver.NetworkConnectionReceiver;
import com.zenveria.android.store.AbstractMediaStore;
import com.zenveria.android.store.FileImageStore;
import com.zenveria.android.store.ReliableMediaStore;
import com.zenveria.android.storyboard.StoryboardCreatorService;
import com.zenveria.android.storyboard.StoryboardHandler;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.activity.AbstractDocumentViewer;
import com.zenveria.android.ui.activity.BaseInteractiveViewerActivity;
import com.zenveria.android.ui.activity.ChannelActivity;
import com.zenveria.android.ui.activity.ChannelPreloader;
import com.zenveria.android.ui.activity.ChooseAccountActivity;
import com.zenveria.android.ui.activity.ContentSourcesBindingsActivity;
import com.zenveria.android.ui.activity.DownloadManagerActivity;
import com.zenveria.android.ui.activity.EpisodeShowActivity;
import com.zenveria.android.ui.activity.ImageViewActivity;
import com.zenveria.android.ui.activity.InteractiveViewerActivity;
import com.zenveria.android.ui.activity.LoadingDialog;
import com.zenveria.android.ui.activity.ZenveriaActivity;
import com.zenveria.android.ui.activity.ZenveriaKotlinActivity;
import com.zenveria.android.ui.activity.NotificationSubscribedChannelsActivity;
import com.zenveria.android.ui.activity.PdfViewerActivity;
import com.zenveria.android.ui.activity.ResumeDialog;
import com.zenveria.android.ui.activity.ResumePlayerDialog;
import com.zenveria.android.ui.activity.SearchMediaActivity;
import com.zenveria.android.ui.activity.SplashActivity;
import com.zenveria.android.ui.adapter.DownloaderItemsAdapter;
import com.zenveria.android.ui.adapter.search.AdvancedSearchFilter;
import com.zenveria.android.ui.adapter.search.InteractivesSearchFilter;
import com.zenveria.android.ui.adapter.search.SearchResultFragmentPagerAdapter;
import com.zenveria.android.ui.binder.ChannelItemBinder;
import com.zenveria.android.ui.binder.FilterInfoItemBinder;
import com.zenveria.android.ui.binder.MediaItemBinder;
import com.zenveria.android.ui.binder.UserItemBinder;
import com.zenveria.android.ui.dialog.ContextAuthDialog;
import com.zenveria.android.ui.dialog.EraseItemsDialogFragment;
import com.zenveria.android.ui.dialog.FilterDialogFragment;
import com.zenveria.android.ui.dialog.SetupSmsVerificationDialogFragment;
import com.zenveria.android.ui.dialog.SmsCodeDialogFragment;
import com.zenveria.android.ui.dialog.OfflineExpirationDialog;
import com.zenveria.android.ui.dialog.TermsOfUseDialog;
import com.zenveria.android.ui.dialog.UpdateApplicationDialogFragment;
import com.zenveria.android.ui.fragment.BrowsingFragment;
import com.zenveria.android.ui.fragment.FrameFragment;
import com.zenveria.android.ui.fragment.LaunchDemoFragment;
import com.zenveria.android.ui.fragment.MediaDownloaderFragment;
import com.zenveria.android.ui.fragment.ZenveriaDialogFragment;
import com.zenveria.android.ui.fragment.ZenveriaFragment;
import com.zenveria.android.ui.fragment.ZenveriaKotlinFragment;
import com.zenveria.android.ui.fragment.NotificationSubscribedChannelsFragment;
import com.zenveria.android.ui.fragment.collections.CollectionShareDialogFragment;
import com.zenveria.android.ui.fragment.collections.LinkShareCollectionFragment;
import com.zenveria.android.ui.fragment.collections.PermissionsShareCollectionFragment;
import com.zenveria.android.ui.fragment.interactive.InteractiveViewerView;
import com.zenveria.android.ui.watermark.WatermarkController;
import com.zenveria.android.upload.UploadManager;
import com.zenveria.android.upload.activity.UploadWizardActivity;
import com.zenveria.android.upload.fragments.ChooseNameFragment;
import com.zenveria.android.upload.fragments.SelectFolderChildFragment;
import com.zenveria.android.upload.fragments.SelectFolderFragment;
import com.zenveria.android.upload.fragments.UploadingFragment;
import com.zenveria.android.utils.ChannelPath;
import com.zenveria.android.utils.DebugRoutines;
import com.zenveria.android.utils.MediaUtils;
import com.zenveria.android.utils.Utils;
import com.zenveria.android.utils.io.CleanupUtil;
import com.zenveria.android.utils.send.DocumentSender;
import com.zenveria.android.utils.send.Sender;
import com.zenveria.android.video.exoplayer.PlayerActivity;
import com.zenveria.android.video.exoplayer.StartupDialogFragment;
import com.zenveria.android.video.exoplayer.WidevineDrmCallback;
import com.zenveria.android.video.exoplayer.WidevineKeysFetcher;
import com.zenveria.android.video.mediaplayer.VideoActivity;
import com.zenveria.android.video.mediaplayer.VideoView2;
import com.zenveria.android.viewmodel.ChooseCollectionViewModel;
import com.zenveria.android.viewmodel.CollectionHostViewModel;
import com.zenveria.android.viewmodel.FilteredElementsViewModel;
import com.zenveria.android.viewmodel.ZenveriaViewModel;
import com.zenveria.android.viewmodel.MyCollectionsViewModel;
import com.zenveria.android.viewmodel.NavigationDrawerViewModel;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

/**
 * Implements ZenveriaComponent with one cached provider field per binding. initialize, which runs
 * only from the constructor, assigns every field exactly once, and nothing reassigns them later.
 * So once a component exists, any injectX helper can read the fields without a null check.
 * DoubleCheck takes a lock around the first creation, so two threads that inject at the same
 * moment still get a single instance of each binding. If a module's provider method throws,
 * nothing is cached, and the next get() tries again.
 */
public final class DaggerZenveriaComponent implements ZenveriaComponent {
    /**
     * TransferUtility from the AWS mobile S3 SDK. Its factory receives the S3 client provider and
     * the app provider, not their values. injectUploadManager is the only reader in this
     * component, so the utility is first created when an UploadManager is injected.
     */
    private javax.inject.Provider<com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility> provideTransferUtilityProvider;

    /**
     * Cached AmazonS3 client, built by UploadModule from the app binding. The transfer-utility
     * factory reads it, and so does injectUploadManager's injectS3 step. Because the provider
     * caches, the client inside the transfer utility and the one stored in UploadManager are the
     * same object.
     */
    private javax.inject.Provider<com.amazonaws.services.s3.AmazonS3> provideAmazonS3Provider;

    /**
     * Cached app-wide IZenveria binding, the binding read most often in this component. Dozens of
     * helpers pass it to injectApp or injectZenveria. The S3, transfer-utility and REST API helper
     * factories also receive it, so it must be assigned before those three in initialize.
     */
    private javax.inject.Provider<com.zenveria.android.IZenveria> provideZenveriaProvider;

    /**
     * Cached SecretManager. Readers include DatabaseManager, ContentSource, User, DrawableManager,
     * ChannelActivity, SplashActivity, ContentSourcesBindingsActivity, ReliableMediaStore,
     * ContextAuthDialog, DownloadRunnable, StreamingHttpServer and CleanupUtil. Each of them gets
     * this one shared instance.
     */
    private javax.inject.Provider<com.zenveria.android.manager.SecretManager> provideSecretManagerProvider;

    /**
     * Typed as the base class BaseMediaManager, so every injectMediaManager step hands out the
     * same object, whatever concrete class ZenveriaModule builds. Of all the bindings it is
     * injected most often, after the app and database bindings.
     */
    private javax.inject.Provider<com.zenveria.android.downloader.BaseMediaManager> provideMediaManagerProvider;

    /**
     * Held through the ISettingsManager interface, so consumers depend only on that interface.
     * ZenveriaModule's factory decides which implementation is built, and every consumer shares
     * that one object.
     */
    private javax.inject.Provider<com.zenveria.android.manager.ISettingsManager> provideSettingsManagerProvider;

    /**
     * Held through the INetworkManager interface and cached like the rest. The REST API helper
     * factory also receives this provider, so it must be assigned before provideAPIHelperProvider
     * in initialize.
     */
    private javax.inject.Provider<com.zenveria.android.network.INetworkManager> provideNetworkManagerProvider;

    /**
     * Held through the IDatabaseManager interface. It is the dependency injected most widely after
     * the app binding, reaching models, handlers, loggers, activities and view models alike, so
     * all of them share one database manager.
     */
    private javax.inject.Provider<com.zenveria.android.database.request.IDatabaseManager> provideDatabaseManagerProvider;

    /**
     * Cached ChannelsManager. The injectors call it channelManager in some places and
     * channelsManager in others, but every one of them receives this same instance.
     */
    private javax.inject.Provider<com.zenveria.android.manager.ChannelsManager> provideChannelManagerProvider;

    /**
     * Cached content source manager, typed as the base class. The field named contentSourceManager
     * in every injector below receives this single object.
     */
    private javax.inject.Provider<com.zenveria.android.BaseContentSourceManager> provideContentSourceManagerProvider;

    /**
     * Cached DrawableManager. Besides the drawableManager fields, it is also passed to fields
     * named imageManager (MmpmCacher, InteractiveViewerView, AbstractDocumentViewer,
     * ImageViewActivity), so those fields hold the same object too.
     */
    private javax.inject.Provider<com.zenveria.android.ui.DrawableManager> provideDrawableManagerProvider;

    /**
     * Cached MediaUtils, the only binding that comes from UtilsModule. Readers are the
     * ZenveriaActivity family, the Kotlin activity and fragment, VideoActivity, PlayerActivity,
     * MediaEntry and StreamingHttpServer.
     */
    private javax.inject.Provider<com.zenveria.android.utils.MediaUtils> provideMediaUtilsProvider;

    /**
     * Cached WorkspaceProvider from WorkspaceModule. It is read only by injectZenveria and by the
     * ZenveriaViewModel block that every view-model helper repeats.
     */
    private javax.inject.Provider<com.zenveria.android.features.workspace.WorkspaceProvider> provideWorkspaceProvider;

    /**
     * Cached MetricsProvider. It is injected into DrawableManager, ChannelActivity,
     * ChannelSyncManager, SearchResultFragmentPagerAdapter and ChooseAccountActivity, so all of
     * them report through one instance.
     */
    private javax.inject.Provider<com.zenveria.android.MetricsProvider> provideMetricsProvider;

    /**
     * Cached UploadManager. Its factory receives only UploadModule; the S3 client and transfer
     * utility reach an UploadManager only when inject(UploadManager) is called on it.
     */
    private javax.inject.Provider<com.zenveria.android.upload.UploadManager> provideUploadManagerProvider;

    /**
     * Cached REST API helper. Its factory receives the app and network-manager providers. Readers
     * are ZenveriaProvider and its SharedOutCollectionsProvider subclass, the ZenveriaViewModel
     * family, and the Kotlin activity and fragment.
     */
    private javax.inject.Provider<com.zenveria.android.network.rest.ZenveriaApiHelper> provideAPIHelperProvider;

    /**
     * Cached provider of the user's own collections. ChannelActivity stores it as
     * collectionsProvider, and the MyCollections, ChooseCollection and CollectionHost view models
     * store it as myCollectionsProvider.
     */
    private javax.inject.Provider<com.zenveria.android.network.collections.provider.UserCollectionsProvider> provideUserCollectionsProvider;

    /**
     * Cached provider of collections shared in. Only MyCollectionsViewModel and
     * CollectionHostViewModel read it.
     */
    private javax.inject.Provider<com.zenveria.android.network.collections.provider.SharedInCollectionsProvider> provideSharedInCollectionsProvider;

    /**
     * Cached provider of collections shared out. Only CollectionHostViewModel reads it. Note that
     * inject(SharedOutCollectionsProvider) fills fields of such an object but does not read this
     * field.
     */
    private javax.inject.Provider<com.zenveria.android.network.collections.provider.SharedOutCollectionsProvider> provideSharedOutCollectionsProvider;

    /**
     * Private, so components are made only through Builder.build or create. initialize runs before
     * the constructor returns, so no inject method can ever see a null provider field.
     */
    private DaggerZenveriaComponent(com.zenveria.android.dagger.ZenveriaModule zenveriaModuleParam, com.zenveria.android.dagger.CollectionsModule collectionsModuleParam, com.zenveria.android.dagger.UploadModule uploadModuleParam, com.zenveria.android.dagger.UtilsModule utilsModuleParam, com.zenveria.android.network.rest.ZenveriaAPIModule zenveriaAPIModuleParam, com.zenveria.android.features.workspace.WorkspaceModule workspaceModuleParam) {
        initialize(zenveriaModuleParam, collectionsModuleParam, uploadModuleParam, utilsModuleParam, zenveriaAPIModuleParam, workspaceModuleParam);
    }

    /**
     * Shortcut for builder().build() with no setters called, so all six modules are made with
     * their no-argument constructors. It returns the interface type, which hides the Builder from
     * callers who only need defaults.
     */
    public static com.zenveria.android.dagger.ZenveriaComponent create() {
        return new com.zenveria.android.dagger.DaggerZenveriaComponent.Builder().build();
    }

    /**
     * Use this when some module must be a prebuilt instance. Any module not set on the Builder is
     * still replaced by a new default one in build.
     */
    public static com.zenveria.android.dagger.DaggerZenveriaComponent.Builder builder() {
        return new com.zenveria.android.dagger.DaggerZenveriaComponent.Builder();
    }

    /**
     * Wraps each module factory in DoubleCheck. This creates no managers; an instance is made only
     * on the first get(). Order matters for three lines: the S3 client needs
     * provideZenveriaProvider already assigned; the transfer utility needs both the S3 and app
     * fields; the API helper needs the app and network-manager fields. If any of those lines moved
     * above its inputs, a still-null field would be passed into its factory. The other sixteen
     * providers take only their module, so their order is free.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final com.zenveria.android.dagger.ZenveriaModule zenveriaModuleParam, final com.zenveria.android.dagger.CollectionsModule collectionsModuleParam, final com.zenveria.android.dagger.UploadModule uploadModuleParam, final com.zenveria.android.dagger.UtilsModule utilsModuleParam, final com.zenveria.android.network.rest.ZenveriaAPIModule zenveriaAPIModuleParam, final com.zenveria.android.features.workspace.WorkspaceModule workspaceModuleParam) {
        // Assigned first. No factory in this method needs it before the API helper line, but that
        // line does need it.
        this.provideNetworkManagerProvider = DoubleCheck.provider(com.zenveria.android.dagger.ZenveriaModule_ProvideNetworkManagerFactory.create(zenveriaModuleParam));
        this.provideDrawableManagerProvider = DoubleCheck.provider(com.zenveria.android.dagger.ZenveriaModule_ProvideDrawableManagerFactory.create(zenveriaModuleParam));
        this.provideContentSourceManagerProvider = DoubleCheck.provider(com.zenveria.android.dagger.ZenveriaModule_ProvideContentSourceManagerFactory.create(zenveriaModuleParam));
        this.provideChannelManagerProvider = DoubleCheck.provider(com.zenveria.android.dagger.ZenveriaModule_ProvideChannelManagerFactory.create(zenveriaModuleParam));
        this.provideDatabaseManagerProvider = DoubleCheck.provider(com.zenveria.android.dagger.ZenveriaModule_ProvideDatabaseManagerFactory.create(zenveriaModuleParam));
        this.provideWorkspaceProvider = DoubleCheck.provider(com.zenveria.android.features.workspace.WorkspaceModule_ProvideWorkspaceFactory.create(workspaceModuleParam));
        this.provideSettingsManagerProvider = DoubleCheck.provider(com.zenveria.android.dagger.ZenveriaModule_ProvideSettingsManagerFactory.create(zenveriaModuleParam));
        // Must stay above the S3, transfer-utility and API-helper lines, because all three pass
        // this field into their factories.
        this.provideZenveriaProvider = DoubleCheck.provider(com.zenveria.android.dagger.ZenveriaModule_ProvideZenveriaFactory.create(zenveriaModuleParam));
        this.provideSecretManagerProvider = DoubleCheck.provider(com.zenveria.android.dagger.ZenveriaModule_ProvideSecretManagerFactory.create(zenveriaModuleParam));
        this.provideMediaManagerProvider = DoubleCheck.provider(com.zenveria.android.dagger.ZenveriaModule_ProvideMediaManagerFactory.create(zenveriaModuleParam));
        this.provideMediaUtilsProvider = DoubleCheck.provider(com.zenveria.android.dagger.UtilsModule_ProvideMediaUtilsFactory.create(utilsModuleParam));
        this.provideMetricsProvider = DoubleCheck.provider(com.zenveria.android.dagger.ZenveriaModule_ProvideMetricsProviderFactory.create(zenveriaModuleParam));
        // The factory is given the provider rather than the app object, so the app is not resolved
        // until the first S3 get(). This keeps initialize free of any instance creation.
        this.provideAmazonS3Provider = DoubleCheck.provider(com.zenveria.android.dagger.UploadModule_ProvideAmazonS3Factory.create(uploadModuleParam, provideZenveriaProvider));
        // Takes both the S3 provider and the app provider. A transfer utility made here and the
        // UploadManager's injectS3 field therefore see the one cached client.
        this.provideTransferUtilityProvider = DoubleCheck.provider(com.zenveria.android.dagger.UploadModule_ProvideTransferUtilityFactory.create(uploadModuleParam, provideAmazonS3Provider, provideZenveriaProvider));
        // Built from UploadModule alone. The S3 client and transfer utility are attached later,
        // only when inject(UploadManager) runs on an instance.
        this.provideUploadManagerProvider = DoubleCheck.provider(com.zenveria.android.dagger.UploadModule_ProvideUploadManagerFactory.create(uploadModuleParam));
        // The API helper is the only binding that depends on providers from two other modules: the
        // app and network manager from ZenveriaModule, combined under ZenveriaAPIModule.
        this.provideAPIHelperProvider = DoubleCheck.provider(com.zenveria.android.network.rest.ZenveriaAPIModule_ProvideAPIHelperFactory.create(zenveriaAPIModuleParam, provideZenveriaProvider, provideNetworkManagerProvider));
        // The three collection providers come from one CollectionsModule instance, but each has
        // its own DoubleCheck cache. Each of the three is therefore a separate object.
        this.provideUserCollectionsProvider = DoubleCheck.provider(com.zenveria.android.dagger.CollectionsModule_ProvideUserCollectionsProviderFactory.create(collectionsModuleParam));
        this.provideSharedInCollectionsProvider = DoubleCheck.provider(com.zenveria.android.dagger.CollectionsModule_ProvideSharedInCollectionsProviderFactory.create(collectionsModuleParam));
        this.provideSharedOutCollectionsProvider = DoubleCheck.provider(com.zenveria.android.dagger.CollectionsModule_ProvideSharedOutCollectionsProviderFactory.create(collectionsModuleParam));
    }

    /**
     * Every public overload only forwards to a private helper and drops its return value, because
     * injection changes the passed object in place. Java picks the overload from the static type
     * at the call site. So a subclass object passed as its supertype gets only the supertype's
     * fields filled; for example, a Document passed as MediaItem receives the media manager alone.
     */
    @Override
    public void inject(DocumentFormatCreator DocumentFormatCreator) {
        injectDocumentFormatCreator(DocumentFormatCreator);
    }

    /**
     * Gives an Upgrader only the content source manager. The first Upgrader injected may therefore
     * be what creates that manager.
     */
    @Override
    public void inject(Upgrader Upgrader) {
        injectUpgrader(Upgrader);
    }

    /**
     * The body is empty, so passing a DatabaseHelper sets none of its fields; the call returns
     * with the object unchanged.
     */
    @Override
    public void inject(DatabaseHelper DatabaseHelper) {
    }

    /**
     * Empty like the DatabaseHelper overload. A DatabaseRequestor passed here is left as it was,
     * while a BaseDatabaseRequestor has its own overload that does fill fields.
     */
    @Override
    public void inject(DatabaseRequestor DatabaseRequestor) {
    }

    /**
     * Fills only the app reference on a PreferencesStore.
     */
    @Override
    public void inject(PreferencesStore PreferencesStore) {
        injectPreferencesStore(PreferencesStore);
    }

    /**
     * Gives a DatabaseManager the secret manager and the app. The database binding and this call
     * are separate paths; a DatabaseManager object gets these two fields only if someone passes it
     * here.
     */
    @Override
    public void inject(DatabaseManager DatabaseManager) {
        injectDatabaseManager(DatabaseManager);
    }

    /**
     * An Episode gets three layers of fields: MediaItem's, AbstractDocumentEpisode's and its own.
     * That is seven writes in all, and several of them repeat the same shared object.
     */
    @Override
    public void inject(Episode Episode) {
        injectEpisode(Episode);
    }

    /**
     * ElementCounts needs only the channels manager.
     */
    @Override
    public void inject(ElementCounts ElementCounts) {
        injectElementCounts(ElementCounts);
    }

    /**
     * BestMediaMode takes the app only, while plain MediaMode takes the database and network
     * managers. The two overloads fill different sets of fields.
     */
    @Override
    public void inject(BestMediaMode BestMediaMode) {
        injectBestMediaMode(BestMediaMode);
    }

    /**
     * Fills both the MediaCollection parent field and the subclass's own database field. Passing
     * the same object to inject(MediaCollection) would fill the parent field alone.
     */
    @Override
    public void inject(SharedInMediaCollection SharedInMediaCollection) {
        injectSharedInMediaCollection(SharedInMediaCollection);
    }

    @Override
    public void inject(MediaMode MediaMode) {
        injectMediaMode(MediaMode);
    }

    /**
     * A Channel gets the database manager and the channels manager. Every injected channel thus
     * shares the manager that owns the channel list.
     */
    @Override
    public void inject(Channel Channel) {
        injectChannel(Channel);
    }

    /**
     * A Document gets MediaItem's and AbstractDocumentEpisode's fields plus its own media-manager
     * field, five writes in total.
     */
    @Override
    public void inject(Document Document) {
        injectDocument(Document);
    }

    /**
     * Fills AbstractDocumentEpisode and its MediaItem parent, four writes. Use the more specific
     * Episode or Document overload when the object is one of those.
     */
    @Override
    public void inject(AbstractDocumentEpisode AbstractDocumentEpisode) {
        injectAbstractDocumentEpisode(AbstractDocumentEpisode);
    }

    /**
     * A MediaCollection gets only the media manager.
     */
    @Override
    public void inject(MediaCollection MediaCollection) {
        injectMediaCollection(MediaCollection);
    }

    @Override
    public void inject(SupportingItem SupportingItem) {
        injectSupportingItem(SupportingItem);
    }

    @Override
    public void inject(MediaEntry MediaEntry) {
        injectMediaEntry(MediaEntry);
    }

    /**
     * A ContentSource receives five shared managers: app, secret, database, network and media.
     */
    @Override
    public void inject(ContentSource ContentSource) {
        injectContentSource(ContentSource);
    }

    @Override
    public void inject(MediaItem MediaItem) {
        injectMediaItem(MediaItem);
    }

    @Override
    public void inject(DataModel DataModel) {
        injectDataModel(DataModel);
    }

    /**
     * ApplicationUtilities gets only the database and network managers.
     */
    @Override
    public void inject(ApplicationUtilities ApplicationUtilities) {
        injectApplicationUtilities(ApplicationUtilities);
    }

    @Override
    public void inject(StoryboardCreatorService StoryboardCreatorService) {
        injectStoryboardCreatorService(StoryboardCreatorService);
    }

    /**
     * Fills the application object with six bindings. It is the only helper outside the view-model
     * family that hands out the WorkspaceProvider.
     */
    @Override
    public void inject(Zenveria Zenveria) {
        injectZenveria(Zenveria);
    }

    /**
     * The parameter is the nested ChannelNode type inside ChannelsTreeModel, and only its app
     * field is set.
     */
    @Override
    public void inject(ChannelsTreeModel.ChannelNode ChannelNode) {
        injectChannelNode(ChannelNode);
    }

    /**
     * Fills five fields, including the REST API helper. If this is the first injection to need the
     * helper, the helper's first get() also resolves the app and network managers.
     */
    @Override
    public void inject(ZenveriaProvider ZenveriaProvider) {
        injectZenveriaProvider(ZenveriaProvider);
    }

    /**
     * A TokenHandler gets only the network manager.
     */
    @Override
    public void inject(TokenHandler TokenHandler) {
        injectTokenHandler(TokenHandler);
    }

    @Override
    public void inject(CleanupUtil CleanupUtil) {
        injectCleanupUtil(CleanupUtil);
    }

    /**
     * A ControllerFactory gets only the app reference.
     */
    @Override
    public void inject(ControllerFactory ControllerFactory) {
        injectControllerFactory(ControllerFactory);
    }

    @Override
    public void inject(ProgressIndicatorUpdater ProgressIndicatorUpdater) {
        injectProgressIndicatorUpdater(ProgressIndicatorUpdater);
    }

    @Override
    public void inject(DebugRoutines DebugRoutines) {
        injectDebugRoutines(DebugRoutines);
    }

    /**
     * Fills three fields: database, content source and settings managers.
     */
    @Override
    public void inject(MCodeRegisterController MCodeRegisterController) {
        injectMCodeRegisterController(MCodeRegisterController);
    }

    @Override
    public void inject(WidevineKeysFetcher WidevineKeysFetcher) {
        injectWidevineKeysFetcher(WidevineKeysFetcher);
    }

    /**
     * An ApplicationInitializer gets the app, the content source manager and the channels manager.
     */
    @Override
    public void inject(ApplicationInitializer ApplicationInitializer) {
        injectApplicationInitializer(ApplicationInitializer);
    }

    @Override
    public void inject(Utils Utils) {
        injectUtils(Utils);
    }

    @Override
    public void inject(MediaUtils MediaUtils) {
        injectMediaUtils(MediaUtils);
    }

    /**
     * The helper fills twenty fields in total: eight from the ZenveriaActivity base block and
     * twelve of ChannelActivity's own.
     */
    @Override
    public void inject(ChannelActivity ChannelActivity) {
        injectChannelActivity(ChannelActivity);
    }

    @Override
    public void inject(StoryboardHandler StoryboardHandler) {
        injectStoryboardHandler(StoryboardHandler);
    }

    @Override
    public void inject(ChannelEntityData ChannelEntityData) {
        injectChannelEntityData(ChannelEntityData);
    }

    /**
     * A SecretManager gets the content source manager and the app. It does not read
     * provideSecretManagerProvider, so which SecretManager is the shared one is decided by the
     * module, not by this call.
     */
    @Override
    public void inject(SecretManager SecretManager) {
        injectSecretManager(SecretManager);
    }

    @Override
    public void inject(User User) {
        injectUser(User);
    }

    /**
     * A ContentSourceManager gets the base-class app field plus its own database, settings and
     * network fields. Passing it through the BaseContentSourceManager overload instead would set
     * the app field alone.
     */
    @Override
    public void inject(ContentSourceManager ContentSourceManager) {
        injectContentSourceManager(ContentSourceManager);
    }

    @Override
    public void inject(MmpmCacher MmpmCacher) {
        injectMmpmCacher(MmpmCacher);
    }

    /**
     * A ChannelsManager gets five managers, among them the media manager and the content source
     * manager.
     */
    @Override
    public void inject(ChannelsManager ChannelsManager) {
        injectChannelsManager(ChannelsManager);
    }

    /**
     * A BaseMediaManager gets only the app and database fields. A MediaManager passed here by its
     * base type would miss its settings, content source and network fields.
     */
    @Override
    public void inject(BaseMediaManager BaseMediaManager) {
        injectBaseMediaManager(BaseMediaManager);
    }

    /**
     * StreamingHttpServer gets the app, secret manager, network manager and media utilities.
     */
    @Override
    public void inject(StreamingHttpServer StreamingHttpServer) {
        injectStreamingHttpServer(StreamingHttpServer);
    }

    /**
     * Goes to the helper with the widest set of non-UI dependencies, nine in all.
     */
    @Override
    public void inject(ChannelSyncManager ChannelSyncManager) {
        injectChannelSyncManager(ChannelSyncManager);
    }

    @Override
    public void inject(SettingsManager SettingsManager) {
        injectSettingsManager(SettingsManager);
    }

    /**
     * The MediaManager helper runs the BaseMediaManager injector first and then adds three fields
     * of its own.
     */
    @Override
    public void inject(MediaManager MediaManager) {
        injectMediaManager(MediaManager);
    }

    @Override
    public void inject(DrawableManager DrawableManager) {
        injectDrawableManager(DrawableManager);
    }

    /**
     * PlayerManagerService gets the app, media, drawable and network managers.
     */
    @Override
    public void inject(PlayerManagerService PlayerManagerService) {
        injectPlayerManagerService(PlayerManagerService);
    }

    /**
     * Goes to the only helper that reads the transfer-utility and S3 providers.
     */
    @Override
    public void inject(UploadManager UploadManager) {
        injectUploadManager(UploadManager);
    }

    /**
     * Fills only the app field on the base type.
     */
    @Override
    public void inject(BaseContentSourceManager BaseContentSourceManager) {
        injectBaseContentSourceManager(BaseContentSourceManager);
    }

    @Override
    public void inject(PdfLoader PdfLoader) {
        injectPdfLoader(PdfLoader);
    }

    /**
     * ContentSourcesHandler gets four bindings: app, settings, database and network.
     */
    @Override
    public void inject(ContentSourcesHandler ContentSourcesHandler) {
        injectContentSourcesHandler(ContentSourcesHandler);
    }

    /**
     * A NetworkHandler gets only its database field. MfaHandler and NotesHandler run this same
     * step before their own fields, but MmpmHandler does not.
     */
    @Override
    public void inject(NetworkHandler NetworkHandler) {
        injectNetworkHandler(NetworkHandler);
    }

    @Override
    public void inject(GetUserAssociationCodeHandler GetUserAssociationCodeHandler) {
        injectGetUserAssociationCodeHandler(GetUserAssociationCodeHandler);
    }

    @Override
    public void inject(PollAssociationCodeHandler PollAssociationCodeHandler) {
        injectPollAssociationCodeHandler(PollAssociationCodeHandler);
    }

    @Override
    public void inject(PostHandler PostHandler) {
        injectPostHandler(PostHandler);
    }

    @Override
    public void inject(MmpmHandler MmpmHandler) {
        injectMmpmHandler(MmpmHandler);
    }

    /**
     * MfaHandler gets NetworkHandler's database field first and then its own settings manager.
     */
    @Override
    public void inject(MfaHandler MfaHandler) {
        injectMfaHandler(MfaHandler);
    }

    /**
     * NotesHandler follows the same two-step pattern as MfaHandler: parent database field, then
     * settings.
     */
    @Override
    public void inject(NotesHandler NotesHandler) {
        injectNotesHandler(NotesHandler);
    }

    @Override
    public void inject(MediaItemData MediaItemData) {
        injectMediaItemData(MediaItemData);
    }

    /**
     * InteractivesInterface gets the app, network, channels and database managers.
     */
    @Override
    public void inject(InteractivesInterface InteractivesInterface) {
        injectInteractivesInterface(InteractivesInterface);
    }

    @Override
    public void inject(NetworkManager NetworkManager) {
        injectNetworkManager(NetworkManager);
    }

    /**
     * GetChannelContentParser gets the AbstractContentResponseParser fields (app, media, settings)
     * and then its own database manager.
     */
    @Override
    public void inject(GetChannelContentParser GetChannelContentParser) {
        injectGetChannelContentParser(GetChannelContentParser);
    }

    /**
     * An AbstractContentResponseParser gets the three parent fields only: app, media manager and
     * settings.
     */
    @Override
    public void inject(AbstractContentResponseParser AbstractContentResponseParser) {
        injectAbstractContentResponseParser(AbstractContentResponseParser);
    }

    /**
     * InteractiveViewerView gets nine fields, including the upload manager. Its imageManager field
     * receives the DrawableManager.
     */
    @Override
    public void inject(InteractiveViewerView InteractiveViewerView) {
        injectInteractiveViewerView(InteractiveViewerView);
    }

    /**
     * DownloaderEventLogHandler gets the app, media and database managers. The other event log
     * handlers get smaller sets, and none of them shares a parent injector with another.
     */
    @Override
    public void inject(DownloaderEventLogHandler DownloaderEventLogHandler) {
        injectDownloaderEventLogHandler(DownloaderEventLogHandler);
    }

    @Override
    public void inject(RemoveItemEventLogHandler RemoveItemEventLogHandler) {
        injectRemoveItemEventLogHandler(RemoveItemEventLogHandler);
    }

    @Override
    public void inject(ClearDownloaderEventLogHandler ClearDownloaderEventLogHandler) {
        injectClearDownloaderEventLogHandler(ClearDownloaderEventLogHandler);
    }

    @Override
    public void inject(MediaLaunchEventLogHandler MediaLaunchEventLogHandler) {
        injectMediaLaunchEventLogHandler(MediaLaunchEventLogHandler);
    }

    @Override
    public void inject(MmpmLoader MmpmLoader) {
        injectMmpmLoader(MmpmLoader);
    }

    /**
     * InteractivesSearchFilter gets the AdvancedSearchFilter settings field and then its own
     * database field.
     */
    @Override
    public void inject(InteractivesSearchFilter InteractivesSearchFilter) {
        injectInteractivesSearchFilter(InteractivesSearchFilter);
    }

    /**
     * LogSender gets the app, settings, database and content source managers.
     */
    @Override
    public void inject(LogSender LogSender) {
        injectLogSender(LogSender);
    }

    @Override
    public void inject(MmpmThumbnailBitmapFetcher MmpmThumbnailBitmapFetcher) {
        injectMmpmThumbnailBitmapFetcher(MmpmThumbnailBitmapFetcher);
    }

    @Override
    public void inject(MediaCollectionItemsSynchronizer MediaCollectionItemsSynchronizer) {
        injectMediaCollectionItemsSynchronizer(MediaCollectionItemsSynchronizer);
    }

    /**
     * UserCollectionsSynchronizer gets the network and database managers, the same pair as
     * MediaCollectionItemsSynchronizer.
     */
    @Override
    public void inject(UserCollectionsSynchronizer UserCollectionsSynchronizer) {
        injectUserCollectionsSynchronizer(UserCollectionsSynchronizer);
    }

    /**
     * AccountsActivity gets the ZenveriaActivity block plus three fields of its own, eleven
     * writes.
     */
    @Override
    public void inject(AccountsActivity AccountsActivity) {
        injectAccountsActivity(AccountsActivity);
    }

    @Override
    public void inject(ScreensaverPresentationService ScreensaverPresentationService) {
        injectScreensaverPresentationService(ScreensaverPresentationService);
    }

    /**
     * An AbstractMediaStore gets the app only. ReliableMediaStore repeats this step and adds the
     * secret manager.
     */
    @Override
    public void inject(AbstractMediaStore AbstractMediaStore) {
        injectAbstractMediaStore(AbstractMediaStore);
    }

    @Override
    public void inject(ReliableMediaStore ReliableMediaStore) {
        injectReliableMediaStore(ReliableMediaStore);
    }

    /**
     * An AbstractDocumentViewer gets three layers: ZenveriaActivity, NoteZenveriaActivity and its
     * own fields.
     */
    @Override
    public void inject(AbstractDocumentViewer AbstractDocumentViewer) {
        injectAbstractDocumentViewer(AbstractDocumentViewer);
    }

    /**
     * A Sender gets only the app. DocumentSender reuses this step and adds the media manager.
     */
    @Override
    public void inject(Sender Sender) {
        injectSender(Sender);
    }

    /**
     * A ContextAuthDialog gets ZenveriaDialogFragment's app field and then its own fields, which
     * again include the app.
     */
    @Override
    public void inject(ContextAuthDialog ContextAuthDialog) {
        injectContextAuthDialog(ContextAuthDialog);
    }

    @Override
    public void inject(DocumentSender DocumentSender) {
        injectDocumentSender(DocumentSender);
    }

    /**
     * PlayerActivity gets seventeen fields: the eight-field base block, two from
     * NoteZenveriaActivity and seven of its own.
     */
    @Override
    public void inject(PlayerActivity PlayerActivity) {
        injectPlayerActivity(PlayerActivity);
    }

    /**
     * SearchResultFragmentPagerAdapter gets five bindings, one of them the metrics provider.
     */
    @Override
    public void inject(SearchResultFragmentPagerAdapter SearchResultFragmentPagerAdapter) {
        injectSearchResultFragmentPagerAdapter(SearchResultFragmentPagerAdapter);
    }

    @Override
    public void inject(ChannelItemBinder ChannelItemBinder) {
        injectChannelItemBinder(ChannelItemBinder);
    }

    @Override
    public void inject(SelectFolderChildFragment SelectFolderChildFragment) {
        injectSelectFolderChildFragment(SelectFolderChildFragment);
    }

    @Override
    public void inject(SelectFolderFragment SelectFolderFragment) {
        injectSelectFolderFragment(SelectFolderFragment);
    }

    @Override
    public void inject(ChannelPath ChannelPath) {
        injectChannelPath(ChannelPath);
    }

    /**
     * A PreloadThread gets the app, database and media managers, the same instances the UI uses.
     */
    @Override
    public void inject(PreloadThread PreloadThread) {
        injectPreloadThread(PreloadThread);
    }

    @Override
    public void inject(PhoneStateListenerRegistrator PhoneStateListenerRegistrator) {
        injectPhoneStateListenerRegistrator(PhoneStateListenerRegistrator);
    }

    /**
     * A NetworkConnectionReceiver gets only the app.
     */
    @Override
    public void inject(NetworkConnectionReceiver NetworkConnectionReceiver) {
        injectNetworkConnectionReceiver(NetworkConnectionReceiver);
    }

    @Override
    public void inject(PostActionHandler PostActionHandler) {
        injectPostActionHandler(PostActionHandler);
    }

    /**
     * SplashActivity gets eight fields through its own injector only, with no ZenveriaActivity
     * block, and the upload manager is among them.
     */
    @Override
    public void inject(SplashActivity SplashActivity) {
        injectSplashActivity(SplashActivity);
    }

    /**
     * Fills only the eight base fields. Subclasses that need their own fields must be passed
     * through their own overload.
     */
    @Override
    public void inject(ZenveriaActivity ZenveriaActivity) {
        injectZenveriaActivity(ZenveriaActivity);
    }

    /**
     * BaseInteractiveViewerActivity gets the base block plus five fields of its own.
     */
    @Override
    public void inject(BaseInteractiveViewerActivity BaseInteractiveViewerActivity) {
        injectBaseInteractiveViewerActivity(BaseInteractiveViewerActivity);
    }

    @Override
    public void inject(ChooseAccountActivity ChooseAccountActivity) {
        injectChooseAccountActivity(ChooseAccountActivity);
    }

    /**
     * BrowsingFragment gets ZenveriaFragment's app field and then its own drawable manager.
     */
    @Override
    public void inject(BrowsingFragment BrowsingFragment) {
        injectBrowsingFragment(BrowsingFragment);
    }

    @Override
    public void inject(LoadingDialog LoadingDialog) {
        injectLoadingDialog(LoadingDialog);
    }

    @Override
    public void inject(ResumeDialog ResumeDialog) {
        injectResumeDialog(ResumeDialog);
    }

    /**
     * InteractiveViewerActivity gets three layers: base block, BaseInteractiveViewerActivity's
     * fields and its own content source field, fourteen writes.
     */
    @Override
    public void inject(InteractiveViewerActivity InteractiveViewerActivity) {
        injectInteractiveViewerActivity(InteractiveViewerActivity);
    }

    @Override
    public void inject(ResumePlayerDialog ResumePlayerDialog) {
        injectResumePlayerDialog(ResumePlayerDialog);
    }

    @Override
    public void inject(StartupDialogFragment StartupDialogFragment) {
        injectStartupDialogFragment(StartupDialogFragment);
    }

    @Override
    public void inject(HttpUrlConnectionUtil HttpUrlConnectionUtil) {
        injectHttpUrlConnectionUtil(HttpUrlConnectionUtil);
    }

    @Override
    public void inject(PermissionsShareCollectionFragment PermissionsShareCollectionFragment) {
        injectPermissionsShareCollectionFragment(PermissionsShareCollectionFragment);
    }

    @Override
    public void inject(WidevineDrmCallback WidevineDrmCallback) {
        injectWidevineDrmCallback(WidevineDrmCallback);
    }

    /**
     * ActivationActivity gets only its content source manager and skips the ZenveriaActivity
     * block.
     */
    @Override
    public void inject(ActivationActivity ActivationActivity) {
        injectActivationActivity(ActivationActivity);
    }

    /**
     * WatermarkController gets only the content source manager.
     */
    @Override
    public void inject(WatermarkController WatermarkController) {
        injectWatermarkController(WatermarkController);
    }

    /**
     * UploadWizardActivity gets only the upload manager; no S3 client is attached here.
     */
    @Override
    public void inject(UploadWizardActivity UploadWizardActivity) {
        injectUploadWizardActivity(UploadWizardActivity);
    }

    @Override
    public void inject(ChooseNameFragment ChooseNameFragment) {
        injectChooseNameFragment(ChooseNameFragment);
    }

    @Override
    public void inject(UploadingFragment UploadingFragment) {
        injectUploadingFragment(UploadingFragment);
    }

    /**
     * WaitDownloadingFragment gets ZenveriaFragment's app field plus the media manager.
     */
    @Override
    public void inject(WaitDownloadingFragment WaitDownloadingFragment) {
        injectWaitDownloadingFragment(WaitDownloadingFragment);
    }

    @Override
    public void inject(FilterInfoItemBinder FilterInfoItemBinder) {
        injectFilterInfoItemBinder(FilterInfoItemBinder);
    }

    @Override
    public void inject(UpdateApplicationDialogFragment UpdateApplicationDialogFragment) {
        injectUpdateApplicationDialogFragment(UpdateApplicationDialogFragment);
    }

    @Override
    public void inject(FrameFragment FrameFragment) {
        injectFrameFragment(FrameFragment);
    }

    @Override
    public void inject(LaunchDemoFragment LaunchDemoFragment) {
        injectLaunchDemoFragment(LaunchDemoFragment);
    }

    /**
     * A ZenveriaDialogFragment gets only the app field.
     */
    @Override
    public void inject(ZenveriaDialogFragment ZenveriaDialogFragment) {
        injectZenveriaDialogFragment(ZenveriaDialogFragment);
    }

    @Override
    public void inject(LinkShareCollectionFragment LinkShareCollectionFragment) {
        injectLinkShareCollectionFragment(LinkShareCollectionFragment);
    }

    /**
     * A VideoView2 gets only the app.
     */
    @Override
    public void inject(VideoView2 VideoView2) {
        injectVideoView2(VideoView2);
    }

    /**
     * VideoActivity gets the base block plus eight of its own, sixteen writes.
     */
    @Override
    public void inject(VideoActivity VideoActivity) {
        injectVideoActivity(VideoActivity);
    }

    @Override
    public void inject(UserItemBinder UserItemBinder) {
        injectUserItemBinder(UserItemBinder);
    }

    /**
     * SharedInCollectionsRequestor gets BaseDatabaseRequestor's two fields first and then its own.
     */
    @Override
    public void inject(SharedInCollectionsRequestor SharedInCollectionsRequestor) {
        injectSharedInCollectionsRequestor(SharedInCollectionsRequestor);
    }

    @Override
    public void inject(CollectionsUpdater CollectionsUpdater) {
        injectCollectionsUpdater(CollectionsUpdater);
    }

    /**
     * Fills the app field of a MetricsProvider object. This is separate from the cached metrics
     * binding that other helpers read.
     */
    @Override
    public void inject(MetricsProvider MetricsProvider) {
        injectMetricsProvider(MetricsProvider);
    }

    @Override
    public void inject(MediaItemBinder MediaItemBinder) {
        injectMediaItemBinder(MediaItemBinder);
    }

    @Override
    public void inject(ChannelPreloader ChannelPreloader) {
        injectChannelPreloader(ChannelPreloader);
    }

    @Override
    public void inject(FileImageStore FileImageStore) {
        injectFileImageStore(FileImageStore);
    }

    /**
     * NotificationSubscribedChannelsActivity gets four fields through its own injector only.
     */
    @Override
    public void inject(NotificationSubscribedChannelsActivity NotificationSubscribedChannelsActivity) {
        injectNotificationSubscribedChannelsActivity(NotificationSubscribedChannelsActivity);
    }

    @Override
    public void inject(NotificationSubscribedChannelsFragment NotificationSubscribedChannelsFragment) {
        injectNotificationSubscribedChannelsFragment(NotificationSubscribedChannelsFragment);
    }

    /**
     * Each DownloadRunnable passed here gets the same six shared managers. Downloads running at
     * the same time therefore use one network, media and database manager.
     */
    @Override
    public void inject(DownloadRunnable DownloadRunnable) {
        injectDownloadRunnable(DownloadRunnable);
    }

    /**
     * DownloadService gets five managers: app, media, settings, content source and database.
     */
    @Override
    public void inject(DownloadService DownloadService) {
        injectDownloadService(DownloadService);
    }

    @Override
    public void inject(DownloaderItems DownloaderItems) {
        injectDownloaderItems(DownloaderItems);
    }

    @Override
    public void inject(DownloaderItemsAdapter DownloaderItemsAdapter) {
        injectDownloaderItemsAdapter(DownloaderItemsAdapter);
    }

    @Override
    public void inject(InfoRequestProcessor InfoRequestProcessor) {
        injectInfoRequestProcessor(InfoRequestProcessor);
    }

    /**
     * A BaseDatabaseRequestor gets the database and settings managers.
     */
    @Override
    public void inject(BaseDatabaseRequestor BaseDatabaseRequestor) {
        injectBaseDatabaseRequestor(BaseDatabaseRequestor);
    }

    @Override
    public void inject(TermsOfUseDialog TermsOfUseDialog) {
        injectTermsOfUseDialog(TermsOfUseDialog);
    }

    @Override
    public void inject(OfflineExpirationDialog OfflineExpirationDialog) {
        injectOfflineExpirationDialog(OfflineExpirationDialog);
    }

    @Override
    public void inject(DownloadManagerActivity DownloadManagerActivity) {
        injectDownloadManagerActivity(DownloadManagerActivity);
    }

    /**
     * A ZenveriaFragment gets only the app field. Subclass overloads add their own fields after
     * this step.
     */
    @Override
    public void inject(ZenveriaFragment ZenveriaFragment) {
        injectZenveriaFragment(ZenveriaFragment);
    }

    @Override
    public void inject(MediaDownloaderFragment MediaDownloaderFragment) {
        injectMediaDownloaderFragment(MediaDownloaderFragment);
    }

    @Override
    public void inject(SearchMediaActivity SearchMediaActivity) {
        injectSearchMediaActivity(SearchMediaActivity);
    }

    /**
     * ContentSourcesBindingsActivity gets the base block plus five of its own, thirteen writes.
     */
    @Override
    public void inject(ContentSourcesBindingsActivity ContentSourcesBindingsActivity) {
        injectContentSourcesBindingsActivity(ContentSourcesBindingsActivity);
    }

    /**
     * ImageViewActivity gets thirteen fields, and the DrawableManager goes into two of them.
     */
    @Override
    public void inject(ImageViewActivity ImageViewActivity) {
        injectImageViewActivity(ImageViewActivity);
    }

    /**
     * A SharedOutCollectionsProvider gets the ZenveriaProvider fields first and then its own app
     * field.
     */
    @Override
    public void inject(SharedOutCollectionsProvider SharedOutCollectionsProvider) {
        injectSharedOutCollectionsProvider(SharedOutCollectionsProvider);
    }

    @Override
    public void inject(FilterDialogFragment FilterDialogFragment) {
        injectFilterDialogFragment(FilterDialogFragment);
    }

    @Override
    public void inject(EraseItemsDialogFragment EraseItemsDialogFragment) {
        injectEraseItemsDialogFragment(EraseItemsDialogFragment);
    }

    @Override
    public void inject(PreferencesActivity PreferencesActivity) {
        injectPreferencesActivity(PreferencesActivity);
    }

    /**
     * PdfViewerActivity gets four layers, fourteen writes in all.
     */
    @Override
    public void inject(PdfViewerActivity PdfViewerActivity) {
        injectPdfViewerActivity(PdfViewerActivity);
    }

    /**
     * EpisodeShowActivity gets the base block plus four of its own.
     */
    @Override
    public void inject(EpisodeShowActivity EpisodeShowActivity) {
        injectEpisodeShowActivity(EpisodeShowActivity);
    }

    @Override
    public void inject(SmsCodeDialogFragment SmsCodeDialogFragment) {
        injectSmsCodeDialogFragment(SmsCodeDialogFragment);
    }

    @Override
    public void inject(SetupSmsVerificationDialogFragment SetupSmsVerificationDialogFragment) {
        injectSetupSmsVerificationDialogFragment(SetupSmsVerificationDialogFragment);
    }

    @Override
    public void inject(PermissionFactory PermissionFactory) {
        injectPermissionFactory(PermissionFactory);
    }

    /**
     * A SmartContentProvider gets only the database manager.
     */
    @Override
    public void inject(SmartContentProvider SmartContentProvider) {
        injectSmartContentProvider(SmartContentProvider);
    }

    /**
     * FilteredElementsViewModel gets only the settings manager and skips the ZenveriaViewModel
     * block that the other view models use.
     */
    @Override
    public void inject(FilteredElementsViewModel FilteredElementsViewModel) {
        injectFilteredElementsViewModel(FilteredElementsViewModel);
    }

    @Override
    public void inject(AdvancedSearchFilter AdvancedSearchFilter) {
        injectAdvancedSearchFilter(AdvancedSearchFilter);
    }

    /**
     * NavigationDrawerViewModel gets only the content source manager and does not use the
     * ZenveriaViewModel block either.
     */
    @Override
    public void inject(NavigationDrawerViewModel NavigationDrawerViewModel) {
        injectNavigationDrawerViewModel(NavigationDrawerViewModel);
    }

    /**
     * MyCollectionsViewModel gets the eight ZenveriaViewModel fields plus three of its own.
     */
    @Override
    public void inject(MyCollectionsViewModel MyCollectionsViewModel) {
        injectMyCollectionsViewModel(MyCollectionsViewModel);
    }

    @Override
    public void inject(ChooseCollectionViewModel ChooseCollectionViewModel) {
        injectChooseCollectionViewModel(ChooseCollectionViewModel);
    }

    /**
     * CollectionHostViewModel gets the ZenveriaViewModel block plus five fields of its own. It is
     * the only reader of the shared-out collections provider.
     */
    @Override
    public void inject(CollectionHostViewModel CollectionHostViewModel) {
        injectCollectionHostViewModel(CollectionHostViewModel);
    }

    @Override
    public void inject(CollectionShareDialogFragment CollectionShareDialogFragment) {
        injectCollectionShareDialogFragment(CollectionShareDialogFragment);
    }

    /**
     * ZenveriaKotlinActivity gets ten fields through its own injector and does not use the
     * ZenveriaActivity block.
     */
    @Override
    public void inject(ZenveriaKotlinActivity ZenveriaKotlinActivity) {
        injectZenveriaKotlinActivity(ZenveriaKotlinActivity);
    }

    @Override
    public void inject(ZenveriaKotlinFragment ZenveriaKotlinFragment) {
        injectZenveriaKotlinFragment(ZenveriaKotlinFragment);
    }

    /**
     * Fills only the eight base fields of a ZenveriaViewModel.
     */
    @Override
    public void inject(ZenveriaViewModel ZenveriaViewModel) {
        injectZenveriaViewModel(ZenveriaViewModel);
    }

    /**
     * All three values come from cached providers, so they are the same objects that later go into
     * Zenveria and the activities. The first call creates any that do not exist yet.
     */
    private ApplicationInitializer injectApplicationInitializer(ApplicationInitializer instance) {
        com.zenveria.android.ApplicationInitializer_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.ApplicationInitializer_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.ApplicationInitializer_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        return instance;
    }

    /**
     * Only the database and network managers are set on ApplicationUtilities.
     */
    private ApplicationUtilities injectApplicationUtilities(ApplicationUtilities instance) {
        com.zenveria.android.ApplicationUtilities_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.ApplicationUtilities_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        return instance;
    }

    /**
     * Sets only the field declared on the base class. ContentSourceManager repeats this call
     * before its own three fields.
     */
    private BaseContentSourceManager injectBaseContentSourceManager(BaseContentSourceManager instance) {
        com.zenveria.android.BaseContentSourceManager_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        return instance;
    }

    /**
     * The six get() calls run in this order. On a fresh component they therefore create the
     * network, drawable, content source, channels, database and workspace bindings in that
     * sequence, if the module factories create them on demand.
     */
    private Zenveria injectZenveria(Zenveria instance) {
        com.zenveria.android.Zenveria_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.Zenveria_MembersInjector.injectDrawableManager(instance, provideDrawableManagerProvider.get());
        com.zenveria.android.Zenveria_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.Zenveria_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        com.zenveria.android.Zenveria_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.Zenveria_MembersInjector.injectWorkspaceProvider(instance, provideWorkspaceProvider.get());
        return instance;
    }

    /**
     * Sets the app on the MetricsProvider object passed in.
     */
    private MetricsProvider injectMetricsProvider(MetricsProvider instance) {
        com.zenveria.android.MetricsProvider_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        return instance;
    }

    private PreferencesStore injectPreferencesStore(PreferencesStore instance) {
        com.zenveria.android.PreferencesStore_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        return instance;
    }

    /**
     * A ContentSource gets five shared managers, so every source reads secrets, data and downloads
     * through the same objects.
     */
    private ContentSource injectContentSource(ContentSource instance) {
        com.zenveria.android.pieces.ContentSource_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.pieces.ContentSource_MembersInjector.injectSecretManager(instance, provideSecretManagerProvider.get());
        com.zenveria.android.pieces.ContentSource_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.pieces.ContentSource_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.pieces.ContentSource_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        return instance;
    }

    /**
     * A User gets the secret and database managers.
     */
    private User injectUser(User instance) {
        com.zenveria.android.pieces.user.User_MembersInjector.injectSecretManager(instance, provideSecretManagerProvider.get());
        com.zenveria.android.pieces.user.User_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        return instance;
    }

    /**
     * Only the MediaItem-level field is set here. The Episode, Document and
     * AbstractDocumentEpisode helpers repeat this call first and then add their own fields.
     */
    private MediaItem injectMediaItem(MediaItem instance) {
        com.zenveria.android.pieces.MediaItem_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        return instance;
    }

    /**
     * The injector names this field channelManager, and it receives the same ChannelsManager that
     * other objects store under channelsManager.
     */
    private Channel injectChannel(Channel instance) {
        com.zenveria.android.pieces.Channel_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.pieces.Channel_MembersInjector.injectChannelManager(instance, provideChannelManagerProvider.get());
        return instance;
    }

    /**
     * The database manager is injected before the app. Each value comes from its own cache, so
     * this order affects only which binding is created first on a fresh component.
     */
    private SettingsManager injectSettingsManager(SettingsManager instance) {
        com.zenveria.android.manager.SettingsManager_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.manager.SettingsManager_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        return instance;
    }

    /**
     * The SecretManager gets the content source manager. DatabaseManager gets this SecretManager
     * binding, and ContentSource gets both it and the database manager, so these shared objects
     * point at one another through fields instead of through constructors.
     */
    private SecretManager injectSecretManager(SecretManager instance) {
        com.zenveria.android.manager.SecretManager_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.manager.SecretManager_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        return instance;
    }

    /**
     * DrawableManager takes six bindings, among them the secret manager and the metrics provider.
     * Injecting it on a fresh component may create all six.
     */
    private DrawableManager injectDrawableManager(DrawableManager instance) {
        com.zenveria.android.ui.DrawableManager_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.ui.DrawableManager_MembersInjector.injectSecretManager(instance, provideSecretManagerProvider.get());
        com.zenveria.android.ui.DrawableManager_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.ui.DrawableManager_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.ui.DrawableManager_MembersInjector.injectMetricsProvider(instance, provideMetricsProvider.get());
        com.zenveria.android.ui.DrawableManager_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        return instance;
    }

    /**
     * Only the app reference is given to ControllerFactory.
     */
    private ControllerFactory injectControllerFactory(ControllerFactory instance) {
        com.zenveria.android.controller.ControllerFactory_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        return instance;
    }

    /**
     * ProgressIndicatorUpdater gets the app and the channels manager.
     */
    private ProgressIndicatorUpdater injectProgressIndicatorUpdater(ProgressIndicatorUpdater instance) {
        com.zenveria.android.media.ProgressIndicatorUpdater_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.media.ProgressIndicatorUpdater_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        return instance;
    }

    /**
     * MCodeRegisterController gets the database, content source and settings managers.
     */
    private MCodeRegisterController injectMCodeRegisterController(MCodeRegisterController instance) {
        com.zenveria.android.controller.MCodeRegisterController_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.controller.MCodeRegisterController_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.controller.MCodeRegisterController_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        return instance;
    }

    /**
     * WidevineKeysFetcher gets only the app; WidevineDrmCallback adds the network manager.
     */
    private WidevineKeysFetcher injectWidevineKeysFetcher(WidevineKeysFetcher instance) {
        com.zenveria.android.video.exoplayer.WidevineKeysFetcher_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        return instance;
    }

    /**
     * Utils and MediaUtils objects passed here get their fields, and MediaUtils gets three more
     * than Utils.
     */
    private Utils injectUtils(Utils instance) {
        com.zenveria.android.utils.Utils_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        return instance;
    }

    /**
     * Fills a MediaUtils object passed by the caller. Whether this is also the object held in the
     * cached MediaUtils binding depends on UtilsModule.
     */
    private MediaUtils injectMediaUtils(MediaUtils instance) {
        com.zenveria.android.utils.MediaUtils_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.utils.MediaUtils_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.utils.MediaUtils_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.utils.MediaUtils_MembersInjector.injectChannelManager(instance, provideChannelManagerProvider.get());
        return instance;
    }

    /**
     * The first eight lines fill the ZenveriaActivity fields, and the other twelve fill
     * ChannelActivity's own. App, channels, media, settings, content source, network and database
     * managers appear in both groups. Each pair receives one identical object because every
     * provider caches. Upload manager, secret manager, metrics, drawable manager and the user
     * collections provider are added only by ChannelActivity's injector.
     */
    private ChannelActivity injectChannelActivity(ChannelActivity instance) {
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectMediaUtils(instance, provideMediaUtilsProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        // ChannelActivity's own injector starts here, after every base-class field is set.
        com.zenveria.android.ui.activity.ChannelActivity_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.ui.activity.ChannelActivity_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        com.zenveria.android.ui.activity.ChannelActivity_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.ui.activity.ChannelActivity_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.ui.activity.ChannelActivity_MembersInjector.injectSecretManager(instance, provideSecretManagerProvider.get());
        com.zenveria.android.ui.activity.ChannelActivity_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.ui.activity.ChannelActivity_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.ui.activity.ChannelActivity_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.ui.activity.ChannelActivity_MembersInjector.injectMetricsProvider(instance, provideMetricsProvider.get());
        com.zenveria.android.ui.activity.ChannelActivity_MembersInjector.injectDrawableManager(instance, provideDrawableManagerProvider.get());
        com.zenveria.android.ui.activity.ChannelActivity_MembersInjector.injectUploadManager(instance, provideUploadManagerProvider.get());
        com.zenveria.android.ui.activity.ChannelActivity_MembersInjector.injectCollectionsProvider(instance, provideUserCollectionsProvider.get());
        return instance;
    }

    /**
     * Only the two base-class fields are set. A MediaManager needs its own overload to get its
     * settings, content source and network fields.
     */
    private BaseMediaManager injectBaseMediaManager(BaseMediaManager instance) {
        com.zenveria.android.downloader.BaseMediaManager_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.downloader.BaseMediaManager_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        return instance;
    }

    /**
     * The base-class injector runs first, then three MediaManager fields, five writes in all.
     */
    private MediaManager injectMediaManager(MediaManager instance) {
        com.zenveria.android.downloader.BaseMediaManager_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.downloader.BaseMediaManager_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.downloader.MediaManager_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.downloader.MediaManager_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.downloader.MediaManager_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        return instance;
    }

    /**
     * Nine bindings. On a fresh component this one call can create most of the shared managers.
     */
    private ChannelSyncManager injectChannelSyncManager(ChannelSyncManager instance) {
        com.zenveria.android.manager.ChannelSyncManager_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.manager.ChannelSyncManager_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.manager.ChannelSyncManager_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.manager.ChannelSyncManager_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.manager.ChannelSyncManager_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.manager.ChannelSyncManager_MembersInjector.injectDrawableManager(instance, provideDrawableManagerProvider.get());
        com.zenveria.android.manager.ChannelSyncManager_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        com.zenveria.android.manager.ChannelSyncManager_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.manager.ChannelSyncManager_MembersInjector.injectMetricsProvider(instance, provideMetricsProvider.get());
        return instance;
    }

    /**
     * PlayerManagerService gets the app, media, drawable and network managers.
     */
    private PlayerManagerService injectPlayerManagerService(PlayerManagerService instance) {
        com.zenveria.android.media.PlayerManagerService_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.media.PlayerManagerService_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.media.PlayerManagerService_MembersInjector.injectDrawableManager(instance, provideDrawableManagerProvider.get());
        com.zenveria.android.media.PlayerManagerService_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        return instance;
    }

    /**
     * ChannelEntityData gets only the database manager.
     */
    private ChannelEntityData injectChannelEntityData(ChannelEntityData instance) {
        com.zenveria.android.model.ChannelEntityData_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        return instance;
    }

    /**
     * StoryboardCreatorService gets only the app.
     */
    private StoryboardCreatorService injectStoryboardCreatorService(StoryboardCreatorService instance) {
        com.zenveria.android.storyboard.StoryboardCreatorService_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        return instance;
    }

    /**
     * PdfLoader gets the app, database and media managers.
     */
    private PdfLoader injectPdfLoader(PdfLoader instance) {
        com.zenveria.android.media.viewer.PdfLoader_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.media.viewer.PdfLoader_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.media.viewer.PdfLoader_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        return instance;
    }

    /**
     * StoryboardHandler gets the network manager before the app.
     */
    private StoryboardHandler injectStoryboardHandler(StoryboardHandler instance) {
        com.zenveria.android.storyboard.StoryboardHandler_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.storyboard.StoryboardHandler_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        return instance;
    }

    /**
     * The API helper's first get() creates the helper from the app and network-manager providers.
     * Those two are then cached and shared with the fields set on the lines before and after it.
     */
    private ZenveriaProvider injectZenveriaProvider(ZenveriaProvider instance) {
        com.zenveria.android.network.provider.ZenveriaProvider_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.network.provider.ZenveriaProvider_MembersInjector.injectZenveriaApi(instance, provideAPIHelperProvider.get());
        com.zenveria.android.network.provider.ZenveriaProvider_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.network.provider.ZenveriaProvider_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.network.provider.ZenveriaProvider_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        return instance;
    }

    /**
     * NetworkManager gets the database, settings and content source managers, each the cached
     * shared instance.
     */
    private NetworkManager injectNetworkManager(NetworkManager instance) {
        com.zenveria.android.network.NetworkManager_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.network.NetworkManager_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.network.NetworkManager_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.network.NetworkManager_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        return instance;
    }

    /**
     * DownloaderItems gets the app, media, settings and database managers.
     */
    private DownloaderItems injectDownloaderItems(DownloaderItems instance) {
        com.zenveria.android.downloader.DownloaderItems_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.downloader.DownloaderItems_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.downloader.DownloaderItems_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.downloader.DownloaderItems_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        return instance;
    }

    /**
     * DownloaderItemsAdapter gets the database and drawable managers.
     */
    private DownloaderItemsAdapter injectDownloaderItemsAdapter(DownloaderItemsAdapter instance) {
        com.zenveria.android.ui.adapter.DownloaderItemsAdapter_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.ui.adapter.DownloaderItemsAdapter_MembersInjector.injectDrawableManager(instance, provideDrawableManagerProvider.get());
        return instance;
    }

    /**
     * MediaItemData gets only the media manager.
     */
    private MediaItemData injectMediaItemData(MediaItemData instance) {
        com.zenveria.android.model.MediaItemData_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        return instance;
    }

    /**
     * The base-class app field is set first and then the three fields declared on
     * ContentSourceManager.
     */
    private ContentSourceManager injectContentSourceManager(ContentSourceManager instance) {
        com.zenveria.android.BaseContentSourceManager_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.ContentSourceManager_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.ContentSourceManager_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.ContentSourceManager_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        return instance;
    }

    /**
     * MmpmLoader gets the app, database, drawable and network managers.
     */
    private MmpmLoader injectMmpmLoader(MmpmLoader instance) {
        com.zenveria.android.media.viewer.MmpmLoader_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.media.viewer.MmpmLoader_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.media.viewer.MmpmLoader_MembersInjector.injectDrawableManager(instance, provideDrawableManagerProvider.get());
        com.zenveria.android.media.viewer.MmpmLoader_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        return instance;
    }

    /**
     * MmpmThumbnailBitmapFetcher gets the app and drawable manager.
     */
    private MmpmThumbnailBitmapFetcher injectMmpmThumbnailBitmapFetcher(MmpmThumbnailBitmapFetcher instance) {
        com.zenveria.android.media.viewer.MmpmThumbnailBitmapFetcher_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.media.viewer.MmpmThumbnailBitmapFetcher_MembersInjector.injectDrawableManager(instance, provideDrawableManagerProvider.get());
        return instance;
    }

    /**
     * The field named imageManager receives the cached DrawableManager.
     */
    private MmpmCacher injectMmpmCacher(MmpmCacher instance) {
        com.zenveria.android.manager.MmpmCacher_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.manager.MmpmCacher_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.manager.MmpmCacher_MembersInjector.injectImageManager(instance, provideDrawableManagerProvider.get());
        return instance;
    }

    /**
     * ContentSourcesHandler gets four bindings.
     */
    private ContentSourcesHandler injectContentSourcesHandler(ContentSourcesHandler instance) {
        com.zenveria.android.network.handler.ContentSourcesHandler_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.network.handler.ContentSourcesHandler_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.network.handler.ContentSourcesHandler_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.network.handler.ContentSourcesHandler_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        return instance;
    }

    /**
     * InteractivesInterface gets the app, network, channels and database managers.
     */
    private InteractivesInterface injectInteractivesInterface(InteractivesInterface instance) {
        com.zenveria.android.interactives.InteractivesInterface_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.interactives.InteractivesInterface_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.interactives.InteractivesInterface_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        com.zenveria.android.interactives.InteractivesInterface_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        return instance;
    }

    /**
     * The three parent fields from AbstractContentResponseParser are set first, then the
     * subclass's database manager.
     */
    private GetChannelContentParser injectGetChannelContentParser(GetChannelContentParser instance) {
        com.zenveria.android.network.parser.AbstractContentResponseParser_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.network.parser.AbstractContentResponseParser_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.network.parser.AbstractContentResponseParser_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.network.parser.GetChannelContentParser_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        return instance;
    }

    /**
     * Only the three fields declared on the abstract parser are set.
     */
    private AbstractContentResponseParser injectAbstractContentResponseParser(AbstractContentResponseParser instance) {
        com.zenveria.android.network.parser.AbstractContentResponseParser_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.network.parser.AbstractContentResponseParser_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.network.parser.AbstractContentResponseParser_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        return instance;
    }

    /**
     * Nine fields. imageManager gets the DrawableManager, and the upload manager is included.
     */
    private InteractiveViewerView injectInteractiveViewerView(InteractiveViewerView instance) {
        com.zenveria.android.ui.fragment.interactive.InteractiveViewerView_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.ui.fragment.interactive.InteractiveViewerView_MembersInjector.injectChannelManager(instance, provideChannelManagerProvider.get());
        com.zenveria.android.ui.fragment.interactive.InteractiveViewerView_MembersInjector.injectImageManager(instance, provideDrawableManagerProvider.get());
        com.zenveria.android.ui.fragment.interactive.InteractiveViewerView_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.ui.fragment.interactive.InteractiveViewerView_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.ui.fragment.interactive.InteractiveViewerView_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.ui.fragment.interactive.InteractiveViewerView_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.ui.fragment.interactive.InteractiveViewerView_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.ui.fragment.interactive.InteractiveViewerView_MembersInjector.injectUploadManager(instance, provideUploadManagerProvider.get());
        return instance;
    }

    /**
     * DownloaderEventLogHandler gets the app, media and database managers.
     */
    private DownloaderEventLogHandler injectDownloaderEventLogHandler(DownloaderEventLogHandler instance) {
        com.zenveria.android.logger.DownloaderEventLogHandler_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.logger.DownloaderEventLogHandler_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.logger.DownloaderEventLogHandler_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        return instance;
    }

    /**
     * RemoveItemEventLogHandler gets the media and database managers.
     */
    private RemoveItemEventLogHandler injectRemoveItemEventLogHandler(RemoveItemEventLogHandler instance) {
        com.zenveria.android.logger.RemoveItemEventLogHandler_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.logger.RemoveItemEventLogHandler_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        return instance;
    }

    /**
     * MediaLaunchEventLogHandler gets the same media and database pair.
     */
    private MediaLaunchEventLogHandler injectMediaLaunchEventLogHandler(MediaLaunchEventLogHandler instance) {
        com.zenveria.android.logger.MediaLaunchEventLogHandler_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.logger.MediaLaunchEventLogHandler_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        return instance;
    }

    /**
     * LogSender gets four bindings, including the content source manager.
     */
    private LogSender injectLogSender(LogSender instance) {
        com.zenveria.android.logger.LogSender_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.logger.LogSender_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.logger.LogSender_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.logger.LogSender_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        return instance;
    }

    /**
     * ClearDownloaderEventLogHandler gets the settings and database managers.
     */
    private ClearDownloaderEventLogHandler injectClearDownloaderEventLogHandler(ClearDownloaderEventLogHandler instance) {
        com.zenveria.android.logger.ClearDownloaderEventLogHandler_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.logger.ClearDownloaderEventLogHandler_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        return instance;
    }

    /**
     * The parent AdvancedSearchFilter settings field is set first, then the subclass's database
     * manager.
     */
    private InteractivesSearchFilter injectInteractivesSearchFilter(InteractivesSearchFilter instance) {
        com.zenveria.android.ui.adapter.search.AdvancedSearchFilter_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.ui.adapter.search.InteractivesSearchFilter_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        return instance;
    }

    /**
     * A PreloadThread gets the app, database and media managers.
     */
    private PreloadThread injectPreloadThread(PreloadThread instance) {
        com.zenveria.android.network.PreloadThread_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.network.PreloadThread_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.network.PreloadThread_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        return instance;
    }

    /**
     * Eight base fields, then three of AccountsActivity's own. Settings and content source
     * managers are written twice, the same instance each time.
     */
    private AccountsActivity injectAccountsActivity(AccountsActivity instance) {
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectMediaUtils(instance, provideMediaUtilsProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        com.zenveria.android.preferences.AccountsActivity_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.preferences.AccountsActivity_MembersInjector.injectDrawableManager(instance, provideDrawableManagerProvider.get());
        com.zenveria.android.preferences.AccountsActivity_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        return instance;
    }

    /**
     * ScreensaverPresentationService gets the settings and content source managers.
     */
    private ScreensaverPresentationService injectScreensaverPresentationService(ScreensaverPresentationService instance) {
        com.zenveria.android.presentation.ScreensaverPresentationService_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.presentation.ScreensaverPresentationService_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        return instance;
    }

    /**
     * Only the app field is set on an AbstractMediaStore.
     */
    private AbstractMediaStore injectAbstractMediaStore(AbstractMediaStore instance) {
        com.zenveria.android.store.AbstractMediaStore_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        return instance;
    }

    /**
     * The AbstractMediaStore app field is set first, then ReliableMediaStore's secret manager.
     */
    private ReliableMediaStore injectReliableMediaStore(ReliableMediaStore instance) {
        com.zenveria.android.store.AbstractMediaStore_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.store.ReliableMediaStore_MembersInjector.injectSecretManager(instance, provideSecretManagerProvider.get());
        return instance;
    }

    /**
     * Three injector layers in order: ZenveriaActivity (eight fields), NoteZenveriaActivity (two)
     * and AbstractDocumentViewer (three). That is thirteen writes. NoteZenveriaActivity's fields
     * are filled here only through the helpers of its subclasses.
     */
    private AbstractDocumentViewer injectAbstractDocumentViewer(AbstractDocumentViewer instance) {
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectMediaUtils(instance, provideMediaUtilsProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        // The NoteZenveriaActivity layer starts here, between the base block and the viewer's own
        // fields.
        com.zenveria.android.ui.activity.NoteZenveriaActivity_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.ui.activity.NoteZenveriaActivity_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.ui.activity.AbstractDocumentViewer_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.ui.activity.AbstractDocumentViewer_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        // The field named imageManager receives the DrawableManager binding.
        com.zenveria.android.ui.activity.AbstractDocumentViewer_MembersInjector.injectImageManager(instance, provideDrawableManagerProvider.get());
        return instance;
    }

    /**
     * A Sender gets only the app.
     */
    private Sender injectSender(Sender instance) {
        com.zenveria.android.utils.send.Sender_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        return instance;
    }

    /**
     * The ZenveriaDialogFragment injector sets the parent's app field first. ContextAuthDialog's
     * own injector then sets its own app field, so both fields hold one object.
     */
    private ContextAuthDialog injectContextAuthDialog(ContextAuthDialog instance) {
        com.zenveria.android.ui.fragment.ZenveriaDialogFragment_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.ui.dialog.ContextAuthDialog_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.ui.dialog.ContextAuthDialog_MembersInjector.injectSecretManager(instance, provideSecretManagerProvider.get());
        com.zenveria.android.ui.dialog.ContextAuthDialog_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.ui.dialog.ContextAuthDialog_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        return instance;
    }

    /**
     * The Sender app field is set first, then DocumentSender's media manager.
     */
    private DocumentSender injectDocumentSender(DocumentSender instance) {
        com.zenveria.android.utils.send.Sender_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.utils.send.DocumentSender_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        return instance;
    }

    /**
     * Five bindings, including the metrics provider.
     */
    private SearchResultFragmentPagerAdapter injectSearchResultFragmentPagerAdapter(SearchResultFragmentPagerAdapter instance) {
        com.zenveria.android.ui.adapter.search.SearchResultFragmentPagerAdapter_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.ui.adapter.search.SearchResultFragmentPagerAdapter_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.ui.adapter.search.SearchResultFragmentPagerAdapter_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.ui.adapter.search.SearchResultFragmentPagerAdapter_MembersInjector.injectMetricsProvider(instance, provideMetricsProvider.get());
        com.zenveria.android.ui.adapter.search.SearchResultFragmentPagerAdapter_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        return instance;
    }

    /**
     * ChannelItemBinder gets only the drawable manager.
     */
    private ChannelItemBinder injectChannelItemBinder(ChannelItemBinder instance) {
        com.zenveria.android.ui.binder.ChannelItemBinder_MembersInjector.injectDrawableManager(instance, provideDrawableManagerProvider.get());
        return instance;
    }

    /**
     * SelectFolderChildFragment gets the app, channels and settings managers.
     */
    private SelectFolderChildFragment injectSelectFolderChildFragment(SelectFolderChildFragment instance) {
        com.zenveria.android.upload.fragments.SelectFolderChildFragment_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.upload.fragments.SelectFolderChildFragment_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        com.zenveria.android.upload.fragments.SelectFolderChildFragment_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        return instance;
    }

    /**
     * SelectFolderFragment gets the app, upload manager and settings manager.
     */
    private SelectFolderFragment injectSelectFolderFragment(SelectFolderFragment instance) {
        com.zenveria.android.upload.fragments.SelectFolderFragment_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.upload.fragments.SelectFolderFragment_MembersInjector.injectUploadManager(instance, provideUploadManagerProvider.get());
        com.zenveria.android.upload.fragments.SelectFolderFragment_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        return instance;
    }

    /**
     * ChannelPath gets the app and channels manager.
     */
    private ChannelPath injectChannelPath(ChannelPath instance) {
        com.zenveria.android.utils.ChannelPath_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.utils.ChannelPath_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        return instance;
    }

    /**
     * PhoneStateListenerRegistrator gets only the app.
     */
    private PhoneStateListenerRegistrator injectPhoneStateListenerRegistrator(PhoneStateListenerRegistrator instance) {
        com.zenveria.android.phone.PhoneStateListenerRegistrator_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        return instance;
    }

    /**
     * NetworkConnectionReceiver gets only the app.
     */
    private NetworkConnectionReceiver injectNetworkConnectionReceiver(NetworkConnectionReceiver instance) {
        com.zenveria.android.receiver.NetworkConnectionReceiver_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        return instance;
    }

    /**
     * PostActionHandler gets only the database manager.
     */
    private PostActionHandler injectPostActionHandler(PostActionHandler instance) {
        com.zenveria.android.logger.PostActionHandler_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        return instance;
    }

    /**
     * Eight fields through SplashActivity's own injector, with no ZenveriaActivity block. On a
     * fresh component this call alone can create the upload manager and most other shared
     * managers.
     */
    private SplashActivity injectSplashActivity(SplashActivity instance) {
        com.zenveria.android.ui.activity.SplashActivity_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.ui.activity.SplashActivity_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.ui.activity.SplashActivity_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.ui.activity.SplashActivity_MembersInjector.injectSecretManager(instance, provideSecretManagerProvider.get());
        com.zenveria.android.ui.activity.SplashActivity_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.ui.activity.SplashActivity_MembersInjector.injectDrawableManager(instance, provideDrawableManagerProvider.get());
        com.zenveria.android.ui.activity.SplashActivity_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.ui.activity.SplashActivity_MembersInjector.injectUploadManager(instance, provideUploadManagerProvider.get());
        return instance;
    }

    /**
     * This eight-line base block appears at the start of every ZenveriaActivity-derived helper
     * here: ChannelActivity, AccountsActivity, AbstractDocumentViewer,
     * BaseInteractiveViewerActivity, ChooseAccountActivity, InteractiveViewerActivity,
     * VideoActivity, PlayerActivity, DownloadManagerActivity, SearchMediaActivity,
     * ContentSourcesBindingsActivity, ImageViewActivity, PdfViewerActivity and
     * EpisodeShowActivity.
     */
    private ZenveriaActivity injectZenveriaActivity(ZenveriaActivity instance) {
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectMediaUtils(instance, provideMediaUtilsProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        return instance;
    }

    /**
     * Base block then five BaseInteractiveViewerActivity fields, thirteen writes.
     */
    private BaseInteractiveViewerActivity injectBaseInteractiveViewerActivity(BaseInteractiveViewerActivity instance) {
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectMediaUtils(instance, provideMediaUtilsProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        com.zenveria.android.ui.activity.BaseInteractiveViewerActivity_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.ui.activity.BaseInteractiveViewerActivity_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.ui.activity.BaseInteractiveViewerActivity_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.ui.activity.BaseInteractiveViewerActivity_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.ui.activity.BaseInteractiveViewerActivity_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        return instance;
    }

    /**
     * Base block then four ChooseAccountActivity fields, twelve writes, including the metrics
     * provider.
     */
    private ChooseAccountActivity injectChooseAccountActivity(ChooseAccountActivity instance) {
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectMediaUtils(instance, provideMediaUtilsProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        com.zenveria.android.ui.activity.ChooseAccountActivity_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.ui.activity.ChooseAccountActivity_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.ui.activity.ChooseAccountActivity_MembersInjector.injectMetricsProvider(instance, provideMetricsProvider.get());
        com.zenveria.android.ui.activity.ChooseAccountActivity_MembersInjector.injectDrawableManager(instance, provideDrawableManagerProvider.get());
        return instance;
    }

    /**
     * The ZenveriaFragment app field is set first, then the drawable manager.
     */
    private BrowsingFragment injectBrowsingFragment(BrowsingFragment instance) {
        com.zenveria.android.ui.fragment.ZenveriaFragment_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.ui.fragment.BrowsingFragment_MembersInjector.injectDrawableManager(instance, provideDrawableManagerProvider.get());
        return instance;
    }

    /**
     * LoadingDialog gets only the drawable manager.
     */
    private LoadingDialog injectLoadingDialog(LoadingDialog instance) {
        com.zenveria.android.ui.activity.LoadingDialog_MembersInjector.injectDrawableManager(instance, provideDrawableManagerProvider.get());
        return instance;
    }

    /**
     * ResumeDialog gets the media and drawable managers, the same pair as ResumePlayerDialog.
     */
    private ResumeDialog injectResumeDialog(ResumeDialog instance) {
        com.zenveria.android.ui.activity.ResumeDialog_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.ui.activity.ResumeDialog_MembersInjector.injectDrawableManager(instance, provideDrawableManagerProvider.get());
        return instance;
    }

    /**
     * Three layers: base block (eight), BaseInteractiveViewerActivity (five) and
     * InteractiveViewerActivity (one), fourteen writes.
     */
    private InteractiveViewerActivity injectInteractiveViewerActivity(InteractiveViewerActivity instance) {
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectMediaUtils(instance, provideMediaUtilsProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        com.zenveria.android.ui.activity.BaseInteractiveViewerActivity_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.ui.activity.BaseInteractiveViewerActivity_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.ui.activity.BaseInteractiveViewerActivity_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.ui.activity.BaseInteractiveViewerActivity_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.ui.activity.BaseInteractiveViewerActivity_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        com.zenveria.android.ui.activity.InteractiveViewerActivity_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        return instance;
    }

    /**
     * ResumePlayerDialog gets the media and drawable managers.
     */
    private ResumePlayerDialog injectResumePlayerDialog(ResumePlayerDialog instance) {
        com.zenveria.android.ui.activity.ResumePlayerDialog_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.ui.activity.ResumePlayerDialog_MembersInjector.injectDrawableManager(instance, provideDrawableManagerProvider.get());
        return instance;
    }

    /**
     * StartupDialogFragment gets only the drawable manager.
     */
    private StartupDialogFragment injectStartupDialogFragment(StartupDialogFragment instance) {
        com.zenveria.android.video.exoplayer.StartupDialogFragment_MembersInjector.injectDrawableManager(instance, provideDrawableManagerProvider.get());
        return instance;
    }

    /**
     * HttpUrlConnectionUtil gets only the network manager.
     */
    private HttpUrlConnectionUtil injectHttpUrlConnectionUtil(HttpUrlConnectionUtil instance) {
        com.zenveria.android.network.HttpUrlConnectionUtil_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        return instance;
    }

    /**
     * PermissionsShareCollectionFragment gets only the network manager.
     */
    private PermissionsShareCollectionFragment injectPermissionsShareCollectionFragment(PermissionsShareCollectionFragment instance) {
        com.zenveria.android.ui.fragment.collections.PermissionsShareCollectionFragment_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        return instance;
    }

    /**
     * WidevineDrmCallback gets the network manager before the app.
     */
    private WidevineDrmCallback injectWidevineDrmCallback(WidevineDrmCallback instance) {
        com.zenveria.android.video.exoplayer.WidevineDrmCallback_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.video.exoplayer.WidevineDrmCallback_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        return instance;
    }

    /**
     * Only one field is set, with no base-class injector involved.
     */
    private ActivationActivity injectActivationActivity(ActivationActivity instance) {
        com.zenveria.android.preferences.ActivationActivity_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        return instance;
    }

    /**
     * WatermarkController gets only the content source manager.
     */
    private WatermarkController injectWatermarkController(WatermarkController instance) {
        com.zenveria.android.ui.watermark.WatermarkController_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        return instance;
    }

    /**
     * UploadWizardActivity gets only the upload manager.
     */
    private UploadWizardActivity injectUploadWizardActivity(UploadWizardActivity instance) {
        com.zenveria.android.upload.activity.UploadWizardActivity_MembersInjector.injectUploadManager(instance, provideUploadManagerProvider.get());
        return instance;
    }

    /**
     * ChooseNameFragment gets the app and the upload manager.
     */
    private ChooseNameFragment injectChooseNameFragment(ChooseNameFragment instance) {
        com.zenveria.android.upload.fragments.ChooseNameFragment_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.upload.fragments.ChooseNameFragment_MembersInjector.injectUploadManager(instance, provideUploadManagerProvider.get());
        return instance;
    }

    /**
     * UploadingFragment gets only the upload manager.
     */
    private UploadingFragment injectUploadingFragment(UploadingFragment instance) {
        com.zenveria.android.upload.fragments.UploadingFragment_MembersInjector.injectUploadManager(instance, provideUploadManagerProvider.get());
        return instance;
    }

    /**
     * The transfer utility is read before the S3 client. If its factory asks for the client while
     * being built, that creates the client first. The later injectS3 line then reads the same
     * cached client.
     */
    private UploadManager injectUploadManager(UploadManager instance) {
        com.zenveria.android.upload.UploadManager_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.upload.UploadManager_MembersInjector.injectTransferUtility(instance, provideTransferUtilityProvider.get());
        com.zenveria.android.upload.UploadManager_MembersInjector.injectS3(instance, provideAmazonS3Provider.get());
        return instance;
    }

    /**
     * The ZenveriaFragment app field is set first, then the media manager.
     */
    private WaitDownloadingFragment injectWaitDownloadingFragment(WaitDownloadingFragment instance) {
        com.zenveria.android.ui.fragment.ZenveriaFragment_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.downloader.WaitDownloadingFragment_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        return instance;
    }

    /**
     * FilterInfoItemBinder gets only the app.
     */
    private FilterInfoItemBinder injectFilterInfoItemBinder(FilterInfoItemBinder instance) {
        com.zenveria.android.ui.binder.FilterInfoItemBinder_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        return instance;
    }

    /**
     * UpdateApplicationDialogFragment gets only the app.
     */
    private UpdateApplicationDialogFragment injectUpdateApplicationDialogFragment(UpdateApplicationDialogFragment instance) {
        com.zenveria.android.ui.dialog.UpdateApplicationDialogFragment_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        return instance;
    }

    /**
     * DocumentFormatCreator gets only the database manager.
     */
    private DocumentFormatCreator injectDocumentFormatCreator(DocumentFormatCreator instance) {
        com.zenveria.android.pieces.DocumentFormatCreator_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        return instance;
    }

    /**
     * Upgrader gets only the content source manager.
     */
    private Upgrader injectUpgrader(Upgrader instance) {
        com.zenveria.android.database.request.Upgrader_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        return instance;
    }

    /**
     * FrameFragment gets only the app.
     */
    private FrameFragment injectFrameFragment(FrameFragment instance) {
        com.zenveria.android.ui.fragment.FrameFragment_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        return instance;
    }

    /**
     * LaunchDemoFragment gets only the app.
     */
    private LaunchDemoFragment injectLaunchDemoFragment(LaunchDemoFragment instance) {
        com.zenveria.android.ui.fragment.LaunchDemoFragment_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        return instance;
    }

    /**
     * Only the base dialog fragment's app field is set.
     */
    private ZenveriaDialogFragment injectZenveriaDialogFragment(ZenveriaDialogFragment instance) {
        com.zenveria.android.ui.fragment.ZenveriaDialogFragment_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        return instance;
    }

    /**
     * LinkShareCollectionFragment gets only the app.
     */
    private LinkShareCollectionFragment injectLinkShareCollectionFragment(LinkShareCollectionFragment instance) {
        com.zenveria.android.ui.fragment.collections.LinkShareCollectionFragment_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        return instance;
    }

    /**
     * Base block then eight VideoActivity fields. App, settings, media utilities, database,
     * content source, media and network each appear twice, always as the same cached instance.
     */
    private VideoActivity injectVideoActivity(VideoActivity instance) {
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectMediaUtils(instance, provideMediaUtilsProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        com.zenveria.android.video.mediaplayer.VideoActivity_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.video.mediaplayer.VideoActivity_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.video.mediaplayer.VideoActivity_MembersInjector.injectDrawableManager(instance, provideDrawableManagerProvider.get());
        com.zenveria.android.video.mediaplayer.VideoActivity_MembersInjector.injectMediaUtils(instance, provideMediaUtilsProvider.get());
        com.zenveria.android.video.mediaplayer.VideoActivity_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.video.mediaplayer.VideoActivity_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.video.mediaplayer.VideoActivity_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.video.mediaplayer.VideoActivity_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        return instance;
    }

    /**
     * VideoView2 gets only the app.
     */
    private VideoView2 injectVideoView2(VideoView2 instance) {
        com.zenveria.android.video.mediaplayer.VideoView2_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        return instance;
    }

    /**
     * UserItemBinder gets only the drawable manager.
     */
    private UserItemBinder injectUserItemBinder(UserItemBinder instance) {
        com.zenveria.android.ui.binder.UserItemBinder_MembersInjector.injectDrawableManager(instance, provideDrawableManagerProvider.get());
        return instance;
    }

    /**
     * The BaseDatabaseRequestor fields are set first. The settings manager is then written again
     * by the subclass injector, both times with the same object.
     */
    private SharedInCollectionsRequestor injectSharedInCollectionsRequestor(SharedInCollectionsRequestor instance) {
        com.zenveria.android.database.retriever.BaseDatabaseRequestor_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.database.retriever.BaseDatabaseRequestor_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.database.retriever.SharedInCollectionsRequestor_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.database.retriever.SharedInCollectionsRequestor_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        return instance;
    }

    /**
     * TokenHandler gets only the network manager.
     */
    private TokenHandler injectTokenHandler(TokenHandler instance) {
        com.zenveria.android.network.handler.TokenHandler_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        return instance;
    }

    /**
     * CollectionsUpdater gets only the app.
     */
    private CollectionsUpdater injectCollectionsUpdater(CollectionsUpdater instance) {
        com.zenveria.android.network.collections.sync.CollectionsUpdater_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        return instance;
    }

    /**
     * The five ZenveriaProvider parent fields are set first, including the API helper. The
     * subclass's own app field gets the same app instance again.
     */
    private SharedOutCollectionsProvider injectSharedOutCollectionsProvider(SharedOutCollectionsProvider instance) {
        com.zenveria.android.network.provider.ZenveriaProvider_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.network.provider.ZenveriaProvider_MembersInjector.injectZenveriaApi(instance, provideAPIHelperProvider.get());
        com.zenveria.android.network.provider.ZenveriaProvider_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.network.provider.ZenveriaProvider_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.network.provider.ZenveriaProvider_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.network.collections.provider.SharedOutCollectionsProvider_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        return instance;
    }

    /**
     * PermissionFactory gets only the app.
     */
    private PermissionFactory injectPermissionFactory(PermissionFactory instance) {
        com.zenveria.android.permission.PermissionFactory_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        return instance;
    }

    /**
     * MediaCollectionItemsSynchronizer gets the network and database managers.
     */
    private MediaCollectionItemsSynchronizer injectMediaCollectionItemsSynchronizer(MediaCollectionItemsSynchronizer instance) {
        com.zenveria.android.network.collections.sync.MediaCollectionItemsSynchronizer_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.network.collections.sync.MediaCollectionItemsSynchronizer_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        return instance;
    }

    /**
     * UserCollectionsSynchronizer gets the same two managers.
     */
    private UserCollectionsSynchronizer injectUserCollectionsSynchronizer(UserCollectionsSynchronizer instance) {
        com.zenveria.android.network.collections.sync.UserCollectionsSynchronizer_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.network.collections.sync.UserCollectionsSynchronizer_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        return instance;
    }

    /**
     * Collects up to six modules before building. A module field stays null until its setter is
     * called, and build treats null as "use a default instance".
     */
    public static final class Builder {
        /**
         * Null means build will construct a new ZenveriaModule. This module backs most providers,
         * including network, database, settings, app and media.
         */
        private com.zenveria.android.dagger.ZenveriaModule zenveriaModule;

        /**
         * Null means build makes a default CollectionsModule, which backs all three collection
         * providers.
         */
        private com.zenveria.android.dagger.CollectionsModule collectionsModule;

        /**
         * Null means build makes a default UploadModule, which backs the S3, transfer-utility and
         * upload-manager providers.
         */
        private com.zenveria.android.dagger.UploadModule uploadModule;

        /**
         * Null means a default UtilsModule, which backs only the MediaUtils provider.
         */
        private com.zenveria.android.dagger.UtilsModule utilsModule;

        /**
         * Null means a default ZenveriaAPIModule, which backs only the REST API helper provider.
         */
        private com.zenveria.android.network.rest.ZenveriaAPIModule zenveriaAPIModule;

        /**
         * Null means a default WorkspaceModule, which backs only the workspace provider.
         */
        private com.zenveria.android.features.workspace.WorkspaceModule workspaceModule;

        /**
         * Private, so the only way to get a Builder is the static builder method.
         */
        private Builder() {
        }

        /**
         * Preconditions.checkNotNull throws NullPointerException at once on a null module, so the
         * error appears at the setter rather than later. Calling a setter twice keeps the last
         * value. Returning this allows chained calls.
         */
        public com.zenveria.android.dagger.DaggerZenveriaComponent.Builder zenveriaModule(com.zenveria.android.dagger.ZenveriaModule zenveriaModule) {
            this.zenveriaModule = Preconditions.checkNotNull(zenveriaModule);
            return this;
        }

        /**
         * Same rule as the other setters: null is rejected here, and an unset module is defaulted
         * in build.
         */
        public com.zenveria.android.dagger.DaggerZenveriaComponent.Builder collectionsModule(com.zenveria.android.dagger.CollectionsModule collectionsModule) {
            this.collectionsModule = Preconditions.checkNotNull(collectionsModule);
            return this;
        }

        /**
         * Setting UploadModule changes how the S3 client, transfer utility and upload manager are
         * built.
         */
        public com.zenveria.android.dagger.DaggerZenveriaComponent.Builder uploadModule(com.zenveria.android.dagger.UploadModule uploadModule) {
            this.uploadModule = Preconditions.checkNotNull(uploadModule);
            return this;
        }

        /**
         * Setting UtilsModule affects only MediaUtils.
         */
        public com.zenveria.android.dagger.DaggerZenveriaComponent.Builder utilsModule(com.zenveria.android.dagger.UtilsModule utilsModule) {
            this.utilsModule = Preconditions.checkNotNull(utilsModule);
            return this;
        }

        /**
         * Setting ZenveriaAPIModule affects only the REST API helper.
         */
        public com.zenveria.android.dagger.DaggerZenveriaComponent.Builder zenveriaAPIModule(com.zenveria.android.network.rest.ZenveriaAPIModule zenveriaAPIModule) {
            this.zenveriaAPIModule = Preconditions.checkNotNull(zenveriaAPIModule);
            return this;
        }

        /**
         * Setting WorkspaceModule affects only the workspace provider.
         */
        public com.zenveria.android.dagger.DaggerZenveriaComponent.Builder workspaceModule(com.zenveria.android.features.workspace.WorkspaceModule workspaceModule) {
            this.workspaceModule = Preconditions.checkNotNull(workspaceModule);
            return this;
        }

        /**
         * Fills every unset module with a default and builds a component. build writes the
         * defaults back into the Builder, so a second build call reuses the same six module
         * objects. The new component still has its own DoubleCheck caches, so its singletons are
         * separate from the first component's.
         */
        public com.zenveria.android.dagger.ZenveriaComponent build() {
            // Each null check below swaps in a no-argument module. Calling no setters at all
            // therefore gives the same result as create.
            if (zenveriaModule == null) {
                this.zenveriaModule = new com.zenveria.android.dagger.ZenveriaModule();
            }
            if (collectionsModule == null) {
                this.collectionsModule = new com.zenveria.android.dagger.CollectionsModule();
            }
            if (uploadModule == null) {
                this.uploadModule = new com.zenveria.android.dagger.UploadModule();
            }
            if (utilsModule == null) {
                this.utilsModule = new com.zenveria.android.dagger.UtilsModule();
            }
            if (zenveriaAPIModule == null) {
                this.zenveriaAPIModule = new com.zenveria.android.network.rest.ZenveriaAPIModule();
            }
            if (workspaceModule == null) {
                this.workspaceModule = new com.zenveria.android.features.workspace.WorkspaceModule();
            }
            // The order of the arguments matches the private constructor's parameter order, which
            // initialize follows as well.
            return new com.zenveria.android.dagger.DaggerZenveriaComponent(zenveriaModule, collectionsModule, uploadModule, utilsModule, zenveriaAPIModule, workspaceModule);
        }
    }

    /**
     * SmartContentProvider gets only the database manager.
     */
    private SmartContentProvider injectSmartContentProvider(SmartContentProvider instance) {
        com.zenveria.android.provider.SmartContentProvider_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        return instance;
    }

    /**
     * FilteredElementsViewModel gets only the settings manager.
     */
    private FilteredElementsViewModel injectFilteredElementsViewModel(FilteredElementsViewModel instance) {
        com.zenveria.android.viewmodel.FilteredElementsViewModel_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        return instance;
    }

    /**
     * AdvancedSearchFilter gets only the settings manager, the same first step that
     * InteractivesSearchFilter runs.
     */
    private AdvancedSearchFilter injectAdvancedSearchFilter(AdvancedSearchFilter instance) {
        com.zenveria.android.ui.adapter.search.AdvancedSearchFilter_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        return instance;
    }

    /**
     * NavigationDrawerViewModel gets only the content source manager.
     */
    private NavigationDrawerViewModel injectNavigationDrawerViewModel(NavigationDrawerViewModel instance) {
        com.zenveria.android.viewmodel.NavigationDrawerViewModel_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        return instance;
    }

    /**
     * Eight ZenveriaViewModel fields and then three of MyCollectionsViewModel's own, eleven
     * writes. The network manager is written only by the subclass layer.
     */
    private MyCollectionsViewModel injectMyCollectionsViewModel(MyCollectionsViewModel instance) {
        com.zenveria.android.viewmodel.ZenveriaViewModel_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.viewmodel.ZenveriaViewModel_MembersInjector.injectZenveriaApi(instance, provideAPIHelperProvider.get());
        com.zenveria.android.viewmodel.ZenveriaViewModel_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.viewmodel.ZenveriaViewModel_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.viewmodel.ZenveriaViewModel_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        com.zenveria.android.viewmodel.ZenveriaViewModel_MembersInjector.injectWorkspaceProvider(instance, provideWorkspaceProvider.get());
        com.zenveria.android.viewmodel.ZenveriaViewModel_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.viewmodel.ZenveriaViewModel_MembersInjector.injectZenveria(instance, provideZenveriaProvider.get());
        // From here on, fields declared on MyCollectionsViewModel itself are set, covering its own
        // and shared-in collections and the network manager.
        com.zenveria.android.viewmodel.MyCollectionsViewModel_MembersInjector.injectMyCollectionsProvider(instance, provideUserCollectionsProvider.get());
        com.zenveria.android.viewmodel.MyCollectionsViewModel_MembersInjector.injectSharedInCollectionsProvider(instance, provideSharedInCollectionsProvider.get());
        com.zenveria.android.viewmodel.MyCollectionsViewModel_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        return instance;
    }

    /**
     * ZenveriaViewModel block plus one field of its own: the user collections provider.
     */
    private ChooseCollectionViewModel injectChooseCollectionViewModel(ChooseCollectionViewModel instance) {
        com.zenveria.android.viewmodel.ZenveriaViewModel_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.viewmodel.ZenveriaViewModel_MembersInjector.injectZenveriaApi(instance, provideAPIHelperProvider.get());
        com.zenveria.android.viewmodel.ZenveriaViewModel_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.viewmodel.ZenveriaViewModel_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.viewmodel.ZenveriaViewModel_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        com.zenveria.android.viewmodel.ZenveriaViewModel_MembersInjector.injectWorkspaceProvider(instance, provideWorkspaceProvider.get());
        com.zenveria.android.viewmodel.ZenveriaViewModel_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.viewmodel.ZenveriaViewModel_MembersInjector.injectZenveria(instance, provideZenveriaProvider.get());
        com.zenveria.android.viewmodel.ChooseCollectionViewModel_MembersInjector.injectMyCollectionsProvider(instance, provideUserCollectionsProvider.get());
        return instance;
    }

    /**
     * ZenveriaViewModel block plus five fields of its own, thirteen writes. It gets all three
     * collection providers along with the drawable and network managers.
     */
    private CollectionHostViewModel injectCollectionHostViewModel(CollectionHostViewModel instance) {
        com.zenveria.android.viewmodel.ZenveriaViewModel_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.viewmodel.ZenveriaViewModel_MembersInjector.injectZenveriaApi(instance, provideAPIHelperProvider.get());
        com.zenveria.android.viewmodel.ZenveriaViewModel_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.viewmodel.ZenveriaViewModel_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.viewmodel.ZenveriaViewModel_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        com.zenveria.android.viewmodel.ZenveriaViewModel_MembersInjector.injectWorkspaceProvider(instance, provideWorkspaceProvider.get());
        com.zenveria.android.viewmodel.ZenveriaViewModel_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.viewmodel.ZenveriaViewModel_MembersInjector.injectZenveria(instance, provideZenveriaProvider.get());
        com.zenveria.android.viewmodel.CollectionHostViewModel_MembersInjector.injectMyCollectionsProvider(instance, provideUserCollectionsProvider.get());
        com.zenveria.android.viewmodel.CollectionHostViewModel_MembersInjector.injectSharedInCollectionsProvider(instance, provideSharedInCollectionsProvider.get());
        com.zenveria.android.viewmodel.CollectionHostViewModel_MembersInjector.injectSharedOutCollectionsProvider(instance, provideSharedOutCollectionsProvider.get());
        com.zenveria.android.viewmodel.CollectionHostViewModel_MembersInjector.injectDrawableManager(instance, provideDrawableManagerProvider.get());
        com.zenveria.android.viewmodel.CollectionHostViewModel_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        return instance;
    }

    /**
     * CollectionShareDialogFragment gets the app, settings, network and content source managers.
     */
    private CollectionShareDialogFragment injectCollectionShareDialogFragment(CollectionShareDialogFragment instance) {
        com.zenveria.android.ui.fragment.collections.CollectionShareDialogFragment_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.ui.fragment.collections.CollectionShareDialogFragment_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.ui.fragment.collections.CollectionShareDialogFragment_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.ui.fragment.collections.CollectionShareDialogFragment_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        return instance;
    }

    /**
     * Ten fields through ZenveriaKotlinActivity's own injector, including the REST API helper,
     * with no ZenveriaActivity block.
     */
    private ZenveriaKotlinActivity injectZenveriaKotlinActivity(ZenveriaKotlinActivity instance) {
        com.zenveria.android.ui.activity.ZenveriaKotlinActivity_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.ui.activity.ZenveriaKotlinActivity_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaKotlinActivity_MembersInjector.injectZenveriaApi(instance, provideAPIHelperProvider.get());
        com.zenveria.android.ui.activity.ZenveriaKotlinActivity_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaKotlinActivity_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaKotlinActivity_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaKotlinActivity_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaKotlinActivity_MembersInjector.injectMediaUtils(instance, provideMediaUtilsProvider.get());
        com.zenveria.android.ui.activity.ZenveriaKotlinActivity_MembersInjector.injectDrawableManager(instance, provideDrawableManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaKotlinActivity_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        return instance;
    }

    /**
     * The same ten bindings as the Kotlin activity, here set on a fragment.
     */
    private ZenveriaKotlinFragment injectZenveriaKotlinFragment(ZenveriaKotlinFragment instance) {
        com.zenveria.android.ui.fragment.ZenveriaKotlinFragment_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.ui.fragment.ZenveriaKotlinFragment_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.ui.fragment.ZenveriaKotlinFragment_MembersInjector.injectZenveriaApi(instance, provideAPIHelperProvider.get());
        com.zenveria.android.ui.fragment.ZenveriaKotlinFragment_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.ui.fragment.ZenveriaKotlinFragment_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        com.zenveria.android.ui.fragment.ZenveriaKotlinFragment_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.ui.fragment.ZenveriaKotlinFragment_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.ui.fragment.ZenveriaKotlinFragment_MembersInjector.injectMediaUtils(instance, provideMediaUtilsProvider.get());
        com.zenveria.android.ui.fragment.ZenveriaKotlinFragment_MembersInjector.injectDrawableManager(instance, provideDrawableManagerProvider.get());
        com.zenveria.android.ui.fragment.ZenveriaKotlinFragment_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        return instance;
    }

    /**
     * The eight-field block that each ZenveriaViewModel subclass helper repeats before its own
     * fields. The REST API helper and the workspace provider both come from here.
     */
    private ZenveriaViewModel injectZenveriaViewModel(ZenveriaViewModel instance) {
        com.zenveria.android.viewmodel.ZenveriaViewModel_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.viewmodel.ZenveriaViewModel_MembersInjector.injectZenveriaApi(instance, provideAPIHelperProvider.get());
        com.zenveria.android.viewmodel.ZenveriaViewModel_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.viewmodel.ZenveriaViewModel_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.viewmodel.ZenveriaViewModel_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        com.zenveria.android.viewmodel.ZenveriaViewModel_MembersInjector.injectWorkspaceProvider(instance, provideWorkspaceProvider.get());
        com.zenveria.android.viewmodel.ZenveriaViewModel_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.viewmodel.ZenveriaViewModel_MembersInjector.injectZenveria(instance, provideZenveriaProvider.get());
        return instance;
    }

    /**
     * DataModel gets only the database manager.
     */
    private DataModel injectDataModel(DataModel instance) {
        com.zenveria.android.database.DataModel_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        return instance;
    }

    /**
     * Six bindings, including the secret manager. Every DownloadRunnable injected shares these six
     * objects with the rest of the app.
     */
    private DownloadRunnable injectDownloadRunnable(DownloadRunnable instance) {
        com.zenveria.android.downloader.DownloadRunnable_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.downloader.DownloadRunnable_MembersInjector.injectSecretManager(instance, provideSecretManagerProvider.get());
        com.zenveria.android.downloader.DownloadRunnable_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.downloader.DownloadRunnable_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.downloader.DownloadRunnable_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.downloader.DownloadRunnable_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        return instance;
    }

    /**
     * DownloadService gets five managers.
     */
    private DownloadService injectDownloadService(DownloadService instance) {
        com.zenveria.android.downloader.DownloadService_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.downloader.DownloadService_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.downloader.DownloadService_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.downloader.DownloadService_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.downloader.DownloadService_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        return instance;
    }

    /**
     * InfoRequestProcessor gets the app, database and network managers.
     */
    private InfoRequestProcessor injectInfoRequestProcessor(InfoRequestProcessor instance) {
        com.zenveria.android.interactives.InfoRequestProcessor_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.interactives.InfoRequestProcessor_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.interactives.InfoRequestProcessor_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        return instance;
    }

    /**
     * Two fields, database then settings. SharedInCollectionsRequestor repeats both before its
     * own.
     */
    private BaseDatabaseRequestor injectBaseDatabaseRequestor(BaseDatabaseRequestor instance) {
        com.zenveria.android.database.retriever.BaseDatabaseRequestor_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.database.retriever.BaseDatabaseRequestor_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        return instance;
    }

    /**
     * MediaEntry gets the app, database manager and media utilities.
     */
    private MediaEntry injectMediaEntry(MediaEntry instance) {
        com.zenveria.android.pieces.MediaEntry_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.pieces.MediaEntry_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.pieces.MediaEntry_MembersInjector.injectMediaUtils(instance, provideMediaUtilsProvider.get());
        return instance;
    }

    /**
     * The MediaItem layer is set first, then AbstractDocumentEpisode's three fields. The media
     * manager is written twice, same object.
     */
    private AbstractDocumentEpisode injectAbstractDocumentEpisode(AbstractDocumentEpisode instance) {
        com.zenveria.android.pieces.MediaItem_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.pieces.AbstractDocumentEpisode_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.pieces.AbstractDocumentEpisode_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.pieces.AbstractDocumentEpisode_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        return instance;
    }

    /**
     * Three layers, seven writes. The media manager is written three times, and app and database
     * twice each, always the same cached object, so which field a method reads makes no
     * difference.
     */
    private Episode injectEpisode(Episode instance) {
        com.zenveria.android.pieces.MediaItem_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.pieces.AbstractDocumentEpisode_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.pieces.AbstractDocumentEpisode_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.pieces.AbstractDocumentEpisode_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.pieces.media.Episode_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.pieces.media.Episode_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.pieces.media.Episode_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        return instance;
    }

    /**
     * MediaCollection gets only the media manager.
     */
    private MediaCollection injectMediaCollection(MediaCollection instance) {
        com.zenveria.android.model.collections.MediaCollection_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        return instance;
    }

    /**
     * Three layers, five writes. The media manager appears three times: MediaItem,
     * AbstractDocumentEpisode and Document each have their own field.
     */
    private Document injectDocument(Document instance) {
        com.zenveria.android.pieces.MediaItem_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.pieces.AbstractDocumentEpisode_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.pieces.AbstractDocumentEpisode_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.pieces.AbstractDocumentEpisode_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.pieces.Document_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        return instance;
    }

    /**
     * MediaMode gets the database and network managers.
     */
    private MediaMode injectMediaMode(MediaMode instance) {
        com.zenveria.android.pieces.media.MediaMode_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.pieces.media.MediaMode_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        return instance;
    }

    /**
     * SupportingItem gets only the database manager.
     */
    private SupportingItem injectSupportingItem(SupportingItem instance) {
        com.zenveria.android.pieces.SupportingItem_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        return instance;
    }

    /**
     * The parent MediaCollection media field is set first, then the subclass's database manager.
     */
    private SharedInMediaCollection injectSharedInMediaCollection(SharedInMediaCollection instance) {
        com.zenveria.android.model.collections.MediaCollection_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.model.collections.SharedInMediaCollection_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        return instance;
    }

    /**
     * StreamingHttpServer gets the app, secret manager, network manager and media utilities.
     */
    private StreamingHttpServer injectStreamingHttpServer(StreamingHttpServer instance) {
        com.zenveria.android.manager.StreamingHttpServer_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.manager.StreamingHttpServer_MembersInjector.injectSecretManager(instance, provideSecretManagerProvider.get());
        com.zenveria.android.manager.StreamingHttpServer_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.manager.StreamingHttpServer_MembersInjector.injectMediaUtils(instance, provideMediaUtilsProvider.get());
        return instance;
    }

    /**
     * ChannelsManager gets five fields, including the media manager. A ChannelsManager passed here
     * and the cached channels binding are linked only if the module returns this same object.
     */
    private ChannelsManager injectChannelsManager(ChannelsManager instance) {
        com.zenveria.android.manager.ChannelsManager_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.manager.ChannelsManager_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.manager.ChannelsManager_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.manager.ChannelsManager_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.manager.ChannelsManager_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        return instance;
    }

    /**
     * The database field on NetworkHandler. MfaHandler and NotesHandler reuse this step, while
     * MmpmHandler sets its own database field.
     */
    private NetworkHandler injectNetworkHandler(NetworkHandler instance) {
        com.zenveria.android.network.handler.NetworkHandler_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        return instance;
    }

    /**
     * The NetworkHandler database field is set first, then MfaHandler's settings manager.
     */
    private MfaHandler injectMfaHandler(MfaHandler instance) {
        com.zenveria.android.network.handler.NetworkHandler_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.network.handler.MfaHandler_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        return instance;
    }

    /**
     * Uses only MmpmHandler's own injector, with no NetworkHandler step.
     */
    private MmpmHandler injectMmpmHandler(MmpmHandler instance) {
        com.zenveria.android.network.handler.MmpmHandler_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.network.handler.MmpmHandler_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        return instance;
    }

    /**
     * The NetworkHandler database field is set first, then NotesHandler's settings manager.
     */
    private NotesHandler injectNotesHandler(NotesHandler instance) {
        com.zenveria.android.network.handler.NetworkHandler_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.network.handler.NotesHandler_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        return instance;
    }

    /**
     * Base block, the NoteZenveriaActivity pair, then seven PlayerActivity fields, seventeen
     * writes.
     */
    private PlayerActivity injectPlayerActivity(PlayerActivity instance) {
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectMediaUtils(instance, provideMediaUtilsProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        com.zenveria.android.ui.activity.NoteZenveriaActivity_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.ui.activity.NoteZenveriaActivity_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.video.exoplayer.PlayerActivity_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.video.exoplayer.PlayerActivity_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.video.exoplayer.PlayerActivity_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.video.exoplayer.PlayerActivity_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.video.exoplayer.PlayerActivity_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.video.exoplayer.PlayerActivity_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.video.exoplayer.PlayerActivity_MembersInjector.injectMediaUtils(instance, provideMediaUtilsProvider.get());
        return instance;
    }

    /**
     * DebugRoutines gets only the media manager.
     */
    private DebugRoutines injectDebugRoutines(DebugRoutines instance) {
        com.zenveria.android.utils.DebugRoutines_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        return instance;
    }

    /**
     * Five bindings, including the secret manager.
     */
    private CleanupUtil injectCleanupUtil(CleanupUtil instance) {
        com.zenveria.android.utils.io.CleanupUtil_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.utils.io.CleanupUtil_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.utils.io.CleanupUtil_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.utils.io.CleanupUtil_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.utils.io.CleanupUtil_MembersInjector.injectSecretManager(instance, provideSecretManagerProvider.get());
        return instance;
    }

    /**
     * GetUserAssociationCodeHandler gets only the network manager.
     */
    private GetUserAssociationCodeHandler injectGetUserAssociationCodeHandler(GetUserAssociationCodeHandler instance) {
        com.zenveria.android.network.handler.GetUserAssociationCodeHandler_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        return instance;
    }

    /**
     * PollAssociationCodeHandler gets only the network manager.
     */
    private PollAssociationCodeHandler injectPollAssociationCodeHandler(PollAssociationCodeHandler instance) {
        com.zenveria.android.network.handler.PollAssociationCodeHandler_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        return instance;
    }

    /**
     * PostHandler gets only the network manager.
     */
    private PostHandler injectPostHandler(PostHandler instance) {
        com.zenveria.android.network.handler.PostHandler_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        return instance;
    }

    /**
     * The secret manager is read before the app. On a fresh component that creates the secret
     * manager first if its factory builds on demand.
     */
    private DatabaseManager injectDatabaseManager(DatabaseManager instance) {
        com.zenveria.android.database.request.DatabaseManager_MembersInjector.injectSecretManager(instance, provideSecretManagerProvider.get());
        com.zenveria.android.database.request.DatabaseManager_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        return instance;
    }

    /**
     * ElementCounts gets only the channels manager.
     */
    private ElementCounts injectElementCounts(ElementCounts instance) {
        com.zenveria.android.model.ElementCounts_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        return instance;
    }

    /**
     * BestMediaMode gets only the app.
     */
    private BestMediaMode injectBestMediaMode(BestMediaMode instance) {
        com.zenveria.android.pieces.media.BestMediaMode_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        return instance;
    }

    /**
     * TermsOfUseDialog gets the app and settings manager.
     */
    private TermsOfUseDialog injectTermsOfUseDialog(TermsOfUseDialog instance) {
        com.zenveria.android.ui.dialog.TermsOfUseDialog_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.ui.dialog.TermsOfUseDialog_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        return instance;
    }

    /**
     * OfflineExpirationDialog gets the database manager and the app.
     */
    private OfflineExpirationDialog injectOfflineExpirationDialog(OfflineExpirationDialog instance) {
        com.zenveria.android.ui.dialog.OfflineExpirationDialog_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.ui.dialog.OfflineExpirationDialog_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        return instance;
    }

    /**
     * Base block then two DownloadManagerActivity fields, ten writes.
     */
    private DownloadManagerActivity injectDownloadManagerActivity(DownloadManagerActivity instance) {
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectMediaUtils(instance, provideMediaUtilsProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        com.zenveria.android.ui.activity.DownloadManagerActivity_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.ui.activity.DownloadManagerActivity_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        return instance;
    }

    /**
     * Only the ZenveriaFragment app field is set.
     */
    private ZenveriaFragment injectZenveriaFragment(ZenveriaFragment instance) {
        com.zenveria.android.ui.fragment.ZenveriaFragment_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        return instance;
    }

    /**
     * The ZenveriaFragment app field is set first, then three fields of MediaDownloaderFragment's
     * own.
     */
    private MediaDownloaderFragment injectMediaDownloaderFragment(MediaDownloaderFragment instance) {
        com.zenveria.android.ui.fragment.ZenveriaFragment_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.ui.fragment.MediaDownloaderFragment_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.ui.fragment.MediaDownloaderFragment_MembersInjector.injectDrawableManager(instance, provideDrawableManagerProvider.get());
        com.zenveria.android.ui.fragment.MediaDownloaderFragment_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        return instance;
    }

    /**
     * Base block then six SearchMediaActivity fields, fourteen writes.
     */
    private SearchMediaActivity injectSearchMediaActivity(SearchMediaActivity instance) {
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectMediaUtils(instance, provideMediaUtilsProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        com.zenveria.android.ui.activity.SearchMediaActivity_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.ui.activity.SearchMediaActivity_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.ui.activity.SearchMediaActivity_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.ui.activity.SearchMediaActivity_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.ui.activity.SearchMediaActivity_MembersInjector.injectDrawableManager(instance, provideDrawableManagerProvider.get());
        com.zenveria.android.ui.activity.SearchMediaActivity_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        return instance;
    }

    /**
     * Base block then five ContentSourcesBindingsActivity fields, thirteen writes. The app is
     * written twice, the same instance both times.
     */
    private ContentSourcesBindingsActivity injectContentSourcesBindingsActivity(ContentSourcesBindingsActivity instance) {
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectMediaUtils(instance, provideMediaUtilsProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        com.zenveria.android.ui.activity.ContentSourcesBindingsActivity_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.ui.activity.ContentSourcesBindingsActivity_MembersInjector.injectSecretManager(instance, provideSecretManagerProvider.get());
        com.zenveria.android.ui.activity.ContentSourcesBindingsActivity_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.ui.activity.ContentSourcesBindingsActivity_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.ui.activity.ContentSourcesBindingsActivity_MembersInjector.injectDrawableManager(instance, provideDrawableManagerProvider.get());
        return instance;
    }

    /**
     * MediaItemBinder gets only the drawable manager.
     */
    private MediaItemBinder injectMediaItemBinder(MediaItemBinder instance) {
        com.zenveria.android.ui.binder.MediaItemBinder_MembersInjector.injectDrawableManager(instance, provideDrawableManagerProvider.get());
        return instance;
    }

    /**
     * Three layers, thirteen writes. The ImageViewActivity layer puts the one DrawableManager into
     * both imageManager and drawableManager.
     */
    private ImageViewActivity injectImageViewActivity(ImageViewActivity instance) {
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectMediaUtils(instance, provideMediaUtilsProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        com.zenveria.android.ui.activity.NoteZenveriaActivity_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.ui.activity.NoteZenveriaActivity_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.ui.activity.ImageViewActivity_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.ui.activity.ImageViewActivity_MembersInjector.injectImageManager(instance, provideDrawableManagerProvider.get());
        com.zenveria.android.ui.activity.ImageViewActivity_MembersInjector.injectDrawableManager(instance, provideDrawableManagerProvider.get());
        return instance;
    }

    /**
     * ChannelPreloader gets the app and channels manager.
     */
    private ChannelPreloader injectChannelPreloader(ChannelPreloader instance) {
        com.zenveria.android.ui.activity.ChannelPreloader_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.ui.activity.ChannelPreloader_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        return instance;
    }

    /**
     * FilterDialogFragment gets only the settings manager.
     */
    private FilterDialogFragment injectFilterDialogFragment(FilterDialogFragment instance) {
        com.zenveria.android.ui.dialog.FilterDialogFragment_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        return instance;
    }

    /**
     * EraseItemsDialogFragment gets the database manager and the app.
     */
    private EraseItemsDialogFragment injectEraseItemsDialogFragment(EraseItemsDialogFragment instance) {
        com.zenveria.android.ui.dialog.EraseItemsDialogFragment_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.ui.dialog.EraseItemsDialogFragment_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        return instance;
    }

    /**
     * Six fields through PreferencesActivity's own injector.
     */
    private PreferencesActivity injectPreferencesActivity(PreferencesActivity instance) {
        com.zenveria.android.preferences.PreferencesActivity_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.preferences.PreferencesActivity_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.preferences.PreferencesActivity_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.preferences.PreferencesActivity_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.preferences.PreferencesActivity_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.preferences.PreferencesActivity_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        return instance;
    }

    /**
     * Four layers: base block (eight), NoteZenveriaActivity (two), AbstractDocumentViewer (three)
     * and PdfViewerActivity (one), fourteen writes.
     */
    private PdfViewerActivity injectPdfViewerActivity(PdfViewerActivity instance) {
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectMediaUtils(instance, provideMediaUtilsProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        com.zenveria.android.ui.activity.NoteZenveriaActivity_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.ui.activity.NoteZenveriaActivity_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.ui.activity.AbstractDocumentViewer_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.ui.activity.AbstractDocumentViewer_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.ui.activity.AbstractDocumentViewer_MembersInjector.injectImageManager(instance, provideDrawableManagerProvider.get());
        com.zenveria.android.ui.activity.PdfViewerActivity_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        return instance;
    }

    /**
     * Base block then four EpisodeShowActivity fields, twelve writes.
     */
    private EpisodeShowActivity injectEpisodeShowActivity(EpisodeShowActivity instance) {
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectMediaUtils(instance, provideMediaUtilsProvider.get());
        com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector.injectChannelsManager(instance, provideChannelManagerProvider.get());
        com.zenveria.android.ui.activity.EpisodeShowActivity_MembersInjector.injectContentSourceManager(instance, provideContentSourceManagerProvider.get());
        com.zenveria.android.ui.activity.EpisodeShowActivity_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.ui.activity.EpisodeShowActivity_MembersInjector.injectMediaManager(instance, provideMediaManagerProvider.get());
        com.zenveria.android.ui.activity.EpisodeShowActivity_MembersInjector.injectDrawableManager(instance, provideDrawableManagerProvider.get());
        return instance;
    }

    /**
     * FileImageStore gets the app and drawable manager.
     */
    private FileImageStore injectFileImageStore(FileImageStore instance) {
        com.zenveria.android.store.FileImageStore_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.store.FileImageStore_MembersInjector.injectDrawableManager(instance, provideDrawableManagerProvider.get());
        return instance;
    }

    /**
     * NotificationSubscribedChannelsActivity gets four fields through its own injector.
     */
    private NotificationSubscribedChannelsActivity injectNotificationSubscribedChannelsActivity(NotificationSubscribedChannelsActivity instance) {
        com.zenveria.android.ui.activity.NotificationSubscribedChannelsActivity_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        com.zenveria.android.ui.activity.NotificationSubscribedChannelsActivity_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.ui.activity.NotificationSubscribedChannelsActivity_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.ui.activity.NotificationSubscribedChannelsActivity_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        return instance;
    }

    /**
     * NotificationSubscribedChannelsFragment gets the settings, database, network and drawable
     * managers.
     */
    private NotificationSubscribedChannelsFragment injectNotificationSubscribedChannelsFragment(NotificationSubscribedChannelsFragment instance) {
        com.zenveria.android.ui.fragment.NotificationSubscribedChannelsFragment_MembersInjector.injectSettingsManager(instance, provideSettingsManagerProvider.get());
        com.zenveria.android.ui.fragment.NotificationSubscribedChannelsFragment_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
        com.zenveria.android.ui.fragment.NotificationSubscribedChannelsFragment_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        com.zenveria.android.ui.fragment.NotificationSubscribedChannelsFragment_MembersInjector.injectDrawableManager(instance, provideDrawableManagerProvider.get());
        return instance;
    }

    /**
     * SmsCodeDialogFragment gets only the network manager.
     */
    private SmsCodeDialogFragment injectSmsCodeDialogFragment(SmsCodeDialogFragment instance) {
        com.zenveria.android.ui.dialog.SmsCodeDialogFragment_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        return instance;
    }

    /**
     * SetupSmsVerificationDialogFragment gets only the network manager.
     */
    private SetupSmsVerificationDialogFragment injectSetupSmsVerificationDialogFragment(SetupSmsVerificationDialogFragment instance) {
        com.zenveria.android.ui.dialog.SetupSmsVerificationDialogFragment_MembersInjector.injectNetworkManager(instance, provideNetworkManagerProvider.get());
        return instance;
    }

    /**
     * The injector class for the nested type is named with an underscore between outer and inner
     * class.
     */
    private ChannelsTreeModel.ChannelNode injectChannelNode(ChannelsTreeModel.ChannelNode instance) {
        com.zenveria.android.model.ChannelsTreeModel_ChannelNode_MembersInjector.injectApp(instance, provideZenveriaProvider.get());
        return instance;
    }
}
