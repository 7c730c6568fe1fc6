/*
 * Declares both sides of the code-registration exchange: a view that shows prompts and receives
 * outcomes, and a listener that drives the steps. It also holds a shared extra key string.
 */
package com.zenveria.android.contract;

import com.zenveria.android.pieces.ContentSource;

public interface MCodeRegisterContract {

    String MCODE_EXTRA = "mcodeExtra";

    interface View {
        void showMCodeDialog(ViewListener.Friend friend);
        void showMCodeLandingScreen(ViewListener.Friend friend);
        void onMCodeEntered(boolean skipCustomizationQuestionWhenCancelled);
        void onMCodeRegistered(ContentSource source);
        void onMCodeRegisterFailed();
    }

    interface ViewListener {
        /**
         * Empty marker type that the show methods take as a token argument.
         */
        interface Friend {}
        void initialiseMCode();
        void reEnterMCode();
        void saveMCode(String mCode);
        void registerMCode();
    }
}
