/*
 * Reports the cell base stations that the telephony service can see, as a LocationProvider whose
 * name and description are the network operator's name and code.
 */
package location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import androidx.core.app.ActivityCompat
import app.location.LocationProvider
import com.brivaza.bfsdk.location.BaseStation

class CellInfoProvider(private val telephonyManager: TelephonyManager?): LocationProvider {
    override val name: String? get() = telephonyManager?.networkOperatorName
    override val description: String? get() = telephonyManager?.networkOperator

    override suspend fun locate(context: Context): List<BaseStation> {
        // Without fine location permission no cell data is read and an empty list is returned.
        if(ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return emptyList()
        }
        // A null TelephonyManager or a null cell list also gives an empty list.
        val info = telephonyManager?.allCellInfo ?: return emptyList()
        val items: MutableList<BaseStation> = ArrayList()
        info.forEach {
            // Cells that BaseStation.fromCellInfo cannot convert come back null and are dropped,
            // so the result can be shorter than the cell list.
            val item = BaseStation.fromCellInfo(it)
            if(item != null)
                items.add(item)
        }
        return items
    }

}
