/*
 * Binds the user accounts of one content source as list rows or grid tiles, plus a special
 * ADD_USER entry. newInstance copies the source's title and image URL into the binder once. Each
 * bindView gets a mediator cached in the view's tag and builds the title and description from the
 * user. It then starts an async image load whose size and default image come from the list or grid
 * subclass. Each ordinary user shows the same content source image.
 */
package com.zenveria.android.ui.binder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenveria.android.Zenveria;
import com.zenveria.android.MetricsProvider;
import com.zenveria.android.R;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.user.User;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.activity.ChooseAccountActivity;

import javax.inject.Inject;

public abstract class UserItemBinder extends SimpleViewBinder<User> {
  /**
   * contentSource must be non-null here; its title and URL are read once and not kept, and models
   * other than LIST or GRID throw IllegalArgumentException.
   */
  public static UserItemBinder newInstance(BrowseModel browseModel, MetricsProvider metrics, ContentSource contentSource) {
    switch (browseModel) {
      case LIST:
        return new UserListItemBinder(contentSource.getTitle(), contentSource.getImageUrl(), metrics);
      case GRID:
        return new UserGridItemBinder(contentSource.getTitle(), contentSource.getImageUrl(), metrics);
      default:
        throw new IllegalArgumentException("Unsupported browseModel");
    }
  }

  @Inject
  transient DrawableManager drawableManager;
  protected final String contentSourceTitle;
  protected final String imageUrl;
  protected final MetricsProvider metrics;

  protected UserItemBinder(String contentSourceTitle, String imageUrl, MetricsProvider metrics) {
    // Injection runs before the fields are set, so drawableManager is ready before any bindView
    // call.
    Zenveria.getComponent().inject(this);
    this.contentSourceTitle = contentSourceTitle;
    this.imageUrl = imageUrl;
    this.metrics = metrics;
  }

  @Override
  public void bindView(View view, User user, int position) {
    final ViewMediator mediator = ViewMediator.getMediator(view);
    final Context context = view.getContext();
    String title;
    String description;
    // Copied to a local so the ADD_USER case can clear it without touching the binder's field.
    String localImageUrl = imageUrl;

    // Identity comparison: only the exact ADD_USER instance counts, not a user that merely looks
    // equal.
    if (ChooseAccountActivity.ADD_USER == user) {
      title = context.getString(R.string.add_user);
      description = null;
      // The add entry gets no description and a null image URL in place of the content source
      // image.
      localImageUrl = null;
    } else {
      title = user.getDisplayName();
      // For example, source title "News" and display name "Ann" give "News " plus the
      // channel_for_user string plus " Ann".
      description = contentSourceTitle + " " + context.getString(R.string.channel_for_user) + " " + user.getDisplayName();
    }

    mediator.setTitle(title);
    // Unlike the media mediator, this one sets a null description as empty text rather than hiding
    // the view.
    mediator.setDescription(description);

    ImageView thumbnailView = mediator.getThumbnailImageView();

    // Size and default image come from the subclass; the list variant, for example, passes the
    // list thumbnail size and defaultuser_normal.
    drawableManager.setImageAsync(thumbnailView, getDefaultImageId(), localImageUrl, getDesiredIconSize());
  }

  protected abstract int getDesiredIconSize();

  protected abstract int getDefaultImageId();

  private static class UserListItemBinder extends UserItemBinder {
    protected UserListItemBinder(String title, String imageUrl, MetricsProvider metricsProvider) {
      super(title, imageUrl, metricsProvider);
    }

    @Override
    public int getViewLayoutResourceId() {
      return R.layout.user_list_item;
    }

    @Override
    protected int getDesiredIconSize() {
      return metrics.getDesiredListThumbnailSize();
    }

    @Override
    protected int getDefaultImageId() {
      return R.drawable.defaultuser_normal;
    }
  }

  private static class UserGridItemBinder extends UserItemBinder {
    protected UserGridItemBinder(String title, String imageUrl, MetricsProvider metricsProvider) {
      super(title, imageUrl, metricsProvider);
    }

    @Override
    public int getViewLayoutResourceId() {
      return R.layout.user_grid_item;
    }

    @Override
    protected int getDesiredIconSize() {
      return metrics.getDesiredGridThumbnailSize();
    }

    @Override
    protected int getDefaultImageId() {
      return R.drawable.defaultuser_large;
    }
  }

  private static class ViewMediator {
    public static ViewMediator getMediator(View view) {
      final Object tag = view.getTag();

      ViewMediator mediator;
      // Precondition: the tag is either unset or a mediator stored by this method.
      if (tag != null)
        mediator = (ViewMediator) tag;
      else {
        mediator = new ViewMediator(view);

        view.setTag(mediator);
      }

      return mediator;
    }

    protected final TextView titleView;
    protected final TextView descriptionView;
    protected final ImageView thumbnailImageView;

    protected ViewMediator(View view) {
      titleView = (TextView) view.findViewById(R.id.title);
      descriptionView = (TextView) view.findViewById(R.id.description);
      thumbnailImageView = (ImageView) view.findViewById(R.id.image);
    }

    public void setTitle(String text) {
      titleView.setText(text);
    }

    public void setDescription(String text) {
      descriptionView.setText(text);
    }

    public ImageView getThumbnailImageView() {
      return thumbnailImageView;
    }
  }
}
