/*
 * Maps an item to the key that identifies it when items are matched between two layouts.
 */
package com.ss.view;

/**
 * Gives the key under which an item is matched between two layouts.
 */
public interface ItemIdMapper {
    Object getId(Object item);
}
