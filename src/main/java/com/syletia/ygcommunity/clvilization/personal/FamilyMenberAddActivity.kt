/*
 * Shows the activity_family_menber_add layout only, and extends AppCompatActivity directly rather
 * than BaseActivity like the other screens here.
 */
package com.syletia.ygcommunity.clvilization.personal

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.syletia.ygcommunity.R

class FamilyMenberAddActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_family_menber_add)

    }
}
