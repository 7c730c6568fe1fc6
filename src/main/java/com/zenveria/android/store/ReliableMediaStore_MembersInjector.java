/*
 * Sets the two injected fields of a ReliableMediaStore. First it sets app, declared by
 * AbstractMediaStore, through that class's injector, and then it sets secretManager. Each provider
 * is read once per injectMembers call.
 */
package com.zenveria.android.store;

import com.zenveria.android.IZenveria;
import com.zenveria.android.manager.SecretManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReliableMediaStore_MembersInjector implements MembersInjector<ReliableMediaStore> {
  private final Provider<IZenveria> appProvider;
  private final Provider<SecretManager> secretManagerProvider;

  public ReliableMediaStore_MembersInjector(Provider<IZenveria> appProvider, Provider<SecretManager> secretManagerProvider) {  
    this.appProvider = appProvider;
    this.secretManagerProvider = secretManagerProvider;
  }

  public static MembersInjector<ReliableMediaStore> create(Provider<IZenveria> appProvider, Provider<SecretManager> secretManagerProvider) {  
      return new ReliableMediaStore_MembersInjector(appProvider, secretManagerProvider);
  }

  @Override
  public void injectMembers(ReliableMediaStore instance) {  
    AbstractMediaStore_MembersInjector.injectApp(instance, appProvider.get());
    injectSecretManager(instance, secretManagerProvider.get());
  }

  /**
   * Static, and using the package-private field, so a component can set secretManager without an
   * instance of this injector.
   */
  public static void injectSecretManager(ReliableMediaStore instance, SecretManager secretManager) {
    instance.secretManager = secretManager;
  }
}
