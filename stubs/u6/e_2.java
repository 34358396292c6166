// Stand-in for the Play Core Task: the stand-in's tasks are made complete and successful; g() successful,
// e() result, a(listener) calls the listener with the task.
package u6;

import java.util.function.Consumer;

public class e_2<T> {
    private final T result;

    public e_2(T result) {
        this.result = result;
    }

    public boolean g() {
        return true;
    }

    public T e() {
        return this.result;
    }

    public void a(Consumer<e_2<T>> listener) {
        listener.accept(this);
    }
}
