/* Stand-in for Play services' GCM PeriodicTask (see GcmTaskService): a task run every period seconds. */
package com.google.android.gms.gcm;

public class PeriodicTask {

    final Class<? extends GcmTaskService> service;
    final String tag;
    final long period;
    final long flex;
    final boolean persisted;
    final boolean updateCurrent;
    final boolean requiresCharging;
    final int requiredNetwork;

    PeriodicTask(Builder b) {
        service = b.service;
        tag = b.tag;
        period = b.period;
        flex = b.flex;
        persisted = b.persisted;
        updateCurrent = b.updateCurrent;
        requiresCharging = b.requiresCharging;
        requiredNetwork = b.requiredNetwork;
    }

    public static class Builder {
        Class<? extends GcmTaskService> service;
        String tag;
        long period;
        long flex;
        boolean persisted;
        boolean updateCurrent;
        boolean requiresCharging;
        int requiredNetwork;

        public Builder setService(Class<? extends GcmTaskService> service) { this.service = service; return this; }
        public Builder setTag(String tag) { this.tag = tag; return this; }
        public Builder setPeriod(long seconds) { this.period = seconds; return this; }
        public Builder setFlex(long seconds) { this.flex = seconds; return this; }
        public Builder setPersisted(boolean persisted) { this.persisted = persisted; return this; }
        public Builder setUpdateCurrent(boolean updateCurrent) { this.updateCurrent = updateCurrent; return this; }
        public Builder setRequiresCharging(boolean requiresCharging) { this.requiresCharging = requiresCharging; return this; }
        public Builder setRequiredNetwork(int network) { this.requiredNetwork = network; return this; }

        public PeriodicTask build() {
            return new PeriodicTask(this);
        }
    }
}
