/*
 * Single-method callback that LoadMaster runs when it executes its queued tasks.
 */
package com.evsario.odp.net;

public interface LoadExecutor {
    void update();
}
