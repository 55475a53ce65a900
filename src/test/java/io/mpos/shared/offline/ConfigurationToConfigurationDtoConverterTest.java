/*
 * Checks that accessory behaviors set on an offline configuration come back unchanged after a
 * conversion to a DTO and back. The two converters share one helper. Two behaviors are added, and
 * the reloaded container must hold exactly those two and nothing else.
 */
package io.mpos.shared.offline;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.mpos.shared.offline.dto.LocalConfigurationDto;
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.provider.configuration.OfflineConfiguration;
import java.util.EnumSet;
import org.junit.jupiter.api.Test;

class ConfigurationToConfigurationDtoConverterTest {

    @Test
    void accessoryBehaviorsSurviveSaveAndReload() {
        ProcessingOptionsContainer container = new ProcessingOptionsContainer();
        container.addAccessoryBehavior(ProcessingOptions.Behavior.QUICK_CHIP);
        container.addAccessoryBehavior(ProcessingOptions.Behavior.US_EMV_REFUND_WORKFLOW);
        OfflineConfiguration configuration = new OfflineConfiguration();
        configuration.setProcessingOptionsContainer(container);

        DTOConversionHelper helper = new DTOConversionHelper();
        // The same helper is used in both directions, so any mapping it keeps applies to both the
        // save and the reload.
        LocalConfigurationDto dto = new ConfigurationToConfigurationDtoConverter(helper).createConfigurationDto(configuration);
        Configuration reloaded = new ConfigurationDtoToConfigurationConverter(helper).createConfiguration(dto);

        assertEquals(EnumSet.of(ProcessingOptions.Behavior.QUICK_CHIP, ProcessingOptions.Behavior.US_EMV_REFUND_WORKFLOW),
                reloaded.getProcessingOptionsContainer().getAccessoryBehaviors());
    }
}
