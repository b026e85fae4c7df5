package unnamed

import java.util.EnumMap
import se.synenia.domain.consentmanagement.Cmp
import se.synenia.domain.consentmanagement.FeatureByPurpose

/**
 * Maps the id maps of a consent platform's configuration (server or stored form) to domain keys.
 * Ids that name no known purpose or feature are left out.
 */
object ConsentManagementModelsMapper {
    /**
     * A null map gives an empty result. Unknown feature ids are dropped while their purpose stays,
     * possibly with an empty list; if two ids name one purpose, the later entry wins.
     */
    @JvmStatic
    fun toFeatureByPurpose(featureIdsByPurposeId: Map<String, List<String>>?): FeatureByPurpose =
        FeatureByPurpose(
            featureIdsByPurposeId.orEmpty().mapNotNull { (purposeId, featureIds) ->
                Cmp.Purpose.byId(purposeId)?.let { it to featureIds.mapNotNull { id -> Cmp.Feature.byId(id) } }
            }.toMap(EnumMap(Cmp.Purpose::class.java))
        )

    /**
     * The ids themselves are kept as given; the EnumMap orders keys by enum order.
     */
    @JvmStatic
    fun toIdsByFeature(idsByFeatureId: Map<String, List<String>>?): Map<Cmp.Feature, List<String>> =
        idsByFeatureId.orEmpty().mapNotNull { (featureId, ids) -> Cmp.Feature.byId(featureId)?.let { it to ids } }
            .toMap(EnumMap(Cmp.Feature::class.java))
}
