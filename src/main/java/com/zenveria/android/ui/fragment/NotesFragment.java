/*
 * Shows the notes attached to one ItemId in a swipe-to-refresh list, with two floating buttons
 * placed in the host activity's container for adding a note and deleting all notes. fillNotes is
 * the single reload path. It runs a FutureTask on the network executor that asks NotesProvider for
 * the notes, replaces the shared notes list if the result differs, rebuilds the adapter on the UI
 * thread, then saves the list to the database. Add, edit and delete each call the provider on the
 * thread pool and then call fillNotes on the UI thread if the activity is still alive.
 * onShow(true), called from onResume when the holder reports its drawer open, starts a load and
 * reveals the buttons; onPause hides them.
 */
package com.zenveria.android.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.network.provider.NotesProvider;
import com.zenveria.android.pieces.Note;
import com.zenveria.android.ui.activity.FloatingActionButtonContainerHolder;
import com.zenveria.android.ui.activity.NoteZenveriaActivity;
import com.zenveria.android.ui.adapter.NotesAdapter;
import com.zenveria.android.ui.dialog.AddNoteDialogFragment;
import com.zenveria.android.ui.dialog.AlertDialogFragment;
import com.zenveria.android.ui.widget.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

import javax.inject.Inject;

/**
 * Acts as the refresh listener for its own SwipeRefreshLayout and as the listener for both
 * delete-confirmation dialogs, which it tells apart by fragment tag.
 */
public class NotesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AlertDialogFragment.Listener {

	/**
	 * Set by NotesFragment_MembersInjector; updateNotes uses it to persist each loaded list.
	 */
	@Inject
	transient IDatabaseManager databaseManager;

	private static final Logger L = Logger.getLogger(NotesFragment.class);

	private static final String NOTES_EXTRA = "notesExtra";

	/**
	 * Key under which deleteNote stores the note in the dialog's arguments, so onAlertDialogClick
	 * can read it back when the dialog answers.
	 */
	private static final String ARG_NOTE = "argNote";

	private static final String ARG_ITEM_ID = "itemId";

	/**
	 * The two dialog tags are the only way onAlertDialogClick knows which confirmation was
	 * answered.
	 */
	private static final String TAG_DELETE_NOTES_DIALOG = "deleteNotesDialog";

	private static final String TAG_DELETE_NOTE_DIALOG = "deleteNoteDialog";

	protected ListView listView;

	/**
	 * Written from the executor thread in fillNotes while the adapter reads it on the UI thread; a
	 * copy-on-write list lets readers iterate while it is replaced without a
	 * ConcurrentModificationException.
	 */
	protected final List<Note> notes = new CopyOnWriteArrayList<Note>();

	private final NotesProvider notesProvider = NotesProvider.getInstance();

	/**
	 * Read from the arguments in onCreate; if still null, getItemId fills it from the host
	 * activity.
	 */
	private ItemId itemId;

	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * The ItemId goes into the arguments rather than a field so it survives the fragment being
	 * re-created; onCreate reads it back.
	 */
	public static NotesFragment newInstance(ItemId itemId) {
		NotesFragment fragment = new NotesFragment();

		Bundle args = new Bundle();
		args.putParcelable(ARG_ITEM_ID, itemId);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.notes_fragment, container, false);
		listView = (ListView) view.findViewById(R.id.notes_list_view);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		// setupListView must come after both views are looked up, because it installs listeners on
		// them.
		setupListView();
		return view;
	}

	private void setupListView() {
		final FragmentActivity activity = getActivity();
		if (listView == null || activity == null) {
			return;
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				onNoteClick(position);
			}
		});

		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_blue_bright, android.R.color.holo_blue_light, android.R.color.holo_blue_bright);
	}

	@Override
	public void onRefresh() {
		fillNotes();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the fragment was built by newInstance: with no arguments Bundle, getArguments
		// returns null and this line throws.
		itemId = getArguments().getParcelable(ARG_ITEM_ID);
		if (savedInstanceState != null) {
			// The cast matches onSaveInstanceState, which always stores an ArrayList under
			// NOTES_EXTRA.
			notes.addAll((ArrayList<Note>) savedInstanceState.getSerializable(NOTES_EXTRA));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The buttons attach to a container owned by the activity, so they are built only once the
		// activity exists.
		initAddNoteButton();
		initDeleteNotesButton();
	}

	@Override
	public void onResume() {
		super.onResume();
		final FragmentActivity activity = getActivity();
		// Only a holder activity whose drawer is reported open triggers a load and shows the
		// buttons; otherwise they stay hidden from their initial setup.
		if (activity instanceof FloatingActionButtonContainerHolder) {
			boolean isDrawerOpen = ((FloatingActionButtonContainerHolder) activity).isDrawerOpen();
			if (isDrawerOpen) {
				onShow(true);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Passing false only hides the buttons; no load is started.
		onShow(false);
	}

	/**
	 * Asynchronous: returns at once, and all later work happens in done() on the network executor
	 * thread.
	 */
	public void fillNotes() {
		final FutureTask<List<Note>> futureTask = new FutureTask<List<Note>>(new Callable<List<Note>>() {
			public List<Note> call() throws Exception {
				return loadNotes();
			}
		}) {
			protected void done() {

				try {
					List<Note> result = get();

					// List.equals compares element by element with Note.equals, so an identical
					// reload leaves the list untouched; a null result keeps the current notes.
					if (result != null && !result.equals(notes)) {
						notes.clear();
						notes.addAll(result);
					}

					Activity activity = getActivity();
					// done() runs off the main thread, so the views are touched only through
					// runOnUiThread, and only while a view and an activity exist.
					if (listView != null && activity != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								updateListView();
							}
						});
					}
					// Reached on every successful get(), changed or not, so the spinner is stopped
					// and the database written after each load.
					updateNotes(notes);
				} catch (Exception e) {
					L.w(e);
				}
			}
		};

		Zenveria.getNetworkExecutor().submit(futureTask);
	}

	/**
	 * Builds a new adapter over the shared list each time and hides the ListView when the list is
	 * empty.
	 */
	private void updateListView() {
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}

		NotesAdapter notesAdapter = new NotesAdapter(activity, notes);
		listView.setAdapter(notesAdapter);
		boolean noNotes = notes == null || notes.isEmpty();
		int listVisibility = noNotes ? View.GONE : View.VISIBLE;
		listView.setVisibility(listVisibility);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Copied into an ArrayList because onCreate casts the restored value to ArrayList.
		if (notes != null) {
			ArrayList<Note> list = new ArrayList<>();
			list.addAll(notes);
			outState.putSerializable(NOTES_EXTRA, list);
		}
	}

	/**
	 * Called from the executor thread; postDelayed is safe to call from there and stops the
	 * spinner on the UI thread 1000 ms later, then the list is saved.
	 */
	public void updateNotes(List<Note> updatedNotes) {
		swipeRefreshLayout.postDelayed(new Runnable() {
			public void run() {
				swipeRefreshLayout.setRefreshing(false);
			}
		}, 1000);

		databaseManager.saveNotesToDatabase(updatedNotes);
	}

	/**
	 * Runs on the network executor thread via fillNotes; getItemId may resolve the id from the
	 * activity here.
	 */
	public List<Note> loadNotes() {
		return notesProvider.getNotes(getItemId());
	}

	private void onNoteClick(int position) {

	}

	/**
	 * newNote must not be null. Text is trimmed first, so "  " becomes "" and only the empty-note
	 * toast is shown; otherwise the insert runs on the thread pool and is followed by a reload.
	 */
	public void addNewNote(final String newNote) {
		final FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}

		final String noteText = newNote.trim();

		if (TextUtils.isEmpty(noteText)) {
			Toast.makeText(activity, R.string.error_empty_note, Toast.LENGTH_SHORT).show();
			return;
		}

		Zenveria.getThreadPoolExecutor().execute(new Runnable() {
			@Override
			public void run() {
				notesProvider.insertNewNote(noteText, getItemId());
				Activity activityRef = getActivity();
				// A detached fragment or a finishing activity skips the reload; the insert has
				// already happened.
				if (activityRef == null || activityRef.isFinishing()) {
					return;
				}

				activityRef.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						fillNotes();
					}
				});
			}
		});
	}

	/**
	 * Same flow as addNewNote: trim, reject empty text with a toast, edit on the thread pool, then
	 * reload if the activity is alive.
	 */
	public void editNote(final Note note, final String newText) {
		final FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}

		final String noteText = newText.trim();

		if (TextUtils.isEmpty(noteText)) {
			Toast.makeText(activity, R.string.error_empty_note, Toast.LENGTH_SHORT).show();
			return;
		}

		Zenveria.getThreadPoolExecutor().execute(new Runnable() {
			@Override
			public void run() {
				notesProvider.editNote(note, noteText, getItemId());
				Activity activityRef = getActivity();
				if (activityRef == null || activityRef.isFinishing()) {
					return;
				}

				activityRef.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						fillNotes();
					}
				});
			}
		});
	}

	/**
	 * Only asks for confirmation. The note travels in the dialog's own arguments, which relies on
	 * AlertDialogFragment.newInstance having set a Bundle, and the delete happens in
	 * onAlertDialogClick.
	 */
	public void deleteNote(final Note note) {
		final FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}

		Resources resources = getResources();
		AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(resources.getString(R.string.delete_note_title), resources.getString(R.string.delete_note));
		dialogFragment.setListener(this);
		final Bundle args = dialogFragment.getArguments();
		args.putParcelable(ARG_NOTE, note);
		dialogFragment.show(activity.getSupportFragmentManager(), TAG_DELETE_NOTE_DIALOG);
	}

	/**
	 * Confirmation for removing every note of this item; the work happens in onAlertDialogClick
	 * under TAG_DELETE_NOTES_DIALOG.
	 */
	public void deleteNotes() {
		final FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		Resources resources = getResources();
		AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(resources.getString(R.string.delete_notes_title), resources.getString(R.string.delete_notes));
		dialogFragment.setListener(this);
		dialogFragment.show(activity.getSupportFragmentManager(), TAG_DELETE_NOTES_DIALOG);
	}

	@Override
	public void onAlertDialogClick(AlertDialogFragment alertDialogFragment, int which) {
		String tag = alertDialogFragment.getTag();

		if (TAG_DELETE_NOTE_DIALOG.equals(tag)) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				final Bundle args = alertDialogFragment.getArguments();
				final Note note = args.getParcelable(ARG_NOTE);
				Zenveria.getThreadPoolExecutor().execute(new Runnable() {
					@Override
					public void run() {
						notesProvider.deleteNote(note, getItemId());
						Activity activity = getActivity();
						if (activity == null || activity.isFinishing()) {
							return;
						}

						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								fillNotes();
							}
						});
					}
				});
			}
		} else if (TAG_DELETE_NOTES_DIALOG.equals(tag)) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				Zenveria.getThreadPoolExecutor().execute(new Runnable() {
					@Override
					public void run() {
						// Removes all notes of the current item, then reloads the same way as a
						// single delete.
						notesProvider.deleteNotes(getItemId());
						Activity activity = getActivity();
						if (activity == null || activity.isFinishing()) {
							return;
						}

						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								fillNotes();
							}
						});
					}
				});
			}
		}
	}

	@Override
	public void onAlertDialogCancel(AlertDialogFragment alertDialogFragment) {

	}

	/**
	 * Stays null when the activity is not a FloatingActionButtonContainerHolder or has no
	 * container; onShow checks for that.
	 */
	private FloatingActionButton addNoteButton;

	private FloatingActionButton deleteNotesButton;

	private void initAddNoteButton() {
		final FragmentActivity activity = getActivity();
		if (activity instanceof FloatingActionButtonContainerHolder) {
			View viewGroup = ((FloatingActionButtonContainerHolder) activity).getContainer();
			if (viewGroup == null) {
				return;
			}

			// Pinned top-right with a 56 top and 16 right margin; the delete button mirrors this
			// at the bottom-right.
			addNoteButton = new FloatingActionButton.Builder(activity)
					.withDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_add, null))
					.withButtonColor(Color.WHITE)
					.withGravity(Gravity.END | Gravity.TOP)
					.withMargins(0, 56, 16, 0)
					.attach((ViewGroup) viewGroup);
			// Starts hidden; only onShow(true) reveals it.
			addNoteButton.hideFloatingActionButtonImmediately();
			addNoteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Clicks that reach the button while it is hidden are ignored.
					if (addNoteButton.isHidden()) {
						return;
					}
					final FragmentManager fragmentManager = activity.getSupportFragmentManager();
					AddNoteDialogFragment newFragment = new AddNoteDialogFragment();
					newFragment.show(fragmentManager, "add_new_note");
				}
			});
		}
	}

	private void initDeleteNotesButton() {
		final FragmentActivity activity = getActivity();
		if (activity instanceof FloatingActionButtonContainerHolder) {
			View viewGroup = ((FloatingActionButtonContainerHolder) activity).getContainer();
			if (viewGroup == null) {
				return;
			}

			deleteNotesButton = new FloatingActionButton.Builder(activity)
					.withDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_delete, null))
					.withButtonColor(Color.WHITE)
					.withGravity(Gravity.END | Gravity.BOTTOM)
					.withMargins(0, 0, 16, 56)
					.attach((ViewGroup) viewGroup);
			deleteNotesButton.hideFloatingActionButtonImmediately();
			deleteNotesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (deleteNotesButton.isHidden()) {
						return;
					}

					deleteNotes();
				}
			});
		}
	}

	/**
	 * Showing always triggers a reload before the buttons appear; hiding only hides them.
	 */
	public void onShow(boolean isShow) {
		if (isShow) {
			fillNotes();
		}
		if (isShow) {
			if (addNoteButton != null) {
				addNoteButton.showFloatingActionButton();
			}
			if (deleteNotesButton != null) {
				deleteNotesButton.showFloatingActionButton();
			}
		} else {
			if (addNoteButton != null) {
				addNoteButton.hideFloatingActionButton();
			}
			if (deleteNotesButton != null) {
				deleteNotesButton.hideFloatingActionButton();
			}
		}
	}

	/**
	 * Lazily falls back to the host activity, which must then be a NoteZenveriaActivity or the
	 * cast throws. Called from worker threads as well as the UI thread.
	 */
	private ItemId getItemId() {
		if (itemId == null && getActivity() != null) {
			NoteZenveriaActivity neededActivity = (NoteZenveriaActivity) getActivity();
			itemId = neededActivity.getItemId();
		}
		return itemId;
	}
}
