// Stand-in for an obfuscated transport library's work initializer: b is the store of active
// contexts, c the scheduler that each of them is handed to with an attempt number.
package u2;

import java.util.ArrayList;
import java.util.List;

public class m_2 {
    public static class Store {
        private final List<Object> activeContexts;

        public Store(List<Object> activeContexts) {
            this.activeContexts = activeContexts;
        }

        public Iterable<Object> D() {
            return activeContexts;
        }
    }

    /** Keeps each context it is asked to schedule, with its attempt number; runs nothing. */
    public static class Scheduler {
        public final List<Object> contexts = new ArrayList<>();
        public final List<Integer> attempts = new ArrayList<>();

        public void a(Object context, int attempt) {
            contexts.add(context);
            attempts.add(attempt);
        }
    }

    public final Store b;
    public final Scheduler c;

    public m_2(Store b, Scheduler c) {
        this.b = b;
        this.c = c;
    }
}
