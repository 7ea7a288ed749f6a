package com.quanefen.sight.common;

import com.quanefen.sight.db.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * 画面で実行中の非同期タスクを管理するクラス
 */
public class TaskManager {
    // 管理対象のタスク
    private final List<Task<?, ?, ?>> tasks = new ArrayList<>();

    /**
     * タスクを管理対象に追加
     *
     * @param task タスク
     */
    public synchronized void addTask(Task<?, ?, ?> task) {
        tasks.add(task);
    }

    /**
     * 管理対象のタスクを全てキャンセル
     */
    public synchronized void cancel() {
        for (Task<?, ?, ?> task : tasks) {
            task.cancel(true);
        }
        tasks.clear();
    }
}
