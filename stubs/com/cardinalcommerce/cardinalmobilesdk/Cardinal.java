// Stand-in for the Cardinal 3D Secure SDK (not on Maven Central): set-up gives a new session id.
package com.cardinalcommerce.cardinalmobilesdk;

import android.content.Context;

import com.cardinalcommerce.cardinalmobilesdk.models.CardinalConfigurationParameters;
import com.cardinalcommerce.cardinalmobilesdk.services.CardinalInitService;

import java.util.UUID;

public class Cardinal {

    public static Cardinal getInstance() {
        return new Cardinal();
    }

    public void configure(Context context, CardinalConfigurationParameters parameters) {
    }

    public void init(String jwt, CardinalInitService service) {
        service.onSetupCompleted(UUID.randomUUID().toString());
    }
}
