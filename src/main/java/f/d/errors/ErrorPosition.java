package f.d.errors;

/**
 * Something that can say where in its input an error happened, for ReaderException's message.
 */
public interface ErrorPosition
{
    public abstract String getDescription();
}
