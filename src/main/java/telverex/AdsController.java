package telverex;

import android.content.Context;

import com.brivaza.bfsdk.adapters.BFLog;
import com.brivaza.bfsdk.player.AdCompletionCallback;
import com.brivaza.bfsdk.player.AdErrorCallback;
import com.brivaza.bfsdk.player.BFPlayer;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one IMA ad request and playback for a player, relaying completion and error events to
 * subscribers.
 */
public class AdsController implements AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener, AdEvent.AdEventListener  {

    // MARK: VARIABLES
    private final BFPlayer player;
    private final List<AdCompletionCallback> contentListeners = new ArrayList<>();
    private final List<AdErrorCallback> errorListeners = new ArrayList<>();

    private AdDisplayContainer adDisplayContainer;
    private AdsLoader adsLoader;
    private AdsManager adsManager;
    /**
     * Set by playAds so ads start as soon as the manager loads, even if play was pressed earlier.
     */
    private boolean playRequested; // to make sure that we respect a user request to play before we actually have our ads loaded
    private boolean contentPaused;
    /**
     * Also set on error, so playAds does not request again after a failed load.
     */
    private boolean adsLoaded; // the ads request has finished (loaded or failed)
    private String adTagUrl;

    // MARK: LIFECYCLE
    public AdsController(BFPlayer player, String adTag) {
        this.player = player;
        this.adsManager = null;
        this.adTagUrl = adTag;
        this.playRequested = false;
        this.adsLoaded = false;
        this.contentPaused = false;
    }


    /**
     * Listeners are removed before release so a late callback cannot reach this controller.
     */
    private void releaseLoader() {
        if (adsLoader != null) {
            adsLoader.removeAdsLoadedListener(this);
            adsLoader.removeAdErrorListener(this);
            adsLoader.release();
            adsLoader = null;
        }
    }

    /**
     * The player is told an ad is playing before the manager starts.
     */
    private void startAds() {
        this.player._playingAd(this);
        this.adsManager.start();
    }

    // MARK: PUBLIC FUNCS
    // Subscribe on Ads Complete
    public void addContentListener(AdCompletionCallback listener) {
        contentListeners.add(listener);
    }

    /**
     * Also reports the ad as finished to the player, even when no manager exists.
     */
    public void reset() {
        releaseLoader();
        // release current ad
        releaseAdsManager();
    }

    /**
     * Without a context nothing can be loaded, so any earlier loader and manager are cleared
     * instead.
     */
    public void requestAds() {

        // we must have context by request time
        Context context = this.player.getProvidedContext();
        if (context == null) {
            reset();
            return;
        }

        ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();

        // Create an AdsLoader.
        ImaSdkSettings settings = sdkFactory.createImaSdkSettings();
        // Ad breaks wait for startAds rather than playing on load.
        settings.setAutoPlayAdBreaks(false); // we will manually control this

        // We assume that the adContainer was set because we have a context
        adDisplayContainer = sdkFactory.createAdDisplayContainer();
        adDisplayContainer.setAdContainer(player.getAdContainer());

        // with the SDK settings and the AdDisplayContainer we can now create an AdsLoader; one
        // from an earlier request is released first
        releaseLoader();
        adsLoader = sdkFactory.createAdsLoader(context, settings, adDisplayContainer);

        // Add listener for ads loaded success/failure
        adsLoader.addAdErrorListener(this);
        adsLoader.addAdsLoadedListener(this);

        // We are now ready to request the ad
        AdsRequest request = sdkFactory.createAdsRequest();
        request.setAdTagUrl(this.adTagUrl);
        BFLog.INSTANCE.debug("REQUESTING ADS");
        BFLog.INSTANCE.debug(this.adTagUrl);
        adsLoader.requestAds(request);
    }

    /**
     * Throws if no manager has loaded yet; the same holds for resumeAds.
     */
    public void pauseAds() {
        adsManager.pause();
    }

    /**
     * Before loading finishes this issues a fresh request, which releases and replaces the loader;
     * afterwards it starts only if a manager exists.
     */
    public void playAds() {
        playRequested = true;
        if (!adsLoaded) {
            requestAds();
        } else {
            if (adsManager != null) {
                BFLog.INSTANCE.debug("We have an adsManager, let's start it!");
                startAds();
            }
        }
    }

    public void resumeAds() {
        adsManager.resume();
    }

    // MARK: - AdErrorEvent.AdErrorListener
    @Override
    public void onAdError(AdErrorEvent errorEvent) {
        // callback notifies of error
        BFLog.INSTANCE.debug("AD ERROR"); // log on console

        BFLog.INSTANCE.debug(errorEvent.getError().getMessage());

        // notify subscribers of this event
        for (int i=0; i<errorListeners.size(); i++) {
            errorListeners.get(i).onError();
        }
        // Marks the request finished so playAds will not re-request.
        adsLoaded = true;
    }

    // MARK: - AdEvent.AdEventListener
    @Override
    public void onAdEvent(AdEvent adEvent) {
        switch (adEvent.getType()) {
            case LOADED:
                // Do not start ads automatically, make sure users have pressed 'play' (music and/or video)
                BFLog.INSTANCE.debug("AD LOADED EVENT");
                adsLoaded = true;
                break;
            // Recorded so the resume event below only completes content that was actually paused.
            case CONTENT_PAUSE_REQUESTED:
                BFLog.INSTANCE.debug("CONTENT PAUSE REQUESTED");
                // pause our content until ad completed
                contentPaused = true;
                break;

            case CONTENT_RESUME_REQUESTED:
                BFLog.INSTANCE.debug("CONTENT RESUME REQUESTED");
                // Guarding on contentPaused keeps subscribers from being notified twice for one
                // break.
                if (contentPaused) {
                    contentPaused = false;

                    // tell subscribers that we finished the ad
                    for (int i=0; i<contentListeners.size(); i++) {
                        contentListeners.get(i).onComplete();
                    }
                    // kill the ad
                    reset();
                }
                break;

            // Resets even if no content-resume came first.
            case ALL_ADS_COMPLETED:
                BFLog.INSTANCE.debug("ALL ADS COMPLETED");
                reset();
                break;

            default:
                break;
        }
    }

    // MARK: - AdsLoader.AdsLoadedListener
    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        // Ad were successfully loaded, so get the AdsManager instance. AdsManager has
        // events for ad playback and errors.
        BFLog.INSTANCE.debug("AD LOADED");
        // This controller listens on the manager too, so playback errors and events use the same
        // handlers.
        adsManager = adsManagerLoadedEvent.getAdsManager();

        // add listeners
        adsManager.addAdErrorListener(this);
        adsManager.addAdEventListener(this);

        // default to *not* have a custom render view
        adsManager.init();

        // if someone pressed play and we were still loading, we should start now
        if (playRequested) {
            // start ads together with videoplayer/content
            BFLog.INSTANCE.debug("We called play before, let's play now");
            // The container is set again in case the player's ad view changed while loading.
            adDisplayContainer.setAdContainer(player.getAdContainer());
            startAds();
        }
    }

    // MARK: Subscribe on Ad Error
    public void addErrorListener(AdErrorCallback listener) {
        errorListeners.add(listener);
    }

    /**
     * Pauses and discards the break before destroying so nothing keeps playing.
     */
    private void releaseAdsManager() {
        player._finishedAd(this);
        // release current ad
        if (adsManager != null) {
            adsManager.pause();
            adsManager.discardAdBreak();
            adsManager.destroy();
            adsManager = null;
        }
    }


}
