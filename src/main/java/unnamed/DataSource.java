/*
 * A read-only indexed sequence that returns an element by position and reports its count.
 */
package unnamed;

public interface DataSource {
    public abstract Object get(int i);

    public abstract int size();
}
