/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.FullCanvas), which no package
 * registry serves: a canvas that takes the whole screen, here through MIDP 2.0's full-screen mode.
 */
package com.nokia.mid.ui;

public abstract class FullCanvas extends javax.microedition.lcdui.Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
