package com.mivovel.view.pickerview.adapter;

/**
 * The rows of a WheelView; each row shows its item's toString().
 */
public interface WheelAdapter<T> {

    public int getItemsCount();

    public T getItem(int index);

    /**
     * -1 when the item is not in the wheel.
     */
    public int indexOf(T item);
}
