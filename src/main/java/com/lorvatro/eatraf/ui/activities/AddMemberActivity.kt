/*
 * Holds a button that closes this screen and opens MembersActivity, telling it whether to edit a
 * group or create one. In edit mode it also passes along the group id and the add_members_direct
 * flag from its own intent. The back button only closes the screen.
 */
package com.lorvatro.eatraf.ui.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log

import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.utils.Util

import kotlinx.android.synthetic.main.activity_add_member.*

class AddMemberActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Util.changeLang(this)
        setContentView(R.layout.activity_add_member)
        this.searchMemberBtn.setOnClickListener({
            // Finishing first removes this screen from the back stack, so going back from
            // MembersActivity skips it; the new activity is still started below.
            this.finish()
            val targetIntent = Intent(this, MembersActivity::class.java)
            // Any other value, or no operation_type at all, takes the create branch.
            if (intent?.extras?.getString("operation_type") == "edit") {
                // In this branch extras exist, so gId is not null; getLong gives 0 when group_id
                // is missing.
                val gId: Long? = intent?.extras?.getLong("group_id")
                Log.e("GroupId 2:", gId.toString())
                targetIntent.putExtra("group_id", gId)
                targetIntent.putExtra("operation_type", "edit")
                intent?.extras?.let { extras ->
                    if (extras.getBoolean("add_members_direct", false))
                        targetIntent.putExtra("add_members_direct", true)
                }
            } else targetIntent.putExtra("operation_type", "create")
            this.startActivity(targetIntent)
        })
        backBtn.setOnClickListener({
            finish()
        })

    }

}
