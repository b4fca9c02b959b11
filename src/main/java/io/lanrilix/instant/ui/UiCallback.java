package io.lanrilix.instant.ui;

/**
 * Implemented by the activity that hosts the main pages.
 */
public interface UiCallback {
}
