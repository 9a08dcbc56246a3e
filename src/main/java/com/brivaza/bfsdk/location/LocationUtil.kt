/*
 * Answers whether three kinds of location lookup can run: through the location service, through
 * cell towers, or through Wi-Fi. Each nested class pairs featureAvailable, which checks that the
 * matching system service exists, with permissionsGranted, which checks runtime permissions.
 * Native accepts either coarse or fine location, while the cell and Wi-Fi checks demand every
 * listed permission. All checks use the application context and keep no state between calls.
 */
package com.brivaza.bfsdk.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import androidx.core.app.ActivityCompat
import com.brivaza.bfsdk.adapters.BFLog
import java.util.ArrayList

class LocationUtil {

	class Native {

		companion object {

			private val freeLocationServicesPermissions: Array<String> = arrayOf(
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION
			)

			/**
			 * Checks every permission rather than stopping at the first grant, so each one's state
			 * gets logged. Returns true when at least one is granted, and false for an empty
			 * array.
			 */
			private fun haveAnyOneOfFollowingPermissions(
				context: Context,
				permissions: Array<String>
			): Boolean {
				val haveAtLeastOneOf = ArrayList<String>()
				for (permission: String in permissions) {
					if (ActivityCompat.checkSelfPermission(
							context,
							permission
						) == PackageManager.PERMISSION_GRANTED
					) {
						BFLog.debug("LOCATION", "Permission Granted: $permission")
						haveAtLeastOneOf.add(permission)
					} else {
						BFLog.debug("LOCATION", "Permission Denied: $permission")
					}
				}
				return haveAtLeastOneOf.size > 0
			}

			/**
			 * A location service whose only provider is the passive one counts as unavailable,
			 * since that provider only relays fixes requested by other clients.
			 */
			fun featureAvailable(context: Context): Boolean {
				context.applicationContext.getSystemService(Context.LOCATION_SERVICE)
					.also {
						if (it is LocationManager) {
							// List equality compares content and order, so this matches only a
							// list holding exactly PASSIVE_PROVIDER.
							if (it.getAllProviders() == arrayListOf(
									LocationManager.PASSIVE_PROVIDER
								)
							) {
								return false
							}
						}
						// Reached when the service is missing or offers other providers; true only
						// for a LocationManager.
						return it is LocationManager
					}
			}

			fun permissionsGranted(context: Context): Boolean {
				return haveAnyOneOfFollowingPermissions(
					context.applicationContext,
					freeLocationServicesPermissions
				)
			}

			/**
			 * Lists every provider name, enabled or not; with no location service it returns the
			 * single entry "None" instead of an empty list.
			 */
			fun providersAvailable(context: Context): List<String> {
				context.applicationContext.getSystemService(Context.LOCATION_SERVICE)
					.also {
						var providers: List<String>? = null
						if (it is LocationManager) {
							providers = it.getAllProviders()
						}
						providers?.let {
							return it
						} ?: return arrayListOf("None")
					}
			}
		}
	}

	class CellReceiver {

		companion object {

			/**
			 * Cell lookup needs fine location; coarse location alone makes permissionsGranted
			 * false.
			 */
			private val cellLookUpPermissions: Array<String> = arrayOf(
				Manifest.permission.ACCESS_FINE_LOCATION
			)

			private fun haveAllPermissions(
				context: Context
			): Boolean {
				for (permission: String in cellLookUpPermissions) {
					if (ActivityCompat.checkSelfPermission(
							context.applicationContext,
							permission
						) != PackageManager.PERMISSION_GRANTED
					) {
						return false
					}
				}
				return true
			}

			/**
			 * Only checks that the telephony service exists, not that a SIM or signal is present.
			 */
			fun featureAvailable(context: Context): Boolean {
				context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE)
					.also {
						return it is TelephonyManager
					}
			}

			fun permissionsGranted(context: Context): Boolean {
				return haveAllPermissions(context)
			}
		}
	}

	class WifiReceiver {

		companion object {

			/**
			 * Both fine location and Wi-Fi state access are required; lacking either makes
			 * permissionsGranted false.
			 */
			private val wifiLookUpPermissions: Array<String> = arrayOf(
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_WIFI_STATE
			)

			private fun haveAllPermissions(
				context: Context
			): Boolean {
				for (permission: String in wifiLookUpPermissions) {
					if (ActivityCompat.checkSelfPermission(
							context.applicationContext,
							permission
						) != PackageManager.PERMISSION_GRANTED
					) {
						return false
					}
				}
				return true
			}

			/**
			 * Only checks that the Wi-Fi service exists, not whether Wi-Fi is switched on.
			 */
			fun featureAvailable(context: Context): Boolean {
				context.applicationContext.getSystemService(Context.WIFI_SERVICE)
					.also {
						return it is WifiManager
					}
			}

			fun permissionsGranted(context: Context): Boolean {
				return haveAllPermissions(context)
			}
		}
	}
}
