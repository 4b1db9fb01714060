/*
 * Checked exception for reader errors. Its message can carry a position description and the text
 * of a cause, and its printStackTrace prints the cause's trace after a header when a cause exists.
 */
package f.d.errors;

public final class ReaderException extends Exception
{
    private Throwable cause;

    public ReaderException(String message)
    {
        super(message);
    }

    public ReaderException(String message, ErrorPosition position, Throwable cause)
    {
        // Null parts are left out. Example: "bad tag", a position described as "p" and cause X
        // give "bad tag (position:p) caused by: X".
        super((message != null ? message + " " : "") +
                (position != null ? "(position:" + position.getDescription() + ") " : "") +
                (cause != null ? "caused by: " + cause : ""));
        this.cause = cause;
    }

    public final void printStackTrace()
    {
        if (cause == null)
        {
            super.printStackTrace();
        } else
        {
            // Locking System.err keeps the header and the cause's trace together for other threads
            // that also lock it.
            synchronized (System.err)
            {
                System.err.println(super.getMessage() +
                        "; nested exception is:");
                cause.printStackTrace();
            }
        }
    }
}
