/*
 * Actions the screen and its list adapter ask of the presenter: load storage, select, move.
 */
package com.DradeNor.files.ui;

import utils.StorageItem;

public interface MoveDataPresenter {
    void clearSelection();

    void getMoveDataState();

    long getRequiredSizeMB();

    void loadStorageList();

    void moveData();

    void onItemSelected(int position, StorageItem item);

    void onStart();

    void onStop();
}
