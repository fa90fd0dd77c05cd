// Stand-in for an obfuscated library type whose a_2 gives a number.
package ta;

public class u_2 {
    public interface a_2 {
        int g();
    }
}
