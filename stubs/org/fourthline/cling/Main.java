package org.fourthline.cling;

import java.util.Collections;
import java.util.List;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;

/**
 * Stand-in for the Cling UPnP library (served by no registry here). A media renderer is a device
 * and is not rebuilt: this stand-in's network holds one plain renderer, {@link #RENDERER}, that
 * every search finds and that keeps what the control point sends it.
 */
public class Main {
    public static final Renderer RENDERER = new Renderer("Stand-in renderer");

    /** Sends the AV transport actions to the renderer they name. */
    public static final ControlPoint CONTROL_POINT = new ControlPoint() {
        @Override
        public void play(Device<?, ?, ?> device, String title, String url) {
            if (device instanceof Renderer) ((Renderer) device).load(url);
        }

        @Override
        public void pause(Device<?, ?, ?> device) {
            if (device instanceof Renderer) ((Renderer) device).playing = false;
        }
    };

    /** The renderers that answer a search. */
    public static List<Device<?, ?, ?>> search() {
        return Collections.singletonList(RENDERER);
    }

    /** The renderer's state: the address it was last given, and whether it plays. */
    public static class Renderer extends Device<Object, Object, Object> {
        public String currentURI;
        public boolean playing;

        Renderer(String friendlyName) {
            super(friendlyName);
        }

        void load(String url) {
            currentURI = url;
            playing = true;
        }
    }
}
