package org.fourthline.cling.model.meta;

/** Stand-in (see org.fourthline.cling.Main): a discovered UPnP device and its details. */
public class Device<DI, D, S> {
    private final Details details;

    /**
     * Cling builds a device from identity, type and details, not a name.
     */
    public Device(String friendlyName) {
        details = new Details(friendlyName);
    }

    public Details getDetails() {
        return details;
    }

    public static class Details {
        private final String friendlyName;

        Details(String friendlyName) {
            this.friendlyName = friendlyName;
        }

        public String getFriendlyName() {
            return friendlyName;
        }
    }
}
