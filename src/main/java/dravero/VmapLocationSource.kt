package dravero

import com.brivaza.bfsdk.location.abstract_.Locator
import com.brivaza.bfsdk.models.vmap.VMAP

interface VmapLocationSource {

   val info: Locator.Info?

   /**
    * Suspending call: the outcome is returned, a failure thrown.
    */
   suspend fun fetchLocation(vmap: VMAP): DraveRoOutcome

}
