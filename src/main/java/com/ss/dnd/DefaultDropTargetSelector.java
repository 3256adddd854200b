/*
 * Picks the drop target under a screen point from a list of weakly held clients, most recently
 * registered first. put and remove both prune entries whose client has been collected, and
 * selectDropTarget walks the list in order, hit-testing clients that are views and skipping hidden
 * ones.
 */
package com.ss.dnd;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

public class DefaultDropTargetSelector implements DnD.DropTargetSelector {
    private int[] location = new int[2];
    private LinkedList<WeakReference<DnDClient>> refs = new LinkedList<>();

    public void put(DnDClient dropTarget) {
        // Passing null removes only the collected entries, since those already match.
        remove(null);
        if (dropTarget != null)
            refs.add(0, new WeakReference<>(dropTarget));
    }

    public void remove(DnDClient dropTarget) {
        Iterator<WeakReference<DnDClient>> it = refs.iterator();
        while (it.hasNext()) {
            DnDClient existing = it.next().get();
            if (existing == null || existing == dropTarget)
                it.remove();
        }
    }

    @Override
    public DnDClient selectDropTarget(int screenX, int screenY) {
        for (WeakReference<DnDClient> ref : refs) {
            DnDClient target = ref.get();

            if (target != null) {
                if (target instanceof View) {
                    View v = (View) target;
                    if (v.isShown()) {
                        v.getLocationOnScreen(location);

                        // Edges are inclusive: a view at (100, 200) sized 50 by 40 accepts x from
                        // 100 to 150 and y from 200 to 240.
                        if (screenX >= location[0] && screenY >= location[1] && screenX <= location[0] + v.getWidth() && screenY <= location[1] + v.getHeight()) {
                            return target;
                        } else if (target.maskBehind()) {
                            return null;
                        }
                    }
                } else {
                    // Clients that are not views claim the drop whatever the coordinates.
                    return target;
                }
            }
        }

        return null;
    }
}
