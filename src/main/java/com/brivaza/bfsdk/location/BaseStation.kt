/*
 * Turns Android cell scan entries into serializable tower records holding identity codes, signal
 * strength in dBm and a TelephonyManager network type. fromCellInfo dispatches on the runtime
 * subtype to one of three private builders; any other subtype yields null. Each builder picks the
 * area code field for its radio and reads the country and network codes from string getters on API
 * 28 and later, or from the older int getters before that. It then sets a fixed network type
 * constant.
 */
package com.brivaza.bfsdk.location

import android.annotation.SuppressLint
import android.telephony.CellInfo
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma
import android.telephony.TelephonyManager
import kotlinx.serialization.Serializable

/**
 * A class that models a cell phone tower, used to approximate the user's location.
 */
@Serializable
class BaseStation (private val cellId: Int?,
				   private val locationAreaCode: Int?,
				   private val mobileCountryCode: Int?,
				   private val mobileNetworkCode: Int?,
				   private val signalStrength: Int?,
				   val networkType: Int) {

	companion object {

		/**
		 * Factory method to convert a [CellInfo] (which we retrieve from the [TelephonyManager]) into a [BaseStation].
		 */
		fun fromCellInfo(info: CellInfo): BaseStation? {
			// Any other CellInfo subtype returns null, so callers must skip null results.
			return when (info) {
				is CellInfoWcdma -> fromWcdma(info)
				is CellInfoLte -> fromLte(info)
				is CellInfoGsm -> fromGsm(info)
				else -> null
			}
		}

		/**
		 * The lint suppression covers the P-only string getters, which the SDK check below guards
		 * at runtime.
		 */
		@SuppressLint("NewApi")
		private fun fromWcdma(wcdma: CellInfoWcdma): BaseStation {
			val identity = wcdma.cellIdentity
			val cellId = identity.cid
			val locationAreaCode = identity.lac;
			var mobileCountryCode: Int?
			var mobileNetworkCode: Int?
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
				// These strings may be null, giving a null code; a non-numeric string would make
				// toInt throw NumberFormatException.
				mobileCountryCode = identity.mccString?.toInt();
				mobileNetworkCode = identity.mncString?.toInt();
			} else {
				mobileCountryCode = identity.mcc;
				mobileNetworkCode = identity.mnc;
			}
			val signalStrength = wcdma.cellSignalStrength.dbm
			// The type comes from the subtype, not from the device, so every WCDMA cell is
			// recorded as UMTS.
			val networkType = TelephonyManager.NETWORK_TYPE_UMTS
			return BaseStation(cellId, locationAreaCode, mobileCountryCode, mobileNetworkCode, signalStrength, networkType)
		}

		@SuppressLint("NewApi")
		private fun fromLte(lte: CellInfoLte): BaseStation {
			val identity = lte.cellIdentity
			val cellId = identity.ci
			// LTE reports a tracking area code, which is stored in the same area code field.
			val locationAreaCode = identity.tac;
			var mobileCountryCode: Int?
			var mobileNetworkCode: Int?
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
				mobileCountryCode = identity.mccString?.toInt();
				mobileNetworkCode = identity.mncString?.toInt();
			} else {
				mobileCountryCode = identity.mcc;
				mobileNetworkCode = identity.mnc;
			}
			val signalStrength = lte.cellSignalStrength.dbm
			val networkType = TelephonyManager.NETWORK_TYPE_LTE
			return BaseStation(cellId, locationAreaCode, mobileCountryCode, mobileNetworkCode, signalStrength, networkType)
		}

		@SuppressLint("NewApi")
		private fun fromGsm(gsm: CellInfoGsm): BaseStation {
			val identity = gsm.cellIdentity
			val cellId = identity.cid
			val locationAreaCode = identity.lac;
			var mobileCountryCode: Int?
			var mobileNetworkCode: Int?
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
				mobileCountryCode = identity.mccString?.toInt();
				mobileNetworkCode = identity.mncString?.toInt();
			} else {
				mobileCountryCode = identity.mcc;
				mobileNetworkCode = identity.mnc;
			}
			val signalStrength = gsm.cellSignalStrength.dbm
			// NETWORK_TYPE_GSM exists only from API 25 (N_MR1), so older devices record UNKNOWN
			// for GSM cells.
			val networkType = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
				TelephonyManager.NETWORK_TYPE_GSM;
			} else {
				TelephonyManager.NETWORK_TYPE_UNKNOWN;
			}
			return BaseStation(cellId, locationAreaCode, mobileCountryCode, mobileNetworkCode, signalStrength, networkType)
		}
	}
}
