/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.DeviceControl), which no package
 * registry serves. Vibrator and backlight are a device: this plain stand-in drives none.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    public static void startVibra(int frequency, long duration) {
    }

    public static void stopVibra() {
    }

    public static void setLights(int light, int level) {
    }
}
