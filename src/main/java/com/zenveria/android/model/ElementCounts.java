package com.zenveria.android.model;

import android.text.TextUtils;

import com.zenveria.android.Zenveria;
import com.zenveria.android.enums.MediaItemType;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.pieces.MediaItem;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.inject.Inject;

/**
 * Class for storing element counts of each type. Used for the total and subcontexts counts.
 */
public class ElementCounts implements Cloneable {

    /**
     * Transient, and used only by countStatusLabels to find a channel's child elements.
     * super.clone() copies this reference into clones.
     */
    @Inject transient ChannelsManager channelsManager;

	public ElementCounts() {
		// Every instance runs this injection, including the per-label sub-counts created in
		// getCountsForStatusLabelId and plus.
		Zenveria.getComponent().inject(this);
	}

	private static final Logger logger = Logger.getLogger(ElementCounts.class);
	
	private int channelCount;
	private int audioCount;
	private int videoCount;
	private int imageCount;
	private int pdfCount;
	private int wwwCount;
	private int youtubeCount;
	private int interactiveCount;
	private int mswordCount;
	private int mspptCount;
	private int msxlsCount;
    private int ibookCount;
    private int keynoteCount;
	private int externalCount;

	/**
	 * Keyed by status label id in insertion order. Stays null until a label is counted, merged or
	 * added, so readers must handle null.
	 */
	private LinkedHashMap<String, ElementCounts> byStatusLabelIdMap;

	/**
	 * Sorted names; null until the first label is recorded.
	 */
	private TreeSet<String> statusLabelNames;

	public int getChannelCount() {
		return channelCount;
	}

	public ElementCounts setChannelCount(int channelCount) {
		this.channelCount = channelCount;
		return this;
	}

	public int getAudioCount() {
		return audioCount;
	}

	public ElementCounts setAudioCount(int audioCount) {
		this.audioCount = audioCount;
		return this;
	}

	public int getVideoCount() {
		return videoCount;
	}

	public ElementCounts setVideoCount(int videoCount) {
		this.videoCount = videoCount;
		return this;
	}

	public int getPdfCount() {
		return pdfCount;
	}

	public ElementCounts setPdfCount(int pdfCount) {
		this.pdfCount = pdfCount;
		return this;
	}
	
	public int getWwwCount() {
		return wwwCount;
	}

	public void setWwwCount(int wwwCount) {
		this.wwwCount = wwwCount;
	}

	public int getImageCount() {
		return imageCount;
	}

	public ElementCounts setImageCount(int imageCount) {
		this.imageCount = imageCount;
		return this;
	}

	public int getYoutubeCount() {
		return youtubeCount;
	}

	public void setYoutubeCount(int youtubeCount) {
		this.youtubeCount = youtubeCount;
	}

	public int getInteractiveCount() {
		return interactiveCount;
	}

	public void setInteractiveCount(int interactiveCount) {
		this.interactiveCount = interactiveCount;
	}

	public int getMsWordCount() {
		return mswordCount;
	}

	public void setMsWordCount(int msWordCount) {
		this.mswordCount = msWordCount;
	}

	public int getMsPowerPointCount() {
		return mspptCount;
	}

    public void setMsPowerPointCount(int msPowerPointCount) {
        this.mspptCount = msPowerPointCount;
    }

	public int getMsExcelCount() {
		return msxlsCount;
	}

	public void setMsExcelCount(int msExcelCount) {
		this.msxlsCount = msExcelCount;
	}

    public int getIbookCount() {
        return ibookCount;
    }

    public int getKeynoteCount() {
        return keynoteCount;
    }

    public void setIbookCount(int ibookCount) {
        this.ibookCount = ibookCount;
    }

    public void setKeynoteCount(int keynoteCount) {
        this.keynoteCount = keynoteCount;
    }

    public int getExternalCount() {
        return externalCount;
    }

    public ElementCounts setExternalCount(int externalCount) {
        this.externalCount = externalCount;
        return this;
    }

	/**
	 * Adds a set of element counts to this one.
	 */
	public ElementCounts plus(ElementCounts elementCounts) {
		// Mutates and returns this, not a copy. Sums use plain int arithmetic and wrap on
		// overflow.
		this.channelCount += elementCounts.channelCount;
		this.audioCount += elementCounts.audioCount;
		this.videoCount += elementCounts.videoCount;
		this.pdfCount += elementCounts.pdfCount;
		this.wwwCount += elementCounts.wwwCount;
		this.imageCount += elementCounts.imageCount;
		this.youtubeCount += elementCounts.youtubeCount;
		this.interactiveCount += elementCounts.interactiveCount;
		this.mswordCount += elementCounts.mswordCount;
		this.mspptCount += elementCounts.mspptCount;
		this.msxlsCount += elementCounts.msxlsCount;
        this.ibookCount += elementCounts.ibookCount;
        this.keynoteCount += elementCounts.keynoteCount;
        this.externalCount += elementCounts.externalCount;

		// The names set is allocated only when there is something to merge, so an empty argument
		// leaves it null.
		final Set<String> statusLabels = elementCounts.statusLabelNames;
		if(statusLabels != null && statusLabels.size() > 0) {
			if(this.statusLabelNames == null) {
				this.statusLabelNames = new TreeSet<String>();
			}
			this.statusLabelNames.addAll(statusLabels);
		}

		// Sub-counts are merged recursively into entries owned by this instance. Labels missing
		// here get a fresh ElementCounts, so the argument's objects are never shared.
		final Map<String, ElementCounts> subMap = elementCounts.byStatusLabelIdMap;
		if(subMap != null) {
			for(Map.Entry<String, ElementCounts> e : subMap.entrySet()) {
				getCountsForStatusLabelId(e.getKey(), true)
					.plus(e.getValue());
			}
		}

		return this;
	}

	/**
	 * Calculates the number of media items in this element counts set, counting only the given item types. The PDF
	 * type also counts Word and PowerPoint items.
	 *
	 * @param allowedMediaTypes the media item types which should be counted; the other counts will be ignored; must not
	 * be null
	 *
	 * @return the number of media items passing the filters
	 */
	public int calculateItemsCount(Collection<MediaItemType> allowedMediaTypes) {
		int count = 0;
		// Each occurrence of a type adds once, so a collection listing a type twice counts it
		// twice.
		for(MediaItemType type : allowedMediaTypes) {
            switch(type) {
                case AUDIO:
                    count += this.audioCount;
                    break;
                case VIDEO:
                    count += this.videoCount;
                    break;
                case IMAGE:
                    count += this.imageCount;
                    break;
                case PDF:
                    // PDF covers Word and PowerPoint too: pdf=2, word=1, ppt=3 gives 6. MSDOC
                    // items are already inside pdfCount.
                    count += this.pdfCount + this.mswordCount + this.mspptCount;
                    break;
                case WWW:
                    count += this.wwwCount;
                    break;
                case YOUTUBE:
                    count += this.youtubeCount;
                    break;
                case INTERACTIVE:
                    count += this.interactiveCount;
                    break;
                case MSEXCEL:
                    count += this.msxlsCount;
                    break;
                case IBOOK:
                    count += this.ibookCount;
                    break;
                case KEYNOTE:
                    count += this.keynoteCount;
                    break;
                case EXTERNAL:
                    count += this.externalCount;
                    break;
                // These types are already folded into PDF above. Asking for them adds nothing and
                // only logs.
                case MSWORD:
                    logger.e("Unsupported MediaItemType: MSWORD");
                    break;
                case MSPOWERPOINT:
                    logger.e("Unsupported MediaItemType: MSPOWERPOINT");
                    break;
                case MSDOC:
                    logger.e("Unsupported MediaItemType: MSDOC");
                    break;
            }
		}
		return count;
	}

	/**
	 * Calculates the number of media items in this element counts set which pass through the filters given in the
	 * mediaFilter.
	 *
	 * @param mediaFilter the filter to apply on the media items
	 *
	 * @return the number of media items passing the filter rules
	 */
	public int calculateItemsCount(MediaFilter mediaFilter) {
		// Channels are never included. A null filter counts all thirteen item types.
		if(mediaFilter == null || mediaFilter.allowsAll()) {
			//all items count
			return this.audioCount + this.videoCount + this.imageCount + this.pdfCount + this.wwwCount +
					this.youtubeCount + this.interactiveCount + this.mswordCount + this.mspptCount + this.msxlsCount +
                    this.ibookCount + this.keynoteCount + this.externalCount;
		}
		final Set<MediaItemType> allowedTypes = mediaFilter.getAllowedMediaTypes();

		// With no label restriction this set's own totals apply, and the sub-map is not consulted.
		if(mediaFilter.allowsAnyStatusLabel()) {
			return calculateItemsCount(allowedTypes);
		}

		int count = 0;
		// Only sub-counts whose label id passes are summed. Without a sub-map the result is 0.
		if(byStatusLabelIdMap != null) {
			for(Map.Entry<String, ElementCounts> entry : byStatusLabelIdMap.entrySet()) {
				if(mediaFilter.allowsStatusLabel(entry.getKey())) {
					count += entry.getValue().calculateItemsCount(allowedTypes);
				}
			}
		}
		return count;
	}

	/**
	 * Calculate the set of media item types which are available in this element counts set. The returned set may be
	 * modified safely.
	 *
	 * @return the set of media item types available in this element counts set.
	 */
	public Set<MediaItemType> getExistingMediaTypes() {
		// A new EnumSet on each call, so callers may modify it.
		final Set<MediaItemType> result = EnumSet.noneOf(MediaItemType.class);
		addIfNotEmpty(MediaItemType.AUDIO, this.audioCount, result);
		addIfNotEmpty(MediaItemType.VIDEO, this.videoCount, result);
		// PDF is reported when any PDF, PowerPoint or Word item exists.
		addIfNotEmpty(MediaItemType.PDF, this.pdfCount + this.mspptCount + this.mswordCount, result);
		addIfNotEmpty(MediaItemType.WWW, this.wwwCount, result);
		addIfNotEmpty(MediaItemType.IMAGE, this.imageCount, result);
		addIfNotEmpty(MediaItemType.YOUTUBE, this.youtubeCount, result);
		addIfNotEmpty(MediaItemType.INTERACTIVE, this.interactiveCount, result);
        addIfNotEmpty(MediaItemType.IBOOK, this.ibookCount, result);
        addIfNotEmpty(MediaItemType.KEYNOTE, this.keynoteCount, result);
		addIfNotEmpty(MediaItemType.MSEXCEL, this.msxlsCount, result);
        addIfNotEmpty(MediaItemType.EXTERNAL, this.externalCount, result);

		return result;
	}

	/**
	 * Zero and negative counts are treated as absent.
	 */
	private static void addIfNotEmpty(MediaItemType mediaType, int count, Set<MediaItemType> result) {
		if(count > 0) {
			result.add(mediaType);
		}
	}

	/**
	 * Calculate the set of status label names which are available in this element counts set. The returned set cannot
	 * be modified safely.
	 *
	 * @return the set of status label names available in this element counts set
	 */
	public Set<String> getExistingStatusLabels() {
		// Returns the internal TreeSet itself when it exists.
		return statusLabelNames == null ? Collections.<String>emptySet() : statusLabelNames;
	}

	/**
	 * Get the element counts for a given status label id, or null if there is no item which has the given status label id.
	 *
	 * @param statusLabelId the id of the status label for which to get the element counts
	 *
	 * @return the ElementCounts for the given status label, or null if the status label id has no item assigned to
	 */
	public ElementCounts getCountsForStatusLabelId(String statusLabelId) {
		return getCountsForStatusLabelId(statusLabelId, false);
	}

	/**
	 * Get the element counts for a given status label id, or create a new ElementCounts if there is no matching one.
	 *
	 * @param statusLabelId the status label to find
	 * @param create if true, then create an empty ElementCounts for the given status label id when there is no matching
	 *               one; if false, return null when there is no matching ElementCounts
	 *
	 * @return the ElementCounts object found or created, or null if create is false and there is no matching found
	 */
	private ElementCounts getCountsForStatusLabelId(String statusLabelId, boolean create) {
		// A read-only lookup (create false) never allocates the map.
		if(byStatusLabelIdMap == null) {
			if(create) {
				byStatusLabelIdMap = new LinkedHashMap<String, ElementCounts>();
			} else {
				return null;
			}
		}
		ElementCounts result = byStatusLabelIdMap.get(statusLabelId);
		if((result == null) && create) {
			result = new ElementCounts();
			byStatusLabelIdMap.put(statusLabelId, result);
		}
		return result;
	}

	/**
	 * Recurses into each channel's node from the tree model of that channel's context. Items with
	 * no type are skipped entirely, including their label name.
	 */
	private void countStatusLabels(List<? extends AbstractElement> elements) {
		if(elements == null) {
			return;
		}
		for(AbstractElement ae : elements) {
			if(ae.isChannel()) {
				final Channel channel = (Channel) ae;
				final ChannelsTreeModel treeModel = channelsManager.getChannelsTreeModel(channel.getChannelId().getContextId());
				final ChannelsTreeModel.ChannelNode node = treeModel.findChannelNode(channel.getChannelId());
				if(node != null && node.getElements() != null) {
					countStatusLabels(node.getElements());
				}
			} else {
				final MediaItem mi = (MediaItem) ae;
				final MediaItemType type = mi.getItemType();
				if(type == null) {
					continue;
				}
				String statusLabelName = mi.getStatusLabel();
				if(statusLabelNames == null) {
					statusLabelNames = new TreeSet<String>();
				}
				// Null or empty label names are recorded as "[NONE]", while the sub-map key is
				// derived from the raw name.
				statusLabelNames.add(TextUtils.isEmpty(statusLabelName) ? "[NONE]" : statusLabelName);
				ElementCounts typeCounts = getCountsForStatusLabelId(DeviceSettings.getStatusLabelId(statusLabelName), true);
				typeCounts.incrementOfType(type);
			}
		}
	}

	/**
	 * Label sub-counts include items nested in channels, while the type counts below cover only
	 * the top level of this list.
	 */
	public void count(List<? extends AbstractElement> abstractElements) {
		if(abstractElements == null || abstractElements.isEmpty()) {
			return;
		}
		countStatusLabels(abstractElements);
		for(AbstractElement ae : abstractElements) {
			if(ae.isChannel()) {
				channelCount++;
			} else if(ae instanceof MediaItem) {
				final MediaItem mi = (MediaItem) ae;
				final MediaItemType type = mi.getItemType();
				if(type == null) {
					continue;
				}
				incrementOfType(type);
			}
		}
	}

	/**
	 * Increment the count of elements of the given type.
	 *
	 * @param type the type of elements to increment the count for
	 */
	private void incrementOfType(MediaItemType type) {
		// MSDOC is counted as PDF. Types not listed fall through and are ignored. Callers skip
		// null types before calling.
		switch(type) {
			case AUDIO:
				audioCount++;
				return;
			case VIDEO:
				videoCount++;
				return;
			case IMAGE:
				imageCount++;
				return;
			case PDF:
			case MSDOC:
				pdfCount++;
				return;
			case WWW:
				wwwCount++;
				return;
			case YOUTUBE:
				youtubeCount++;
				return;
			case INTERACTIVE:
				interactiveCount++;
				return;
			case MSEXCEL:
				msxlsCount++;
				return;
            case IBOOK:
                ibookCount++;
                return;
            case KEYNOTE:
                keynoteCount++;
                return;
            case EXTERNAL:
                externalCount++;
                return;
			case MSWORD:
				mswordCount++;
				return;
			case MSPOWERPOINT:
				mspptCount++;
				return;
		}
	}

	/**
	 * Get a collection of element counts grouped by their statuslabels. This collection must not be modified.
	 *
	 * @return a map mapping from status label id to ElementCounts
	 */
	public Map<String, ElementCounts> getStatusLabelIdMap() {
		// The live map or null, not a copy.
		return byStatusLabelIdMap;
	}

	/**
	 * Adds the element counts for a status label id. The statuslabel id must not exist in the map.
	 *
	 * @param statusLabelId the id of the statuslabel for which the count is provided
	 * @param elementCounts the element counts to add
	 */
	public void addStatusLabel(String statusLabelId, ElementCounts elementCounts) {
		if(byStatusLabelIdMap == null) {
			byStatusLabelIdMap = new LinkedHashMap<String, ElementCounts>();
		}
		// Duplicate ids throw before anything is stored. The map may already have been created
		// empty.
		final ElementCounts prev = byStatusLabelIdMap.get(statusLabelId);
		if(prev != null) {
			throw new UnsupportedOperationException();
		}
		byStatusLabelIdMap.put(statusLabelId, elementCounts);
		if(this.statusLabelNames == null) {
			statusLabelNames = new TreeSet<String>();
		}
		// The id itself is recorded in the names set.
		statusLabelNames.add(statusLabelId);
	}

	@Override
	public String toString() {
		return "ElementCounts[channel=" + channelCount +
				",audio=" + audioCount +
				",video=" + videoCount +
				",image=" + imageCount +
				",pdf=" + pdfCount +
				",www=" + wwwCount +
				",youtube=" + youtubeCount +
				",interactive=" + interactiveCount +
				",word=" + mswordCount +
				",powerpoint=" + mspptCount +
                ",ibook=" + ibookCount +
                ",keynote=" + keynoteCount +
                ",external=" + externalCount +
				(byStatusLabelIdMap != null ? ";byStatusLabel=" + byStatusLabelIdMap : "") +
				']';
	}

	@Override
	public ElementCounts clone() {
		try {
			// super.clone() copies the counts and channelsManager. Both collections are then
			// rebuilt so later plus calls on the clone leave this one untouched.
			ElementCounts result = (ElementCounts) super.clone();
			if(statusLabelNames != null) {
				result.statusLabelNames = (TreeSet<String>) statusLabelNames.clone();
			}
			if(byStatusLabelIdMap != null) {
				result.byStatusLabelIdMap = new LinkedHashMap<String, ElementCounts>();
				for(Map.Entry<String, ElementCounts> e : byStatusLabelIdMap.entrySet()) {
					result.byStatusLabelIdMap.put(e.getKey(), e.getValue() == null ? null : e.getValue().clone());
				}
			}
			return result;
		} catch(CloneNotSupportedException e) {
			// Cannot occur, since this class implements Cloneable.
			throw new AssertionError(e);
		}
	}

}
