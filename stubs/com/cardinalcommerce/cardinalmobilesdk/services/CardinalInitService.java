// Stand-in (see Cardinal.java).
package com.cardinalcommerce.cardinalmobilesdk.services;

/**
 * Only the setup callback exists here; Cardinal's real interface also declares onValidated.
 */
public interface CardinalInitService {
    void onSetupCompleted(String consumerSessionId);
}
