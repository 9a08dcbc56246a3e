package dravero;

import com.brivaza.bfsdk.location.abstract_.Locator;
import com.brivaza.bfsdk.models.vmap.VMAP;

import kotlin.coroutines.Continuation;

public interface VmapLocationSource {

   public Locator.Info getInfo();

   /**
    * Suspending-style call: the result is delivered through the continuation or returned directly.
    */
   public Object fetchLocation(VMAP vmap, Continuation continuation);

}
