package com.ixnedex.folo.categorystack;

/**
 * Same methods as the cardstack interface, but a distinct type, so implementing one does not
 * satisfy the other.
 */
public interface ScrollDelegate {

    /**
     * Scrolls the view to the given offsets.
     * @param x x-axis translation
     * @param y y-axis translation
     */
    void scrollViewTo(int x, int y);

    /**
     * @return x-axis scroll offset
     */
    int getViewScrollX();

    /**
     * @return y-axis scroll offset
     */
    int getViewScrollY();

    /**
     * Sets the x-axis scroll offset.
     * @param scrollX x-axis offset to scroll the content
     */
    void setViewScrollX(int scrollX);

    /**
     * Sets the y-axis scroll offset.
     * @param scrollY y-axis offset to scroll the content
     */
    void setViewScrollY(int scrollY);
}
