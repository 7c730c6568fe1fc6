/*
 * Fills a media item row or tile from MediaItemBinderData. The list and grid variants differ in
 * layout, thumbnail size, default image, type icon set, description handling and how the status
 * label is tinted. newInstance picks the variant, and each binder injects its DrawableManager on
 * construction. bindView gets a mediator cached in the view's tag, sets the text and starts an
 * async thumbnail load. It then sets the experience icon, premium text, status label, download and
 * type icons, date and optional new banner. Each setter shows or hides its view, and abandon
 * cancels a pending thumbnail load.
 */
package com.zenveria.android.ui.binder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenveria.android.Zenveria;
import com.zenveria.android.MetricsProvider;
import com.zenveria.android.R;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.enums.DownloadState;
import com.zenveria.android.enums.MediaItemType;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.ui.AsyncDrawable;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.activity.ChannelSettingsProvider;
import com.zenveria.android.ui.binder.data.MediaItemBinderData;
import com.zenveria.android.utils.MediaUtils;
import com.zenveria.android.utils.Utils;

import javax.inject.Inject;

public abstract class MediaItemBinder extends SimpleViewBinder<MediaItemBinderData> {
  /**
   * Any browse model other than LIST or GRID throws IllegalArgumentException; the three settings
   * objects are passed through unchanged, and bindView allows deviceSettings to be null.
   */
  public static MediaItemBinder newInstance(BrowseModel browseModel,
      MetricsProvider metricsProvider, DeviceSettings deviceSettings, ChannelSettingsProvider channelSettings) {
    switch (browseModel) {
      case LIST:
        return new MultimediaListItemBinder(channelSettings, metricsProvider, deviceSettings);
      case GRID:
        return new MultimediaGridItemBinder(channelSettings, metricsProvider, deviceSettings);
      default:
        throw new IllegalArgumentException("Unsupported browseModel");
    }
  }

  /**
   * Package-visible so the members injector in this package can write it; it stays null until the
   * constructor's inject call runs.
   */
  @Inject
  transient DrawableManager drawableManager;
  protected final MetricsProvider metricsProvider;
  protected final DeviceSettings deviceSettings;
  protected final ChannelSettingsProvider channelSettings;

  protected MediaItemBinder(ChannelSettingsProvider channelSettings, MetricsProvider metricsProvider, DeviceSettings deviceSettings) {
    // Injection comes before anything else so that drawableManager is set by the time bindView
    // runs.
    Zenveria.getComponent().inject(this);
    this.channelSettings = channelSettings;
    this.metricsProvider = metricsProvider;
    this.deviceSettings = deviceSettings;
  }

  @Override
  public void bindView(View view, MediaItemBinderData data, int position) {
    // Subclasses return a mediator cached in the view's tag, so the findViewById lookups happen
    // once per inflated view.
    final ViewMediator viewMediator = getViewMediator(view);
    viewMediator.setTitle(data.getTitle());
    viewMediator.setDescription(data.getDescription());
    String imageUrl = data.getUrl();

    ImageView thumbnailView = viewMediator.getThumbnailImageView();

    // The default image id and the desired size both come from the subclass; the grid variant, for
    // example, passes the grid thumbnail size and defaultthumb_large.
    drawableManager.setImageAsync(thumbnailView, getDefaultImageId(), imageUrl, getDesiredIconSize());

    // Only episodes get an experience icon, and a playing audio episode shows the play mark
    // instead of its experienced status; non-episodes hide the icon.
    if (data.isEpisode()) {
      // The playing check matches on item slug, content source slug and user together.
      if (data.getMediaItemType() == MediaItemType.AUDIO && MediaUtils.isPlaying(data.getSlug(), data.getContentSourceSlug(), data.getUser()))
        viewMediator.setExperienceStatusIcon(R.drawable.ic_play_mark);
      else {
        // NONE, PARTIAL and FULL map to their icons; any other status passes 0, which
        // setExperienceStatusIcon treats as hide.
        switch (data.getExperiencedStatus()) {
          case NONE:
            viewMediator.setExperienceStatusIcon(R.drawable.experienced_none);
            break;
          case PARTIAL:
            viewMediator.setExperienceStatusIcon(R.drawable.experienced_partial);
            break;
          case FULL:
            viewMediator.setExperienceStatusIcon(R.drawable.experienced_complete);
            break;
          default:
            viewMediator.setExperienceStatusIcon(0);
        }
      }
    } else {
      viewMediator.setExperienceStatusIcon(0);
    }

    viewMediator.setPremiumModel(data.getPremiumModel());
    // channelSettings is only consulted when the label text is non-empty, to pick the label's
    // colour.
    viewMediator.setStatusLabel(data.getStatusLabel(), channelSettings);
    viewMediator.setDownloadStatus(data.getDownloadState());
    // A null type yields 0 from the subclass, which hides the type icon.
    viewMediator.setTypeIcon(getTypeIconId(data.getMediaItemType()));
    viewMediator.setPublishedDate(data.getPublishedDate());

    // With deviceSettings null or banners turned off, the banner view is left as the layout or an
    // earlier bind set it.
    if(deviceSettings != null && deviceSettings.shouldShowNewBanners()) {
      if(data.isNew()) {
        viewMediator.showNewBanner(deviceSettings.getNewBannersText(), deviceSettings.getNewBannersTextColor(), deviceSettings.getNewBannersBackgroundColor());
        // Requests a redraw after showNewBanner has moved the banner to the front.
        view.invalidate();
      } else {
        viewMediator.hideNewBanner();
      }

    }
  }

  /**
   * Must return the same mediator for a given view on each call, storing a new one in the view's
   * tag on first use.
   */
  protected abstract ViewMediator getViewMediator(View view);

  /**
   * Returns 0 for no icon; values above 0 are drawn as resource ids.
   */
  protected abstract int getTypeIconId(MediaItemType type);

  protected abstract int getDesiredIconSize();

  protected abstract int getDefaultImageId();

  /**
   * List variant: uses the list thumbnail size, defaultthumb and list type icons, and its mediator
   * shows a description and colours the status label's text.
   */
  private static class MultimediaListItemBinder extends MediaItemBinder {
    public MultimediaListItemBinder(ChannelSettingsProvider channelSettings, MetricsProvider metricsProvider, DeviceSettings deviceSettings) {
      super(channelSettings, metricsProvider, deviceSettings);
    }

    @Override
    public int getViewLayoutResourceId() {
      return R.layout.multimedia_list_item;
    }

    @Override
    protected int getDesiredIconSize() {
      return metricsProvider.getDesiredListThumbnailSize();
    }

    @Override
    protected int getDefaultImageId() {
      return R.drawable.defaultthumb;
    }

    @Override
    protected ViewMediator getViewMediator(View view) {
      final Object tag = view.getTag();

      ViewMediator mediator;
      // Precondition: the tag is either unset or a ViewMediator stored here earlier.
      if (tag != null)
        mediator = (ViewMediator) tag;
      else {
        mediator = new ListViewMediator(view);

        view.setTag(mediator);
      }

      return mediator;
    }

    @Override
    protected int getTypeIconId(MediaItemType type) {
      return type != null ? type.getListIconResourceId() : 0;
    }
  }

  /**
   * Grid variant: uses the grid thumbnail size, defaultthumb_large and grid type icons, shows no
   * description and tints the status label's background.
   */
  private static class MultimediaGridItemBinder extends MediaItemBinder {
    public MultimediaGridItemBinder(ChannelSettingsProvider channelSettings, MetricsProvider metricsProvider, DeviceSettings deviceSettings) {
      super(channelSettings, metricsProvider, deviceSettings);
    }

    @Override
    public int getViewLayoutResourceId() {
      return R.layout.multimedia_grid_item;
    }

    @Override
    protected int getDesiredIconSize() {
      return metricsProvider.getDesiredGridThumbnailSize();
    }

    @Override
    protected int getDefaultImageId() {
      return R.drawable.defaultthumb_large;
    }

    @Override
    protected ViewMediator getViewMediator(View view) {
      final Object tag = view.getTag();

      ViewMediator mediator;
      if (tag != null)
        mediator = (ViewMediator) tag;
      else {
        mediator = new GridViewMediator(view);

        view.setTag(mediator);
      }

      return mediator;
    }

    @Override
    protected int getTypeIconId(MediaItemType type) {
      return type != null ? type.getGridIconResourceId() : 0;
    }
  }

  private static class ListViewMediator extends ViewMediator {
    protected final TextView descriptionView;

    protected ListViewMediator(View view) {
      super(view);

      descriptionView = (TextView) view.findViewById(R.id.description);
    }

    @Override
    public void setDescription(String text) {
      // Null or empty text hides the description rather than showing a blank line.
      if (text != null && text.length() > 0) {
        descriptionView.setText(text);

        descriptionView.setVisibility(View.VISIBLE);
      } else
        descriptionView.setVisibility(View.GONE);
    }

    @Override
    protected void setStatusLabelColor(int color) {
      // In the list layout the colour tints the label's text.
      statusLabelView.setTextColor(color);
    }
  }

  private static class GridViewMediator extends ViewMediator {
    protected GridViewMediator(View view) {
      super(view);
    }

    @Override
    protected void setStatusLabelColor(int color) {
      // In the grid layout the colour fills the label's background, leaving its text colour as the
      // layout sets it.
      statusLabelView.setBackgroundColor(color);
    }

    @Override
    public void setDescription(String text) {
      // no description
    }
  }

  /**
   * Holds the views of one inflated item, each looked up once by id; subclasses decide how the
   * description and the label tint are handled.
   */
  private static abstract class ViewMediator implements AbandonableViewMediator {
    protected final TextView titleView;
    protected final ImageView thumbnailImageView;
    protected final ImageView typeImageView;
    protected final TextView premiumModelView;
    protected final TextView statusLabelView;
    protected final ImageView downloadStateIconView;
    protected final ImageView experienceIconView;
    protected final TextView publishedDateView;
    protected final TextView newBannerTextView;

    protected ViewMediator(View view) {
      titleView = (TextView) view.findViewById(R.id.title);
      thumbnailImageView = (ImageView) view.findViewById(R.id.image);
      typeImageView = (ImageView) view.findViewById(R.id.type_icon);
      premiumModelView = (TextView) view.findViewById(R.id.premium_model);
      statusLabelView = (TextView) view.findViewById(R.id.status_label);
      downloadStateIconView = (ImageView) view.findViewById(R.id.status_download_state);
      experienceIconView = (ImageView) view.findViewById(R.id.status_experience);
      publishedDateView = (TextView) view.findViewById(R.id.published);
      newBannerTextView = (TextView) view.findViewById(R.id.new_banner_textview);
    }

    public void showNewBanner(String textValue, int textColour, int backgroundColour) {
      newBannerTextView.setVisibility(View.VISIBLE);
      newBannerTextView.setText(textValue);
      newBannerTextView.setTextColor(textColour);
      newBannerTextView.setBackgroundColor(backgroundColour);
      // Raises the banner above its sibling views in the parent's drawing order.
      newBannerTextView.bringToFront();
    }

    public void hideNewBanner() {
      newBannerTextView.setVisibility(View.GONE);
    }

    public void setTitle(String text) {
      titleView.setText(text);
    }

    public void setTypeIcon(int resourceId) {
      // Only positive resource ids are drawn; 0 or less hides the icon.
      if (resourceId > 0) {
        typeImageView.setImageResource(resourceId);
        typeImageView.setVisibility(View.VISIBLE);
      } else
        typeImageView.setVisibility(View.GONE);
    }

    public ImageView getThumbnailImageView() {
      return thumbnailImageView;
    }

    abstract public void setDescription(String text);

    public void setPremiumModel(int premiumModel) {
      // Strings come from the view's own context, so no injected resources are needed here.
      final Context context = premiumModelView.getContext();
      String text;

      // Values 1 to 4 pick the ready, preview, purchase-required and binding-required texts, so 3
      // shows purchase_required; 0, 5 or any other value hides the view and returns early.
      switch (premiumModel) {
        case 1:
          text = context.getString(R.string.premium_ready);
          break;
        case 2:
          text = context.getString(R.string.premium_preview);
          break;
        case 3:
          text = context.getString(R.string.purchase_required);
          break;
        case 4:
          text = context.getString(R.string.binding_required);
          break;
        default:
          premiumModelView.setVisibility(View.GONE);
          return;
      }

      premiumModelView.setText(text);
      premiumModelView.setVisibility(View.VISIBLE);
    }

    public void setStatusLabel(String text, ChannelSettingsProvider channelSettings) {
      if (text != null && text.length() > 0) {
        statusLabelView.setText(text);

        // The colour is looked up for each label text, then applied by the subclass's
        // setStatusLabelColor.
        setStatusLabelColor(channelSettings.getStatusLabelColor(text));

        statusLabelView.setVisibility(View.VISIBLE);
      } else
        statusLabelView.setVisibility(View.GONE);
    }

    public void setDownloadStatus(DownloadState downloadState) {
      // downloadState must be non-null; a state whose icon id is 0 or below hides the icon.
      final int resourceId = downloadState.iconResourceId();
      if (resourceId > 0) {
        downloadStateIconView.setImageResource(resourceId);

        downloadStateIconView.setVisibility(View.VISIBLE);
      } else
        downloadStateIconView.setVisibility(View.GONE);
    }

    public void setExperienceStatusIcon(int resourceId) {
      if (resourceId > 0) {
        experienceIconView.setImageResource(resourceId);

        experienceIconView.setVisibility(View.VISIBLE);
      } else
        experienceIconView.setVisibility(View.GONE);
    }

    public void setPublishedDate(Long publishedDateUtc) {
      // Null, zero and negative timestamps hide the date; a positive value is formatted by a new
      // Utils instance on each call.
      if (publishedDateUtc != null && publishedDateUtc > 0) {
        publishedDateView.setText(new Utils().getFormattedDate(publishedDateUtc));
        publishedDateView.setVisibility(View.VISIBLE);
      } else
        publishedDateView.setVisibility(View.GONE);
    }

    protected abstract void setStatusLabelColor(int color);

    /**
     * Cancels the thumbnail load if the image view still holds an AsyncDrawable; any other
     * drawable is left alone.
     */
    @Override
    public void abandon() {
      Drawable drawable = thumbnailImageView.getDrawable();
      if (drawable instanceof AsyncDrawable) {
        AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
        asyncDrawable.cancel();
      }
    }
  }
}
