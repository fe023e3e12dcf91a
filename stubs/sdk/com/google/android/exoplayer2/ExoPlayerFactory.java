// Stand-in for ExoPlayer 2.10's ExoPlayerFactory, which ExoPlayer 2.14.2 no longer has: hands on to
// SimpleExoPlayer.Builder.
package com.google.android.exoplayer2;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /**
     * In 2.14 DRM belongs to each media source, so the session manager (null from the app) is not used.
     */
    public static SimpleExoPlayer newSimpleInstance(Context context, RenderersFactory renderersFactory,
            TrackSelector trackSelector, LoadControl loadControl, @Nullable DrmSessionManager drmSessionManager,
            BandwidthMeter bandwidthMeter) {
        return new SimpleExoPlayer.Builder(context, renderersFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .setBandwidthMeter(bandwidthMeter)
                .build();
    }
}
