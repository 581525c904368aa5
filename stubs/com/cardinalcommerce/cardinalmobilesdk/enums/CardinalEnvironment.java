// Stand-in (see Cardinal.java).
package com.cardinalcommerce.cardinalmobilesdk.enums;

public enum CardinalEnvironment {
    STAGING
}
