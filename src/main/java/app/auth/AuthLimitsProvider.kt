package app.auth

import android.content.Context
import com.brivaza.bfsdk.models.api.AppAuthLimits

/**
 * Fetches the auth limits and holds them. Fetching suspends, and authLimits is whatever was last
 * held.
 */
interface AuthLimitsProvider {

    suspend fun fetchAuthLimits(token: String, userCode: String, context: Context): AuthResult

    /**
     * Nullable, so callers must handle the case where no limits are held.
     */
    val authLimits: AppAuthLimits?
}
