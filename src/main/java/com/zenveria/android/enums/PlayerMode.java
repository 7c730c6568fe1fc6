/*
 * Maps player modes to string tags and back; parse matches "media" and "exo" exactly and falls
 * back to EXO_PLAYER_SURFACE for any other value, including null.
 */
package com.zenveria.android.enums;

public enum PlayerMode {
    EXO_PLAYER("exo"), MEDIA_PLAYER("media"), EXO_PLAYER_SURFACE("exo_surface");

    private final String tag;

    PlayerMode(String str) {
        this.tag = str;
    }

    public String getTag() {
        return tag;
    }

    public static PlayerMode parse(final String value) {
        if (MEDIA_PLAYER.tag.equals(value)) {
            return MEDIA_PLAYER;
        } else if (EXO_PLAYER.tag.equals(value)) {
            return EXO_PLAYER;
        } else {
            return EXO_PLAYER_SURFACE;
        }
    }
}
