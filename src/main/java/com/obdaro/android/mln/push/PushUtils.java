/*
 * Manages this device's push registration: it checks Google Play Services, switches push delivery
 * on or off through the injected PushManager, and looks up the Firebase instance ID token.
 * checkPlayServices remembers a successful check in a static flag, and getInstanceId relies on it
 * before contacting Firebase. optIn and optOut first record an opt-change event on the session and
 * then change the push setting, but only when a push token is already known. The int constants
 * name the user's opt status, and getOptionString turns them into labels.
 */
package com.obdaro.android.mln.push;

import android.content.Context;

import com.obdaro.android.mln.app.injection.PushModule;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.tools.data.PlayServicesUtils;
import com.obdaro.mlndata.channels.PushManager;
import com.google.common.base.Optional;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import rx.Single;

import timber.log.Timber;

/**
 * Utilities for managing the state of push registration
 * for the app.
 */

@SuppressWarnings({"WeakerAccess", "unused"})
public class PushUtils {

    private static final String TAG = "PushUtils";
    public static final String SETTING_SOUND = TAG + ".SETTING_SOUND";
    public static final String SETTING_VIBRATE = TAG + ".SETTING_VIBRATE";

    // Source-only marker for ints that hold one of the opt-status constants below; it has no
    // effect at runtime.
    @Retention(RetentionPolicy.SOURCE)
    public @interface UserOptStatus{}
    public static final int OPTED_IN = 1;
    public static final int OPTED_OUT = 2;
    public static final int NOT_YET_ASKED = 3;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    // Only a positive result is cached, so a device that fails the check is checked again on every
    // call.
    private static boolean playAlreadyVerified = false;



    static boolean checkPlayServices(Context context) {

        if ( playAlreadyVerified ) {
            return true;
        }

        if (!PlayServicesUtils.isGooglePlayServicesAvailable(context)) {
            Timber.i("This device is does not have Play Services available.");
            return false;
        }
        playAlreadyVerified = true;
        return true;
    }

    public static void optIn(MLNSession session){
        PushModule pushModule = MobileLocalNews.getPushModule();

        Optional<String> token = pushModule.getFcmPushToken();
        PushManager pushManager = pushModule.getPushManager();

        // The opt-in event is recorded before the token check, so it is logged even when push
        // cannot actually be enabled.
        session.recordEvent(session.getEventFactory().createPushOptEvent(OPTED_OUT, OPTED_IN));

        // Without a token the push setting is left unchanged and only an error is logged.
        if ( token.isPresent() ){
            pushManager.setPushEnabled(true);
        } else {
            Timber.e("Cannot subscribe during opt-in because push token is absent!");
        }
    }

    public static void optOut(MLNSession session){
        PushModule pushModule = MobileLocalNews.getPushModule();

        Optional<String> token = pushModule.getFcmPushToken();
        PushManager pushManager = pushModule.getPushManager();

        // As in optIn, the event (here OPTED_IN to OPTED_OUT) is recorded whether or not the token
        // is present.
        session.recordEvent(session.getEventFactory().createPushOptEvent(OPTED_IN, OPTED_OUT));

        if ( token.isPresent() ){
            pushManager.setPushEnabled(false);
        } else {
            Timber.e("Cannot unsubscribe during opt-opt because push token is absent!");
        }
    }

    /**
     * Retrieve the Firebase Instance ID token for this device.
     *
     * This method queries the Firebase instance ID service of the
     * "push" Firebase app for this device. The result is
     * delivered via {@code SingleSubscriber.onSuccess(InstanceIdResult.getToken())} or
     * {@code SingleSubscriber.onError(Throwable)} if the play service cannot be found
     * or the lookup fails.
     * <p>
     * If the subscriber is unsubscribed by the time the lookup completes then
     * no value will be emitted.
     *
     * @return the instance ID token from Firebase
     */
    public static Single<String> getInstanceId(final Context context) {
        // Failing here returns an error Single at once, so Firebase is never contacted on devices
        // without Play Services.
        if (!checkPlayServices(context)) {
            return Single.error(new IllegalStateException("GooglePlayServices not found"));
        }

        // The lookup starts only when the Single is subscribed, and each subscription starts a new
        // lookup against the Firebase app registered under the name "push".
        return Single.create(subscriber ->
                FirebaseInstanceId.getInstance(FirebaseApp.getInstance("push"))
                        .getInstanceId()
                        .addOnCompleteListener(task -> {
                            // The completion listener can run after the caller has lost interest,
                            // so the result is dropped instead of being emitted.
                            if (subscriber.isUnsubscribed()) {
                                Timber.v("Ignoring token result of " +
                                        "subscriber is unsubscribed");
                                return;
                            }

                            try {
                                // getResult is called before isSuccessful is checked; on a failed
                                // task it throws, and the catch below passes that exception to
                                // onError.
                                InstanceIdResult idResult = task.getResult();

                                if (task.isSuccessful() && idResult != null) {
                                    subscriber.onSuccess(idResult.getToken());
                                } else {
                                    Exception exception = task.getException();
                                    if (exception == null) {
                                        // A task with no exception still needs a terminal event,
                                        // so a generic IllegalStateException is emitted.
                                        subscriber.onError(new IllegalStateException("GetInstanceId failed without an exception"));
                                    } else {
                                        subscriber.onError(exception);
                                    }
                                }
                            } catch (Exception e) {
                                subscriber.onError(e);
                            }
                        }));
    }

    public static String getOptionString(int optStatus) {
        if ( optStatus == OPTED_IN ) return "Opted in";
        if ( optStatus == OPTED_OUT) return "Opted out";
        if ( optStatus == NOT_YET_ASKED ) return "Not yet asked";
        // Any value outside 1 to 3, such as 0 or 4, falls through to "Unknown".
        return "Unknown";
    }

}
