package com.zenveria.android.ui.activity;

/**
 * Settings of the channel being browsed that the item binders need.
 */
public interface ChannelSettingsProvider {

    /**
     * @param statusName name of a status label
     * @return colour of the status label as configured for the content source (0 if none)
     */
    int getStatusLabelColor(String statusName);

    /**
     * @return account name of the user whose channel is browsed
     */
    String getActiveUser();
}
