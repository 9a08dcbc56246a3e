/*
 * Shows a debug screen whose three buttons each pick a backend domain, point the shared
 * application client at it, and then open the login screen for that domain.
 */
package com.brivaza.bfandroid.ui.activity

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.brivaza.bfandroid.R
import com.brivaza.bfandroid.utils.ConstructIntent
import com.brivaza.bfcommon.BFApplication

class DebugLoginActivity : AppCompatActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentView(R.layout.activity_debug_login)

		findViewById<Button>(R.id.vCloudLogin).setOnClickListener {
			loginToDomain("production.example")
		}

		findViewById<Button>(R.id.stagingLogin).setOnClickListener {
			loginToDomain("staging.example")
		}

		findViewById<Button>(R.id.devLogin).setOnClickListener {
			loginToDomain("dev.example")
		}
	}
	
	/**
	 * Sets the application-wide client before building the intent, so the login screen opened next
	 * works against the chosen domain.
	 */
	private fun loginToDomain(domain: String) {
		BFApplication.setClientWithDomain(domain)
		val loginIntent = ConstructIntent.toLogin(applicationContext, domain)
		startActivity(loginIntent)
	}

}
