/*
 * Stand-in for the phone vendor's picture-quality service, which only the device provides. It
 * takes the requested mode and keeps it.
 */
package com.mediatek.pq;

public class PictureQuality {
    private static int sMode;

    public static void enablePQ(int mode) {
        sMode = mode;
    }
}
