package com.ss.dnd;

/**
 * A party of a drag and drop: the source of a drag or a target of a drop.
 */
public interface DnDClient {
    /**
     * True when this target, though missed, hides every older target behind it.
     */
    boolean maskBehind();
}
