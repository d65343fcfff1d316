/*
 * Callback given the index of the wheel item that becomes selected.
 */
package com.ixnedex.folo.wheelPicker;

public interface LoopListener {

    public void onItemSelect(int item);

}
