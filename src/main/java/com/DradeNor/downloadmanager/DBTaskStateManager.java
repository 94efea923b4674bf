/*
 * StateManager whose operations delegate to Db.getDownloadTaskSQL(); the download manager's save
 * thread calls updateState for each reported state.
 */
package com.DradeNor.downloadmanager;

import androidx.collection.LongSparseArray;

import com.DradeNor.database.Db;
import com.DradeNor.downloadmanager.state.StateHolder;
import com.DradeNor.downloadmanager.state.StateManager;

import java.util.List;

public class DBTaskStateManager implements StateManager<LongSparseArray<StateHolder>> {


    @Override
    public int size() {
        throw new IllegalArgumentException("not implemented yet");
    }

    @Override
    public void updateState(StateHolder stateHolder) {
        Db.getDownloadTaskSQL().updateState(stateHolder);
    }

    @Override
    public LongSparseArray<StateHolder> getStates() {
        return Db.getDownloadTaskSQL().getTaskStates();
    }

    @Override
    public StateHolder getState(long taskId) {
        return Db.getDownloadTaskSQL().getState(taskId);
    }

    @Override
    public void clear() {
        Db.getDownloadTaskSQL().deleteAll();
    }

    @Override
    public void addStates(List<StateHolder> states) {
        // A null list is ignored, and each state is written one at a time through updateState, so
        // adding and updating share one path.
        if (states != null) {
            for (int i = 0; i < states.size(); i++) {
                updateState(states.get(i));
            }
        }
    }

    @Override
    public void removeState(long taskId, String userEmail) {
        Db.getDownloadTaskSQL().deleteState(taskId, userEmail);
    }
}
