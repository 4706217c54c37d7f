/*
 * Holds a name with a long timestamp, both set by the constructor and exposed only through
 * getters.
 */
package unnamed;

public final class TimedName {

    private String name;
    private long timestamp;

    public TimedName(String name, long timestamp) {
        this.name = name;
        this.timestamp = timestamp;
    }

    public final String getName() {
        return this.name;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

}
