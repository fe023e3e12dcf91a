/*
 * Describes viewing or playing one media item inside a category and subcategory, for Google
 * Analytics, Firebase view-content and Quantcast. The media type chosen at construction drives
 * both the analytics action text and the Firebase content type. The URL becomes the content id,
 * and the media name becomes the label and the content name. Category plus subcategory form the
 * content category and, with the media name added, the navigation description.
 */
package com.obdaro.android.mln.session.events.generic;

import androidx.annotation.NonNull;

import com.obdaro.android.mln.session.events.BaseEvent;
import com.obdaro.android.mln.session.events.MLNEventUtils;
import com.obdaro.android.mln.session.firebase.FirebaseEvents;
import com.obdaro.android.mln.session.google.GoogleAnalyticsEvent;
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent;
import com.obdaro.mlndata.content.impl.MediaItem;
import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;
import org.threeten.bp.Instant;

public class MediaViewEvent extends BaseEvent implements GoogleAnalyticsEvent, FirebaseEvents.ViewContent, QuantcastEvent {
    private String categoryName;
    private String subcategoryName;
    private String mediaName;
    private String mediaUrl;
    /**
     * Decides both the action string and the Firebase content type; both switches below handle
     * IMAGE, VIDEO and AUDIO.
     */
    private MediaItem.MediaType type;

    public MediaViewEvent(Instant instant, String categoryName, String subcategoryName, String mediaName,
                          String mediaUrl, MediaItem.MediaType type) {
        super(instant);
        this.categoryName = categoryName;
        this.subcategoryName = subcategoryName;
        this.mediaName = mediaName;
        this.mediaUrl = mediaUrl;
        this.type = type;
    }

    @Override
    public String getEventCategory() {
        return "Content";
    }

    @Override
    public String getEventAction() {
        // Starts from "Unknown", so any media type the switch does not list yields that text
        // rather than failing, unlike getContentType.
        String action = "Unknown";
        switch (type) {
            case IMAGE:
                action = "Image Viewed";
                break;
            case VIDEO:
                action = "Video Played";
                break;
            case AUDIO:
                action = "Audio Played";
                break;
        }
        return action;
    }

    @Override
    public String getEventLabel() {
        return mediaName;
    }

    @Override
    public Optional<Long> getEventValue() {
        return Optional.absent();
    }

    @Override
    public String getNavigationContextString() {
        return MLNEventUtils.buildDescription(categoryName, subcategoryName, mediaName);
    }

    @NotNull
    @Override
    public Type getContentType() {
        // Maps the media type onto the Firebase type; any type outside the three listed throws
        // IllegalStateException instead of falling back to a default.
        switch (type) {
            case AUDIO:
                return Type.AUDIO;
            case IMAGE:
                return Type.IMAGE;
            case VIDEO:
                return Type.VIDEO;
            default:
                throw new IllegalStateException("Unknown type " + type);
        }
    }

    @NotNull
    @Override
    public String getContentId() {
        return mediaUrl;
    }

    @NonNull
    @Override
    public String getContentName() {
        return mediaName;
    }

    @NonNull
    @Override
    public String getContentCategory() {
        // Joins with a spaced dash, so "News" and "Local" give "News - Local"; by string
        // concatenation a null part appears as the text "null".
        return categoryName + " - " + subcategoryName;
    }
}
