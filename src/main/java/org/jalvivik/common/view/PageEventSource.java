package org.jalvivik.common.view;

/**
 * The answer to a {@link ConfirmDialog}: called with the dialog's id when the user confirms.
 */
public interface PageEventSource {
    void onEvent(long id);
}
