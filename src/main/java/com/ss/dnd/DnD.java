/*
 * Groups drag and drop types; its selector maps a screen point to the client that takes the drop.
 */
package com.ss.dnd;

/**
 * Drag and drop of the kit.
 */
public class DnD {
    /**
     * Chooses the client that takes a drop at a point on the screen.
     */
    public interface DropTargetSelector {
        DnDClient selectDropTarget(int screenX, int screenY);
    }
}
