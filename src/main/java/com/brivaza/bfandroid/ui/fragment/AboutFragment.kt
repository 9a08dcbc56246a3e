package com.brivaza.bfandroid.ui.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.brivaza.bfandroid.R
import com.brivaza.bfandroid.ui.activity.ParentActivity
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.models.appconfig.BFAbout
import com.brivaza.bfsdk.models.general.BFSerializable

import kotlinx.serialization.decodeFromString

class AboutFragment : Fragment() {
    /**
     * The row labels double as keys for the click dispatch in onCreateView, so each must stay
     * distinct from the others.
     */
    companion object {
        const val ABOUT_KEY = "about"
        const val PRIMARY_THEME_COLOR_KEY = "primary_theme_color"
        const val CONTACT_URL_LABEL = "Support Url"
        const val CONTACT_PHONE_LABEL = "Call Support"
        const val CONTACT_EMAIL_LABEL = "Email Support"
        const val COPYRIGHT_LABEL = "Copyright"
        const val APP_INFO_LABEL = "App Info"
        const val RATE_LABEL = "Rate this App"
    }

    private var parentActivity: ParentActivity? = null
    /**
     * Caches the hosting activity on first read; the cast throws if the fragment is not attached
     * to a ParentActivity, so this must not be read before attachment.
     */
    private val parent: ParentActivity
        get() {
            val activity = this.parentActivity ?: (this.activity as ParentActivity)
            this.parentActivity = activity
            return activity
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Arguments must hold ABOUT_KEY as BFAbout JSON; a missing string or a JSON null makes the
        // non-null assertions throw.
        val aboutJson = requireArguments().getString(ABOUT_KEY)!!
        // Bundle.getInt falls back to 0 when the key is absent, which is a fully transparent
        // colour.
        val primaryColor = requireArguments().getInt(PRIMARY_THEME_COLOR_KEY)
        val about = BFSerializable.serializer.decodeFromString<BFAbout?>(aboutJson)!!

        val layout = inflater.inflate(R.layout.fragment_about, container, false)

        val statusBar = layout.findViewById<View>(R.id.statusBar)
        statusBar.setBackgroundColor(primaryColor)
        val params = statusBar.layoutParams
        // Mutates the existing layout params before the first layout pass, so the strip takes the
        // system status bar height without reassigning layoutParams.
        params.height = BFApplication.getStatusBarHeight(BFApplication.applicationContext().resources)

        val header = layout.findViewById<LinearLayout>(R.id.header)
        header.setBackgroundColor(primaryColor)

        val headerTitle = layout.findViewById<TextView>(R.id.headerTitle)
        headerTitle.text = about.title

        val backButton = layout.findViewById<ImageButton>(R.id.backButton)
        backButton.setOnClickListener {
            // While BFApplication.navigationLocked is set, clicks are ignored instead of popping
            // this content.
            if (BFApplication.navigationLocked)
                return@setOnClickListener
            parent.popContent()
        }

        // The left drawer swipe is locked as soon as the view is built; nothing in this fragment
        // unlocks it.
        parent.lockLeftDrawerSwipe()
        val rightDrawerButton = layout.findViewById<ImageButton>(R.id.infoButton)
        rightDrawerButton.setOnClickListener {
            if (BFApplication.navigationLocked)
                return@setOnClickListener
            parent.toggleRightDrawer()
        }

        val rowList = ArrayList<Pair<String, String>>()
        val contactUrl = about.contactUrl
        if (!contactUrl.isNullOrEmpty())
            rowList.add(Pair(CONTACT_URL_LABEL, contactUrl))
        val contactPhone = about.contactPhone
        if (!contactPhone.isNullOrEmpty())
            rowList.add(Pair(CONTACT_PHONE_LABEL, contactPhone))
        val contactEmail = about.contactEmail
        if (!contactEmail.isNullOrEmpty())
            rowList.add(Pair(CONTACT_EMAIL_LABEL, contactEmail))
        val copyright = about.copyright
        if (!copyright.isNullOrEmpty())
            rowList.add(Pair(COPYRIGHT_LABEL, copyright))
        // Yields a value of the form "<app label>, v<versionName>", e.g. a label of Demo with
        // version 2.1 gives "Demo, v2.1".
        rowList.add(Pair(APP_INFO_LABEL, "${context?.applicationInfo?.loadLabel(requireContext().packageManager)}, v${context?.packageManager?.getPackageInfo(requireContext().packageName, 0)?.versionName}"))
        rowList.add(Pair(RATE_LABEL, context?.applicationInfo?.loadLabel(requireContext().packageManager).toString()))

        val listView = layout.findViewById<ListView>(R.id.aboutListView)
        listView.adapter = AboutAdapter(requireActivity(), rowList)

        listView.setOnItemClickListener { _, _, which, _ ->
            when (rowList[which].first) {
                CONTACT_URL_LABEL -> {
                    val builder = CustomTabsIntent.Builder()
                    builder.setToolbarColor(primaryColor)
                    builder.setShowTitle(true)
                    builder.setStartAnimations(requireActivity(), R.anim.slide_in_right, R.anim.slide_out_left)
                    builder.setExitAnimations(requireActivity(), R.anim.slide_in_left, R.anim.slide_out_right)
                    val intent = builder.build()
                    try {
                        // The row value is parsed as given, with no scheme added; if no activity
                        // can open it the tap is dropped and the screen stays.
                        intent.launchUrl(requireActivity(), Uri.parse(rowList[which].second))
                    } catch (err: ActivityNotFoundException) {
                        // No app can handle the support address
                    }
                }
                CONTACT_PHONE_LABEL -> {
                    try {
                        // ACTION_DIAL only opens the dialer with the number filled in, so no call
                        // permission is needed.
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${rowList[which].second}"))
                        startActivity(intent)
                    } catch (err: ActivityNotFoundException) {
                        // No app can handle the dial intent
                    }
                }
                CONTACT_EMAIL_LABEL -> {
                    try {
                        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:${rowList[which].second}"))
                        startActivity(intent)
                    } catch (err: ActivityNotFoundException) {
                        // No app can handle the mail intent
                    }
                }
                RATE_LABEL -> {
                    try {
                        // Tries the store app's market scheme first and falls back to the web
                        // listing for the same package when no app handles it.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context?.packageName}"))
                        startActivity(intent)
                    } catch (err: ActivityNotFoundException) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${context?.packageName}"))
                        startActivity(intent)
                    }
                }
            }
        }

        return layout
    }

    /**
     * Row adapter over the label/value pairs; each item id is simply its position.
     */
    private class AboutAdapter internal constructor(val context: FragmentActivity, val aboutRows: ArrayList<Pair<String, String>>) : BaseAdapter() {

        override fun getCount(): Int {
            return aboutRows.size
        }

        override fun getItem(position: Int): Any {
            return aboutRows[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val item = aboutRows[position]
            // Reuses the recycled row when the list offers one, otherwise inflates a new row with
            // no parent root.
            val viewHolder = convertView ?: context.layoutInflater.inflate(R.layout.view_holder_about, null)
            viewHolder.findViewById<TextView>(R.id.title)?.text = item.first
            viewHolder.findViewById<TextView>(R.id.subtitle)?.text = item.second
            return viewHolder
        }
    }
}
