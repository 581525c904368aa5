/*
 * Runs one Braintree payment step, chosen by the launching intent, and returns its outcome through
 * setResult before finishing. onCreate reads the "token" and "is3DS" extras and builds either a 3D
 * Secure client or a Drop-in client, each with its request. onStart then starts that flow once,
 * guarded by the started flag. Listener callbacks report Drop-in results as a parcelable, 3D
 * Secure results as a JSON string, errors as a message with result code 2, and user cancellation
 * as RESULT_CANCELED.
 */
package com.example.flutter_braintree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.braintreepayments.api.BraintreeClient;
import com.braintreepayments.api.DataCollector;
import com.braintreepayments.api.DataCollectorCallback;
import com.braintreepayments.api.DropInClient;
import com.braintreepayments.api.DropInListener;
import com.braintreepayments.api.DropInRequest;
import com.braintreepayments.api.DropInResult;
import com.braintreepayments.api.ThreeDSecureClient;
import com.braintreepayments.api.ThreeDSecureListener;
import com.braintreepayments.api.ThreeDSecureRequest;
import com.braintreepayments.api.ThreeDSecureResult;
import com.braintreepayments.api.UserCanceledException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class DropInActivity extends AppCompatActivity implements DropInListener,
        ThreeDSecureListener {

    private BraintreeClient braintreeClient;
    private DropInClient dropInClient;
    private DropInRequest dropInRequest;
    private ThreeDSecureClient threeDSecureClient;
    private ThreeDSecureRequest threeDSecureRequest;
    /**
     * Set in onStart and cleared before each finish, so the flow is launched only once per run.
     */
    private Boolean started = false;
    private boolean is3DS = false;

    /**
     * Serializes any object to JSON with Jackson and logs only the string's length. A
     * serialization failure is rethrown unchecked; inside parse3DSResponse it lands in the catch
     * and is reported as code 2.
     */
    String objToString(Object obj) {
        String modelsAsString = "";
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            modelsAsString = objectMapper.writeValueAsString(obj);
            Log.e("TAG", "objToString: " + modelsAsString.length());
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
        return  modelsAsString;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flutter_braintree_drop_in);

        Intent intent = getIntent();
        String clientToken = intent.getStringExtra("token");

        // Only the fields of the chosen branch are set, so later code must check is3DS before
        // touching either client.
        is3DS = intent.getBooleanExtra("is3DS", false);
        if (is3DS) {
            braintreeClient = new BraintreeClient(this, clientToken);
            // accordingly initialize 3DS client
            threeDSecureClient = new ThreeDSecureClient(this, braintreeClient);
            threeDSecureClient.setListener(this);
            threeDSecureRequest = intent.getParcelableExtra("threeDSRequest");
            objToString(threeDSecureRequest);
        } else {
            dropInClient = new DropInClient(this, clientToken);
            dropInClient.setListener(this);
            dropInRequest = intent.getParcelableExtra("dropInRequest");
        }
    }

    private void init3DS() {
        // The first callback delivers the lookup result, and continuePerformVerification lets the
        // SDK show any challenge. The final outcome arrives later through onThreeDSecureSuccess or
        // onThreeDSecureFailure, not here. A null lookup result goes to the failure handler.
        threeDSecureClient.performVerification(this, threeDSecureRequest, (threeDSecureResult, error) -> {
            if (threeDSecureResult != null) {
                threeDSecureClient.continuePerformVerification(this, threeDSecureRequest, threeDSecureResult);
            } else {
                // handle error
                onThreeDSecureFailure(error);
            }
        });
    }

    /**
     * Expects exactly one of result and e to be non-null. A result ends with RESULT_OK and a
     * "threeDSResult" JSON extra; otherwise it ends with code 2 and the message under "error". Any
     * exception while reading the result, such as a null tokenized card, is also reported as code
     * 2.
     */
    private void parse3DSResponse(ThreeDSecureResult result, Exception e) {
        try {
            if (result != null) {
                if (result.getLookup() != null) {
                    Log.e("TAG", "onMethodCall: " + result.getLookup().toString());
                }
                Log.e("TAG", "performVerification: isLiabilityShiftPossible = " + result.getTokenizedCard().getThreeDSecureInfo().isLiabilityShiftPossible() + " isLiabilityShift = " + result.getTokenizedCard().getThreeDSecureInfo().isLiabilityShifted());
                // With no lookup, user authentication is logged as false.
                Log.e("TAG", "isUserAuthRequired: = " + (result.getLookup() == null ? false : result.getLookup().requiresUserAuthentication()));

                started = false;
                Intent resultIntent = new Intent();
                resultIntent.putExtra("threeDSResult", objToString(result));
                setResult(RESULT_OK, resultIntent);
                finish();
            } else {
                Log.e("TAG", "onMethodCall: " + e.getMessage());
                started = false;
                Intent resultIntent = new Intent();
                resultIntent.putExtra("error", e.getMessage());
                setResult(2, resultIntent);
                finish();
            }
        } catch (Exception e1) {
            started = false;
            Intent resultIntent = new Intent();
            resultIntent.putExtra("error", e1.getMessage());
            setResult(2, resultIntent);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible again, including after the Drop-in
        // or challenge screen returns, so this guard stops the flow from restarting.
        if (started) {
            return;
        }
        started = true;

        if (is3DS) {
            DataCollector dataCollector = new DataCollector(braintreeClient);
            // Device data is only logged. It is collected alongside verification and is not
            // included in the result.
            dataCollector.collectDeviceData(this, new DataCollectorCallback() {
                @Override
                public void onResult(@Nullable String deviceData, @Nullable Exception error) {
                    Log.e("TAG", "onResult: " + deviceData);
                }
            });

            init3DS();
        } else {
            dropInClient.launchDropIn(dropInRequest);
        }
    }

    @Override
    public void onDropInSuccess(@NonNull DropInResult result) {
        started = false;
        Intent resultIntent = new Intent();
        resultIntent.putExtra("dropInResult", result);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onDropInFailure(@NonNull Exception error) {
        started = false;
        // Cancellation returns no data; any other error returns code 2 with its message.
        if (error instanceof UserCanceledException) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("error", error.getMessage());
            setResult(2, resultIntent);
        }
        finish();
    }

    @Override
    public void onThreeDSecureSuccess(@NonNull ThreeDSecureResult threeDSecureResult) {
        objToString(threeDSecureResult);
        parse3DSResponse(threeDSecureResult, null);
    }

    @Override
    public void onThreeDSecureFailure(@NonNull Exception error) {
        error.printStackTrace();
        if (error instanceof UserCanceledException) {
            // A 3D Secure cancellation reuses the Drop-in failure path, so both flows report
            // cancellation the same way.
            onDropInFailure(error);
        } else {
            parse3DSResponse(null, error);
        }
    }
}
