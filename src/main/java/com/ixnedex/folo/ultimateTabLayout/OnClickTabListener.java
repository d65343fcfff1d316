/*
 * Callback that receives the position of the tab the user clicked.
 */
package com.ixnedex.folo.ultimateTabLayout;

public interface OnClickTabListener {
    void onClickTab(int position);
}
