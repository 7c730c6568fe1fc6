/*
 * Scans in the background for installed product flavors, then fills the held autocomplete field
 * with their app names on the main thread. The field is held weakly, so if it is gone when results
 * arrive, nothing is touched. With one installed flavor its name is written straight into the
 * field. With several, the dropdown is opened after a short delay and again on focus or click,
 * each time through showDropDown, which acts only while the view is attached to a window.
 */
package com.zenveria.android.utils.singularity

import android.content.pm.PackageManager
import android.os.AsyncTask
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Find previous m-codes for installed flavors of applications on users phone and pre-fill
 * the flavor code with an autocomplete text view.
 */
class PreviousMCodePreFiller(
        private val packageManager: PackageManager,
        mCode: AutoCompleteTextView) : AsyncTask<Void, Void, List<ProductFlavor>>() {
    /**
     * Weak hold so the pending task does not keep the view alive; every later use must go through
     * get() and cope with null.
     */
    private val mCode = WeakReference(mCode)

    override fun doInBackground(vararg params: Void?): List<ProductFlavor> {
        // Tests every enum entry in declaration order, so the dropdown lists installed flavors in
        // the same order as ProductFlavor.values().
        return ProductFlavor.values().filter { isPackageInstalled(it.packageName) }
    }

    override fun onPostExecute(flavors: List<ProductFlavor>?) {
        mCode.get()?.run {
            if (flavors != null && flavors.isNotEmpty()) {
                val context = getContext()
                val applicationContext = getContext()
                val appNames = flavors.map { it.getAppName(context) }
                this.setAdapter(ArrayAdapter(applicationContext, android.R.layout.simple_dropdown_item_1line, appNames))
                // A threshold of 0 lets the list appear before anything is typed.
                this.threshold = 0
                if (flavors.size == 1) {
                    // force spinner position on current mCode
                    this.setListSelection(0)
                    this.setText(flavors[0].getAppName(context))
                } else {
                    // open the list shortly after the view is attached
                    GlobalScope.launch {
                        // After the pause the work hops back to Main, because showing the popup
                        // touches the view and must run on the main thread.
                        delay(200)
                        withContext(Dispatchers.Main) {
                            showDropDown(this@run)
                        }
                    }
                }
                this.setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) showDropDown(this@run)
                }
                this.setOnClickListener {
                    if (this.hasFocus()) showDropDown(this@run)
                }
            }
        }
        super.onPostExecute(flavors)
    }

    /**
     * Skips the call when the view has no window token, since a popup cannot be anchored to an
     * unattached view; any error while showing is swallowed, so a late call leaves the field as it
     * is.
     */
    fun showDropDown(view: AutoCompleteTextView) {
        try {
            if (view.windowToken != null) {
                view.showDropDown()
            }
        } catch (ignore: Throwable) {
        }
    }

    /**
     * Check Android if a package is installed.
     *
     * @return true if package is on users phone.
     */
    private fun isPackageInstalled(packageName: String): Boolean {
        return try {
            // Only whether the lookup succeeds matters; NameNotFoundException is the not-installed
            // case.
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
