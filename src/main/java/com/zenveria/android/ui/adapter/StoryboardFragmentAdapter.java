/*
 * Pages through storyboard frame files in a pager that shows several pages at once, padding the
 * frames with blank fragments before and after them. Each frame page is built from the item id and
 * that frame's file name.
 */
package com.zenveria.android.ui.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenveria.android.model.ItemId;
import com.zenveria.android.ui.fragment.FrameFragment;
import com.zenveria.android.ui.fragment.TransparentFragment;

import java.io.File;

/**
 * Adapter for storyboards.
 *
 */
public class StoryboardFragmentAdapter extends FragmentStatePagerAdapter {

    private final int pagesPerScreen;
    private final int transparentCount;
    private final float pageWidth;
    private final ItemId itemId;
    private final File[] frameFiles;

    public StoryboardFragmentAdapter(FragmentManager fm, ItemId itemId,
                                     float pageWidth, File[] frameFiles) {
        super(fm);
        this.itemId = itemId;
        this.frameFiles = frameFiles;
        this.pageWidth = pageWidth;
        // Pages on screen are the whole number of page widths that fit, so pageWidth must be above
        // 0 and at most 1, or the modulo below divides by zero. Example: 0.25 gives 4 pages, and
        // 10 frames give 2 leading blanks plus 4 - 10 % 4 = 2 trailing, so transparentCount is 4
        // and getCount is 14.
        pagesPerScreen = (int) (1 / pageWidth);
        transparentCount = pagesPerScreen / 2 + pagesPerScreen - frameFiles.length % pagesPerScreen;
    }

    @Override
    public Fragment getItem(int position) {
        // With 4 pages per screen and 10 frames, positions 2 to 11 map to frames 0 to 9; every
        // other position is blank.
        if (position >= pagesPerScreen / 2 &&
                position < (pagesPerScreen / 2) + frameFiles.length) {
            final String fileName = frameFiles[position - pagesPerScreen / 2].getName();
            return FrameFragment.newInstance(itemId, fileName);
        } else {
            // Return blank fragment
            return new TransparentFragment();
        }
    }

    @Override
    public int getCount() {
        return frameFiles == null ? 0 : frameFiles.length + transparentCount;
    }

    @Override
    public float getPageWidth(int position) {
        return pageWidth;
    }

    public int getFramesCount() {
        return frameFiles == null ? 0 : frameFiles.length;
    }

    public String getFrameFileName(int pagePosition) {
        // Indexes frameFiles directly, so callers pass a frame index rather than a pager position.
        return frameFiles[pagePosition].getName();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

}
