/*
 * Fills the injected fields of a ReliableImageStore from three providers. The app and
 * DrawableManager fields declared by FileImageStore are set first, then the store's own
 * secretManager. Each provider is queried once per injectMembers call, so the objects set are
 * whatever the providers hand out at that moment.
 */
package com.zenveria.android.store;

import com.zenveria.android.IZenveria;
import com.zenveria.android.manager.SecretManager;
import com.zenveria.android.ui.DrawableManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReliableImageStore_MembersInjector implements MembersInjector<ReliableImageStore> {
  private final Provider<IZenveria> appProvider;
  private final Provider<DrawableManager> drawableManagerProvider;
  private final Provider<SecretManager> secretManagerProvider;

  public ReliableImageStore_MembersInjector(Provider<IZenveria> appProvider, Provider<DrawableManager> drawableManagerProvider, Provider<SecretManager> secretManagerProvider) {  
    this.appProvider = appProvider;
    this.drawableManagerProvider = drawableManagerProvider;
    this.secretManagerProvider = secretManagerProvider;
  }

  public static MembersInjector<ReliableImageStore> create(Provider<IZenveria> appProvider, Provider<DrawableManager> drawableManagerProvider, Provider<SecretManager> secretManagerProvider) {  
      return new ReliableImageStore_MembersInjector(appProvider, drawableManagerProvider, secretManagerProvider);
  }

  @Override
  public void injectMembers(ReliableImageStore instance) {  
    // Base-class fields are set through FileImageStore's own injector helpers before the subclass
    // field.
    FileImageStore_MembersInjector.injectApp(instance, appProvider.get());
    FileImageStore_MembersInjector.injectDrawableManager(instance, drawableManagerProvider.get());
    injectSecretManager(instance, secretManagerProvider.get());
  }

  /**
   * Static so other generated code can set the field directly; this works because secretManager is
   * package-private and this class shares the package.
   */
  public static void injectSecretManager(ReliableImageStore instance, SecretManager secretManager) {
    instance.secretManager = secretManager;
  }
}
