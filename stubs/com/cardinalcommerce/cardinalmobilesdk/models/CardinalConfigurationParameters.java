// Stand-in (see Cardinal.java): it needs none of these settings.
package com.cardinalcommerce.cardinalmobilesdk.models;

import com.cardinalcommerce.cardinalmobilesdk.enums.CardinalEnvironment;

public class CardinalConfigurationParameters {
    public void setEnvironment(CardinalEnvironment environment) {
    }

    public void setRequestTimeout(int requestTimeout) {
    }

    public void setEnableDFSync(boolean enableDFSync) {
    }
}
