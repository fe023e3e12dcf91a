/*
 * Records a move from one integer push option to another, labelled "from > to" using PushUtils
 * option strings. For Firebase it reports joining or leaving the fixed "main-topic" group,
 * depending on whether the new option is OPTED_IN.
 */
package com.obdaro.android.mln.session.events.generic;

import com.obdaro.android.mln.push.PushUtils;
import com.obdaro.android.mln.session.firebase.FirebaseEvents;

import org.jetbrains.annotations.NotNull;
import org.threeten.bp.Instant;

public class PushOptEvent extends GenericRecordableEvent implements FirebaseEvents.ChangeGroup {
    /**
     * Public and final, and fixed at construction from the target option alone, so the starting
     * option never affects it.
     */
    public final boolean optedIn;

    public PushOptEvent(Instant instant, int fromOption, int toOption) {
        super(instant, "Application", "Push Option",
                PushUtils.getOptionString(fromOption) + " > " + PushUtils.getOptionString(toOption));
        // Only a target option of OPTED_IN counts as joining; any other value counts as leaving.
        optedIn = toOption == PushUtils.OPTED_IN;
    }

    @Override
    public boolean isJoining() {
        return optedIn;
    }

    @NotNull
    @Override
    public String getGroup() {
        return "main-topic";
    }
}
