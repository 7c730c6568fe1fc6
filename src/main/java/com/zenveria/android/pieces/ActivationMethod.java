/*
 * Describes how a user's service is activated, and URL is the only kind so far. An instance is
 * built either from SAX attributes through parse or from JSON through the Gson adapter. Both read
 * the "type" value and build a UrlActivationMethod for it.
 */
package com.zenveria.android.pieces;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.annotations.JsonAdapter;

import org.xml.sax.Attributes;

/**
 * How a user's service is activated. Stored as JSON with the user's services: read back as the class of its type.
 */
@JsonAdapter(ActivationMethod.JsonReader.class)
public class ActivationMethod {

	public static enum Type {
		URL;

		/**
		 * Matches "url" in any letter case; null or any other text returns defaultValue.
		 */
		public static Type valueOf(String name, Type defaultValue) {
			if ("url".equalsIgnoreCase(name)) {
				return URL;
			}
			
			return defaultValue;
		}
	}

	protected final Type type;

	protected ActivationMethod(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	public static ActivationMethod parse(Attributes attrs) {
		// A missing or unrecognised type returns null instead of throwing.
		ActivationMethod.Type methodType = Type.valueOf(attrs.getValue("type"), null);
		if (methodType != null) {
			switch (methodType) {
			case URL:
				return UrlActivationMethod.parseInternal(attrs);
			}
		}
		
		return null;
	}

	static class JsonReader implements JsonDeserializer<ActivationMethod> {
		@Override
		public ActivationMethod deserialize(JsonElement json, java.lang.reflect.Type typeOfT,
				JsonDeserializationContext context) {
			// Uses the enum's built-in valueOf, which accepts only the exact name "URL" and throws
			// IllegalArgumentException on other text.
			switch (Type.valueOf(json.getAsJsonObject().get("type").getAsString())) {
			case URL:
				return context.deserialize(json, UrlActivationMethod.class);
			}
			return null;
		}
	}

	public static class UrlActivationMethod extends ActivationMethod {
		private String activationUrl;
		private String deactivationUrl;

		public UrlActivationMethod() {
			super(ActivationMethod.Type.URL);
		}

		public String getActivationUrl() {
			return activationUrl;
		}

		public String getDeactivationUrl() {
			return deactivationUrl;
		}

		public static UrlActivationMethod parse(Attributes attrs) {
			ActivationMethod.Type methodType = ActivationMethod.Type.valueOf(attrs.getValue("type"), null);
			// Unlike the base parse, a missing or non-url type throws IllegalArgumentException
			// here.
			if (ActivationMethod.Type.URL != methodType) {
				throw new IllegalArgumentException("type != url");
			}
			
			return parseInternal(attrs);
		}
		
		private static UrlActivationMethod parseInternal(Attributes attrs) {
			UrlActivationMethod result = new UrlActivationMethod();
			
			// Either URL is null when its attribute is absent.
			result.activationUrl = attrs.getValue("activationUrl");
			result.deactivationUrl = attrs.getValue("deactivationUrl");
			return result;
		}

		@Override
		public String toString() {
			return "UrlActivationMethod[" +
					"activationUrl=" + activationUrl +
					",deactivationUrl=" + deactivationUrl +
					"]";
		}
	}
}
