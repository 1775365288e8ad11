/*
 * Callback that receives the index of a page once it is selected.
 */
package org.jalvivik.common.view;

public interface PageSelectionListener {
    public void onPageSelected(int index);
}
