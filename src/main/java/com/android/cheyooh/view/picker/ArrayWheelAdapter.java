package com.android.cheyooh.view.picker;

/**
 * The items of a WheelView, from an array; each is shown as its text, cut to the maximum length.
 */
public class ArrayWheelAdapter<T> {

    /** Maximum text length when none is given. */
    private static final int DEFAULT_LENGTH = -1;

    private T[] mItems;
    private int mLength;

    public ArrayWheelAdapter(T[] items) {
        this(items, DEFAULT_LENGTH);
    }

    /**
     * @param length the most characters an item shows; a negative value shows the whole text
     */
    public ArrayWheelAdapter(T[] items, int length) {
        mItems = items;
        mLength = length;
    }

    public int getItemsCount() {
        // A null array counts as no items.
        return mItems == null ? 0 : mItems.length;
    }

    /**
     * @return the text of the item at index, or null outside the array
     */
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // String.valueOf turns a null element into the text "null".
        String text = String.valueOf(mItems[index]);
        // A length of 4 cuts "Beijing" to "Beij".
        if (mLength >= 0 && text.length() > mLength) {
            text = text.substring(0, mLength);
        }
        return text;
    }
}
