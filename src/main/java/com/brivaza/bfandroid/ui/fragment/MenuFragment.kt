/*
 * Builds a side-drawer menu from cached content data. onCreate turns the serialized key in the
 * arguments into SerializableContentData and its BFSettings, and onCreateView flattens the
 * settings and the app-config links into one list of group headers and items for a RecyclerView.
 * MenuAdapter picks a view holder for each row by the row's class, and each MenuItemViewHolder
 * sends an analytics event on tap and hands the item back to the fragment. menuItemClicked then
 * pushes a settings screen through the parent activity, starts a login activity or opens a link in
 * a custom tab, and in every case calls toggleLeftDrawer.
 */
package com.brivaza.bfandroid.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brivaza.bfandroid.BuildConfig
import com.brivaza.bfandroid.R
import com.brivaza.bfandroid.utils.ConstructFragmentBundle
import com.brivaza.bfandroid.utils.ConstructIntent
import com.brivaza.bfandroid.utils.parentActivity
import com.brivaza.bfcommon.BFAnalytics
import com.brivaza.bfcommon.BFAnalyticsEventManager
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.BFCache
import com.brivaza.bfsdk.models.appconfig.BFAbout
import com.brivaza.bfsdk.models.appconfig.BFEditNotifications
import com.brivaza.bfsdk.models.appconfig.BFEditSites
import com.brivaza.bfsdk.models.appconfig.BFLink
import com.brivaza.bfsdk.models.appconfig.BFSearch
import com.brivaza.bfsdk.models.appconfig.BFSetting
import com.brivaza.bfsdk.models.appconfig.BFSettings
import com.brivaza.bfsdk.models.appconfig.BFUserManagement
import com.brivaza.bfsdk.models.appconfig.SerializableContentData
import com.brivaza.bfsdk.models.general.BFSerializable
import com.brivaza.bfsdk.viewmodels.content.ContentViewModelKey
import com.brivaza.bfsdk.viewmodels.factorys.ContentViewModelFactory
import com.brivaza.bfcommon.VIEW_MODEL_KEY

/**
 * A simple [Fragment] subclass.
 */
class MenuFragment : Fragment() {

    /**
     * Assigned in onCreate before settings, so code that has checked settings can read it.
     */
    private lateinit var contentData: SerializableContentData
    /**
     * The layout's settingsParams; the !! in onCreate throws if the cached layout has none.
     */
    private lateinit var settings: BFSettings


    /**
     * Any early return here leaves contentData and settings unset, and onCreateView then returns
     * an empty menu; the arguments must carry a key whose data is still cached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The argument is a JSON string of a ContentViewModelKey; menuItemClicked serializes
        // contentData.key back under the same extra name for the login activity.
        val contentDataJSON = requireArguments().getString(VIEW_MODEL_KEY)
        val contentViewModelKey = BFSerializable.deserialize<ContentViewModelKey>(
            contentDataJSON
        )
            ?: return

        // Resolves the key to content data through the factory's cache; this assignment comes
        // before settings, which the check in onCreateView relies on.
        contentData = ContentViewModelFactory.getCachedDataFromKey(requireContext(), contentViewModelKey)
            ?: return

        settings = contentData.layout.settingsParams!!
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_menu, container, false)
        // Checking settings alone is enough because onCreate assigns it after contentData. Missing
        // links give an empty Links group, and a missing plural label falls back to "Broadcasts"
        // in the notification text.
        if (!::settings.isInitialized) return view

        // Configure Menu Recycler View
        val items = configureMenuItems(settings, contentData.appConfig.links ?: arrayListOf(),
            contentData.appConfig.labels.broadcastLabelPlural ?: "Broadcasts")
        val menuRecyclerView = view.findViewById<RecyclerView>(R.id.menuRecyclerView)
        menuRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // The adapter keeps this fragment so that item taps can call back into menuItemClicked.
        menuRecyclerView.adapter = MenuAdapter(this, items, contentData, contentData.primaryThemeColor)

        // Configure logo
        configureLogo(view, contentData.appConfig.isWhiteLabeled, contentData.primaryThemeColor)

        return view
    }

    /**
     * Tapping the logo opens a fixed URL in a custom tab whose toolbar uses the theme color,
     * sliding in from the right and sliding out to the right on exit.
     */
    private fun configureLogo(view: View, isWhiteLabeled: Boolean, primaryColor: Int) {
        val logoButton = view.findViewById<ImageButton>(R.id.logoButton)
        logoButton.setOnClickListener {
            // configure a toolbar color matching the theme
            val intent = CustomTabsIntent.Builder()
                .setToolbarColor(primaryColor)
                .setShowTitle(true)
                .setStartAnimations(requireActivity(), R.anim.slide_in_right, R.anim.slide_out_left)
                .setExitAnimations(requireActivity(), R.anim.slide_in_left, R.anim.slide_out_right)
                .build()

            intent.launchUrl(requireActivity(), Uri.parse("https://www.vendor.example/"))
        }

        // White-labeled apps hide the logo; the listener stays attached, but a GONE view receives
        // no clicks.
        if (isWhiteLabeled) {
            logoButton.visibility = View.GONE
        }
    }

    /**
     * Returns a flat list: the Settings header, its items, the Links header, then its items. For
     * example, if getItems yields About and EditSites and there are two links, the seven rows are
     * Settings, About, EditSites, Login, Links, link1, link2, with the headers at positions 0 and
     * 4.
     */
    private fun configureMenuItems(
        settings: BFSettings,
        links: ArrayList<BFLink>,
        broadcastLabelPlural: String
    ): ArrayList<MenuBaseItem> {
        val settingMenuItems = arrayListOf<MenuItem>()
        val linkMenuItems = arrayListOf<MenuItem>()

        // When the cached flag is false, an edit-notifications setting is assigned on settings
        // before getItems is read below, and its description uses the plural broadcast label.
        if (!BFCache.fetchUserWarnedAboutGooglePlayServices(requireContext())) {
            settings.editNotifications = BFEditNotifications(
                "Edit Notifications", "Select which types of $broadcastLabelPlural you'd like to receive remote notifications for."
            )
        }

        // Settings Group

        for (setting: BFSetting in settings.getItems()) {
            // Skip notification settings on Fire builds
            if (BuildConfig.FLAVOR.contains("fire") && setting is BFEditNotifications) continue

            // Skip User Management and Search items, add all others to Settings Group
            if (setting !is BFUserManagement && setting !is BFSearch) {
                // Setting rows carry no Uri; menuItemClicked dispatches them by the class of the
                // setting.
                settingMenuItems.add(MenuItem(setting.title, null, setting))
            }
        }

        // Forcing user management to be available not depending on appSettings.
        settingMenuItems.add(MenuItem(
            "Login",
            null,
            BFUserManagement(
                "No users are currently logged in",
                "Login",
                "Login to access content"
            )
        ))

        // Links Group

        for (link: BFLink in links) {
            // Link rows carry no setting, so menuItemClicked routes them to its else branch and
            // opens the Uri in a custom tab.
            linkMenuItems.add(MenuItem(link.label, Uri.parse("${link.url}"), null))
        }

        // Construct ArrayList of MenuBaseItems
        val settingsGroup = MenuGroup("Settings", settingMenuItems)
        val linksGroup = MenuGroup("Links", linkMenuItems)

        // Headers and their items are all separate rows; getItemViewType tells the headers apart
        // by class.
        val menuBaseItems = arrayListOf<MenuBaseItem>()
        menuBaseItems.add(settingsGroup)
        menuBaseItems += settingsGroup.items
        menuBaseItems.add(linksGroup)
        menuBaseItems += linksGroup.items

        return menuBaseItems
    }

    /**
     * Every push case passes an empty fragmentBundle first, the screen for the setting second and
     * the child bundle third.
     */
    private fun menuItemClicked(menuItem: MenuItem, contentData: SerializableContentData,
                                primaryColor: Int) {
        var childFragment = ConstructFragmentBundle.forEmpty()
        // Setting rows get an Information child showing the setting's description; link rows keep
        // the empty bundle.
        menuItem.setting?.let {
            childFragment = ConstructFragmentBundle.forInfo("Information", it.description)
        }

        val fragmentBundle = ConstructFragmentBundle.forEmpty()

        // Handle Cases

        when (menuItem.setting) {
            is BFEditSites -> {
                // Slide in Settings
                val editSitesParentFragment = ConstructFragmentBundle.forEditSites(contentData.sites, menuItem.setting, contentData.primaryThemeColor)
                parentActivity.pushContent(fragmentBundle, editSitesParentFragment, childFragment)
            }
            is BFUserManagement -> {
                // Launch Login or Profile
                // The debug login is used for the internal app build; other builds log in
                // against the domain of the content.
                val intent: Intent = if (BuildConfig.APPLICATION_ID.equals("com.brivaza.bft", ignoreCase = true)) {
                    ConstructIntent.toDebugLogin(BFApplication.applicationContext())
                } else {
                    ConstructIntent.toLogin(BFApplication.applicationContext(), contentData.domain)
                }
                // put serialized instance of contentView Model key into intent
                intent.putExtra(VIEW_MODEL_KEY, contentData.key.toJsonString());
                // If the fragment has no activity, the login intent is dropped.
                activity?.startActivity(intent)
            }
            is BFEditNotifications -> {
                // Slide in Notifications
                val editNotificationsParentFragment = ConstructFragmentBundle.forEditNotification(contentData.key)
                parentActivity.pushContent(fragmentBundle, editNotificationsParentFragment, childFragment)
            }

            is BFAbout -> {
                // Slide in Information
                val aboutParentFragment = ConstructFragmentBundle.forAbout(menuItem.setting, contentData.primaryThemeColor)
                parentActivity.pushContent(fragmentBundle, aboutParentFragment, childFragment)
            }
            else -> {
                // Launch in-app browser
                val intent = ConstructIntent.toWebBrowser(requireActivity(), primaryColor)
                // A row with neither a setting nor a link launches nothing, but it still reaches
                // the drawer toggle below.
                menuItem.link?.let { intent.launchUrl(parentActivity, it) }
            }
        }

        // Close Menu
        parentActivity.toggleLeftDrawer()
    }

    /**
     * Holds the flat list from configureMenuItems and the values each item holder needs to call
     * menuItemClicked.
     */
    private class MenuAdapter(
        private val menuFragment: MenuFragment,
        private val menuItems: ArrayList<MenuBaseItem>,
        private val contentData: SerializableContentData,
        private val primaryColor: Int
    ):
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        // This method creates different RecyclerView.ViewHolder objects based on the item view type.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                ORDINAL_GROUP_ITEM_TYPE -> {
                    val menuGroupView = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_menu_group, parent, false)
                    MenuGroupViewHolder(menuGroupView)
                }
                else -> {
                    val menuItemView = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_menu_item, parent, false)
                    MenuItemViewHolder(menuItemView, menuFragment, contentData, primaryColor)
                }
            }
        }

        // Binds the group or item at the position to its view holder.
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = menuItems[position]
            // Both type checks must pass, so an item whose class does not match its holder is left
            // unbound.
            if (item is MenuGroup && holder is MenuGroupViewHolder) {
                holder.menuGroup = item
            }
            if (item is MenuItem && holder is MenuItemViewHolder) {
                holder.menuItem = item
            }
        }

        // Number of groups and items in the menu.
        override fun getItemCount(): Int {
            return menuItems.size
        }

        /**
         * Any entry that is not a group, MenuItem included, maps to the item type, which the else
         * branch of onCreateViewHolder inflates.
         */
        override fun getItemViewType(position: Int): Int {
            return when (menuItems[position]) {
                is MenuGroup -> ORDINAL_GROUP_ITEM_TYPE
                else -> ORDINAL_MENU_ITEM_ITEM_TYPE
            }
        }
    }

    /**
     * Recycled rows get new data through the menuItem setter, which also refreshes the title; the
     * click listener is set once in the constructor and always reads the current menuItem.
     */
    private class MenuItemViewHolder: RecyclerView.ViewHolder, View.OnClickListener {
        private val menuFragment: MenuFragment
        private val contentData: SerializableContentData

        private val primaryColor: Int

         private val itemTitle: TextView

        var menuItem: MenuItem? = null
            set(value) {
                field = value

                itemTitle.text = value?.title
            }

        // Constructor
        constructor(
            itemView: View, menuFragment: MenuFragment,
            contentData: SerializableContentData, primaryColor: Int)
            : super(itemView) {
            this.itemTitle = itemView.findViewById(R.id.itemTitle)
            this.menuFragment = menuFragment
            this.contentData = contentData
            this.primaryColor = primaryColor

            // Set click listener for this View Holder
            itemView.setOnClickListener(this)
        }

        // Menu Event Listener
        override fun onClick(v: View?) {
            // A holder that has never been bound ignores taps.
            val menuItem = this.menuItem ?: return

            // For analytics, a link takes precedence over a setting; the forced Login row has a
            // setting, so it logs a MenuItem event titled "Login".
            if (menuItem.link !== null) {
                BFAnalyticsEventManager.sendEvent(
                    BFAnalytics.Tapped.MenuItemWithLink(menuItem.link.toString())
                )
            } else if (menuItem.setting !== null) {
                BFAnalyticsEventManager.sendEvent(
                    BFAnalytics.Tapped.MenuItem(menuItem.title)
                )
            }

            // menuItemClicked is private to MenuFragment, but this nested class can still call it.
            this.menuFragment.menuItemClicked(menuItem, contentData, primaryColor)
        }
    }

    /**
     * A header row that only shows the group title and has no click handling.
     */
    private class MenuGroupViewHolder: RecyclerView.ViewHolder {
        private val groupTitle: TextView

        var menuGroup: MenuGroup? = null
            set(value) {
                field = value

                groupTitle.text = value?.title
            }

        constructor(itemView: View) : super(itemView) {
            this.groupTitle = itemView.findViewById(R.id.groupTitle)
        }
    }

    companion object {
        // Menu Item Types
        const val ORDINAL_MENU_ITEM_ITEM_TYPE = 0
        /**
         * The two values only need to differ; getItemViewType produces them and onCreateViewHolder
         * matches on the group value.
         */
        const val ORDINAL_GROUP_ITEM_TYPE = 1
    }
}
