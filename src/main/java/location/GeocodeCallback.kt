/*
 * Turns a reverse-geocoding JSON reply into a completed Locator.Info. The coordinates and method
 * come from the request's info, and country, state, county, city and postal code are read from the
 * first result's address components. The finished info is saved through Locator.save and then
 * handed to the LocationCallback. A failed request reports NoneState, and malformed JSON reports
 * DisabledState.
 */
package location

import com.brivaza.bfsdk.adapters.BFLog
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.location.abstract_.Locator
import app.location.DisabledState
import app.location.LocationCallback
import app.location.NoneState
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

class GeocodeCallback(val info: Locator.Info, val callback: LocationCallback): Callback<String, APIError> {


    fun parseResponse(result: String) {
        try {
            // Info without coordinates or method cannot be rebuilt, so NoneState is reported
            // before the reply is parsed.
            if(info.latitude == null || info.longitude == null || info.method == null) {
                callback.onError(NoneState.INSTANCE)
                return
            }
            val builder = Locator.Info.Builder()
                .latitude(info.latitude!!).longitude(info.longitude!!)
                .method(info.method!!)
            val json = JSONObject(result)
            val results = json.getJSONArray("results")
            // With an empty results array the builder is still built, giving info with coordinates
            // and method but no address fields.
            if(results.length() >= 1) {
                val components = results.getJSONObject(0).getJSONArray("address_components")
                val componentLength = components.length()
                if(componentLength > 0) {
                    var idx = 0
                    while(idx < componentLength) {
                        val component = components.getJSONObject(idx++)
                        // Only the first type of each component is matched. A component with an
                        // empty types array throws JSONException, which ends parsing with
                        // DisabledState.
                        val type = component.getJSONArray("types").getString(0)
                        if(type != null)
                            // County names are lowercased before the suffix is removed, so "Marin
                            // County" becomes "marin county" and then "marin".
                            when (type) {
                                "country" -> builder.country(component.getString("short_name"))
                                "administrative_area_level_1" -> builder.state(
                                    component.getString("short_name")
                                )
                                "administrative_area_level_2" ->
                                    builder.county(
                                        component.getString("long_name").lowercase(
                                            Locale.ENGLISH
                                        ).replace(" county", "")
                                    )
                                "locality" -> builder.city(component.getString("short_name"))
                                "postal_code" -> builder.postalCode(component.getString("long_name"))
                            }
                    }
                }
            }
            val finalInfo = builder.build()
            Locator.save(finalInfo, true)
            callback.onLocation(finalInfo)
        } catch(e: JSONException) {
            BFLog.debug("LOCATOR", e.localizedMessage)
            callback.onError(DisabledState.INSTANCE)
        }
    }

    override fun onFailure(e: APIError) {
        handleFailure(e)
    }

    override fun onSuccess(result: String) {
        parseResponse(result)
    }

    fun handleFailure(t: APIError) {
        callback.onError(NoneState.INSTANCE)
    }
}
