package com.nokia.mid.ui;

/**
 * Device stand-in for the Nokia UI API's DeviceControl, which no registry serves: there is no
 * vibrator or backlight here, so a vibration request is only printed and the lights are left alone.
 */
public class DeviceControl {

    public static void startVibra(int frequency, long duration) {
        System.out.println("vibra " + duration + " ms at " + frequency);
    }

    public static void setLights(int light, int level) {
    }
}
