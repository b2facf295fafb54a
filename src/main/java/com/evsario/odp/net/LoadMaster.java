package com.evsario.odp.net;

import java.util.ArrayList;

/**
 * Класс для накопления и единого исполнения сетевых запросов.
 */
public class LoadMaster {

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static LoadMaster instance;

    ArrayList<LoadExecutor> loadExecutors = new ArrayList<LoadExecutor>();

    public static LoadMaster getInstance() {
        if (instance == null) {
            instance = new LoadMaster();
        }
        return instance;
    }

    public void add(LoadExecutor loadExecutor) {
        if (loadExecutor != null)
            loadExecutors.add(loadExecutor);
    }

    public boolean hasTasks() {
        return !loadExecutors.isEmpty();
    }

    public void execute() {
        // Runs executors in the order they were added, swallowing exceptions so one failing update
        // does not stop the rest. The list is never cleared, so a later execute runs them all
        // again and hasTasks stays true.
        for (LoadExecutor loadExecutor : loadExecutors) {
            if (loadExecutor != null) {
                try {
                    loadExecutor.update();
                } catch (Exception e) {
                }
            }
        }
    }

}
