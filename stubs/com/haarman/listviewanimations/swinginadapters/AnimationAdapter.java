/*
 * Stand-in for the old com.haarman package of ListViewAnimations, which no registry serves.
 * It is the served com.nhaarman 2.6.0 class under the old name.
 */
package com.haarman.listviewanimations.swinginadapters;

import android.widget.BaseAdapter;

public abstract class AnimationAdapter extends com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter {

    public AnimationAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);
    }
}
