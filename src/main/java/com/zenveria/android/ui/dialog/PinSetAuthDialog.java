/*
 * Specializes ContextAuthDialog so that the passcode the user enters is sent through
 * setUserAuthenticationForSource for the dialog's content source. show reuses a dialog already
 * registered under the contextAuthDialog tag. Otherwise it creates one with the ContextId in its
 * arguments and shows it.
 */
package com.zenveria.android.ui.dialog;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.zenveria.android.model.ContextId;
import com.zenveria.android.network.parser.UserParser;
import com.zenveria.android.pieces.user.User;

import java.io.IOException;

public class PinSetAuthDialog extends ContextAuthDialog {


    public static ContextAuthDialog show(@NonNull ContextId contentSource, @NonNull FragmentManager fragmentManager) {
        ContextAuthDialog contextAuthDialog = (ContextAuthDialog) fragmentManager.findFragmentByTag("contextAuthDialog");

        // A dialog already present under the tag is returned unchanged, so repeated calls do not
        // stack dialogs; that dialog may be any ContextAuthDialog subclass.
        if (contextAuthDialog == null) {
            contextAuthDialog = newInstance(contentSource);
            // The flag is cleared only for this one show call and set again right after, so later
            // direct show calls see it set.
            contextAuthDialog.forbidShowMethod = false;
            contextAuthDialog.show(fragmentManager, "contextAuthDialog");
            contextAuthDialog.forbidShowMethod = true;
        }

        return contextAuthDialog;
    }

    private static PinSetAuthDialog newInstance(ContextId contentSource) {
        PinSetAuthDialog instance = new PinSetAuthDialog();
        Bundle args = new Bundle();
        args.putParcelable("contextId", contentSource);
        instance.setArguments(args);
        return instance;
    }

    @Override
    protected UserParser.UserResponse getUserResponse(@NonNull User user, String passCode) throws IOException {
        // contentSource and networkManager are inherited fields; the account name comes from the
        // given user.
        return networkManager.setUserAuthenticationForSource(contentSource, user.getAccountName(), passCode);
    }
}
