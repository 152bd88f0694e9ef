package com.minetro.blefinder.util;

import android.widget.ImageView;

/**
 * One device on the radar: its icon and its distance, 0 at the centre to 100 at the edge.
 */
public class ObjectModel {

    public ImageView view;
    public int mdistance;

    public ObjectModel(ImageView view, int mdistance) {
        this.view = view;
        this.mdistance = mdistance;
    }

    public int getMdistance() {
        return mdistance;
    }
}
