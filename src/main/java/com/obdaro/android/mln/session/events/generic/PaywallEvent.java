/*
 * Records a paywall login state by turning a Status value into one of four fixed labels. The label
 * goes to the generic base event under the "Application" category and the "Paywall" action.
 * getPaywallStatus reads the inherited getEventLabel rather than storing its own copy, so both
 * return the same text.
 */
package com.obdaro.android.mln.session.events.generic;

import com.obdaro.android.mln.session.firebase.FirebaseEvents;

import org.jetbrains.annotations.NotNull;
import org.threeten.bp.Instant;

public class PaywallEvent extends GenericRecordableEvent implements FirebaseEvents.Paywall {
    /**
     * Public so other code can match the exact label text that convertStatusToLabel produces.
     */
    public static final String EVENT_LABEL_LOGIN_FAILURE = "Login Failure";
    public static final String EVENT_LABEL_LOGIN_LIMIT_REACHED = "Limit Reached";
    public static final String EVENT_LABEL_LOGIN_PROMPTED = "Login Prompted";
    public static final String EVENT_LABEL_LOGIN_SUCCESSFUL = "Login Successful";

    public PaywallEvent(Instant instant, Status status) {
        super(instant, "Application", "Paywall", convertStatusToLabel(status));
    }

    /**
     * Static so it can run inside the super call. For example, LIMIT maps to "Limit Reached", and
     * a status missing from the switch keeps the "Unknown" label.
     */
    private static String convertStatusToLabel(Status status) {
        String label = "Unknown";
        switch (status) {
            case PROMPTED:
                label = EVENT_LABEL_LOGIN_PROMPTED;
                break;
            case SUCCESS:
                label = EVENT_LABEL_LOGIN_SUCCESSFUL;
                break;
            case FAILURE:
                label = EVENT_LABEL_LOGIN_FAILURE;
                break;
            case LIMIT:
                label = EVENT_LABEL_LOGIN_LIMIT_REACHED;
                break;
        }
        return label;
    }

    @NotNull
    @Override
    public String getPaywallStatus() {
        return getEventLabel();
    }

    public enum Status {
        LIMIT,
        PROMPTED,
        SUCCESS,
        FAILURE
    }
}
