/*
 * Injects a DocumentSender through two providers. The app field, declared in Sender, is set
 * through Sender_MembersInjector's static method, and then mediaManager is set through this
 * class's own method. injectMembers asks the providers in that order.
 */
package com.zenveria.android.utils.send;

import com.zenveria.android.IZenveria;
import com.zenveria.android.downloader.BaseMediaManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DocumentSender_MembersInjector implements MembersInjector<DocumentSender> {
  private final Provider<IZenveria> appProvider;

  private final Provider<BaseMediaManager> mediaManagerProvider;

  public DocumentSender_MembersInjector(Provider<IZenveria> appProvider,
      Provider<BaseMediaManager> mediaManagerProvider) {
    this.appProvider = appProvider;
    this.mediaManagerProvider = mediaManagerProvider;
  }

  public static MembersInjector<DocumentSender> create(Provider<IZenveria> appProvider,
      Provider<BaseMediaManager> mediaManagerProvider) {
    return new DocumentSender_MembersInjector(appProvider, mediaManagerProvider);
  }

  @Override
  public void injectMembers(DocumentSender instance) {
    // The inherited field is filled first, like a base class before its subclass.
    Sender_MembersInjector.injectApp(instance, appProvider.get());
    injectMediaManager(instance, mediaManagerProvider.get());
  }

  public static void injectMediaManager(DocumentSender instance, BaseMediaManager mediaManager) {
    instance.mediaManager = mediaManager;
  }
}
