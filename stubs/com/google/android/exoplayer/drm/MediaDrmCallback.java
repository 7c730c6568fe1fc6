/*
 * Stand-in for com.google.android.exoplayer.drm.MediaDrmCallback of ExoPlayer r1.x: carries the requests
 * of an android.media.MediaDrm (device provisioning, licence keys) to the servers that answer them.
 */
package com.google.android.exoplayer.drm;

import android.media.MediaDrm;

import java.util.UUID;

public interface MediaDrmCallback {

    /** Sends the provisioning request of the DRM scheme and returns the server's response. */
    byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws Exception;

    /** Sends the key request of the DRM scheme and returns the server's response (the licence). */
    byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws Exception;
}
