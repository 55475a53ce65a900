/*
 * Checks that setupWithAmount starts from the defaults on each call. After the
 * declined-verification amount sets NO_DATA_MATCHES, the default amount must bring back ALL_MATCH
 * along with APPROVE.
 */
package io.mpos.mock;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DefaultMockConfigurationTest {

    @Test
    void eachAmountScenarioStartsFromTheDefaults() {
        DefaultMockConfiguration configuration = new DefaultMockConfiguration();
        configuration.setupWithAmount(DefaultMockConfiguration.AMOUNT_GATEWAY_DECLINED_VERIFICATION_FAILED);
        assertEquals(MockConfiguration.VerificationResultsBehavior.NO_DATA_MATCHES, configuration.getVerificationResultsBehavior());
        configuration.setupWithAmount(DefaultMockConfiguration.AMOUNT_DEFAULT);
        assertEquals(MockConfiguration.GatewayBehavior.APPROVE, configuration.getGatewayBehavior());
        assertEquals(MockConfiguration.VerificationResultsBehavior.ALL_MATCH, configuration.getVerificationResultsBehavior());
    }
}
