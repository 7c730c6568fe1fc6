package com.zenveria.android.network.handler;

import android.text.TextUtils;

import com.zenveria.android.Zenveria;
import com.zenveria.android.exception.AuthenticationException;
import com.zenveria.android.exception.UnexpectedResponseException;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.network.NetworkManager;
import com.zenveria.android.network.parser.NoteParser;
import com.zenveria.android.pieces.Note;
import com.zenveria.android.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import okhttp3.Response;

/**
 * Notes API calls: sync, add, edit, delete and revision updates. Each one first calls refreshToken
 * and sends a mandatory auth token.
 */
public class NotesHandler extends NetworkHandler {

	@Inject
	transient ISettingsManager settingsManager;

	public NotesHandler(NetworkManager networkManager) {
		super(networkManager);
		Zenveria.getComponent().inject(this);
	}

	/**
	 * Synchronize all notes that has content slug and user context as same as in itemId. <br/>
	 * Saves received notes into Database.
	 * 
	 * @param itemId ItemId with required filter
	 * @return List of notes 
	 * @throws AuthenticationException
	 * @throws IOException
	 */
	public List<Note> synchronizeNotes(ItemId itemId) throws AuthenticationException, IOException {
		refreshToken();
		// The item slug limits the fetch to one item's notes within the given source and user
		// context.
		NetworkManager.ApiUrlHolder holder = networkManager.new ApiUrlHolder("Zenveria.Notes.GetNotes").addAuthTokenMandatory()
			.addParam("source", itemId.getContentSourceSlug())
			.addParam("user_context", itemId.getUserId())
			.addParam("slug", itemId.getItemSlug());

		Response httpResponse = networkManager.openHttpPostConnection(holder, true);
		List<Note> notes;
		try {
			NoteParser parser = new NoteParser(itemId);
			notes = parser.parseNotesStream(httpResponse.body().byteStream());
			// Saved before the response is closed. A parse or save failure throws, and nothing is
			// returned.
			databaseManager.saveNotesToDatabase(notes);
		} finally {
			Utils.close(httpResponse);
		}
		return notes;
	}

	/**
	 * Adds the note with the specified note text and note itemId.<br/>
	 * 
	 * @param noteText Note text
	 * @param itemId  ItemId related to added note 
	 * @return Added note.
	 * @throws AuthenticationException
	 * @throws IOException
	 */
	public Note addNote(String noteText, ItemId itemId) throws AuthenticationException, IOException {
		refreshToken();
		// visibility is sent as the user id, the same value as user_context.
		NetworkManager.ApiUrlHolder holder = networkManager.new ApiUrlHolder("Zenveria.Notes.AddNote").addAuthTokenMandatory()
			.addParam("source", itemId.getContentSourceSlug())
			.addParam("user_context", itemId.getUserId())
			.addParam("slug", itemId.getItemSlug())
			.addParam("visibility", itemId.getUserId())
			.addParam("noteText", noteText);

		Response httpResponse = networkManager.openHttpPostConnection(holder, true);
		List<Note> notes;
		try {
			NoteParser parser = new NoteParser(itemId);
			notes = parser.parseNotesStream(httpResponse.body().byteStream());
			// The reply must hold exactly the added note, or the call throws with the HTTP status
			// code. Unlike synchronizeNotes, nothing is saved to the database.
			if (notes.size() != 1) {
				throw new UnexpectedResponseException(httpResponse.code());
			}
		} finally {
			Utils.close(httpResponse);
		}
		
		return notes.get(0);
	}

	/**
	 * Updates the specified <code>note</code> and copies the edited note from the response into it. <br/>
	 * 
	 * @param note Note that will be updated
	 * @param noteText Note text
	 * @param itemId ItemId related to updating note 
	 * @throws AuthenticationException
	 * @throws IOException
	 */
	public void editNote(Note note, String noteText, ItemId itemId) throws AuthenticationException, IOException {
		refreshToken();
		// Targets the note by its own slug, not the item slug from itemId.
		NetworkManager.ApiUrlHolder holder = networkManager.new ApiUrlHolder("Zenveria.Notes.EditNote").addAuthTokenMandatory()
			.addParam("source", itemId.getContentSourceSlug())
			.addParam("user_context", itemId.getUserId())
			.addParam("slug", note.getSlug())
			.addParam("visibility", itemId.getUserId())
			.addParam("noteText", noteText);

		Response httpResponse = networkManager.openHttpPostConnection(holder, true);
		Note newNote = null;
		List<Note> notes;
		try {
			NoteParser parser = new NoteParser(itemId);
			notes = parser.parseNotesStream(httpResponse.body().byteStream());
		} finally {
			Utils.close(httpResponse);
		}
		
		// Runs after close. code() only reads the status line already received, so it still works
		// here.
		if (notes.size() != 1) {
			throw new UnexpectedResponseException(httpResponse.code());
		} else {
			newNote = notes.get(0);
			// The reply must be the same note. A different slug throws instead of overwriting the
			// caller's note.
			if (!newNote.getSlug().equals(note.getSlug())) {
				throw new UnexpectedResponseException(httpResponse.code());
			}
		}

		// Updates the caller's object in place; nothing is returned.
		note.copy(newNote);
	}

	/**
	 * Deletes the specified <code>note</code>.<br/>
	 * 
	 * @param note Note that will be deleted 
	 * @param itemId ItemId related to removing note 
	 * @throws AuthenticationException
	 * @throws IOException
	 */
	public void deleteNote(Note note, ItemId itemId) throws AuthenticationException, IOException {
		refreshToken();
		// Same request shape as an edit, without visibility and text.
		NetworkManager.ApiUrlHolder holder = networkManager.new ApiUrlHolder("Zenveria.Notes.DeleteNote").addAuthTokenMandatory()
			.addParam("source", itemId.getContentSourceSlug())
			.addParam("user_context", itemId.getUserId())
			.addParam("slug", note.getSlug());

		Response httpResponse = networkManager.openHttpPostConnection(holder, true);
		Note newNote = null;
		List<Note> notes;
		try {
			NoteParser parser = new NoteParser(itemId);
			notes = parser.parseNotesStream(httpResponse.body().byteStream());
		} finally {
			Utils.close(httpResponse);
		}
		
		// The reply must echo exactly the deleted note, which is then copied into the caller's
		// note as in an edit.
		if (notes.size() != 1) {
			throw new UnexpectedResponseException(httpResponse.code());
		} else {
			newNote = notes.get(0);
			if (!newNote.getSlug().equals(note.getSlug())) {
				throw new UnexpectedResponseException(httpResponse.code());
			}
		}

		note.copy(newNote);
	}

	/**
	 * Fetches note changes since revisionId; a null or empty revisionId leaves the parameter out.
	 * Parsed entries are returned, and the new revision id goes into device settings.
	 */
	public List<String> getNotesUpdate(String siloSlug, String userId, String revisionId) throws AuthenticationException, IOException {
		refreshToken();
		NetworkManager.ApiUrlHolder holder = networkManager.new ApiUrlHolder("Zenveria.Notes.Updates").addAuthTokenMandatory()
				.addParam("source", siloSlug).addParam("user_context", userId);
		if (!TextUtils.isEmpty(revisionId)) {
			holder.addParam("revisionId", revisionId);
		}

		Response httpResponse = networkManager.openHttpPostConnection(holder, true);

		List<String> outBroadcastNotes = new ArrayList<String>();
		String newRevisionId;
		try {
			NoteParser parser = new NoteParser(null);
			newRevisionId = parser.parseNotesUpdateStream(httpResponse.body().byteStream(), outBroadcastNotes);
		} finally {
			Utils.close(httpResponse);
		}
		// Stored only after the response is parsed and closed, so a failed fetch keeps the
		// previous revision id.
		settingsManager.getLastActiveDeviceSettings().setNotesRevisionId(newRevisionId);
		return outBroadcastNotes;
	}
}
