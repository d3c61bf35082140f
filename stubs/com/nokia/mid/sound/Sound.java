/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.sound.Sound), which no package registry
 * serves. The speaker is a device: this plain stand-in plays nothing.
 */
package com.nokia.mid.sound;

public class Sound {

    public Sound(int frequency, long duration) {
    }

    public void init(byte[] data, int type) {
    }

    public void setGain(int gain) {
    }

    public void play(int loop) {
    }

    public void stop() {
    }

    public void release() {
    }
}
