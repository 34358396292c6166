// Stand-in for the Play services Task: the stand-in's tasks are made complete and successful, and
// addOnCompleteListener calls the listener with the task at once.
package com.google.android.gms.tasks;

import java.util.function.Consumer;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return true;
    }

    public T getResult() {
        return this.result;
    }

    public void addOnCompleteListener(Consumer<Task<T>> listener) {
        listener.accept(this);
    }
}
