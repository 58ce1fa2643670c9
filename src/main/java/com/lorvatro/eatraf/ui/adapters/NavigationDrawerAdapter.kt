/*
 * Backs a navigation drawer list with eight rows: a profile header built from the saved user data,
 * six fixed menu entries whose titles and icons come from resources, and a blank footer. The
 * constructor fills the title and icon lists in matching order and stores the layout inflater that
 * getView later uses to create rows. Each menu tap starts the screen for its position and closes
 * the drawer. The sign-out entry instead shows a confirmation dialog that hands sign-out to the
 * presenter.
 */
package com.lorvatro.eatraf.ui.adapters

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.support.v4.widget.DrawerLayout
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.presenter.HomePresenter
import com.lorvatro.eatraf.ui.activities.AboutUsActivity
import com.lorvatro.eatraf.ui.activities.ContactUsActivity
import com.lorvatro.eatraf.ui.activities.NotificationsActivity
import com.lorvatro.eatraf.ui.activities.PrivacyPolicyActivity
import com.lorvatro.eatraf.ui.activities.ProfileDetailsActivity
import com.lorvatro.eatraf.utils.SharedPreferenceHelper
import java.io.FileNotFoundException

class NavigationDrawerAdapter(
    internal val context: Activity,
    val drawerLayout: DrawerLayout,
    val presenter: HomePresenter
) : BaseAdapter() {
    private var justOpened: Boolean = true
    /**
     * Titles and icons are paired by index, and row position p shows entry p - 1, so both lists
     * must keep the same six-item order.
     */
    private var titles: MutableList<String>? = null
    private var icons: MutableList<Drawable>? = null

    init {
        // Stored in the companion field that getView inflates rows from.
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        titles = mutableListOf(
            context.resources.getString(R.string.notifications),
            context.resources.getString(R.string.how_to_start),
            context.resources.getString(R.string.about_eatraf),
            context.resources.getString(R.string.contact_us),
            context.resources.getString(R.string.terms_policy),
            context.resources.getString(R.string.sign_out)
        )
        icons = mutableListOf(
            context.resources.getDrawable(R.drawable.ic_bell_blue),
            context.resources.getDrawable(R.drawable.ic_play),
            context.resources.getDrawable(R.drawable.ic_info),
            context.resources.getDrawable(R.drawable.ic_email),
            context.resources.getDrawable(R.drawable.ic_handshake),
            context.resources.getDrawable(R.drawable.ic_sign_out)
        )
        Log.e("init::", titles?.size.toString())
    }

    // profile header, six menu items and an empty footer row
    override fun getCount(): Int {
        return 8
    }

    override fun getItem(position: Int): Any {
        return titles!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, rowView: View?, parent: ViewGroup): View {
        notifyDataSetChanged()
        // A recycled row may come from any position, so every branch below sets the visibility of
        // both the header and item layouts rather than relying on the layout's defaults.
        val row: View = rowView ?: inflater!!.inflate(R.layout.navigation_drawer_item, null)
        if (position == 0) {
            row.findViewById<LinearLayout>(R.id.logoLayout).visibility = View.VISIBLE
            row.findViewById<LinearLayout>(R.id.itemLayout).visibility = View.GONE
            val user = SharedPreferenceHelper.getUserData(context)
            Log.e("userImage", "image-> " + user?.image)
            try {
                // Uses the stored image if it is non-empty, otherwise the avatar if it is
                // non-empty, and Glide crops it to a circle. With neither, the image view is left
                // as it was.
                if (!user?.image.isNullOrEmpty()) {
                    val imgURL: String =
                        if (SharedPreferenceHelper.getSavedValue(context, "register_login_type").equals("normal"))
                            "${user?.image!!}"
                        else
                            user?.image!!

                    Glide.with(context).load(imgURL).apply(RequestOptions.circleCropTransform())
                        .into(row.findViewById(R.id.logoImg))
                } else if (!user?.avatar.isNullOrEmpty()) {
                    val imgURL: String =
                        if (SharedPreferenceHelper.getSavedValue(context, "register_login_type").equals("normal"))
                            "${user?.avatar!!}"
                        else
                            user?.avatar!!

                    Glide.with(context).load(imgURL).apply(RequestOptions.circleCropTransform())
                        .into(row.findViewById(R.id.logoImg))
                }
            } catch (e: FileNotFoundException) {
                print("user image error")
            }

            row.findViewById<TextView>(R.id.nameTV).text = user?.name
        } else if (position == 7){
            // Footer row: both layouts are hidden, leaving an empty row at the end of the list.
            row.findViewById<LinearLayout>(R.id.logoLayout).visibility = View.GONE
            row.findViewById<LinearLayout>(R.id.itemLayout).visibility = View.GONE
        }else {
            row.findViewById<LinearLayout>(R.id.logoLayout).visibility = View.GONE
            row.findViewById<LinearLayout>(R.id.itemLayout).visibility = View.VISIBLE
            // Offset by one for the header: position 1 shows titles[0] (notifications), and
            // position 6 shows titles[5] (sign out).
            row.findViewById<TextView>(R.id.titleTv).text = titles?.get(position - 1)
            row.findViewById<ImageView>(R.id.iconTv).setImageDrawable(icons?.get(position - 1))
        }

        // The logo layout is visible only at position 0, so this tap target is reachable only in
        // the header. Unlike the header row tap below, it also passes the saved token, and it
        // closes the drawer before starting the profile screen.
        row.findViewById<ImageView>(R.id.logoImg).setOnClickListener {
            drawerLayout.closeDrawers()
            val userMemberId = SharedPreferenceHelper.getUserData(context)?.id!!
            var intent =
                Intent(context, ProfileDetailsActivity::class.java)
            intent.putExtra("member_id", userMemberId)
            intent.putExtra("token", SharedPreferenceHelper.getSavedValue(context, "token"))
            intent.putExtra("operation_type", "my_profile")
            context.startActivity(intent)
        }
        // Menu cases follow the same offset as the titles: 1 notifications, 3 about, 4 contact, 5
        // terms and 6 sign out. Position 0 opens the user's own profile.
        row.setOnClickListener {
            Log.e("position: ", position.toString())
            when (position) {
                0 -> {
                    // The !! throws if no user data or id is saved, so a header tap assumes a
                    // signed-in user.
                    val userMemberId = SharedPreferenceHelper.getUserData(context)?.id!!
                    var intent =
                        Intent(context, ProfileDetailsActivity::class.java)
                    intent.putExtra("member_id", userMemberId)
                    intent.putExtra("operation_type", "my_profile")
                    context.startActivity(intent)
                    drawerLayout.closeDrawers()
                }
                6 -> {
                    // The drawer stays open here; this only shows the confirmation dialog.
                    handleLogout()
                }
                3 -> {
                    Log.e("item: ", "about_eatraf")
                    val intent = Intent(context, AboutUsActivity::class.java)
                    context.startActivity(intent)
                    drawerLayout.closeDrawers()
                }
                4 -> {
                    Log.e("item: ", "contact_us")
                    val intent = Intent(context, ContactUsActivity::class.java)
                    context.startActivity(intent)
                    drawerLayout.closeDrawers()
                }
                5 -> {
                    val intent = Intent(context, PrivacyPolicyActivity::class.java)
                    context.startActivity(intent)
                    drawerLayout.closeDrawers()
                }
                1 -> {
                    Log.e("item: ", "notifications")
                    val intent = Intent(context, NotificationsActivity::class.java)
                    context.startActivity(intent)
                    drawerLayout.closeDrawers()
                }

            }
        }
        return row
    }

    /**
     * Asks for confirmation before signing out. Yes delegates to presenter.handleSignOutService
     * and No just cancels the dialog, so nothing is cleared locally in this method.
     */
    private fun handleLogout() {
        val alertDialog1 = AlertDialog.Builder(context)
            .setTitle(context.resources.getString(R.string.sign_out))
            .setMessage(context.resources.getString(R.string.sign_out_msg))
            .setPositiveButton(
                context.resources.getString(R.string.yes)
            ) { dialog, id ->
                presenter.handleSignOutService()
            }
            .setNegativeButton(context.resources.getString(R.string.no)
            ) { dialog, id -> dialog.cancel() }
            .show()
        // Applied after show(), once the dialog's window exists, so the dialog is sized to its
        // content.
        alertDialog1.window?.setLayout(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }

    companion object {
        /**
         * Shared by every adapter instance, and each construction overwrites it. getView's !!
         * relies on init having run first.
         */
        private var inflater: LayoutInflater? = null
    }
}
