/*
 * Callbacks that move a category, given by integer id, into or out of the active set.
 */
package com.ixnedex.folo.interfaces;

public interface EditCategoryInterface {

    void removeActiveCategory(int id);

    void addToActiveCategory(int id);
}
