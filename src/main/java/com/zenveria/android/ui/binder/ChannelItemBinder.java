/*
 * Binds channel rows in list or grid form, with the variant chosen by the browse model in
 * newInstance. bindView fetches a per-view mediator cached in the view's tag, fills title,
 * description and count, starts an asynchronous thumbnail load, and shows or hides a new banner
 * depending on whether the channel's id is in the given set. The mediators implement
 * AbandonableViewMediator, so a recycled view cancels its thumbnail load. Subclasses only supply
 * the layout, icon size, default image and mediator type.
 */
package com.zenveria.android.ui.binder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenveria.android.Zenveria;
import com.zenveria.android.MetricsProvider;
import com.zenveria.android.R;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.ui.AsyncDrawable;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.binder.data.ChannelBinderData;

import java.util.Collection;

import javax.inject.Inject;

public abstract class ChannelItemBinder extends SimpleViewBinder<ChannelBinderData> {

    /**
     * A browse model without a case falls through the switch to the exception; a null model throws
     * NullPointerException from the switch itself.
     */
    public static ChannelItemBinder newInstance(BrowseModel browseModel, MetricsProvider metricsProvider, DeviceSettings settings, Collection<ChannelId> newChannelIds) {
        switch (browseModel) {
            case GRID:
                return new ChannelGridItemBinder(metricsProvider, settings, newChannelIds);
            case LIST:
                return new ChannelListItemBinder(metricsProvider, settings, newChannelIds);
        }
        throw new IllegalArgumentException("Unsupported browseModel");
    }

    @Inject
    transient DrawableManager drawableManager;

    protected final MetricsProvider metricsProvider;
    protected final DeviceSettings deviceSettings;
    /**
     * Ids of channels that get the banner. When null, every channel takes the hide path.
     */
    private final Collection<ChannelId> newChannelIds;

    protected ChannelItemBinder(MetricsProvider metricsProvider, DeviceSettings settings, Collection<ChannelId> newChannelIds) {
        // Injection fills drawableManager before any bindView call uses it.
        Zenveria.getComponent().inject(this);
        this.metricsProvider = metricsProvider;
        deviceSettings = settings;
        this.newChannelIds = newChannelIds;
    }

    protected abstract ViewMediator getViewMediator(View view);

    @Override
    public void bindView(View view, ChannelBinderData data, int position) {
        ViewMediator viewMediator = getViewMediator(view);

        viewMediator.setTitle(data.getTitle());
        viewMediator.setDescription(data.getDescription());
        // The count comes from getCountWithFilter; setCount hides the count view for a negative
        // value.
        viewMediator.setCount(data.getCountWithFilter());

        String imageUrl = data.getUrl();
        ImageView imageView = viewMediator.getThumbnailImageView();
        // The default image shows until the URL loads, requested at the size this layout wants.
        drawableManager.setImageAsync(imageView, getDefaultImageId(), imageUrl, getDesiredIconSize());

        // When banners are turned off neither branch runs, so the banner view keeps whatever
        // visibility it had from the layout or an earlier bind.
        if (deviceSettings != null && deviceSettings.shouldShowNewBanners()) {
            // Membership is tested with an id rebuilt from slug, content source slug and user, so
            // it only matches ids in newChannelIds made the same way.
            if (newChannelIds != null && newChannelIds.contains(ChannelId.make(data.getSlug(), data.getContentSourceSlug(), data.getUser()))) {
                viewMediator.showNewBanner(deviceSettings.getNewBannersText(), deviceSettings.getNewBannersTextColor(), deviceSettings.getNewBannersBackgroundColor());
                view.invalidate();
            }
            else {
                viewMediator.hideNewBanner();
            }
        }
    }

    protected abstract int getDesiredIconSize();

    protected abstract int getDefaultImageId();

    private static class ChannelListItemBinder extends ChannelItemBinder {

        protected ChannelListItemBinder(MetricsProvider metricsProvider, DeviceSettings deviceSettings, Collection<ChannelId> newChannelIds) {
            super(metricsProvider, deviceSettings, newChannelIds);
        }

        @Override
        public int getViewLayoutResourceId() {
            return R.layout.channel_list_item;
        }

        @Override
        protected int getDesiredIconSize() {
            return metricsProvider.getDesiredListThumbnailSize();
        }

        @Override
        protected ViewMediator getViewMediator(View view) {
            // The first bind creates the mediator and stores it in the tag, and later binds of the
            // recycled view reuse it instead of repeating findViewById. A tag of another type
            // would fail the cast.
            Object tag = view.getTag();
            if (tag == null) {
                tag = new ListViewMediator(view);
                view.setTag(tag);
            }
            return (ViewMediator)tag;
        }

        @Override
        protected int getDefaultImageId() {
            return R.drawable.defaultthumb;
        }
    }

    private static class ChannelGridItemBinder extends ChannelItemBinder {

        protected ChannelGridItemBinder(MetricsProvider metricsProvider, DeviceSettings deviceSettings, Collection<ChannelId> newChannelIds) {
            super(metricsProvider, deviceSettings, newChannelIds);
        }

        @Override
        public int getViewLayoutResourceId() {
            return R.layout.channel_grid_item;
        }

        @Override
        protected int getDesiredIconSize() {
            return metricsProvider.getDesiredGridThumbnailSize();
        }

        @Override
        protected ViewMediator getViewMediator(View view) {
            // Same tag caching as the list binder, but with a grid mediator.
            Object tag = view.getTag();
            if (tag == null) {
                tag = new GridViewMediator(view);
                view.setTag(tag);
            }
            return (ViewMediator)tag;
        }

        @Override
        protected int getDefaultImageId() {
            return R.drawable.defaultthumb_large;
        }
    }

    private static abstract class ViewMediator implements AbandonableViewMediator {
        protected final TextView titleView;
        protected final ImageView thumbnailImageView;
        protected final TextView countView;
        protected final TextView newBannerTextView;

        protected ViewMediator(View view) {
            titleView = (TextView)view.findViewById(R.id.title);
            thumbnailImageView = (ImageView)view.findViewById(R.id.image);
            countView = (TextView)view.findViewById(R.id.number);
            newBannerTextView = (TextView)view.findViewById(R.id.new_banner_textview);
        }

        public void showNewBanner(String text, int textColor, int backgroundColor) {
            newBannerTextView.setVisibility(View.VISIBLE);
            newBannerTextView.setText(text);
            newBannerTextView.setTextColor(textColor);
            newBannerTextView.setBackgroundColor(backgroundColor);
            // bringToFront places the banner above its sibling views so the thumbnail does not
            // cover it.
            newBannerTextView.bringToFront();
        }

        public void hideNewBanner() {
            newBannerTextView.setVisibility(View.GONE);
        }

        public void setTitle(String title) {
            if (titleView != null) {
                titleView.setText(title);
            }
        }

        public abstract void setDescription(String description);

        public ImageView getThumbnailImageView() {
            return thumbnailImageView;
        }

        /**
         * Zero is shown as "0"; only negative counts such as -1 hide the view.
         */
        public void setCount(int count) {
            if (count >= 0) {
                countView.setText(String.valueOf(count));
                countView.setVisibility(View.VISIBLE);
            }
            else {
                countView.setVisibility(View.GONE);
            }
        }

        @Override
        public void abandon() {
            // Only an AsyncDrawable still held by the image view is cancelled; any other drawable
            // is left alone.
            final Drawable drawable = thumbnailImageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                ((AsyncDrawable)drawable).cancel();
            }
        }
    }

    private static class ListViewMediator extends ViewMediator {
        protected final TextView descriptionView;

        protected ListViewMediator(View view) {
            super(view);

            descriptionView = (TextView)view.findViewById(R.id.description);
        }
        @Override
        public void setDescription(String description) {
            // A null or empty description hides the view instead of leaving a blank line.
            if (description != null && description.length() > 0) {
                descriptionView.setText(description);
                descriptionView.setVisibility(View.VISIBLE);
            }
            else {
                descriptionView.setVisibility(View.GONE);
            }
        }
    }

    private static class GridViewMediator extends ViewMediator {
        protected GridViewMediator(View view) {
            super(view);
        }

        /**
         * Grid rows show no description.
         */
        @Override
        public void setDescription(String description) {
            // do nothing
        }
    }
}
