/*
 * Builds Google Analytics hit builders for events and timings, copying only the non-null arguments
 * onto a fresh builder. The builder is returned unsent, so the caller can add more fields before
 * sending it. A single shared instance is exposed under two field names, and both refer to the
 * same object.
 */
package eu.eldenia.data.service.analytics;

import com.google.android.gms.analytics.HitBuilders;

public final class GaEventBuilder {

    public static final GaEventBuilder instance = new GaEventBuilder();
    public static final GaEventBuilder INSTANCE = instance; // the name the Java callers use

    private GaEventBuilder() {
    }

    /**
     * Each argument that is null is left unset on the builder rather than written as null. The
     * value is a boxed Long so that "no value" can be passed; for example, (cat, act, null, null)
     * produces an event with only category and action.
     */
    public HitBuilders.EventBuilder buildEventBuilder(
            final String category,
            final String action,
            final String label,
            final Long value
    ) {
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        if (category != null) {
            eventBuilder.setCategory(category);
        }
        if (action != null) {
            eventBuilder.setAction(action);
        }
        if (label != null) {
            eventBuilder.setLabel(label);
        }
        if (value != null) {
            eventBuilder.setValue(value);
        }

        return eventBuilder;
    }

    /**
     * Unlike the event builder, the timing value is primitive and is always set. The name argument
     * goes into the timing variable field.
     */
    public HitBuilders.TimingBuilder buildTimingBuilder(
            final String category,
            final long value,
            final String name,
            final String label
    ) {
        HitBuilders.TimingBuilder timingBuilder = new HitBuilders.TimingBuilder();
        if (category != null) {
            timingBuilder.setCategory(category);
        }
        if (name != null) {
            timingBuilder.setVariable(name);
        }
        if (label != null) {
            timingBuilder.setLabel(label);
        }
        timingBuilder.setValue(value);

        return timingBuilder;
    }
}
