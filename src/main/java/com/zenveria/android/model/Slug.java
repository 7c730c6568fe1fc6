/*
 * Pairs a slug string with its SlugType. Both values are set by the constructor, and no setters
 * exist.
 */
package com.zenveria.android.model;

import com.zenveria.android.enums.SlugType;

public class Slug {
	
	private String value;
	private SlugType type;
	
	public Slug(String slugValue, SlugType slugType) {
		value = slugValue;
		type = slugType;
	}
	public String getValue() {
		return value;
	}
	public SlugType getType() {
		return type;
	}
}
