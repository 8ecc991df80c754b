package org.fourthline.cling;

/**
 * Stand-in for the Cling UPnP library (served by no registry here). Nothing in this stand-in
 * talks to the network: no media renderer is ever discovered, so casting finds no device.
 */
public class Main {
}
