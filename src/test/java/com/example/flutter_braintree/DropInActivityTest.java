/*
 * Robolectric tests that run DropInActivity through its drop-in and 3D Secure paths against a
 * local StubGateway, whose client token each launch passes as the "token" extra. dropIn starts the
 * activity with a DropInRequest and catches the activity it launched for a result. It then runs a
 * lifecycle round trip, feeds back a result, and checks the finish code and the result intent.
 * verify starts a 3D Secure request and pumps the main looper until the activity finishes.
 */
package com.example.flutter_braintree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.braintreepayments.api.DropInRequest;
import com.braintreepayments.api.DropInResult;
import com.braintreepayments.api.ThreeDSecureRequest;
import com.braintreepayments.api.UserCanceledException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DropInActivityTest {

    static {
        // Runs once, when the class loads, so WorkManager is ready before any test builds the
        // activity.
        WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
    }

    private ActivityController<DropInActivity> start(StubGateway gateway, Intent intent) {
        // setup() takes the activity through create, start and resume, so the launch has already
        // happened when this returns.
        return Robolectric.buildActivity(DropInActivity.class, intent.putExtra("token", gateway.clientToken)).setup();
    }

    private Intent dropIn(int resultCode, Intent data, int expectedCode) throws Exception {
        try (StubGateway gateway = new StubGateway()) {
            ActivityController<DropInActivity> controller = start(gateway, new Intent().putExtra("dropInRequest", new DropInRequest()));
            ShadowActivity shadow = shadowOf(controller.get());
            Intent launched = shadow.getNextStartedActivityForResult().intent;
            // The pause/stop/start/resume round trip must not launch drop-in a second time, which
            // the next line checks.
            controller.pause().stop().start().resume();
            assertNull(shadow.getNextStartedActivityForResult());
            // Delivers the result to the launched request as if drop-in had returned it.
            shadow.receiveResult(launched, resultCode, data);
            assertTrue(controller.get().isFinishing());
            assertEquals(expectedCode, shadow.getResultCode());
            return shadow.getResultIntent();
        }
    }

    @Test
    public void dropIn() throws Exception {
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(-1);
        parcel.setDataPosition(0);
        DropInResult sent = DropInResult.CREATOR.createFromParcel(parcel);
        Intent data = new Intent().putExtra(DropInResult.EXTRA_DROP_IN_RESULT, sent);
        // The result is built from a parcel only to get an instance; assertSame checks that the
        // same object comes back under "dropInResult".
        assertSame(sent, dropIn(Activity.RESULT_OK, data, Activity.RESULT_OK).getParcelableExtra("dropInResult"));
        // A cancel with no data finishes with RESULT_CANCELED and sets no result intent.
        assertNull(dropIn(Activity.RESULT_CANCELED, null, Activity.RESULT_CANCELED));
        data = new Intent().putExtra("com.braintreepayments.api.dropin.EXTRA_ERROR", new Exception("declined"));
        // Result code 1 with the SDK's error extra finishes with code 2, and the exception message
        // goes into "error".
        assertEquals("declined", dropIn(1, data, 2).getStringExtra("error"));
    }

    private String verify(String nonce, int resultCode, String extra) throws Exception {
        ThreeDSecureRequest request = new ThreeDSecureRequest();
        request.setNonce(nonce);
        request.setAmount("10.00");
        try (StubGateway gateway = new StubGateway()) {
            Activity activity = start(gateway, new Intent().putExtra("is3DS", true).putExtra("threeDSRequest", request)).get();
            // Polls up to 100 times at 50 ms, about 5 s in all. Sleeping gives the stub server's
            // threads time to answer, and idle() runs the callbacks they posted.
            for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(resultCode, shadowOf(activity).getResultCode());
            return shadowOf(activity).getResultIntent().getStringExtra(extra);
        }
    }

    @Test
    public void threeDSecure() throws Exception {
        assertTrue(verify("tokencc_1111", Activity.RESULT_OK, "threeDSResult").contains("\"string\":\"tokencc_1111\""));
        // The nonce may appear in the result, but no log line may contain it.
        assertFalse(ShadowLog.getLogs().toString().contains("tokencc"));
        // A request with a null nonce finishes with code 2 and the validation message.
        assertTrue(verify(null, 2, "error").contains("nonce and amount cannot be null"));
        // Only create() runs here, with an empty token and no gateway, so the failure callback is
        // invoked directly.
        DropInActivity activity = Robolectric.buildActivity(DropInActivity.class, new Intent().putExtra("is3DS", true).putExtra("token", "")).create().get();
        activity.onThreeDSecureFailure(new UserCanceledException(""));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
