/*
 * Shows the activity_family_member layout and does nothing else: it binds no views and reads no
 * extras.
 */
package com.syletia.ygcommunity.clvilization.personal

import android.os.Bundle

import com.syletia.ygcommunity.BaseActivity
import com.syletia.ygcommunity.R

class FamilyMemberActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_family_member)
    }
}
