/*
 * Turns a Bundle back into the Fragment it describes. fromBundle reads the FragmentTypes value
 * stored under BUNDLE_FRAGMENT_TYPE_KEY and dispatches to a private factory for that type. Each
 * factory creates the fragment and attaches the whole bundle as its arguments. This is the reading
 * half of ConstructFragmentBundle, whose builders write that type key next to the data each screen
 * needs. A bundle must carry the type key to produce anything but a blank Fragment.
 */
package com.brivaza.bfandroid.utils

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.brivaza.bfandroid.ui.activity.FragmentTypes
import com.brivaza.bfandroid.ui.fragment.AboutFragment
import com.brivaza.bfandroid.ui.fragment.ContentContainerFragment
import com.brivaza.bfandroid.ui.fragment.EditNotificationsFragment
import com.brivaza.bfandroid.ui.fragment.EditSitesFragment
import com.brivaza.bfandroid.ui.fragment.InformationFragment
import com.brivaza.bfandroid.ui.fragment.MenuFragment
import com.brivaza.bfandroid.ui.fragment.SearchFragment
import com.brivaza.bfandroid.ui.fragment.SearchResultsFragment
import com.brivaza.bfcommon.BUNDLE_FRAGMENT_TYPE_KEY

class ConstructFragment {
    companion object {
        fun fromBundle(bundle: Bundle): Fragment {
            // A bundle with no type key, or one holding a value that is not a FragmentTypes,
            // leaves early through the elvis return with a blank Fragment. The cell-container
            // bundles from ConstructFragmentBundle write no type key, so they land here.
            return when(bundle.getSerializable(BUNDLE_FRAGMENT_TYPE_KEY) as? FragmentTypes ?: return Fragment()){
                    // A bundle from ConstructFragmentBundle.forEmpty carries NONE and gets a plain
                    // Fragment with no arguments attached.
                    FragmentTypes.NONE -> Fragment()
                    FragmentTypes.MENU -> forMenu(bundle)
                    FragmentTypes.CONTENT_CONTAINER -> forContentContainer(bundle)
                    FragmentTypes.EDIT_SITES -> forEditSites(bundle)
                    FragmentTypes.EDIT_NOTIFICATIONS -> forEditNotifications(bundle)
                    FragmentTypes.SEARCH -> forSearch(bundle)
                    FragmentTypes.SEARCH_RESULTS -> forSearchResults(bundle)
                    FragmentTypes.INFO -> forInfo(bundle)
                    FragmentTypes.ABOUT -> forAbout(bundle)
                    else -> TODO("Invalid Fragment Type")
            }
        }

        /**
         * Every factory below hands the same bundle on unchanged as arguments, so every key the
         * builder wrote, the type key included, reaches the new fragment.
         */
        private fun forContentContainer(bundle: Bundle): Fragment{
            return ContentContainerFragment().apply { this.arguments = bundle }
        }

        private fun forSearch(bundle: Bundle): Fragment{
            return SearchFragment().apply { this.arguments = bundle }
        }

        private fun forSearchResults(bundle: Bundle): Fragment{
            return SearchResultsFragment().apply { this.arguments = bundle }
        }

        private fun forEditSites(bundle: Bundle): Fragment{
            return EditSitesFragment().apply { this.arguments = bundle }
        }

        private fun forAbout(bundle: Bundle): Fragment{
            return AboutFragment().apply { this.arguments = bundle }
        }

        private fun forMenu(bundle: Bundle): Fragment{
            return MenuFragment().apply { this.arguments = bundle }
        }

        private fun forInfo(bundle: Bundle): Fragment{
            return InformationFragment().apply { this.arguments = bundle }
        }

        private fun forEditNotifications(bundle: Bundle): Fragment{
            return EditNotificationsFragment().apply { this.arguments = bundle }
        }
    }
}
