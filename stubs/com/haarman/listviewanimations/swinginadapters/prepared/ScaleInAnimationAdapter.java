/*
 * Stand-in for the old com.haarman package of ListViewAnimations, which no registry serves.
 * Rows scale in with the animators of the served com.nhaarman 2.6.0 ScaleInAnimationAdapter.
 */
package com.haarman.listviewanimations.swinginadapters.prepared;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.haarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nineoldandroids.animation.Animator;

public class ScaleInAnimationAdapter extends AnimationAdapter {

    private final com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter scaleIn;

    public ScaleInAnimationAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);
        scaleIn = new com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter(baseAdapter);
    }

    @Override
    public Animator[] getAnimators(ViewGroup parent, View view) {
        return scaleIn.getAnimators(parent, view);
    }
}
