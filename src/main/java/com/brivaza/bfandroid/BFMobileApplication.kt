package com.brivaza.bfandroid

import com.brivaza.bfcommon.BFApplication

class BFMobileApplication: BFApplication() {
    init {
        setInstance(this)
    }
}
