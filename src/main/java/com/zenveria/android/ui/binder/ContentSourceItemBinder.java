/*
 * Binds content source rows in list or grid form, with the variant picked by the browse model.
 * bindView gets a mediator cached in the row's tag, sets title, description and lock indicator,
 * then starts an asynchronous thumbnail load through drawableManager. That load uses the
 * subclass's icon size and default image. Subclasses differ only in layout, size and default
 * image.
 */
package com.zenveria.android.ui.binder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenveria.android.MetricsProvider;
import com.zenveria.android.R;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.ui.DrawableManager;

import javax.inject.Inject;

public abstract class ContentSourceItemBinder extends SimpleViewBinder<ContentSource> {
    /**
     * As with channels, a browse model without a case reaches the exception, and a null one throws
     * NullPointerException from the switch.
     */
    public static ContentSourceItemBinder newInstance(BrowseModel browseModel, MetricsProvider metricsProvider) {
        switch (browseModel) {
            case GRID:
                return new ContentSourceGridItemBinder(metricsProvider);
            case LIST:
                return new ContentSourceListItemBinder(metricsProvider);
        }
        throw new IllegalArgumentException("Unsupported browseModel");
    }

    private static class ViewMediator {
        protected final TextView titleView;
        protected final TextView descriptionView;
        protected final View lockView;
        protected final ImageView thumbnailImageView;

        protected ViewMediator(View view) {
            titleView = (TextView)view.findViewById(R.id.title);
            descriptionView = (TextView)view.findViewById(R.id.description);
            lockView = view.findViewById(R.id.lock);
            thumbnailImageView = (ImageView)view.findViewById(R.id.image);
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }

        /**
         * A layout without a description view simply skips the text.
         */
        public void setDescription(String description) {
            if (descriptionView != null) {
                descriptionView.setText(description);
            }
        }

        /**
         * Locked sources show the lock view; for unlocked ones GONE removes it from the layout.
         */
        public void setLocked(boolean locked) {
            lockView.setVisibility(locked ? View.VISIBLE : View.GONE);
        }

        public ImageView getThumbnailImageView() {
            return thumbnailImageView;
        }

        /**
         * Creates the mediator on first bind and stores it in the tag so recycled views reuse it.
         * A tag of another type causes a ClassCastException.
         */
        public static ViewMediator getMediator(View view) {
            ViewMediator tag = (ViewMediator)view.getTag();
            if (tag == null) {
                tag = new ViewMediator(view);
                view.setTag(tag);
            }
            return tag;
        }
    }

    /**
     * Read by bindView for every row, so it must be filled before the first bind.
     */
    @Inject
    transient DrawableManager drawableManager;

    protected final MetricsProvider metricsProvider;

    protected ContentSourceItemBinder(MetricsProvider metricsProvider) {
        this.metricsProvider = metricsProvider;
    }

    @Override
    public void bindView(View view, ContentSource contentSource, int position) {
        ViewMediator viewMediator = ViewMediator.getMediator(view);

        viewMediator.setTitle(contentSource.getTitle());
        viewMediator.setDescription(contentSource.getDescription());
        viewMediator.setLocked(contentSource.isLocked());

        String imageUrl = contentSource.getImageUrl();
        ImageView imageView = viewMediator.getThumbnailImageView();
        // The default image shows until the URL loads, sized for list or grid.
        drawableManager.setImageAsync(imageView, getDefaultImageId(), imageUrl, getDesiredIconSize());
    }

    protected abstract int getDesiredIconSize();
    protected abstract int getDefaultImageId();

    private static class ContentSourceListItemBinder extends ContentSourceItemBinder {
        public ContentSourceListItemBinder(MetricsProvider metricsProvider) {
            super(metricsProvider);
        }
        @Override
        public int getViewLayoutResourceId() {
            return R.layout.cs_list_item;
        }

        @Override
        protected int getDesiredIconSize() {
            return metricsProvider.getDesiredListThumbnailSize();
        }

        @Override
        protected int getDefaultImageId() {
            return R.drawable.defaultthumb;
        }
    }

    private static class ContentSourceGridItemBinder extends ContentSourceItemBinder {
        public ContentSourceGridItemBinder(MetricsProvider metricsProvider) {
            super(metricsProvider);
        }
        @Override
        public int getViewLayoutResourceId() {
            return R.layout.cs_grid_item;
        }

        @Override
        protected int getDesiredIconSize() {
            return metricsProvider.getDesiredGridThumbnailSize();
        }

        @Override
        protected int getDefaultImageId() {
            return R.drawable.defaultthumb_large;
        }
    }
}
