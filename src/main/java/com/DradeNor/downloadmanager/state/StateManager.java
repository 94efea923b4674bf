/*
 * Contract for a store of state records keyed by task id, with bulk add, update, removal by id and
 * email, size and clear; T is what getStates returns.
 */
package com.DradeNor.downloadmanager.state;

import java.util.List;

public interface StateManager<T> {
    T getStates ();
    StateHolder getState(long taskId);
    void addStates(List<StateHolder> stationHolderList);
    void updateState(StateHolder stationHolder);
    int size ();
    void clear();
    void removeState (long taskId, String userMail);
}
