package com.zenveria.android.model;

import com.zenveria.android.enums.MediaItemType;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.ui.binder.data.MediaItemBinderData;
import com.zenveria.android.utils.Parsers;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Class representing filter to select what media 
 * should be shown to the user.
 * 
 */
public class MediaFilter implements Serializable, Cloneable {

	/**
	 * Bump only when the serialized field layout changes; Java deserialization rejects a stream
	 * whose stored version differs.
	 */
	private static final long serialVersionUID = 1L;
	
	public static final boolean DEFAULT_STATUS_LABEL_SELECTION = true;

	private Set<MediaItemType> allowedMediaTypes;
	private Set<String> disallowedStatusLabels;
	
	/**
	 * Constructor.
	 * 
	 * @param allowedMediaTypes set of allowed media types.
	 * 			Types that are not their own representation type
	 * 			are removed silently.
	 */
	private MediaFilter(Set<MediaItemType> allowedMediaTypes) {
		// The given set is kept, not copied, and non-representation types are removed from it in
		// place, so callers must pass a fresh mutable set.
		this.allowedMediaTypes = allowedMediaTypes;

		for(Iterator<MediaItemType> iterator = allowedMediaTypes.iterator(); iterator.hasNext();) {
			MediaItemType mediaItemType = iterator.next();
			if(mediaItemType.getRepresentationType() != mediaItemType) {
				iterator.remove();
			}
		}
	}
	
	/**
	 * Checks if given item should be shown to user.
	 * 
	 * @param item {@link MediaItemBinderData} to check
	 * @return <code>true</code> if item should be shown,
	 * 			as it passed through the filter
	 */
	public boolean allows(MediaItemBinderData item) {
		// The item's type is mapped to its representation type first, because the allowed set
		// holds only representation types.
		return allowsMediaType(item.getMediaItemType().getRepresentationType())
			&& allowsStatusLabel(item.getStatusLabel());
	}

	/**
	 * Checks whether given media type is allowed in this filter.
	 * 
	 * @param mediaItemType to check
	 * @return <code>true</code> if given media item type is allowed,
	 */
	public boolean allowsMediaType(MediaItemType mediaItemType) {
		return allowedMediaTypes.contains(mediaItemType);
	}
	
	/**
	 * Checks whether all given media types are allowed in this filter.
	 * 
	 * @param mediaItemType to check
	 * @return <code>true</code> if all given media item types are allowed,
	 */
	public boolean allowsAllMediaTypes(Collection<MediaItemType> mediaItemType) {
		return allowedMediaTypes.containsAll(mediaItemType);
	}
	
	/**
	 * Checks whether given status label is allowed in this filter.
	 * 
	 * @param statusLabel to check
	 * @return <code>true</code> if given status label is allowed,
	 */
	public boolean allowsStatusLabel(String statusLabel) {
		// A null or empty set blocks nothing. Labels are matched by the id from
		// DeviceSettings.getStatusLabelId, not by the raw label text.
		return disallowedStatusLabels == null
			|| disallowedStatusLabels.isEmpty()
			|| !disallowedStatusLabels.contains(DeviceSettings.getStatusLabelId(statusLabel));
	}
	
	/**
	 * Checks whether all status labels from given collection are allowed.
	 * 
	 * @param statusLabels to check
	 * @return <code>true</code> if all given status labels are allowed,
	 */
	public boolean allowsAllStatusLabels(Collection<String> statusLabels) {
		// An empty collection, or a filter that blocks no label, returns true.
		if(disallowedStatusLabels != null && !disallowedStatusLabels.isEmpty()) {
			for (String statusLabel : statusLabels) {
				if(disallowedStatusLabels.contains(DeviceSettings.getStatusLabelId(statusLabel))) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Changes allowance of given media type to be displayed.
	 * 
	 * @param mediaItemType to change
	 * @param isAllowed <code>true</code> if given media item type should
	 * 			be allowed. <code>false</code> otherwise
	 */
	public synchronized void setMediaTypeSelection(MediaItemType mediaItemType, boolean isAllowed) {
		if(isAllowed) {
			allowedMediaTypes.add(mediaItemType);
		} else {
			allowedMediaTypes.remove(mediaItemType);
		}
	}
	
	/**
	 * Changes allowance of given status label to be displayed.
	 * 
	 * @param statusLabel to change
	 * @param isAllowed allowance
	 */
	public synchronized void setStatusLabelSelection(String statusLabel, boolean isAllowed) {
		// The set is created on first change, so both null and empty mean no label is blocked.
		if(disallowedStatusLabels == null) {
			disallowedStatusLabels = new HashSet<>();
		}
		final String statusLabelId = DeviceSettings.getStatusLabelId(statusLabel);
		if(isAllowed) {
			disallowedStatusLabels.remove(statusLabelId);
		} else {
			disallowedStatusLabels.add(statusLabelId);
		}
	}

	/**
	 * @return unmodifiable {@link #allowedMediaTypes}
	 */
	public Set<MediaItemType> getAllowedMediaTypes() {
		return Collections.unmodifiableSet(allowedMediaTypes);
	}

	/**
	 * @return <code>true</code> if all media types are allowed in this filter
	 */
	public boolean allowsAnyMediaType() {
		return allowedMediaTypes.size() == MediaItemType.values().length;
	}

	/**
	 * @return <code>true</code> if all status labels are allowed in this filter
	 */
	public boolean allowsAnyStatusLabel() {
		return disallowedStatusLabels == null
			|| disallowedStatusLabels.isEmpty();
	}
	
	/**
	 * @return <code>true</code> if all media types and all status labels are allowed in this filter
	 */
	public boolean allowsAll() {
		return allowsAnyMediaType()
			&& allowsAnyStatusLabel();
	}
	
	/**
	 * The JSON form goes through Parsers; deserialize must read the same fields back.
	 */
	public String serializeToString() {
		return Parsers.toJson(this);
	}
	
	public static MediaFilter deserialize(String serializedString) {
		return Parsers.parseJson(serializedString, MediaFilter.class);
	}
	
	/**
	 * Starts from every type; the constructor keeps only representation types.
	 */
	public static MediaFilter getDefault() {
		return new MediaFilter(EnumSet.allOf(MediaItemType.class));
	}
	
	/**
	 * Allows no media type and blocks no status label.
	 */
	public static MediaFilter getEmpty() {
		return new MediaFilter(EnumSet.noneOf(MediaItemType.class));
	}
	
	@Override
	public MediaFilter clone() {
		MediaFilter copy = null;
		try {
			copy = (MediaFilter) super.clone();

			// With the declared Set type, EnumSet.copyOf(Collection) throws on an empty argument
			// that is not an EnumSet, so the empty case builds its own set. Both branches give the
			// copy its own set, independent of this one.
			copy.allowedMediaTypes = allowedMediaTypes.isEmpty()
				? EnumSet.noneOf(MediaItemType.class)
				: EnumSet.copyOf(this.allowedMediaTypes);

			// A null label set stays null in the copy, because super.clone already copied the null
			// field.
			if(disallowedStatusLabels != null) {
				copy.disallowedStatusLabels = new HashSet<>(disallowedStatusLabels);
			}
		} catch (CloneNotSupportedException e) {
			// Cannot happen while the class implements Cloneable.
			throw new AssertionError(e);
		}
		return copy;
	}
	
	@Override
	public String toString() {
		return "MediaFilter[allowedMediaTypes=" + allowedMediaTypes + ",disallowedStatusLabels=" + disallowedStatusLabels + "]"; 
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((allowedMediaTypes == null) ? 0 : allowedMediaTypes
						.hashCode());
		result = prime
				* result
				+ ((disallowedStatusLabels == null) ? 0 : disallowedStatusLabels
						.hashCode());
		return result;
	}

	/**
	 * Compares the sets directly, so a filter with a null label set is not equal to one with an
	 * empty set, though both allow every label.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MediaFilter other = (MediaFilter) obj;
		if (allowedMediaTypes == null) {
			if (other.allowedMediaTypes != null)
				return false;
		} else if (!allowedMediaTypes.equals(other.allowedMediaTypes))
			return false;
		if (disallowedStatusLabels == null) {
			if (other.disallowedStatusLabels != null)
				return false;
		} else if (!disallowedStatusLabels.equals(other.disallowedStatusLabels))
			return false;
		return true;
	}
}
