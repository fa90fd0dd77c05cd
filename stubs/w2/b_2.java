// Stand-in for an obfuscated transport library's synchronization guard: a_2 is a critical
// section that it runs.
package w2;

public class b_2 {
    public interface a_2 {
        Object f();
    }
}
