/*
 * Gives a tab layout each position's title and whether that tab shows a badge.
 */
package com.ixnedex.folo.ultimateTabLayout;

public interface IFTabAdapter {
   String getTitle(int position);
   boolean isEnableBadge(int position);
}
