/*
 * Base for catalogue items such as channels, episodes and documents: it holds their identity
 * slugs, display text, timestamps, permission flags and three maps of custom metadata, and answers
 * search queries against them. Parcel restore reads fields in the exact order writeToParcel writes
 * them, and subclasses add their own fields after these. A search enters through containsEntity,
 * which tries the custom metadata maps first and then the named properties resolved by
 * getValueByKey. The key "text" searches everything, and "pathSlug" searches only the hierarchy
 * JSON. Metadata enters through populateMetadataFromJson and leaves through getJsonForMetadata.
 * Equality and hashing use contentSourceSlug, slug and user together.
 */
package com.zenveria.android.pieces;

import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;

import com.google.gson.stream.JsonWriter;
import com.zenveria.android.Zenveria;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.enums.Scheme;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.smart.Comparator;
import com.zenveria.android.model.smart.Criterion;
import com.zenveria.android.pieces.media.Episode;
import com.zenveria.android.pieces.search.SearchableList;
import com.zenveria.android.pieces.search.SearchableMap;
import com.zenveria.android.utils.Utils;
import com.zenveria.android.utils.io.JsonPiecesHelper;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractElement {
	private static final Logger L = Logger.getLogger(AbstractElement.class);
	
	public static final int TYPE_CHANNEL = 0;
	public static final int TYPE_EPISODE = 2;
	public static final int TYPE_DOCUMENT = 3;

	/**
	 * Three-state marker, so an element whose newness was never decided can be told apart from one
	 * marked not new.
	 */
	public static enum NewState {
		UNSET(-1), NOT_NEW(0), NEW(1);

		private final int code;

		private NewState(int code) {
			this.code = code;
		}
		
		public int code() {
			return code;
		}
		
		public static NewState getByCode(int code) {
			// Only -1 and 0 have their own states; every other code maps to NEW, so both 1 and 7
			// give NEW.
			return code == -1 ? UNSET : code == 0 ? NOT_NEW : NEW;
		}
	}

	/**
	 * Never null, because the public constructor rejects null; it takes part in equals and
	 * hashCode.
	 */
	public final String slug;
	public final String contentSourceSlug;
	/**
	 * Stays -1 until setUpdateTime or a parcel sets it.
	 */
	protected long updateTime = -1;
	/**
	 * UNSET makes both isNew and isNotNew return false until a state is set.
	 */
	protected NewState newState = NewState.UNSET;

	// fields
	private String title;
	private String description;
	private String imageUrl = null;
	public final String parentSlug;
	/**
	 * Owner used in equals and hashCode; setUser falls back to this default when given null.
	 */
	private String user = "app_context_system";
	/**
	 * Scalar metadata stored as strings; a JSON number 3 read by populateMetadataFromJson is kept
	 * as "3".
	 */
	private final SearchableMap<String, String> customFields = new SearchableMap<String, String>();
	/**
	 * Each list holds either strings or string maps, depending on the first entry of the JSON
	 * array it came from.
	 */
	private final SearchableMap<String, SearchableList> customArrays = new SearchableMap<String, SearchableList>();
	/**
	 * Nested JSON objects flattened to string-to-string maps.
	 */
	private final SearchableMap<String, SearchableMap> customObjects = new SearchableMap<String, SearchableMap>();

	protected String versionHash; // hash for versionable checks
	// ---- timestamps ----//
	protected long createdAt; // creation time
	protected long modified; // last modification time

	private long lastViewed;
	/**
	 * JSON array text whose entries are objects with an "id" string; searchHierarchy parses it on
	 * every call.
	 */
	private String hierarchy;
	private String keywords;
	// ---- permission flags ----//
	protected boolean canCopy;
	protected boolean canEditAssets;
	protected boolean canEditMetadata;
	protected boolean canEditThumbnail;
	protected boolean canEditWatermarks;
	private String statusLabel;

	// ---- constructor ----//
	public AbstractElement(String slug, String contentSourceSlug, String parentSlug) throws NullPointerException {
		// A null slug raises IllegalArgumentException; contentSourceSlug and parentSlug may be
		// null.
		if (slug == null)
			throw new IllegalArgumentException("slug MUST NOT be null!");
		this.slug = slug;
		this.contentSourceSlug = contentSourceSlug;
		this.parentSlug = parentSlug;
	}

	/**
	 * Reads in the same order writeToParcel writes. keywords, statusLabel, newState and the custom
	 * maps are not in the parcel, so a restored element has them at their initial values.
	 */
	protected AbstractElement(Parcel in) {
		slug = in.readString();
		contentSourceSlug = in.readString();
		title = in.readString();
		description = in.readString();
		parentSlug = in.readString();
		imageUrl = in.readString();
		user = in.readString();
		updateTime = in.readLong();
		versionHash = in.readString();
		createdAt = in.readLong();
		modified = in.readLong();
		lastViewed = in.readLong();
		hierarchy = in.readString();
		// Booleans travel as ints; any nonzero value reads as true.
		canCopy = in.readInt() == 0 ? false : true;
		canEditAssets = in.readInt() == 0 ? false : true;
		canEditMetadata = in.readInt() == 0 ? false : true;
		canEditThumbnail = in.readInt() == 0 ? false : true;
		canEditWatermarks = in.readInt() == 0 ? false : true;
	}

	/**
	 * Writes the common fields; subclasses call this before writing their own.
	 * @param dest - parcel
	 */
	protected void writeToParcel(Parcel dest) {
		// The order here must match the Parcel constructor exactly, or every later field is read
		// from the wrong slot.
		dest.writeString(slug); 
		dest.writeString(contentSourceSlug); 
		dest.writeString(title); 
		dest.writeString(description); 
		dest.writeString(parentSlug);
		dest.writeString(imageUrl);
		dest.writeString(user);
		dest.writeLong(updateTime); 
		dest.writeString(versionHash); 
		dest.writeLong(createdAt); 
		dest.writeLong(modified); 
		dest.writeLong(lastViewed); 
		dest.writeString(hierarchy);
		// Written as 1 or 0 to match the int reads on restore.
		dest.writeInt(canCopy ? 1 : 0); 
		dest.writeInt(canEditAssets ? 1 : 0); 
		dest.writeInt(canEditMetadata ? 1 : 0); 
		dest.writeInt(canEditThumbnail ? 1 : 0);
		dest.writeInt(canEditWatermarks ? 1 : 0);
	}
	
	
	// ---- internal management methods ----//

	public String getVersionHash() {
		return versionHash;
	}

	public void setVersionHash(String versionHash) {
		this.versionHash = versionHash;
	}


	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal elements always get equal hashes.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((contentSourceSlug == null) ? 0 : contentSourceSlug.hashCode());
		result = prime * result + ((slug == null) ? 0 : slug.hashCode());
		result = prime * result + ((user == null) ? 0 : user.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same runtime class, so elements of two different subclasses never
		// compare equal even when their slugs and user match.
		if (getClass() != obj.getClass())
			return false;
		AbstractElement other = (AbstractElement) obj;
		if (contentSourceSlug == null) {
			if (other.contentSourceSlug != null)
				return false;
		} else if (!contentSourceSlug.equals(other.contentSourceSlug))
			return false;
		if (slug == null) {
			if (other.slug != null)
				return false;
		} else if (!slug.equals(other.slug))
			return false;
		if (user == null) {
			if (other.user != null)
				return false;
		} else if (!user.equals(other.user))
			return false;
		return true;
	}

	// ---- generic methods ----//

	/**
	 * Checks if elements have same version hash. The base implementation always returns false.
	 */
	public boolean sameVersion(AbstractElement element) {
		// Subclasses that track versionHash are expected to override this; here no two elements
		// count as the same version.
		return false;
	}

	/** Returns type of element **/
	public abstract boolean isChannel();

	public abstract boolean isEpisode();

	public abstract boolean isMediaItem();

	@Deprecated
	public abstract boolean isShow();

	public abstract boolean isDocument();
	/**
	 * Returns which user owns element
	 */
	public String getUser() {
		return this.user;
	}

	/**
	 * Sets which user owns element; null falls back to the default user.
	 */
	public void setUser(String user) {
		// After this setter the owner is never null, so equals and hashCode keep a stable default.
		this.user = (user != null) ? user : "app_context_system";
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public long getModifiedAt() {
		return modified;
	}

	public void setModifiedAt(long modified) {
		this.modified = modified;
	}

	public long getLastViewed() { return lastViewed;}

	public void setLastViewed(long savedTime) {	this.lastViewed = savedTime;}

	/**
	 * @return time of entity update
	 */
	public long getUpdateTime() {
		return updateTime;
	}

	/**
	 * sets the update time
	 * 
	 * @param updateTime
	 */
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	
	/**
	 * @param newState
	 * @see #isNew()
	 * @see #isNotNew()
	 */
	public void setNewState(NewState newState) {
		this.newState = newState;
	}

	/**
	 * Sets newState to NOT_NEW and saves to database
	 */
	public void discardIsNew() { 
		// The flag changes in memory at once; saveToDatabase is handed to Zenveria.executeAsync
		// rather than called on the caller's path.
		newState = NewState.NOT_NEW;
		Zenveria.executeAsync(new Runnable() {
			
			@Override
			public void run() {
				saveToDatabase();
			}
		});
	}

	/**
	 * @return true if element is marked as new
	 */
	public boolean isNew() {
		return newState == NewState.NEW;
	}
	
	/**
	 * @return true if element is marked as not new; unset state is not included
	 */
	public boolean isNotNew() {
		return newState == NewState.NOT_NEW;
	}

	/** 
	 * @return keywords linked to given D-Piece.
	 */
	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	/**
	 * @return status label linked to given D-Piece.
	 */
	public String getStatusLabel() {
		return statusLabel;
	}

	public void setStatusLabel(String statusLabel) {
		this.statusLabel = statusLabel;
	}

	/**
	 * Returns title of given D-Piece.
	 */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns description of given D-Piece.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets description for given D-Piece.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Get image url of this element
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Returns the "src" query parameter of the image url, if any
	 */
	public String getImageSourceUrl() {
		// Returns null when there is no image URL, when it is not hierarchical, or when it has no
		// src parameter; for "img?src=a.png" the result is "a.png".
		if (imageUrl != null) {
			Uri uri = Uri.parse(imageUrl);
			if (uri != null && uri.isHierarchical()) {
				return uri.getQueryParameter("src");
			}
		}

		return null;
	}
	/**
	 * Set image url of this element
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	
	// ---- permission flags methods ----//

	public boolean canCopy() {
		return canCopy;
	}

	public void setCanCopy(boolean canCopy) {
		this.canCopy = canCopy;
	}

	public boolean canEditAssets() {
		return canEditAssets;
	}

	public void setCanEditAssets(boolean canEditAssets) {
		this.canEditAssets = canEditAssets;
	}

	public boolean canEditMetadata() {
		return canEditMetadata;
	}

	public void setCanEditMetadata(boolean canEditMetadata) {
		this.canEditMetadata = canEditMetadata;
	}

	public boolean canEditThumbnail() {
		return canEditThumbnail;
	}

	public void setCanEditThumbnail(boolean canEditThumbnail) {
		this.canEditThumbnail = canEditThumbnail;
	}

	public boolean canEditWatermarks() {
		return canEditWatermarks;
	}

	public void setCanEditWatermarks(boolean canEditWatermarks) {
		this.canEditWatermarks = canEditWatermarks;
	}

	
	// ---- custom field methods ----//
	public void addCustomField(String key, String value) {
		// A repeated key replaces the earlier value.
		customFields.put(key, value);
	}
	
	public void addCustomArray(String key, SearchableList value) {
		customArrays.put(key, value);
	}
	
	public void addCustomObject(String key, SearchableMap value) {
		customObjects.put(key, value);
	}
	
	/**
	 * @return map of custom fields of this element
	 */
	public Map<String, String> getCustomFields() {
		// Returns the internal map itself, so changes a caller makes alter this element's metadata
		// and its search results.
		return customFields;
	}
	
	/**
	 * @return map of custom arrays of this element
	 */
	public Map<String, SearchableList> getCustomArrays() {
		return customArrays;
	}
	
	/**
	 * @return map of custom objects of this element
	 */
	public Map<String, SearchableMap> getCustomObjects() {
		return customObjects;
	}
	
	/**
	 * Fills custom fields, arrays and objects from a json object string; parse errors are logged.
	 * @param json json object of element metadata
	 */
	public void populateMetadataFromJson(String json) {
		// Null or empty text does nothing. Entries already present are kept, and a key that
		// appears again is overwritten.
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				JSONArray arr = jsonObject.names();
				// An object with no keys has no names array, so there is nothing to add.
				if (arr == null)
					return;
				String customFieldKey;
				for (int i = 0; i < arr.length(); i++) {
					customFieldKey = arr.getString(i);
					final Object o = jsonObject.get(customFieldKey);
					// Arrays become lists, objects become flat maps, and any other value is stored
					// as its text, so true becomes "true".
					if (o instanceof JSONArray) {
						addCustomArray(customFieldKey,getCustomArrayFromJson((JSONArray) o));
					} else if (o instanceof JSONObject) {
						addCustomObject(customFieldKey,getCustomObjectFromJson((JSONObject) o));
					} else {
						customFields.put(customFieldKey, o.toString());
					}
				}
			} catch (JSONException e){
				// Parse errors are only logged, so entries added before the failing key stay in
				// place.
				Logger.getLogger().e(e);
			}
		}
	}

	/**
	 * An empty JSON array yields an empty list rather than null.
	 */
	private SearchableList getCustomArrayFromJson(JSONArray array) throws JSONException {
    	if (array.length() == 0)
    		return new SearchableList();

    	// The first entry decides the list kind. If it is an object, every entry is read with
    	// getJSONObject, so a later non-object throws JSONException to populateMetadataFromJson.
    	if (array.get(0) instanceof JSONObject) {
    		final SearchableList arrayObjects = new SearchableList();
    		for (int i = 0; i < array.length(); i++)
				arrayObjects.add(getCustomObjectFromJson(array.getJSONObject(i)));
    		return arrayObjects;
    	} else {
    		// Entries are read with optString, so [1,"a"] becomes "1" and "a", and nested
    		// structures become their JSON text.
    		final SearchableList stringArray = new SearchableList();
    		for (int i = 0; i < array.length(); i++)
    			stringArray.add(array.optString(i));
    		return stringArray;
    	}
	}

	/**
	 * Values are read with optString, so {"a":1,"b":{"c":2}} gives a="1" and b set to the text
	 * {"c":2}.
	 */
	private SearchableMap<String, String> getCustomObjectFromJson(JSONObject object) throws JSONException {
    	final SearchableMap<String, String> customObject = new SearchableMap<String, String>();
    	final JSONArray propertyNames = object.names();
    	if (propertyNames == null)
    		return customObject;
    	for (int propertyNameIndex = 0; propertyNameIndex < propertyNames.length(); propertyNameIndex++) {
    		final String propertyName = propertyNames.getString(propertyNameIndex);
    		customObject.put(propertyNames.getString(propertyNameIndex), object.optString(propertyName));
    	}
    		
    	return customObject;
	}
	
	/**
	 * Produces json string from elements metadata
	 */
	public String getJsonForMetadata(){
		// Writes fields, then objects, then arrays into a single JSON object. Any exception is
		// logged, the writer is closed in finally, and whatever text reached the StringWriter is
		// returned.
		final StringWriter sw = new StringWriter();
		final JsonWriter jw = new JsonWriter(sw);
		try {
			jw.beginObject();
			JsonPiecesHelper.writeCustomFields(jw, getCustomFields());
			JsonPiecesHelper.writeCustomObjects(jw, getCustomObjects());
			JsonPiecesHelper.writeCustomArrays(jw, getCustomArrays());
			jw.endObject();
			jw.flush();
		} catch (Exception e) {
			Logger.getLogger().e(e);
		} finally {
			Utils.close(jw);
		}
		return sw.toString();
	}
	
	/**
	 * @param fieldKey key of metadata field
	 * @return value of metadata field where the name of case equals input key
	 */
	public String getValueByKey(String fieldKey) throws IOException {
		// A custom field takes priority over the built-in property of the same name, so a custom
		// "title" hides getTitle. Unknown keys throw IOException, which containsEntityGeneral
		// treats as no match.
		String value = customFields.get(fieldKey);
		if (value != null)
			return value;
		else if ("name".equals(fieldKey) || "filename".equals(fieldKey) || "title".equals(fieldKey))
			return getTitle();
		else if ("slug".equals(fieldKey))
			return slug;
		else if ("parentSlug".equals(fieldKey))
			return parentSlug;
		else if ("statusLabel".equals(fieldKey))
			return statusLabel;
		else if ("keywords".equals(fieldKey))
			return keywords;
		else if ("description".equals(fieldKey))
			return getDescription();
		else
			throw new IOException("Unknown AbstractElement property");
	}

	/**
	 *
	 * @param key metadata field key.
	 * @param value the value to be compare with.
	 * @param comparator used type (equals, begins, ends, contains)
	 * @return true if field value contained this value
	 */
	public boolean containsEntity(String key, String value, Comparator comparator) {
		// An empty or null search value never matches any key.
		if (TextUtils.isEmpty(value)) return false;

		// "text" matches any metadata value or any general property, and "pathSlug" matches only
		// hierarchy ids. Other keys try the custom metadata first and then the named property.
		if ("text".equals(key))
			return containsAnyEntityMetadata(value, comparator) || containsAnyEntityGeneral(value, comparator);

		if ("pathSlug".equals(key))
			return searchHierarchy(value, comparator);

		if (containsEntityMetadata(key, value, comparator))
			return true;

		return containsEntityGeneral(key, value, comparator);
	}
	
	/**
	 *
	 * @param key metadata field key.
	 * @param value the value to be compare with.
	 * @param scheme communication scheme object depending on media server configuration.
     * @return true if field value contained this value
     */
    public boolean containsInteractivesMetadata(String key, String value, Scheme scheme) {
    	// Matches by equality first. Failing that, a thumbnailUrl key is compared
    	// case-insensitively to the scheme's text plus "image/" plus the slug.
    	if (containsEntity(key, value, Criterion.EQUALS.getComparator()))
    		return true;
    	
    	if ("thumbnailUrl".equalsIgnoreCase(key))
    		return value.equalsIgnoreCase(scheme + "image/" + this.slug);
    	else
    		return false;
    }

    private boolean containsEntityMetadata(String key, String value, Comparator comparator) {
		if ("text".equals(key)) {
			return containsAnyEntityMetadata(value, comparator) || containsAnyEntityGeneral(value, comparator);
		}
		
		String tmp;
		// Checks the scalar field, then the values of a custom object, then the values of a custom
		// array, all under the exact key.
		tmp = customFields.get(key);
		if (tmp != null) {
			if (comparator.fits(tmp, value, true)) return true;
		}
		
		SearchableMap objectValue = customObjects.get(key);
		if (objectValue != null) {
			for(Object object: objectValue.getSearchValues()) {
				// Search values are cast to String, so the maps must only produce string search
				// values.
				if (comparator.fits((String) object, value, true)) return true;
			}
		}
		
		SearchableList arrayValue = customArrays.get(key);
		if (arrayValue != null && !arrayValue.isEmpty()) {
			for(Object object: arrayValue.getSearchValues()) {
				if (comparator.fits((String) object, value, true)) return true;
			}
		}
		
		// "object.property" keys look inside custom objects and arrays of objects
		String[] objectProperty = key.split(Pattern.quote("."));
		if (objectProperty.length == 2 ) {
			objectValue = customObjects.get(objectProperty[0]);
			if (objectValue != null && !objectValue.isEmpty()) {
				Object customValue = objectValue.get(objectProperty[1]);
				if (customValue != null) {
					if (comparator.fits(customValue.toString(), value, true)) return true;
				}
			}
			
			arrayValue = customArrays.get(objectProperty[0]);
			if (arrayValue != null && !arrayValue.isEmpty()) {
				for(Object object: arrayValue) {
					if (object instanceof SearchableMap) {
						final Object customValue = ((SearchableMap) object).get(objectProperty[1]);
						if (customValue != null) {
							if (comparator.fits(customValue.toString(), value, true)) return true;
						}
					} else 
						return false;
				}
			}
		}
	    
		return false;
	}

    private boolean containsAnyEntityMetadata(String value, Comparator comparator) {
    	// Pools the search values of all three maps and returns true on the first one the
    	// comparator accepts.
    	final List<Object> valuesCollection = new ArrayList<Object>();
    	valuesCollection.addAll(customFields.getSearchValues());
    	valuesCollection.addAll(customObjects.getSearchValues());
    	valuesCollection.addAll(customArrays.getSearchValues());
    	
		for (Object object: valuesCollection) {
			if (comparator.fits((String) object, value, true)) 
				return true;
		}
		return false;
	}
	
	private boolean containsEntityGeneral(String key, String value, Comparator comparator) {
		final String fieldValue;
		try {
			// Unknown keys "_recommended" and "_viewed" count as a match; any other unknown key is
			// logged and does not match.
			fieldValue = getValueByKey(key);
		} catch (IOException e) {
			if ("_recommended".equals(key))
				return true;
			if ("_viewed".equals(key))
				return true;
			L.w(e);
			return false;
		}
		// An empty property value never matches.
		if (TextUtils.isEmpty(fieldValue)) return false;
		return comparator.fits(fieldValue, value, true);
	}

	private boolean containsAnyEntityGeneral(String value, Comparator comparator) {
		// Tries title, slug, parentSlug, statusLabel, keywords and description in that order, and
		// lastly the hierarchy ids.
		if (comparator.fits(getTitle(), value, true))
			return true;
		if (comparator.fits(slug, value, true))
			return true;
		if (comparator.fits(parentSlug, value, true))
			return true;
		if (!TextUtils.isEmpty(statusLabel)) {
			if (comparator.fits(statusLabel, value, true))
				return true;
		}
		if (!TextUtils.isEmpty(keywords)) {
			if (comparator.fits(keywords, value, true))
				return true;
		}
		
		String description = getDescription();
		if (!TextUtils.isEmpty(description)) {
			if (comparator.fits(description, value, true))
				return true;
		}
		
		return searchHierarchy(value, comparator);
	}

	public void setHierarchy(String hierarchy) {
		this.hierarchy = hierarchy;
	}

	public String getHierarchy() {
		return hierarchy;
	}
	
	/**
	 * Malformed hierarchy text, or an entry that is not an object or has no "id", ends the search
	 * with false.
	 */
	public boolean searchHierarchy(String value, Comparator comparator){
		try {
			JSONArray array = new JSONArray(hierarchy);
			for (int index = 0; index < array.length(); index++) {
				JSONObject object = array.getJSONObject(index);
				if (comparator.fits(object.getString("id"), value, true))
					return true;
			}
		} catch (JSONException ignored) {}
		
		return false;
	}

	/**
	 * A channel gives "folder". A document gives "file", its lowercased type name, and then
	 * "image", "link" for HTML, or "document". An episode gives "file" and its lowercased item
	 * type. Anything else gives an empty list.
	 */
	public List<String> getSearchableTypes(){
		if (this.isChannel()) {
			return Arrays.asList("folder");
		}
		Document document = (this instanceof Document) ? (Document) this : null; 
		
		if (document != null) {
			if (document.isImage()) {
				return Arrays.asList("file", document.docType.toString().toLowerCase(),
						"image");
			}
			else if (document.isDocument()) {
				return Arrays.asList("file", document.docType.toString().toLowerCase(),
						document.docType.equals(DocumentType.HTML)?"link":"document");
			}
		}
		
		Episode episode = (this instanceof Episode) ? (Episode) this : null; 
		if (episode != null) {
			return Arrays.asList("file", episode.getItemType().toString().toLowerCase());
		}
		
		return new ArrayList<String>();
	}

	/**
	 * Each subclass persists itself; discardIsNew relies on it.
	 */
	public abstract void saveToDatabase();

	/**
	 * Each subclass writes its own JSON form, given the scheme and the slug of the channel it is
	 * shown in.
	 */
	public abstract void toJsonObject(JsonWriter writer, Scheme scheme, String channelSlug) throws IOException, JSONException;

}
