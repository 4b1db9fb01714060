/*
 * Pairs an object with a long time value, both fixed at construction and exposed only through
 * getters.
 */
package app.reader;

final class TimedValue
{
    private Object value;
    private long time;

    public final Object getValue()
    {
        return value;
    }

    public final long getTime()
    {
        return time;
    }

    public TimedValue(Object value, long time)
    {
        this.value = value;
        this.time = time;
    }
}
