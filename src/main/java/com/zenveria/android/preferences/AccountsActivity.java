/*
 * Shows the accounts bound to the default content source and lets the user unlink an account or
 * activate and deactivate its external services. On each resume a background task builds a flat
 * list of user, label and service rows, wraps it in one section of a separated adapter, and sets
 * the link button and heading text by whether any account exists. Unlinking a user goes through a
 * Handler message, a managed dialog and a delayed timer task. Deactivating a service goes through
 * an alert dialog fragment whose answer returns to onAlertDialogClick. Pending items survive
 * configuration changes, and the saved context id lets onResume detect an account switch.
 */
package com.zenveria.android.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.pieces.ActivationMethod;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.user.User;
import com.zenveria.android.pieces.user.UserService;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.activity.ContentSourcesBindingsActivity;
import com.zenveria.android.ui.activity.ZenveriaActivity;
import com.zenveria.android.ui.adapter.BindingAdapter;
import com.zenveria.android.ui.adapter.SeparatedListAdapter;
import com.zenveria.android.ui.binder.SimpleViewBinder;
import com.zenveria.android.ui.binder.ViewBinder;
import com.zenveria.android.ui.dialog.AlertDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import javax.inject.Inject;

public class AccountsActivity extends ZenveriaActivity implements AlertDialogFragment.Listener {

	/**
	 * Binds a user row. When online, a click on unlink stores the item and posts MSG_CONFIRM so
	 * the confirm dialog is shown from the handler. When offline, it shows dialog id 2 instead.
	 */
	private final class UserItemBinder extends SimpleViewBinder<UserItem> {

		@Override
		public int getViewLayoutResourceId() {
			return R.layout.accounts_user;
		}

		@Override
		public void bindView(View view, final UserItem item, int position) {
			ViewMediator mediator = ViewMediator.getMediator(view);
			mediator.setTitle(item.getTitle());

			ImageButton unlinkButton = (ImageButton) view.findViewById(R.id.btn_unlinkaccount);
			unlinkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!app.isOffline()) {
						userItemToUnlink = item;
						handler.sendEmptyMessage(MSG_CONFIRM);
					}
					else {
						showDialogSafe(2);
					}
				}
			});
		}

	}

	/**
	 * Message codes dispatched by handler. DIALOG_CONFIRM is the managed dialog id shared by
	 * showDialogSafe, onCreateDialog and removeDialog.
	 */
	private static final int MSG_CONFIRM = 1;
	private static final int MSG_NOTIFYDATASETCHANGED = 2;
	private static final int MSG_NOTIFYREFILL = 3;
	private static final int DIALOG_CONFIRM = 17;

	/**
	 * Bundle key under which lastContextId is saved and restored.
	 */
	private static final String LAST_CONTEXT_EXTRA = "lastContextExtra";

	/**
	 * Filled by the injection call in the constructor, before onCreate runs.
	 */
	@Inject
	transient DrawableManager drawableManager;
	@Inject
	transient BaseContentSourceManager contentSourceManager;
	@Inject
	transient ISettingsManager settingsManager;

	private ListView listView;
	private SeparatedListAdapter adapter;
	/**
	 * Set when a user row's unlink button is clicked, and reset to null as soon as onCreateDialog
	 * builds the confirm dialog from it.
	 */
	private UserItem userItemToUnlink;
	/**
	 * Set when an active service's unlink is clicked, and cleared after a positive answer in
	 * onAlertDialogClick.
	 */
	private ServiceItem serviceItemToUnlink;
	/**
	 * Baseline context id that onResume compares with the current one to detect an account switch.
	 */
	private ContextId lastContextId;

	/**
	 * Created with no Looper argument, so it is bound to the thread that builds the activity. This
	 * lets the timer task post MSG_NOTIFYREFILL and have the list rebuilt on that thread rather
	 * than on the timer thread.
	 */
	protected final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_CONFIRM:
					showDialogSafe(DIALOG_CONFIRM);
					break;
				case MSG_NOTIFYDATASETCHANGED:
					adapter.notifyDataSetChanged();
					break;
				case MSG_NOTIFYREFILL:
					refreshAccountsList();
					break;
			}
		}
	};

	public AccountsActivity() {
		Zenveria.getComponent().inject(this);
	}

	/**
	 * Keeps a row's title view and is stored as the view's tag, so a recycled row reuses it
	 * instead of calling findViewById again.
	 */
	private static class ViewMediator {

		protected final TextView titleView;

		protected ViewMediator(View view) {
			titleView = (TextView) view.findViewById(R.id.title);
		}

		/**
		 * Clears any click listener, so a recycled row does not keep a listener set by the
		 * two-argument overload.
		 */
		public void setTitle(CharSequence text) {
			titleView.setText(text);
			titleView.setOnClickListener(null);
		}

		public void setTitle(CharSequence text, View.OnClickListener listener) {
			titleView.setText(text);
			titleView.setOnClickListener(listener);
		}

		/**
		 * The first bind of a view creates the mediator and tags the view with it. Later binds
		 * return the same instance.
		 */
		public static ViewMediator getMediator(View view) {
			ViewMediator mediator = (ViewMediator) view.getTag();
			if (mediator == null) {
				mediator = new ViewMediator(view);
				view.setTag(mediator);
			}
			return mediator;
		}

	}

	/**
	 * Extends the row holder with the unlink button and the icon view of a service row.
	 */
	private static class ServiceViewMediator extends ViewMediator {

		private final ImageButton unlinkButton;
		private final ImageView imageView;

		protected ServiceViewMediator(View view) {
			super(view);
			unlinkButton = (ImageButton) view.findViewById(R.id.btn_unlinkservice);
			imageView = (ImageView) view.findViewById(R.id.image);
		}

		/**
		 * A null listener hides the button with GONE, so it takes no space. A non-null listener
		 * attaches it and makes the button visible.
		 */
		public void setUnlinkListener(View.OnClickListener listener) {
			if (listener != null) {
				unlinkButton.setOnClickListener(listener);
				unlinkButton.setVisibility(View.VISIBLE);
			}
			else {
				unlinkButton.setOnClickListener(null);
				unlinkButton.setVisibility(View.GONE);
			}
		}

		public ImageView getImageView() {
			return imageView;
		}

		public static ServiceViewMediator getMediator(View view) {
			ServiceViewMediator mediator = (ServiceViewMediator) view.getTag();
			if (mediator == null) {
				mediator = new ServiceViewMediator(view);
				view.setTag(mediator);
			}
			return mediator;
		}
	}

	private final class ServiceItemBinder extends SimpleViewBinder<ServiceItem> {

		/**
		 * Icon size in pixels, read lazily; 0 means it has not been read from resources yet.
		 */
		private int desiredIconSize;

		@Override
		public int getViewLayoutResourceId() {
			return R.layout.accounts_service;
		}

		@Override
		public void bindView(View view, final ServiceItem item, int position) {
			ServiceViewMediator mediator = ServiceViewMediator.getMediator(view);

			mediator.setTitle(item.getTitle());
			// Reset first, because the row may be recycled from an active service that showed the
			// button.
			mediator.setUnlinkListener(null);

			String imageUrl = item.getService().getImageUrl();
			int desiredIconSize = getDesiredIconSize();
			drawableManager.setImageAsync(mediator.getImageView(), null, imageUrl, desiredIconSize);

			final UserService service = item.getService();
			// Statuses other than ACTIVE and INACTIVE leave the row with its plain title, an icon
			// and no unlink button.
			switch (service.getStatus()) {
				case ACTIVE:
					// The confirmation goes through AlertDialogFragment. Its answer comes back
					// through onAlertDialogClick, which reads serviceItemToUnlink.
					mediator.setUnlinkListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							serviceItemToUnlink = item;
							AlertDialogFragment.newInstance(getString(R.string.aa_areyousure_from,
									item.getUser().getDisplayName(), item.getService().getName()))
									.show(getSupportFragmentManager(), TAG_DEACTIVATION_DIALOG);
						}
					});
					break;
				case INACTIVE:
					// If the service offers a UrlActivationMethod, the whole title becomes a URL
					// span and a tap starts activation. Without one, a tap only shows a toast.
					final ActivationMethod.UrlActivationMethod urlMethod = service
							.findActivationMethod(ActivationMethod.UrlActivationMethod.class);

					SpannableString title = new SpannableString(item.getTitle());
					if (urlMethod != null) {
						title.setSpan(new URLSpan(urlMethod.getActivationUrl()), 0, title.length(), 0);
					}
					// This replaces the null title listener set by the one-argument setTitle
					// above.
					mediator.setTitle(title, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (urlMethod != null) {
								startActivation(item.getUser(), service, urlMethod);
							}
							else {
								Toast.makeText(AccountsActivity.this, getString(R.string.not_available_offline),
										Toast.LENGTH_LONG).show();
							}
						}
					});
					break;
			}
		}

		/**
		 * The resource is read on first use only; later calls return the cached field.
		 */
		private int getDesiredIconSize() {
			if (desiredIconSize == 0) {
				desiredIconSize = getResources().getDimensionPixelSize(R.dimen.accountServiceIconSize);
			}
			return desiredIconSize;
		}

	}

	/**
	 * Fragment tag for the deactivation confirmation dialog.
	 */
	private static final String TAG_DEACTIVATION_DIALOG = "zenveria:deactivationDialog";

	/**
	 * Only the positive button acts. Deactivation uses the service's URL method, and
	 * startDeactivation does nothing when there is none. Clearing the field means a later positive
	 * click does nothing until another service is chosen.
	 */
	@Override
	public void onAlertDialogClick(AlertDialogFragment dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			if (serviceItemToUnlink != null) {
				final UserService service = serviceItemToUnlink.getService();
				startDeactivation(serviceItemToUnlink.getUser(),
						service,
						service.findActivationMethod(ActivationMethod.UrlActivationMethod.class));
				serviceItemToUnlink = null;
			}
		}
	}

	/**
	 * Cancelling leaves serviceItemToUnlink set; the next unlink click overwrites it.
	 */
	@Override
	public void onAlertDialogCancel(AlertDialogFragment dialog) {

	}

	/**
	 * Binds section label rows, which only show a title.
	 */
	private static final class LabelItemBinder extends
			SimpleViewBinder<ListItem> {
		@Override
		public void bindView(View view, ListItem item, int position) {
			ViewMediator.getMediator(view).setTitle(item.getTitle());
		}

		@Override
		public int getViewLayoutResourceId() {
			return R.layout.accounts_label;
		}
	}

	/**
	 * Serves one section's items and picks a binder for each row from the item's ItemType.
	 */
	private class AccountsAdapter extends BindingAdapter<ListItem> {

		private final ViewBinder<UserItem> userItemBinder = new UserItemBinder();
		private final ViewBinder<ListItem> labelItemBinder = new LabelItemBinder();
		private final ViewBinder<ServiceItem> serviceItemBinder = new ServiceItemBinder();

		private final List<ListItem> items;

		public AccountsAdapter(List<ListItem> items) {
			super(getLayoutInflater());
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public ListItem getItem(int position) {
			return items.get(position);
		}

		/**
		 * There is one view type per ItemType, keyed by ordinal, so the list recycles a row only
		 * for another item of the same kind and each binder gets a view built from its own layout.
		 */
		@Override
		public int getViewTypeCount() {
			return ItemType.values().length;
		}

		@Override
		public int getItemViewType(int position) {
			return getItemType(position).ordinal();
		}

		@Override
		public ViewBinder<? extends ListItem> getViewBinder(int position,
															ListItem item) {
			ViewBinder<? extends ListItem> binder;
			switch (item.getItemType()) {
				case USER:
					binder = userItemBinder;
					break;
				case LABEL:
					binder = labelItemBinder;
					break;
				case SERVICE:
					binder = serviceItemBinder;
					break;
				// Every current ItemType has a case. Adding a constant without a case here makes
				// this method throw.
				default:
					throw new RuntimeException("Unsupported item type");
			}
			return binder;
		}

		/**
		 * Returning false is what lets isEnabled make label rows non-clickable.
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			boolean enabled;
			switch (getItemType(position)) {
				case LABEL:
					enabled = false;
					break;
				default:
					enabled = true;
					break;
			}
			return enabled;
		}

		public ItemType getItemType(int position) {
			return getItem(position).getItemType();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}

	/**
	 * For each bound user, this adds the user row, then the user's active services, then, if any
	 * services are inactive, a label naming the user followed by those inactive services. Example:
	 * user A with services X active, Y inactive and Z active gives A, X, Z, label, Y.
	 * inactiveServices is reused and cleared for each user; this works because its items are
	 * copied into items before the next user. The method runs in doInBackground.
	 */
	private List<ListItem> buildItemsList(ContentSource contentSource) {
		List<User> users = contentSource.getBoundUsers();
		List<ListItem> items = new ArrayList<ListItem>(users.size());

		List<ServiceItem> inactiveServices = new ArrayList<ServiceItem>();
		for (User user : users) {
			items.add(new UserItem(user, contentSource));
			List<UserService> services = user.getServices();
			if (services.size() > 0) {
				inactiveServices.clear();
				for (UserService service : services) {
					ServiceItem item = new ServiceItem(service, user);
					if (service.getStatus() == UserService.Status.ACTIVE) {
						items.add(item);
					}
					else {
						inactiveServices.add(item);
					}
				}
				if (inactiveServices.size() > 0) {
					items.add(ListItem.label(getString(
							R.string.link_to_external_service,
							user.getDisplayName())));
					for (ListItem item : inactiveServices) {
						items.add(item);
					}
				}
			}
		}
		return items;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// use a plain toolbar without a home button
		setSupportActionBar(new Toolbar(this));
		getSupportActionBar().setHomeButtonEnabled(false);

		setTitle(getString(R.string.accounts));

		setContentView(R.layout.accounts);

		// Restores the pending unlink items that onRetainCustomNonConfigurationInstance kept
		// across a configuration change.
		RetainData retainData = (RetainData) getLastCustomNonConfigurationInstance();
		if (retainData != null) {
			this.userItemToUnlink = retainData.userItemToUnlink;
			this.serviceItemToUnlink = retainData.serviceItemToUnlink;
		}

		listView = (ListView) findViewById(R.id.list);

		Button btnLink = (Button) findViewById(R.id.btn_link);

		// When offline, the link button is hidden and never gets a listener.
		if (app.isOffline()) {
			btnLink.setVisibility(View.GONE);
		}
		else {
			btnLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(ContentSourcesBindingsActivity.createIntent(AccountsActivity.this));
				}
			});
		}

		// A recreated activity keeps the context id it first saw. A fresh start takes the current
		// one as its baseline.
		if (savedInstanceState != null) {
			lastContextId = savedInstanceState.getParcelable(LAST_CONTEXT_EXTRA);
		}
		else {
			lastContextId = settingsManager.getLastActiveContextId();
		}

	}

	/**
	 * Pending unlink items handed from the old instance to the new one across a configuration
	 * change.
	 */
	private static class RetainData {
		UserItem userItemToUnlink;
		ServiceItem serviceItemToUnlink;

		public RetainData(UserItem userItemToUnlink, ServiceItem serviceItemToUnlink) {
			this.userItemToUnlink = userItemToUnlink;
			this.serviceItemToUnlink = serviceItemToUnlink;
		}
	}

	@Override
	public RetainData onRetainCustomNonConfigurationInstance() {
		return new RetainData(userItemToUnlink, serviceItemToUnlink);
	}

	@Override
	protected User getActiveUser() {
		return null;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = super.onPrepareOptionsMenu(menu);
		/*
		 * This screen should not have this menu item, so hiding it by default.
		 */
		menu.removeItem(6);
		return result;
	}

	/**
	 * A new adapter is created before the task runs. The content source lookup and list building
	 * happen in doInBackground, off the UI thread. onPostExecute then adds the single section,
	 * titled by the content source, and updates the views on the UI thread.
	 */
	private void refreshAccountsList() {
		adapter = new SeparatedListAdapter(this);

		AsyncTask<Void, Void, ContentSourceAccounts> task = new AsyncTask<Void,Void, ContentSourceAccounts>() {
			protected ContentSourceAccounts doInBackground(Void... params) {
				ContentSourceAccounts result = new ContentSourceAccounts(AccountsActivity.this);

				ContentSource contentSource = contentSourceManager.getDefaultContentSource();
				result.title = contentSource.getTitle();
				result.accounts = buildItemsList(contentSource);

				return result;
			};

			protected void onPostExecute(ContentSourceAccounts contentSourceAccounts) {
				// An empty list switches both the heading and the link button to their no-accounts
				// text.
				boolean atLeastOneBoundAccount = contentSourceAccounts.accounts.size() > 0;

				adapter.addSection(contentSourceAccounts.title, new AccountsAdapter(contentSourceAccounts.accounts));

				listView.setAdapter(adapter);

				Button btnLink = (Button) findViewById(R.id.btn_link);
				TextView textLabel = (TextView) findViewById(R.id.label);

				if (atLeastOneBoundAccount) {
					textLabel.setText(R.string.accounts_top_label);
					btnLink.setText(R.string.accounts_link_label);
				} else {
					textLabel.setText(R.string.accounts_top_label_no_accounts);
					btnLink.setText(R.string.accounts_link_label_no_accounts);
				}
			}
		};

		task.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		drawableManager.setCurrentlyVisible("AccountsActivity");
		// The list is rebuilt on every resume, so returning from another screen shows current
		// bindings.
		refreshAccountsList();

		ContextId currentlyActiveContextId = settingsManager.getLastActiveContextId();
		// If the active context ID has changed, refresh the content to reflect the active user change
		if ((lastContextId == null && currentlyActiveContextId != null) ||
				(lastContextId != null && !lastContextId.equals(currentlyActiveContextId))) {
			app.onAccountChanged(this);
		}
	}

	/**
	 * Saves the baseline so that a recreated activity compares against the same context id.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(LAST_CONTEXT_EXTRA, lastContextId);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clears the visibility name that onResume set on the drawable manager.
		drawableManager.setCurrentlyVisible(null);
	}

	/**
	 * Builds the confirm dialog from userItemToUnlink and clears that field at once, so the
	 * listeners capture their own user and content source. If the field is null, the case falls
	 * through to default and the base class handles the id.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_CONFIRM:
				if (userItemToUnlink != null) {
					final User user = userItemToUnlink.getUser();
					final ContentSource contentSource = userItemToUnlink.getContentSource();
					this.userItemToUnlink = null;
					return new AlertDialog.Builder(this)
							.setMessage(getString(R.string.aa_areyousure) + " "
									+ user.getDisplayName() + "?")
							.setIcon(R.drawable.icon)
							.setPositiveButton(getString(R.string.button_yes),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Offline at the moment of confirming shows dialog 2.
											// Online, it shows dialog 10 and schedules the unlink
											// on the network timer 3000 ms later.
											if (app.isOffline()) {
												showDialogSafe(2);
											} else {
												// removeDialog rather than dismiss: it discards the
												// managed dialog, so the next unlink builds it again
												// for that user.
												removeDialog(DIALOG_CONFIRM);
												showDialogSafe(10);
												// Runs on the timer's thread. It unlinks the user
												// and refills bound users there, then posts
												// MSG_NOTIFYREFILL so the list is rebuilt through
												// the handler. It then removes dialog 10 and reports
												// the account change.
												TimerTask task = new TimerTask() {
													@Override
													public void run() {
														android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
														contentSource.unlinkBoundUser(user);
														contentSource.fillBoundUsers();
														handler.sendEmptyMessage(MSG_NOTIFYREFILL);
														removeDialog(10);
														app.onAccountChanged(AccountsActivity.this);
													}
												};
												Zenveria.getNetworkTimer().schedule(task, 3000);
											}
										}
									})
							.setNegativeButton(getString(R.string.button_no),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											removeDialog(DIALOG_CONFIRM);
										}
									})
							.create();
				}
			default:
				break;
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			case 10:
				// skip the busy dialog
				break;
			default:
				super.onPrepareDialog(id, dialog);
		}
	}

	/**
	 * Only URL activation is handled: it opens ActivationActivity with the user, the service name
	 * and the activation URL. A null method or any other type does nothing.
	 */
	protected void startActivation(User user, UserService service, ActivationMethod method) {
		if (method != null) {
			switch (method.getType()) {
				case URL:
					ActivationMethod.UrlActivationMethod urlMethod = (ActivationMethod.UrlActivationMethod) method;
					startActivity(ActivationActivity.createActivationIntent(this, user,
							service.getName(), urlMethod.getActivationUrl()));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Mirrors startActivation but builds a deactivation intent with the method's deactivation URL.
	 */
	protected void startDeactivation(User user, UserService service, ActivationMethod method) {
		if (method != null) {
			switch (method.getType()) {
				case URL:
					ActivationMethod.UrlActivationMethod urlMethod = (ActivationMethod.UrlActivationMethod) method;
					startActivity(ActivationActivity.createDeactivationIntent(this, user,
							service.getName(), urlMethod.getDeactivationUrl()));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Ordinals also serve as adapter view type ids, which stay in the range 0 to 2.
	 */
	private enum ItemType {
		LABEL, USER, SERVICE
	}

	/**
	 * Base row model. Label rows use it directly through label(), while user and service rows
	 * subclass it to carry what their actions need.
	 */
	static class ListItem {
		private final String title;
		private final ItemType itemType;

		public ListItem(ItemType itemType, String title) {
			super();
			this.title = title;
			this.itemType = itemType;
		}

		public ItemType getItemType() {
			return itemType;
		}

		public String getTitle() {
			return title;
		}

		public static ListItem label(String title) {
			return new ListItem(ItemType.LABEL, title);
		}
	}

	/**
	 * User row titled with the display name. It keeps the content source so the confirm dialog can
	 * unlink the user from it.
	 */
	private static class UserItem extends ListItem {

		private final User user;
		private final ContentSource contentSource;

		public UserItem(User user, ContentSource contentSource) {
			super(ItemType.USER, user.getDisplayName());
			this.user = user;
			this.contentSource = contentSource;
		}

		public User getUser() {
			return user;
		}

		public ContentSource getContentSource() {
			return contentSource;
		}
	}

	/**
	 * Service row titled with the service name. It keeps the owning user for dialog text and for
	 * activation intents.
	 */
	private static class ServiceItem extends ListItem {

		private final UserService service;
		private final User user;

		public ServiceItem(UserService service, User user) {
			super(ItemType.SERVICE, service.getName());
			this.service = service;
			this.user = user;
		}

		public UserService getService() {
			return service;
		}

		public User getUser() {
			return user;
		}
	}

}
