/*
 * Pairs a referrer kind with an optional string value and converts it to and from a text form,
 * TYPE:value. encodeToString writes the enum name, a colon and the value. decodeFromString splits
 * at the first colon, so a value may itself contain colons. Instances come only from the static
 * factories, and both fields are final.
 */
package com.zenveria.android.postaction;

public class Referrer {

	public enum ReferType {
		CHANNEL_SLUG, SHOW_SLUG, SEARCH_TERM, COLLECTION_SLUG
	}

	private final ReferType type;
	private final String value;

	private Referrer(ReferType type, String value) {
		this.type = type;
		this.value = value;
	}

	/**
	 * Get the referrer reconstructed from the specially formatted string
	 */
	public static Referrer decodeFromString(String referrerString) {
		// Example: SEARCH_TERM:a:b has its first colon at index 11, which gives type SEARCH_TERM
		// and value a:b. A null string, a string with no colon, or a colon at index 0 returns
		// null.
		Referrer ref = null;
		if (referrerString != null) {
			int delimiter = referrerString.indexOf(':');
			if (delimiter > 0) {
				try {
					String typeName = referrerString.substring(0, delimiter);
					// valueOf throws for an unknown or wrongly cased name, and the catch below
					// turns that into a null result.
					ReferType type = ReferType.valueOf(typeName);
					String value = referrerString.substring(delimiter + 1);
					ref = Referrer.createReferrer(type, value);
				}
				catch (RuntimeException e) {
					// unknown referrer type: no referrer
				}
			}
		}
		return ref;
	}

	public static Referrer createReferrer(ReferType type, String value) {
		return new Referrer(type, value);
	}

	public static Referrer channelReferrer(String channelSlug) {
		return createReferrer(ReferType.CHANNEL_SLUG, channelSlug);
	}


	public static Referrer showReferrer(String showSlug) {
		return createReferrer(ReferType.SHOW_SLUG, showSlug);
	}

	public static Referrer searchReferrer(String searchTerm) {
		return createReferrer(ReferType.SEARCH_TERM, searchTerm);
	}

	public static Referrer collectionReferrer() {
		// Carries no value, so it encodes as COLLECTION_SLUG: and decodes back with an empty
		// string rather than null.
		return createReferrer(ReferType.COLLECTION_SLUG, null);
	}
	
	public ReferType getType() {
		return type;
	}
	
	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[type=" + type
				+ ",value=" + value + "]";
	}

	public String encodeToString() {
		return (type+":" + (value != null? value : ""));
	}

}
