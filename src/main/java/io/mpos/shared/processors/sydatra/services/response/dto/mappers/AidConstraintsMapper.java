/*
 * Turns the backend's AID constraints DTO into an AidConstraints value with two lists, preferred
 * and standard. Each list becomes AidPriority entries ordered by ascending priority number.
 */
package io.mpos.shared.processors.sydatra.services.response.dto.mappers;

import io.mpos.core.common.obfuscated.AidConstraints;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendProcessingOptionsDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AidConstraintsMapper {
    /**
     * The dto itself must be non-null; either of its lists may be null.
     */
    public AidConstraints createPriorities(BackendProcessingOptionsDTO.BackendProcessingOptionsAidConstraintsDto dto) {
        List<AidConstraints.AidPriority> preferred = createAidConstraints(dto.getPreferred());
        List<AidConstraints.AidPriority> standard = createAidConstraints(dto.getStandard());
        return new AidConstraints(preferred, standard);
    }

    private List<AidConstraints.AidPriority> createAidConstraints(List<BackendProcessingOptionsDTO.BackendProcessingOptionsAidConstraintsEntryDto> aidPriorities) {
        // A missing list becomes an immutable empty list, so AidConstraints never receives null
        // from this mapper.
        if (aidPriorities == null) {
            return Collections.emptyList();
        }

        List<AidConstraints.AidPriority> convertedAidPriorities = new ArrayList<>(aidPriorities.size());

        for (BackendProcessingOptionsDTO.BackendProcessingOptionsAidConstraintsEntryDto aidPriority : aidPriorities) {
            convertedAidPriorities.add(new AidConstraints.AidPriority(aidPriority.getAid(), aidPriority.getPriority()));
        }

        // Sort the entries
        Collections.sort(convertedAidPriorities, (entry1, entry2) -> Integer.compare(entry1.getPriority(), entry2.getPriority()));

        // The list is sorted lowest priority number first. Collections.sort is stable, so equal
        // priorities keep their backend order: (A,3),(B,1),(C,3) comes out as B, A, C.
        return convertedAidPriorities;
    }
}
