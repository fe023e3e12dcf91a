// Stand-in for comScore's ReducedRequirementsStreamingAnalytics (android-analytics 5.x, not
// served): records each part played and each stop.
package com.comscore.streaming;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReducedRequirementsStreamingAnalytics {
    /** Every instance's calls, in order: "content <type> <metadata>", "ad <type> <metadata>", "stop". */
    public static final List<String> calls = new ArrayList<>();

    public void playVideoContentPart(Map<String, String> metadata, int contentType) {
        calls.add("content " + contentType + " " + metadata);
    }

    public void playVideoAdvertisement(Map<String, String> metadata, int adType) {
        calls.add("ad " + adType + " " + metadata);
    }

    public void stop() {
        calls.add("stop");
    }
}
