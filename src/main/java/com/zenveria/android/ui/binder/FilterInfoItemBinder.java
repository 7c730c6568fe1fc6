/*
 * Binds a single text item that reports how many items a filter hid, as a list row or a grid tile
 * chosen by the browse model. Each binder injects itself on construction and caches the app's
 * Resources. bindView looks up or creates a ViewMediator stored in the view's tag, so the text
 * view is found once per view, then picks the singular or plural string.
 */
package com.zenveria.android.ui.binder;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.model.FilterInfoItem;

import javax.inject.Inject;

public abstract class FilterInfoItemBinder extends SimpleViewBinder<FilterInfoItem>
{
    public static FilterInfoItemBinder getInstance(BrowseModel browseModel)
    {
        switch (browseModel)
        {
            case LIST:
                return new FilterInfoListItemBinder();
            case GRID:
                return new FilterInfoGridItemBinder();
            default:
                throw new IllegalArgumentException("Unsupported browseModel");
        }
    }

    @Inject transient IZenveria app;
    private final Resources appResources;

    public FilterInfoItemBinder()
    {
        // Injection must come first: app is null until inject(this) returns, so reading its
        // resources any earlier has nothing to read from.
        Zenveria.getComponent().inject(this);
        appResources = app.getResources();
    }

    @Override
    public void bindView(View view, FilterInfoItem data, int position)
    {
        final ViewMediator m = ViewMediator.getMediator(view);

        final int filteredOutItemCount = data.getFilteredOutItemCount();
        // A count of exactly 1 uses the singular string; any other count, including 0, uses the
        // plural one formatted with the number, so 3 gives the plural text filled with 3.
        m.setText(filteredOutItemCount == 1 ? appResources.getString(R.string.items_have_been_filtered_single) : appResources.getString(R.string.items_have_been_filtered_multiple, filteredOutItemCount));
    }

    private static class FilterInfoListItemBinder extends FilterInfoItemBinder
    {
        @Override
        public int getViewLayoutResourceId()
        {
            return R.layout.filter_info_list_item;
        }
    }

    private static class FilterInfoGridItemBinder extends FilterInfoItemBinder
    {
        @Override
        public int getViewLayoutResourceId()
        {
            return R.layout.filter_info_grid_item;
        }
    }

    private static class ViewMediator
    {
        public static ViewMediator getMediator(View view)
        {
            final Object tag = view.getTag();

            ViewMediator mediator;
            // Precondition: the view's tag is either unset or a mediator that this method stored
            // there earlier.
            if (tag != null)
                mediator = (ViewMediator) tag;
            else
            {
                mediator = new ViewMediator(view);

                view.setTag(mediator);
            }

            return mediator;
        }

        protected final TextView textView;

        protected ViewMediator(View view)
        {
            textView = (TextView) view.findViewById(R.id.text);
        }

        public void setText(CharSequence text)
        {
            textView.setText(text);
        }
    }
}
