// Stand-in for ExoPlayer 2's trackselection.DefaultTrackSelector (library not served here): keeps the track
// selection factory and its parameters (the maximum video bitrate the app sets); it selects no tracks.
package com.google.android.exoplayer2.trackselection;

/**
 * Holds only the adaptive track selection factory and a maximum video bitrate, which is
 * Integer.MAX_VALUE until set; unlike ExoPlayer's selector, it never maps or selects tracks.
 */
public class DefaultTrackSelector extends MappingTrackSelector {

    public static final class Parameters {
        public final int maxVideoBitrate;

        private Parameters(int maxVideoBitrate) {
            this.maxVideoBitrate = maxVideoBitrate;
        }

        public ParametersBuilder buildUpon() {
            return new ParametersBuilder(this);
        }
    }

    public static final class ParametersBuilder {
        private int maxVideoBitrate;

        private ParametersBuilder(Parameters initialValues) {
            maxVideoBitrate = initialValues.maxVideoBitrate;
        }

        public ParametersBuilder setMaxVideoBitrate(int maxVideoBitrate) {
            this.maxVideoBitrate = maxVideoBitrate;
            return this;
        }

        public Parameters build() {
            return new Parameters(maxVideoBitrate);
        }
    }

    private final TrackSelection.Factory adaptiveTrackSelectionFactory;
    private Parameters parameters = new Parameters(Integer.MAX_VALUE);

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public ParametersBuilder buildUponParameters() {
        return parameters.buildUpon();
    }

    public void setParameters(ParametersBuilder parametersBuilder) {
        parameters = parametersBuilder.build();
    }
}
