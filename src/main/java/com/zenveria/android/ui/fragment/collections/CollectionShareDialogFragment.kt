package com.zenveria.android.ui.fragment.collections

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TimePicker
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import com.zenveria.android.BaseContentSourceManager
import com.zenveria.android.IZenveria
import com.zenveria.android.Zenveria
import com.zenveria.android.R
import com.zenveria.android.enums.AccessType
import com.zenveria.android.manager.ISettingsManager
import com.zenveria.android.model.ContextId
import com.zenveria.android.model.collections.CollectionShare
import com.zenveria.android.model.collections.MediaCollection
import com.zenveria.android.model.collections.SharePermission
import com.zenveria.android.network.INetworkManager
import com.zenveria.android.network.collections.provider.UserCollectionsProvider
import com.zenveria.android.pieces.ContentSource
import com.zenveria.android.ui.dialog.DatePickerFragment
import com.zenveria.android.ui.dialog.TimePickerFragment
import com.zenveria.android.utils.UiUtils
import com.zenveria.android.utils.Utils
import com.zenveria.android.viewmodel.CollectionHostViewModel
import com.zenveria.android.viewmodel.CollectionShareViewModel
import java.util.Calendar
import javax.inject.Inject

/**
 * Fragment that manages displaying panels for creating a new collection share
 * inside of a Dialog.
 */
class CollectionShareDialogFragment : DialogFragment(),
    DatePickerDialog.OnDateSetListener,
    TimePickerDialog.OnTimeSetListener {

    private var name: String? = null
    private var message: String? = null
    private var accessType: AccessType = AccessType.PUBLIC

    private var toolbar: Toolbar? = null
    private var nameEditText: EditText? = null
    internal var nameInputLayout: TextInputLayout? = null
    private var messageEditText: EditText? = null
    internal var expirationEditText: EditText? = null
    internal var expirationDate: Long = 0

    @Inject
    lateinit var app: IZenveria

    @Inject
    lateinit var networkManager: INetworkManager

    @Inject
    lateinit var settingsManager: ISettingsManager

    @Inject
    lateinit var contentSourceManager: BaseContentSourceManager

    /**
     * The fragment must be created through newInstance or forUpdating, because this read requires
     * arguments holding the collection.
     */
    internal val collection: MediaCollection by lazy {
        arguments!!.getSerializable(EXTRA_COLLECTION) as MediaCollection
    }

    internal val collectionShareToUpdate: CollectionShare? by lazy {
        arguments!!.getParcelable<Parcelable>(EXTRA_COLLECTION_SHARE_TO_UPDATE) as? CollectionShare
    }

    private val viewModel: CollectionShareViewModel? by lazy(
        CollectionShareViewModelProvider(this, this)
    )

    private val hostViewModel: CollectionHostViewModel? by lazy(
        CollectionShareHostViewModelProvider(this, this)
    )

    init {
        // Injection runs in the constructor, so the lateinit managers are set before onCreate.
        // This also covers instances the system recreates.
        Zenveria.getComponent().inject(this)
    }

    companion object {

        private const val EXTRA_COLLECTION = "extraCollection"
        private const val SAVE_MENU = 1000
        private const val DELETE_MENU = 2000
        private const val LINK_FRAGMENT_TAG = "linkFragmentTag"
        private const val EXTRA_COLLECTION_SHARE_TO_UPDATE = "extraCollectionShareToUpdate"
        private const val DATE_PICKER_TAG = "datePicker"
        private const val TIME_PICKER_TAG = "timePicker"

        /**
         * Builds a new instance of CollectionShareDialogFragment.
         */
        fun newInstance(collection: MediaCollection): CollectionShareDialogFragment {
            val arguments = Bundle().apply {
                putSerializable(EXTRA_COLLECTION, collection)
            }

            return CollectionShareDialogFragment().apply {
                setArguments(arguments)
            }
        }

        /**
         * Builds a new CollectionShareDialogFragment that is used for modifying
         * existing CollectionShares.
         */
        fun forUpdating(
            collection: MediaCollection,
            collectionShareToUpdate: CollectionShare
        ): CollectionShareDialogFragment {
            val arguments = Bundle().apply {
                putSerializable(EXTRA_COLLECTION, collection)
                putParcelable(EXTRA_COLLECTION_SHARE_TO_UPDATE, collectionShareToUpdate)
            }

            return CollectionShareDialogFragment().apply {
                setArguments(arguments)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CollectionShareDialogStyle)

        // Editing an existing share seeds the fields here, before onCreateView, so the setup
        // methods can write these values into the views.
        collectionShareToUpdate?.let {
            expirationDate = it.expiration
            name = it.name
            message = it.message
            accessType = it.accessType

            // Only non-PERMISSIONS shares get the link panel.
            if (accessType != AccessType.PERMISSIONS) {
                setupLink(it)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        val layout = inflater.inflate(
            R.layout.collection_share_dialog_fragment,
            container,
            false
        )

        setupToolbar(layout)
        setupNameView(layout)
        setupExpirationView(layout)
        setupMessageView(layout)
        setupAccessTypeView(layout)

        return layout
    }

    override fun onStart() {
        super.onStart()

        dialog?.window?.let {
            it.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            it.setWindowAnimations(R.style.CollectionShareDialogAnimationStyle)
        }
    }

    private fun setupNameView(layout: View) =
        layout.run {
            nameEditText = findViewById<EditText>(R.id.share_name_edittext)
            if (!TextUtils.isEmpty(name)) {
                nameEditText?.setText(name)
            }

            nameInputLayout = findViewById(R.id.name_input_layout)

            nameEditText?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    if (!TextUtils.isEmpty(s)) {
                        nameInputLayout?.isErrorEnabled = false
                    }
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            })

            Unit
        }

    private fun setupMessageView(layout: View) {
        messageEditText = layout.findViewById(R.id.share_message_edittext)
        if (!TextUtils.isEmpty(message)) {
            messageEditText?.setText(message)
        }
    }

    private fun setupToolbar(layout: View) {
        toolbar = layout.findViewById(R.id.share_toolbar)
        toolbar?.apply {
            setNavigationIcon(R.drawable.ic_close_grey)
            setTitle(R.string.collection_share)
            setNavigationOnClickListener {
                dismiss()
            }

            menu?.add(Menu.NONE, SAVE_MENU, 10, R.string.button_save)
                ?.setIcon(R.drawable.ic_check_grey)
                ?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }

        if (collectionShareToUpdate != null) {
            // Order 9 places Delete before Save (order 10). Delete is only offered when editing an
            // existing share.
            toolbar?.menu
                ?.add(Menu.NONE, DELETE_MENU, 9, R.string.delete_collection)
                ?.setIcon(R.drawable.ic_delete)
                ?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }

        toolbar?.setOnMenuItemClickListener {
            var consumed = true
            when (it.itemId) {
                SAVE_MENU -> {
                    // The dialog is dismissed only after the checks pass. On failure it stays open
                    // so the input can be corrected.
                    if (checkPrerequisites()) {
                        if (collectionShareToUpdate != null) {
                            updateShare()
                        } else {
                            addShare()
                        }
                        dismiss()
                    }
                }

                DELETE_MENU -> {
                    deleteShare()
                }

                else -> consumed = false
            }

            consumed
        }
    }

    private fun checkPrerequisites(): Boolean {
        val errorMessage = StringBuilder()
            .append(getString(R.string.share_not_added_connection_error))
            .append("\n")
            .append(getString(R.string.share_error_check_connection))
            .toString()

        return if (!canSave()) {
            // The connection toast appears only when offline. An empty name already shows its
            // error in canSave, and a child fragment reports its own state.
            if (app.isOffline) {
                Toast.makeText(requireContext(), errorMessage, Toast.LENGTH_LONG).show()
            }

            false
        } else if (TextUtils.isEmpty(collection.slug)) {
            // The collection has no slug yet: update it in the background
            // and refuse to save the share for now.
            updateCollectionSlug()
            // A missing slug blocks saving even when online. The slug update runs in the
            // background, and the user has to press Save again after it finishes.
            Toast.makeText(requireContext(), errorMessage, Toast.LENGTH_LONG).show()

            false
        } else true
    }

    private fun getName(): String = nameEditText?.text.toString()

    private fun getMessage(): String = messageEditText?.text.toString()

    private fun updateCollectionSlug() {
        // Offline, nothing is requested, and the slug stays empty until a later save attempt.
        if (app.isOffline) return

        Zenveria.executeAsync {
            UserCollectionsProvider.getInstance()
                .updateCollection(collection)
        }
    }

    /**
     * Creates a new CollectionShare from the entered name, expiration and message,
     * together with the data of the access type-specific fragment that is owned by
     * this DialogFragment (the password or the permissions list).
     */
    private fun addShare() {
        // The child fragment is found under the tag set in onChecked, accessType.name. For
        // PASSWORD and PERMISSIONS the casts expect that fragment to exist.
        val fragment = childFragmentManager.findFragmentByTag(accessType.name)
        var password: String? = null
        var newPermissions: MutableList<SharePermission>? = null

        when (accessType) {
            AccessType.PASSWORD -> {
                password = (fragment as PasswordShareCollectionFragment).password
            }
            AccessType.PERMISSIONS -> {
                newPermissions = (fragment as PermissionsShareCollectionFragment).permissionsList
            }
            else -> {}
        }

        hostViewModel?.addShareToCollection(
            getName(),
            expirationDate,
            getMessage(),
            accessType,
            newPermissions,
            password
        )
    }

    private fun updateShare() {
        // Same lookup as addShare. The share is addressed by the slug of the share being edited.
        val fragment = childFragmentManager.findFragmentByTag(accessType.name)
        var password: String? = null
        var newPermissions: MutableList<SharePermission>? = null

        when (accessType) {
            AccessType.PASSWORD -> {
                password = (fragment as PasswordShareCollectionFragment).password
            }
            AccessType.PERMISSIONS -> {
                newPermissions = (fragment as PermissionsShareCollectionFragment).permissionsList
            }
            else -> {}
        }

        hostViewModel?.updateCollectionShare(
            getName(),
            collectionShareToUpdate?.slug ?: null!!,
            expirationDate,
            getMessage(),
            accessType,
            newPermissions,
            password
        )
    }

    private fun deleteShare() {
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.delete_share_message)
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                hostViewModel?.deleteCollectionShare(collectionShareToUpdate?.slug!!)
                dialog.dismiss()
                // Both the confirmation and this sharing dialog close after a delete.
                dismiss()
            }
            .setNegativeButton(R.string.dialog_cancel, DismissDialogOnClick)
            .show()
    }

    /**
     * Retrieves the presenting fragment from this collection sharing dialog to
     * determine if it is ready to save. Does some validation against the user's
     * sharing name and then checks the underlying fragment in ViewHierarchy.
     *
     * If the app is offline then this method immediately returns `false`.
     *
     * @return `true` if this presenting fragment it ready to save. `false`
     * otherwise.
     */
    private fun canSave(): Boolean {
        // Offline always blocks saving, before any field is checked.
        if (app.isOffline) return false

        if (TextUtils.isEmpty(nameEditText?.text)) {
            nameInputLayout?.isErrorEnabled = true
            nameInputLayout?.error = getString(R.string.share_name_error)
            nameEditText?.requestFocus()
            return false
        }

        // PUBLIC has no child fragment. A null lookup therefore counts as ready, and any other
        // fragment found here must implement CollectionShareSavable.
        val presentingFragment = childFragmentManager.findFragmentByTag(accessType.name)
        return presentingFragment == null || (presentingFragment as CollectionShareSavable).canSave()
    }

    /**
     * This method is responsible for setting up the viewing elements that enable a user to
     * select an expiration time for this share.  Tapping on the expiration field brings up
     * a dialog to choose the date.
     * When `Zenveria.isDebugInfoEnabled` is `true` a `TimePicker` is brought up
     * instead, so the developer can use time for convenience.
     */
    private fun setupExpirationView(layout: View) =
        layout.run {
            expirationEditText = findViewById(R.id.expiration_edittext)
            // Zero means no expiration. The field keeps its layout text and is only formatted for
            // a real timestamp.
            if (expirationDate != 0L) {
                updateExpiration(expirationDate)
            }

            expirationEditText?.setOnClickListener {
                showDatePickerDialog()
                UiUtils.hideKeyboard(it)
            }

            findViewById<ImageButton>(R.id.clear_expiration_button)
                .setOnClickListener {
                    // Clearing resets to the zero "no expiration" value and shows the "never"
                    // text.
                    expirationDate = 0
                    expirationEditText?.setText(R.string.never)
                }
        }

    /**
     * This method connects the click handlers of the share type options on the share
     * dialog.  Depending on the supported share options with the current
     * selected `ContentSource` from the `ISettingsManager`, this method also is responsible for hiding options that are
     * not supported by the current Content Source.
     */
    private fun setupAccessTypeView(layout: View) =
        layout.run {
            val options = findViewById<RadioGroup>(R.id.share_collections_radiogroup)
            val contextId: ContextId? = settingsManager.lastActiveContextId
            // With no matching content source, all three options are hidden and none is checked.
            val contentSource = contentSourceManager.getContentSource(contextId?.contentSourceSlug)
            var checkResourceId = R.id.public_share_view

            // Hide all RadioGroup options that are not supported by the current content source.
            options.findViewById<View>(R.id.public_share_view).visibility =
                if (contentSource != null && contentSource.isSupportsSharedCollectionsPublic) View.VISIBLE else View.GONE
            options.findViewById<View>(R.id.password_share_view).visibility =
                if (contentSource != null && contentSource.isSupportsSharedCollectionsPassword) View.VISIBLE else View.GONE
            options.findViewById<View>(R.id.permissions_share_view).visibility =
                if (contentSource != null && contentSource.isSupportsSharedCollectionsPermissions) View.VISIBLE else View.GONE

            if (accessType === AccessType.PASSWORD) {
                checkResourceId = R.id.password_share_view
            } else if (accessType === AccessType.PERMISSIONS) {
                checkResourceId = R.id.permissions_share_view
            }

            // The listener is attached before the initial check below. Checking the button then
            // calls onChecked, which installs the child fragment for the starting access type.
            options.setOnCheckedChangeListener { _, checkedId -> onChecked(checkedId) }

            if (contentSource != null) {
                val view =
                    options.findViewById<RadioButton>(getSupportedOption(checkResourceId, contentSource))
                view.isChecked = true
            }
        }

    private fun onChecked(checkedId: Int) {
        when (checkedId) {
            R.id.public_share_view -> accessType = AccessType.PUBLIC
            R.id.password_share_view -> accessType = AccessType.PASSWORD
            R.id.permissions_share_view -> accessType = AccessType.PERMISSIONS
        }

        var fragment: Fragment? = null

        when (accessType) {
            AccessType.PASSWORD -> {
                // The stub flag tells the password panel that the edited share already has a
                // password.
                fragment = PasswordShareCollectionFragment.newInstance(useStubPassword())
            }

            AccessType.PERMISSIONS -> {
                fragment = PermissionsShareCollectionFragment.newInstance(collection.slug)
                val permissions = (fragment as PermissionsShareCollectionFragment).permissionsList
                // The permissions list is filled from the edited share only when it exists and is
                // still empty. A new share starts with an empty list.
                if (permissions != null && permissions.isEmpty()) {
                    permissions.addAll(getPermissions())
                }
            }

            else -> {}
        }

        val fragmentManager = childFragmentManager
        val transaction = fragmentManager.beginTransaction()

        if (fragment == null) {
            // Switching to PUBLIC removes whatever panel occupies the container.
            val existing = fragmentManager.findFragmentById(R.id.collection_share_container)
            if (existing != null) {
                transaction.remove(existing).commit()
            }
        } else {
            // An existing fragment under the same tag is kept, so data already entered in it
            // survives. This covers reselecting the same type and recreated fragments.
            if (fragmentManager.findFragmentByTag(accessType.name) == null) {
                transaction.replace(R.id.collection_share_container, fragment, accessType.name)
                    .commit()
            }
        }
    }

    /**
     * This method is responsible for setting and updating the date of until when this share will be
     * valid.  This method also updates the controls with the
     * `receivedDate` so the user can see the expected
     * result of the date picker.
     *
     * @param receivedDate the new and parsed date to mark as the time when this share is no longer
     * valid.
     */
    private fun updateExpiration(receivedDate: Long) {
        expirationDate = receivedDate
        // The stored value is the raw millisecond timestamp. Only the display is formatted as
        // year-month-day.
        expirationEditText?.setText(Utils.getGmtDateToYearMonthDay(receivedDate))
    }

    private fun getSupportedOption(
        checkResourceId: Int,
        contentSource: ContentSource
    ): Int {
        // Capacity 3 matches the three possible options.
        val supportedOptions = HashSet<Int>(3)

        if (contentSource.isSupportsSharedCollectionsPublic) supportedOptions.add(R.id.public_share_view)
        if (contentSource.isSupportsSharedCollectionsPassword) supportedOptions.add(R.id.password_share_view)
        if (contentSource.isSupportsSharedCollectionsPermissions) supportedOptions.add(R.id.permissions_share_view)

        return if (supportedOptions.contains(checkResourceId)) {
            checkResourceId
        } else {
            // The fallback is whichever supported id the HashSet yields first, not the order of
            // the adds. This call needs at least one supported option.
            supportedOptions.iterator().next()
        }
    }

    /**
     * Implementation method of the
     * `DatePickerDialog.OnDateSetListener` where the date
     * should actually be set.
     *
     * @param view for the picker that is registered to this callback
     * @param year of the new date to set
     * @param monthOfYear of the new date to set
     * @param dayOfMonth of the new date to set
     */
    override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // The calendar starts at the current time of day, so only the date fields are replaced.
        // The chosen day keeps the present hour, minute and second.
        val calendar = Calendar.getInstance()
        // The date is read from the picker view rather than from the callback parameters.
        calendar.set(Calendar.YEAR, view.year)
        calendar.set(Calendar.MONTH, view.month)
        calendar.set(Calendar.DAY_OF_MONTH, view.dayOfMonth)
        val newDate = calendar.timeInMillis
        val diff = newDate - System.currentTimeMillis()
        // A date less than one day ahead is ignored and the old expiration is kept. Picking today
        // gives a difference near 0 ms, and any past date gives a negative one.
        if (diff < DateUtils.DAY_IN_MILLIS) return

        updateExpiration(newDate)
    }

    /**
     * Implementation method of the OnTimeSetListener where the time
     * should actually be set.
     *
     * @param view for the picker that is registered to this callback
     * @param hourOfDay of the new time to set
     * @param minute of the new time to set
     */
    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
        // The time picker keeps today's date and the current seconds, and no one-day minimum is
        // applied. For example, 14:30 becomes today at 14:30.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
        calendar.set(Calendar.MINUTE, minute)
        updateExpiration(calendar.timeInMillis)
    }

    /**
     * This method is responsible for showing the date picker dialog, or the time
     * picker dialog when debug info is enabled.
     */
    private fun showDatePickerDialog() {
        // A picker already in the child fragment manager is reused rather than created again.
        val dialogFragment: DialogFragment =
            if (Zenveria.isDebugInfoEnabled) {
                (childFragmentManager.findFragmentByTag(TIME_PICKER_TAG) as DialogFragment?)
                    ?: TimePickerFragment()
            } else {
                (childFragmentManager.findFragmentByTag(DATE_PICKER_TAG) as DialogFragment?)
                    ?: DatePickerFragment()
            }

        if (!dialogFragment.isAdded) {
            // Don't show a picker that is already added.
            dialogFragment.show(childFragmentManager, "datePicker")
        }
    }

    /**
     * Flag that specifies if the password fragment should use a stub password.
     *
     * @return true if the share being updated has the PASSWORD access type.
     * false otherwise.
     */
    private fun useStubPassword(): Boolean {
        // Identity comparison works because enum constants are singletons. The result is false
        // when creating a new share.
        return collectionShareToUpdate?.accessType === AccessType.PASSWORD
    }

    /**
     * This permissions specified with this share.  Depending on the
     * [CollectionShare.getAccessType], this method may return an
     * empty `Set` to indicate that this no
     * permissions are present.
     *
     * @return permissions that are attached to this shared collection
     */
    private fun getPermissions(): Set<SharePermission> {
        // For a share being edited with PERMISSIONS access, its permissions are returned. In every
        // other case the set is empty.
        return if (collectionShareToUpdate?.accessType === AccessType.PERMISSIONS) collectionShareToUpdate?.permissions!! else emptySet()
    }

    /**
     * Inflates and sets up a `LinkShareCollectionFragment` to
     * display the share link to the user
     */
    private fun setupLink(share: CollectionShare) {
        // The link panel is committed in onCreate, before the view exists. It is placed in
        // link_share_container once the layout is attached.
        val fragment = LinkShareCollectionFragment.newInstance(share.link)
        childFragmentManager.beginTransaction()
            .replace(R.id.link_share_container, fragment, LINK_FRAGMENT_TAG)
            .commit()
    }
}
