/*
 * Document_MembersInjector implements Dagger's MembersInjector for Document. It holds five
 * providers, three of them for BaseMediaManager, and each one feeds a different field.
 * injectMembers fills fields from the top of the class hierarchy down: first MediaItem's, then
 * AbstractDocumentEpisode's, and last Document's own mediaManager.
 */
package com.zenveria.android.pieces;

import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Document_MembersInjector implements MembersInjector<Document> {
  /**
   * The three BaseMediaManager providers are separate, so MediaItem, AbstractDocumentEpisode and
   * Document may each receive different manager instances.
   */
  private final Provider<BaseMediaManager> mediaItemMediaManagerProvider;
  private final Provider<IDatabaseManager> databaseManagerProvider;
  private final Provider<BaseMediaManager> episodeMediaManagerProvider;
  private final Provider<IZenveria> appProvider;
  private final Provider<BaseMediaManager> documentMediaManagerProvider;

  public Document_MembersInjector(Provider<BaseMediaManager> mediaItemMediaManagerProvider, Provider<IDatabaseManager> databaseManagerProvider, Provider<BaseMediaManager> episodeMediaManagerProvider, Provider<IZenveria> appProvider, Provider<BaseMediaManager> documentMediaManagerProvider) {  
    this.mediaItemMediaManagerProvider = mediaItemMediaManagerProvider;  
    this.databaseManagerProvider = databaseManagerProvider;  
    this.episodeMediaManagerProvider = episodeMediaManagerProvider;  
    this.appProvider = appProvider;  
    this.documentMediaManagerProvider = documentMediaManagerProvider;
  }

  public static MembersInjector<Document> create(Provider<BaseMediaManager> mediaItemMediaManagerProvider, Provider<IDatabaseManager> databaseManagerProvider, Provider<BaseMediaManager> episodeMediaManagerProvider, Provider<IZenveria> appProvider, Provider<BaseMediaManager> documentMediaManagerProvider) {
    return new Document_MembersInjector(mediaItemMediaManagerProvider, databaseManagerProvider, episodeMediaManagerProvider, appProvider, documentMediaManagerProvider);
  }

  @Override
  public void injectMembers(Document instance) {  
    // Superclass fields are set before Document's, through their own injectors' static helpers.
    MediaItem_MembersInjector.injectMediaManager(instance, mediaItemMediaManagerProvider.get());  
    AbstractDocumentEpisode_MembersInjector.injectDatabaseManager(instance, databaseManagerProvider.get());  
    AbstractDocumentEpisode_MembersInjector.injectMediaManager(instance, episodeMediaManagerProvider.get());  
    AbstractDocumentEpisode_MembersInjector.injectApp(instance, appProvider.get());  
    // Document's methods read this field, not the superclass media manager fields set above.
    injectMediaManager(instance, documentMediaManagerProvider.get());
  }

  public static void injectMediaManager(Document instance, BaseMediaManager mediaManager) {
    instance.mediaManager = mediaManager;
  }
}
