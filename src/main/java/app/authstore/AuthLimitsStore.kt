package app.authstore

import com.brivaza.bfsdk.models.api.AppAuthLimits
import com.brivaza.bfsdk.models.enums.ViewerLimit

/**
 * Persists auth limits. This is a suspending call that answers whether the viewer may watch.
 */
interface AuthLimitsStore {

    /**
     * Returns the viewer limit that follows from the limits just saved.
     */
    suspend fun saveAuthLimits(limits: AppAuthLimits): ViewerLimit
}
