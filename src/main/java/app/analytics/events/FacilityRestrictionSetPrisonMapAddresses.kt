package app.analytics.events

/**
 * Description: Fired if we find facility restrictions on the set of evaluated addresses.
 */
class FacilityRestrictionSetPrisonMapAddresses(
    eventProperties: Map<String, Any?>?,
    eventOptions: EventOptions?,
) :  AnalyticsEvent<FacilityRestrictionSetPrisonMapAddresses>(
    eventType = "FacilityRestriction.SetPrisonMapAddresses",
    eventProperties = eventProperties,
    eventOptions = eventOptions,
    eventFactory = ::FacilityRestrictionSetPrisonMapAddresses,
)
