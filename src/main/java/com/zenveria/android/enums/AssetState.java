package com.zenveria.android.enums;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Processing state of an item's asset on the server. The server sends the state by name
 * ("processing", "ready", ...); an item without a state is {@link #EMPTY}.
 * The database keeps the ordinal, so new states are only ever appended.
 */
public enum AssetState {
    EMPTY,
    PROCESSING,
    READY,
    FAILED;

    /**
     * Parses the state sent by the JSON API; a missing or unknown state is {@link #EMPTY}.
     */
    public static AssetState fromAPI(final String state) {
        if (!TextUtils.isEmpty(state)) {
            final String name = state.toUpperCase(Locale.US);
            for (AssetState assetState : values()) {
                if (assetState.name().equals(name)) {
                    return assetState;
                }
            }
        }
        return EMPTY;
    }
}
