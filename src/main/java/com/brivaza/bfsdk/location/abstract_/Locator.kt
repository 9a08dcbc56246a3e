package com.brivaza.bfsdk.location.abstract_

import kotlinx.serialization.Serializable

interface Locator {
    @Serializable
    class Info
}
