// Stand-in (see Cardinal.java).
package com.cardinalcommerce.cardinalmobilesdk.models;

import com.cardinalcommerce.cardinalmobilesdk.enums.CardinalEnvironment;

public class CardinalConfigurationParameters {
    /**
     * Each setter here drops its value, unlike the SDK's.
     */
    public void setEnvironment(CardinalEnvironment environment) {
    }

    public void setRequestTimeout(int requestTimeout) {
    }

    public void setEnableDFSync(boolean enableDFSync) {
    }
}
