package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.meta.Device;

/** Stand-in (see org.fourthline.cling.Main): the control point that sends AV transport actions. */
public interface ControlPoint {
    void play(Device<?, ?, ?> device, String title, String url);

    void pause(Device<?, ?, ?> device);
}
