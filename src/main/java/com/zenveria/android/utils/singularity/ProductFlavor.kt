/*
 * Lists each derivative build as an enum entry with its package name, m-code, string resource for
 * the display name, a custom-icon flag and a suffix naming its splash activity alias. The
 * companion's fromMCode maps user input to at most one entry by comparing it with both m-codes and
 * resolved app names. Launcher icons are switched by enabling or disabling activity-alias
 * components through PackageManager. setLauncherIcon on an entry turns off every other custom
 * alias, sets the shared default alias, then enables its own. resetLauncherIcon turns off all
 * custom aliases and enables the default.
 */
package com.zenveria.android.utils.singularity

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import com.zenveria.android.R

/**
 * This enum contains the minimum set of values necessary to build a derivative App.
 */
enum class ProductFlavor(
        val packageName: String,
        val mCode: String,
        /** Use the strings name and not its value. */
        val appNameId: Int,
        val hasCustomIcon: Boolean = false,
        private val packageSuffix: String? = mCode) {
    /**
     * Entries that omit packageSuffix get their mCode as suffix, so this alias would be
     * SplashActivity.dirtt0419; the suffix is only used for entries with hasCustomIcon, because
     * only those aliases are ever toggled.
     */
    dirtt0419(
            "com.zenveria.android.video.dirtt",
            "dirtt0419",
            R.string.derivative_build_app_name_dirtt0419),
    millercoors020213(
            "com.zenveria.android.video.millercoors",
            "millercoors020213",
            R.string.derivative_build_app_name_millercoors020213),
    /**
     * Here mCode differs from the constant name, so fromMCode matches the string igus0210 or the
     * resolved app name, never the word igus; the alias suffix is likewise igus0210.
     */
    igus(
            "com.zenveria.android.igus",
            "igus0210",
            R.string.derivative_build_app_name_igus0210,
            hasCustomIcon = true),
    simpactful1013(
            "com.zenveria.android.video.simpactful",
            "simpactful1013",
            R.string.derivative_build_app_name_simpactful1013),
    pf1014(
            "com.zenveria.android.video.pf",
            "pf1014",
            R.string.derivative_build_app_name_pf1014),
    sonoco020516(
            "com.zenveria.android.video.sonoco",
            "sonoco020516",
            R.string.derivative_build_app_name_sonoco020516,
            hasCustomIcon = true),
    conagra0605(
            "com.zenveria.android.video.conagra",
            "conagra0605",
            R.string.derivative_build_app_name_conagra0605,
            hasCustomIcon = true),
    freeform1031(
            "com.zenveria.android.video.freeform",
            "freeform1031",
            R.string.derivative_build_app_name_freeform1031),
    metlife0208(
            "com.zenveria.android.video.metlife",
            "metlife0208",
            R.string.derivative_build_app_name_metlife0208),
    DisneyDMD(
            "com.zenveria.android.disneydmd",
            "dmd0720",
            R.string.derivative_build_app_name_dmd0720),
    ABCUpfronts(
            "com.zenveria.android.disneyabcupfronts",
            "upfronts013013",
            R.string.derivative_build_app_name_upfronts013013),
    ProReview(
            "com.zenveria.android.video.proreview",
            "proreview",
            R.string.derivative_build_app_name_proreview),
    nc0315(
            "com.zenveria.android.video.nightingaleconant.insaders",
            "nc0315",
            R.string.derivative_build_app_name_nc0315,
            hasCustomIcon = true),
    InsideZenveria(
            "com.zenveria.android.video.insidemediafly",
            "insidemediafly",
            R.string.derivative_build_app_name_insidemediafly),
    DisneyABCProReview(
            "com.zenveria.android.disneyabcproreview",
            "ddd03ce551c",
            R.string.derivative_build_app_name_ddd03ce551c),
    scj0714(
            "com.zenveria.android.video.scjohnson",
            "scj0714",
            R.string.derivative_build_app_name_scj0714),
    sony426(
            "com.zenveria.android.video.sonyproreview",
            "sony426",
            R.string.derivative_build_app_name_sony426),
    gvdn0405(
            "com.zenveria.android.gvdn0405",
            "gvdn0405",
            R.string.derivative_build_app_name_gvdn0405,
            hasCustomIcon = true),
    sonyscreeners(
            "com.zenveria.android.video.sonyscreeners",
            "sonyscreeners",
            R.string.derivative_build_app_name_sonyscreeners),
    ariba0619(
            "com.zenveria.android.video.ariba",
            "ariba0619",
            R.string.derivative_build_app_name_ariba0619),
    snyders0701(
            "com.zenveria.android.video.snyders",
            "snyders0701",
            R.string.derivative_build_app_name_snyders0701,
            hasCustomIcon = true),
    lg0331(
            "com.zenveria.android.lgsales",
            "lg0331",
            R.string.derivative_build_app_name_lg0331,
            hasCustomIcon = true),
    butterball0219(
            "com.zenveria.android.butterball",
            "butterball0219",
            R.string.derivative_build_app_name_butterball0219,
            hasCustomIcon = true),
    nestle0220(
            "com.zenveria.android.nestle",
            "nestle0220",
            R.string.derivative_build_app_name_nestle0220,
            hasCustomIcon = true),
    molson0226(
            "com.zenveria.android.molson",
            "molson0226",
            R.string.derivative_build_app_name_molson0226),
    vail0531(
            "com.zenveria.android.vaillant",
            "vail0531",
            R.string.derivative_build_app_name_vail0531),
    femasys(
            "com.zenveria.android.femasys",
            "femasys",
            R.string.derivative_build_app_name_femasys),
    sa0816(
            "com.zenveria.android.sealedair",
            "sa0816",
            R.string.derivative_build_app_name_sa0816),
    jdc1204(
            "com.zenveria.android.jaguardistribution",
            "jdc1204",
            R.string.derivative_build_app_name_jdc1204,
            hasCustomIcon = true),
    col1003(
            "com.zenveria.android.colgatehills",
            "col1003",
            R.string.derivative_build_app_name_col1003,
            hasCustomIcon = true),
    /**
     * Positional form: true is hasCustomIcon and the last string overrides the suffix, so the
     * alias name is taken from that string, not from the m-code.
     */
    sixsns0425(
            "com.zenveria.android.sixsensedojo",
            "6sns0425",
            R.string.derivative_build_app_name_6sns0425,
            true,
            "sixsensedojo"),
    /**
     * Same positional form; without the explicit suffix the alias would be built from the m-code
     * 9s0819.
     */
    ninestory(
            "com.zenveria.android.ninestory",
            "9s0819",
            R.string.derivative_build_app_name_ninestory,
            true,
            "ninestory"),
    activebeauty(
            "com.zenveria.android.activebeauty",
            "activebeauty",
            R.string.derivative_build_app_name_activebeauty,
            hasCustomIcon = true),
    usps(
            "com.zenveria.android.usps",
            "usps",
            R.string.derivative_build_app_name_usps,
            hasCustomIcon = true),
    ses0224(
            "com.zenveria.android.ses0224",
            "ses0224",
            R.string.derivative_build_app_name_ses0224,
            hasCustomIcon = true),
    salomon(
            "com.zenveria.android.salomon",
            "salomon",
            R.string.derivative_build_app_name_salomon,
            hasCustomIcon = true),
    /**
     * Declaration order is the order of values(), so it sets both the pre-filler's dropdown order
     * and the order in which fromMCode scans.
     */
    boost(
            "com.zenveria.android.boost",
            "boost",
            R.string.derivative_build_app_name_boost,
            hasCustomIcon = true);

    fun getAppName(context: Context): String {
        // Resolves the name in the context's current configuration, so fromMCode's name comparison
        // can give different results under another device language.
        return context.getString(appNameId)
    }

    fun setLauncherIcon(context: Context) {
        // Disables every other custom-icon alias first, so at most one custom alias stays enabled;
        // entries without a custom icon are skipped because their aliases are never switched.
        values().filter { it != this && it.hasCustomIcon }.forEach { it.setLauncherIcon(context, false) }
        // The default alias is on exactly when this entry has no custom icon; an entry with
        // hasCustomIcon false ends with the default enabled and all custom aliases disabled.
        setDefaultLauncherIcon(context, !hasCustomIcon)
        // Enabling its own alias last, after the default was turned off, leaves this entry's alias
        // as the only one of the custom and default ones that is enabled.
        if (hasCustomIcon) setLauncherIcon(context, true)
    }

    private fun setLauncherIcon(context: Context, enabled: Boolean) {
        // The alias name is the splash activity class name, a dot and the suffix, and it must
        // match a component declared in the app.
        val componentName = ComponentName(context, "com.zenveria.android.ui.activity.SplashActivity.$packageSuffix")
        val newState = if (enabled) {
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        } else {
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        }
        // DONT_KILL_APP keeps the running process alive while the component state changes.
        context.packageManager.setComponentEnabledSetting(componentName, newState, PackageManager.DONT_KILL_APP)
    }

    companion object {
        /**
         * Match user input to available product flavors. Tries to match by m-code and as fallback
         * by match to application names.
         *
         * @param mCode M-code of flavor to match similar to internal [mCode].
         * @return the uniquely matched product flavor, null if not unique or no match.
         */
        fun fromMCode(context: Context, mCode: String): ProductFlavor? {
            var flavor: ProductFlavor? = null
            var foundMatch = false
            // Keeps scanning after a first hit so a second one can be detected; input equal to one
            // entry's m-code and another entry's app name therefore returns null.
            for (testFlavor in ProductFlavor.values()) {
                // Comparison is exact and case-sensitive, so IGUS0210 does not match the m-code
                // igus0210.
                if (testFlavor.mCode == mCode || testFlavor.getAppName(context) == mCode) {
                    if (foundMatch) return null // not unique
                    flavor = testFlavor
                    foundMatch = true
                }
            }
            // No hit leaves foundMatch false and gives null; a single hit leaves flavor holding
            // that entry.
            return if (foundMatch) flavor else null
        }

        /** Resets the launcher icons to the default icon. */
        fun resetLauncherIcon(context: Context) {
            // Only custom-icon aliases are switched off, the same set setLauncherIcon can enable;
            // the default alias is then turned on, so the app shows the default icon.
            values().filter { it.hasCustomIcon }.forEach { it.setLauncherIcon(context, false) }
            setDefaultLauncherIcon(context, true)
        }

        private fun setDefaultLauncherIcon(context: Context, enabled: Boolean) {
            // Shared default alias used whenever the active entry has no custom icon; its suffix
            // is fixed rather than taken from any entry.
            val componentName = ComponentName(context, "com.zenveria.android.ui.activity.SplashActivity.saleskit")
            val newState = if (enabled) {
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            } else {
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED
            }
            context.packageManager.setComponentEnabledSetting(componentName, newState, PackageManager.DONT_KILL_APP)
        }
    }
}
