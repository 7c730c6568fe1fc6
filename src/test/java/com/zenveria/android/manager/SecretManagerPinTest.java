package com.zenveria.android.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenveria.android.AppDriver;
import com.zenveria.android.WithStandinServer;
import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.pieces.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** A PIN set for a signed-in user is kept hashed (SecretManager) in the database; only that PIN is accepted. */
@RunWith(RobolectricTestRunner.class)
public class SecretManagerPinTest extends WithStandinServer {

    @Test
    public void pinSetIsStoredAndOnlyThatPinIsAccepted() throws Exception {
        AppDriver.signIn("STANDIN", "bob", "bob-pass");
        ContextId context = this.<ISettingsManager>component("provideSettingsManagerProvider").getLastActiveContextId();
        BaseContentSourceManager sources = component("provideContentSourceManagerProvider");
        User bob = sources.getContentSource(context.getContentSourceSlug()).getUserByName("bob");
        bob.savePin("2468");

        IDatabaseManager databaseManager = component("provideDatabaseManagerProvider");
        // If no bound user has the account name "bob", stored stays null and the asserts below
        // cannot pass.
        User stored = null;
        for (User user : databaseManager.getBoundUsersForContentSource(context.getContentSourceSlug())) {
            if ("bob".equals(user.getAccountName())) {
                stored = user;
            }
        }
        assertTrue(stored.hasPinHash());
        // A different PIN and an empty PIN are both rejected before the PIN that was set is tried.
        assertFalse(stored.authWithPin("1357"));
        assertFalse(stored.authWithPin(""));
        assertTrue(stored.authWithPin("2468"));
    }

    @SuppressWarnings("unchecked")
    private <T> T component(String provider) throws Exception {
        Object component = Zenveria.getComponent();
        Field field = component.getClass().getDeclaredField(provider);
        field.setAccessible(true);
        return ((javax.inject.Provider<T>) field.get(component)).get();
    }
}
