/*
 * A Note that also carries a NotSynchronizedStatus, a numeric id and a local innerSlug, so a note
 * can be told apart before it has a slug. The factories differ in where identity comes from.
 * create makes a fresh random innerSlug and leaves slug null, createByDBEntry restores both from
 * stored values, and createFromNote copies an existing note but gives it a new innerSlug. equals
 * prefers slug and falls back to innerSlug.
 */
package com.zenveria.android.pieces;

import android.text.TextUtils;

import com.zenveria.android.enums.NotSynchronizedStatus;
import com.zenveria.android.model.ItemId;

import java.util.UUID;

public class NotSynchronizedNote extends Note {
	private final int id;
	private final String innerSlug;
	private NotSynchronizedStatus status;
	
	public static NotSynchronizedNote create(ItemId itemId, String text, NotSynchronizedStatus status) {
		return createImpl(itemId, null, UUID.randomUUID().toString(), text, status, 0);
	}

	public static NotSynchronizedNote createByDBEntry(ItemId itemId, String slug, String innerSlug,
			String text, NotSynchronizedStatus status, int id) {
		return createImpl(itemId, slug, innerSlug, text, status, id);
	}
	
	public static NotSynchronizedNote createFromNote(Note note, NotSynchronizedStatus status) {
        UUID innerSlug = UUID.randomUUID(); 
		NotSynchronizedNote newNote = new NotSynchronizedNote(status, 0
				, innerSlug.toString());
		newNote.contentSourceSlug = note.contentSourceSlug;
		newNote.parentSlug = note.parentSlug;
		newNote.slug = note.slug;

		// copy brings over every remaining field, including user, but not the three identity slugs
		// set just above.
		newNote.copy(note);
		return newNote;
	}

	/**
	 * Fills identity from the ItemId. slug is set only when non-empty, so a null or "" argument
	 * leaves slug null and equality then rests on innerSlug.
	 */
	public static NotSynchronizedNote createImpl(ItemId itemId, String slug, String innerSlug,
			String text, NotSynchronizedStatus status, int id) {
		NotSynchronizedNote note = new NotSynchronizedNote(status, id, innerSlug);
        note.contentSourceSlug = itemId.getContentSourceSlug();
		note.user = itemId.getUserId(); 
		note.parentSlug = itemId.getItemSlug();
		note.text = text;
		if (!TextUtils.isEmpty(slug)) {
			note.slug = slug;
		}
		return note;
	}
	
	private NotSynchronizedNote(NotSynchronizedStatus status, int id, String innerSlug) {
		this.status = status;
		this.id = id;
		this.innerSlug = innerSlug;
	}
	
	public NotSynchronizedStatus getStatus() {
		return status;
	}
	
	public void setStatus(NotSynchronizedStatus status) {
		this.status = status;
	}
	
	public int getId() {
		return id;
	}
	
	public void setSlug(String slug) {
		this.slug = slug;
	}

    /**
     * A note with a slug equals any Note with the same slug. Without one, only another
     * NotSynchronizedNote with the same innerSlug matches.
     */
    @Override
    public boolean equals(Object o) {
    	if (o == null) return false;
    	if (o == this) return true;
		if (!(o instanceof Note)) return false;		
    	
		if (slug == null) {
    		if (o instanceof NotSynchronizedNote && innerSlug != null) {
    			return innerSlug.equals(((NotSynchronizedNote)o).innerSlug);
    		} else return false;
    	} else {
    		return slug.equals(((Note)o).slug);
    	}
    }

	public String getInnerSlug() {
		return innerSlug;
	}
}
