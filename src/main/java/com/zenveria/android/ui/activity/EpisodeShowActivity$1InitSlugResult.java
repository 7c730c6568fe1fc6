/*
 * Bundles an EpisodeShowActivity with a consumable element and an isCsValid flag into one value.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.pieces.AbstractConsumableElement;

class EpisodeShowActivity$1InitSlugResult {
  final EpisodeShowActivity episodeShowActivity;

  /**
   * Unlike the activity reference, the element and isCsValid are not final and may be reassigned
   * after construction.
   */
  AbstractConsumableElement element;

  boolean isCsValid;

  EpisodeShowActivity$1InitSlugResult(EpisodeShowActivity episodeShowActivity,
      AbstractConsumableElement element, boolean isCsValid) {
    this.episodeShowActivity = episodeShowActivity;
    this.element = element;
    this.isCsValid = isCsValid;
  }
}
