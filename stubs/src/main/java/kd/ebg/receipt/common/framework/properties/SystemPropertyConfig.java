// Stand-in for the receipt common module's global switches, read from the settings.
package kd.ebg.receipt.common.framework.properties;

import kd.ebg.receipt.common.utils.PropertiesConstantsUtils;

public enum SystemPropertyConfig {

    NOT_PAYMENT_ALLOW;

    public boolean getCurrentValueAsBoolean() {
        return Boolean.parseBoolean(PropertiesConstantsUtils.getValue(name()));
    }
}
