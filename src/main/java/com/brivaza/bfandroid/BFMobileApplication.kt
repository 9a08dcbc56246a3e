package com.brivaza.bfandroid

import com.brivaza.bfcommon.BFApplication
import com.google.firebase.FirebaseApp

class BFMobileApplication: BFApplication() {
    init {
        // Registers the instance during construction, before onCreate runs.
        setInstance(this)
    }

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this) // topics need it where no FirebaseInitProvider ran
    }
}
