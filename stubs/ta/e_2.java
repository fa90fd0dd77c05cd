// Stand-in for an obfuscated library class: f gives the count that an instance holds.
package ta;

public class e_2 {
    private final int count;

    public e_2(int count) {
        this.count = count;
    }

    public static int f(e_2 e) {
        return e.count;
    }
}
