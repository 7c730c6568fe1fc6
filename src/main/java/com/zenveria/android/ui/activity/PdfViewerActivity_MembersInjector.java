/*
 * Fills every injected field of a PdfViewerActivity from fourteen providers, one per field along
 * its class chain. injectMembers sets the fields in order: the ZenveriaActivity fields first, then
 * the NoteZenveriaActivity fields, then the AbstractDocumentViewer fields, and last the activity's
 * own databaseManager. Each provider's get() is called once per injectMembers call, so every
 * injection draws fresh values from the providers. Several types appear more than once because
 * each class in the chain declares its own field of that type and gets a separate provider for it.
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

/**
 * Stores providers only; nothing is resolved until injectMembers runs.
 */
public final class PdfViewerActivity_MembersInjector implements MembersInjector<PdfViewerActivity> {
  private final Provider<BaseContentSourceManager> contentSourceManagerProvider;
  private final Provider<IZenveria> appProvider;
  private final Provider<INetworkManager> networkManagerProvider;
  private final Provider<IDatabaseManager> databaseManagerProvider;
  private final Provider<ISettingsManager> settingsManagerProvider;
  private final Provider<BaseMediaManager> mediaManagerProvider;
  private final Provider<MediaUtils> mediaUtilsProvider;
  private final Provider<ChannelsManager> channelsManagerProvider;
  /**
   * The note-, document- and pdf-prefixed providers feed same-named fields declared in
   * NoteZenveriaActivity, AbstractDocumentViewer and PdfViewerActivity, as injectMembers shows.
   */
  private final Provider<BaseContentSourceManager> noteContentSourceManagerProvider;
  private final Provider<ISettingsManager> noteSettingsManagerProvider;
  private final Provider<BaseMediaManager> documentMediaManagerProvider;
  private final Provider<BaseContentSourceManager> documentContentSourceManagerProvider;
  private final Provider<DrawableManager> documentImageManagerProvider;
  private final Provider<IDatabaseManager> pdfDatabaseManagerProvider;

  /**
   * Keeps each provider as given without calling it, so building the injector creates no
   * dependencies.
   */
  public PdfViewerActivity_MembersInjector(
      Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<IZenveria> appProvider,
      Provider<INetworkManager> networkManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<MediaUtils> mediaUtilsProvider,
      Provider<ChannelsManager> channelsManagerProvider,
      Provider<BaseContentSourceManager> noteContentSourceManagerProvider,
      Provider<ISettingsManager> noteSettingsManagerProvider,
      Provider<BaseMediaManager> documentMediaManagerProvider,
      Provider<BaseContentSourceManager> documentContentSourceManagerProvider,
      Provider<DrawableManager> documentImageManagerProvider,
      Provider<IDatabaseManager> pdfDatabaseManagerProvider) {  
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
    this.documentMediaManagerProvider = documentMediaManagerProvider;
    this.documentContentSourceManagerProvider = documentContentSourceManagerProvider;
    this.documentImageManagerProvider = documentImageManagerProvider;
    this.pdfDatabaseManagerProvider = pdfDatabaseManagerProvider;
  }

  /**
   * Takes the providers in the same order as the constructor. Several share a type, so swapping
   * two Provider<BaseContentSourceManager> or two Provider<IDatabaseManager> arguments still
   * compiles but fills the wrong fields.
   */
  public static MembersInjector<PdfViewerActivity> create(
      Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<IZenveria> appProvider,
      Provider<INetworkManager> networkManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<MediaUtils> mediaUtilsProvider,
      Provider<ChannelsManager> channelsManagerProvider,
      Provider<BaseContentSourceManager> noteContentSourceManagerProvider,
      Provider<ISettingsManager> noteSettingsManagerProvider,
      Provider<BaseMediaManager> documentMediaManagerProvider,
      Provider<BaseContentSourceManager> documentContentSourceManagerProvider,
      Provider<DrawableManager> documentImageManagerProvider,
      Provider<IDatabaseManager> pdfDatabaseManagerProvider) {
    return new PdfViewerActivity_MembersInjector(contentSourceManagerProvider, appProvider, networkManagerProvider, databaseManagerProvider, settingsManagerProvider, mediaManagerProvider, mediaUtilsProvider, channelsManagerProvider, noteContentSourceManagerProvider, noteSettingsManagerProvider, documentMediaManagerProvider, documentContentSourceManagerProvider, documentImageManagerProvider, pdfDatabaseManagerProvider);
  }

  @Override
  public void injectMembers(PdfViewerActivity instance) {
    // Superclass fields are filled first, from the top of the chain down, so the subclass's own
    // field is written last.
    ZenveriaActivity_MembersInjector.injectContentSourceManager(
        instance, contentSourceManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectApp(instance, appProvider.get());
    ZenveriaActivity_MembersInjector.injectNetworkManager(instance, networkManagerProvider.get());
    // This IDatabaseManager goes to the ZenveriaActivity level; the PdfViewerActivity field of the
    // same name gets pdfDatabaseManagerProvider at the end.
    ZenveriaActivity_MembersInjector.injectDatabaseManager(instance, databaseManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectSettingsManager(instance, settingsManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectMediaManager(instance, mediaManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectMediaUtils(instance, mediaUtilsProvider.get());
    ZenveriaActivity_MembersInjector.injectChannelsManager(instance, channelsManagerProvider.get());
    NoteZenveriaActivity_MembersInjector.injectContentSourceManager(
        instance, noteContentSourceManagerProvider.get());
    NoteZenveriaActivity_MembersInjector.injectSettingsManager(
        instance, noteSettingsManagerProvider.get());
    AbstractDocumentViewer_MembersInjector.injectMediaManager(
        instance, documentMediaManagerProvider.get());
    AbstractDocumentViewer_MembersInjector.injectContentSourceManager(
        instance, documentContentSourceManagerProvider.get());
    AbstractDocumentViewer_MembersInjector.injectImageManager(
        instance, documentImageManagerProvider.get());
    // Fills the field that the page task's doInBackground reads to get the document's page count.
    injectDatabaseManager(instance, pdfDatabaseManagerProvider.get());
  }

  /**
   * Writes the package-private field directly, so callers must be in the same package; it can also
   * be used on its own without building an injector.
   */
  public static void injectDatabaseManager(PdfViewerActivity instance,
      IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }
}
