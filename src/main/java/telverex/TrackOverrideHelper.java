/*
 * Wraps one track format at a given renderer and group, so callers can check whether the player is
 * using it and can force or drop it. Enabling turns the renderer on and pins track 0 of the group.
 * Disabling turns the whole renderer off. Both paths first clear any overrides on that renderer,
 * so an earlier override does not stay in place.
 */
package telverex;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;

public class TrackOverrideHelper {
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private int rendererIndex;
    private int groupIndex;
    private Format format;

    public TrackOverrideHelper(SimpleExoPlayer player, DefaultTrackSelector trackSelector, int rendererIndex, int groupIndex, Format format) {
        this.player = player;
        this.trackSelector = trackSelector;
        this.rendererIndex = rendererIndex;
        this.groupIndex = groupIndex;
        this.format = format;
    }

    public boolean isFormatSelected() {
        TrackSelection selection = player.getCurrentTrackSelections().get(rendererIndex);
        // Compares by reference with the first format of the active selection, so an equal but
        // separate Format object counts as not selected.
        return selection != null && selection.getFormat(0) == format;
    }

    public void setOverrideEnabled(boolean enabled) {
        // The mapped track info supplies the renderer's current track groups, which the override
        // below needs.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        DefaultTrackSelector.Parameters.Builder builder = trackSelector.getParameters().buildUpon();
        builder.clearSelectionOverrides(rendererIndex);
        if (enabled) {
            builder.setRendererDisabled(rendererIndex, false);
            builder.setSelectionOverride(rendererIndex, mappedTrackInfo.getTrackGroups(rendererIndex),
                    new DefaultTrackSelector.SelectionOverride(groupIndex, 0));
        } else {
            builder.setRendererDisabled(rendererIndex, true);
        }
        // Nothing changes in playback until these rebuilt parameters are set on the selector.
        trackSelector.setParameters(builder);
    }

}
