package com.zenveria.android.ui.activity;

import com.zenveria.android.logger.Logger;
import com.zenveria.android.media.viewer.DocumentPageLoader;
import com.zenveria.android.media.viewer.MmpmLoader;
import com.zenveria.android.media.viewer.MmpmPage;
import com.zenveria.android.media.viewer.MmpmThumbnailBitmapFetcher;
import com.zenveria.android.media.viewer.ThumbnailBitmapFetcher;
import com.zenveria.android.model.ItemId;

import java.io.IOException;
import java.util.List;

/**
 * Viewer of MMPM documents: documents published as one image per page. The list of page images comes from the
 * MMPM file of the document; the page images are downloaded and cached one by one as they are shown.
 */
public class MmpmViewerActivity extends AbstractDocumentViewer {

    private static final Logger L = Logger.getLogger(MmpmViewerActivity.class);

    private MmpmLoader pageLoader;
    private ThumbnailBitmapFetcher thumbnailFetcher;
    private volatile List<MmpmPage> pages;

    @Override
    protected synchronized ThumbnailBitmapFetcher getThumbnailBitmapFetcher() {
        if (thumbnailFetcher == null) {
            thumbnailFetcher = new MmpmThumbnailBitmapFetcher();
        }
        return thumbnailFetcher;
    }

    @Override
    protected synchronized DocumentPageLoader getDocumentPageLoader() {
        if (pageLoader == null) {
            pageLoader = new MmpmLoader() {
                @Override
                public int getPagesCount(ItemId docItemId) {
                    // the stored count, else the number of pages of the MMPM file
                    final int count = super.getPagesCount(docItemId);
                    final List<MmpmPage> pageList = pages;
                    return count > 0 || pageList == null ? count : pageList.size();
                }
            };
        }
        return pageLoader;
    }

    /**
     * @return the URL of the page image (loaded from the MMPM file of the document on first use)
     */
    @Override
    protected String getPageIdentifier(int pageNumber) {
        final List<MmpmPage> pageList = getPages();
        if (pageList == null) {
            return null;
        }
        for (MmpmPage page : pageList) {
            if (page.getPageIndex() == pageNumber) {
                return page.getPageUrl();
            }
        }
        return pageNumber >= 0 && pageNumber < pageList.size() ? pageList.get(pageNumber).getPageUrl() : null;
    }

    private List<MmpmPage> getPages() {
        List<MmpmPage> pageList = pages;
        if (pageList == null) {
            try {
                pageList = ((MmpmLoader) getDocumentPageLoader()).getMmpmFilePages(itemId, false);
                pages = pageList;
            } catch (IOException e) {
                L.e("Can't load the pages of " + itemId, e);
            }
        }
        return pageList;
    }

    @Override
    protected ImageLoadingTask getImageLoadingTask(int pageNumber) {
        return new ImageLoadingTask(pageNumber);
    }

    @Override
    protected boolean isCacheEnabled() {
        return true;
    }
}
