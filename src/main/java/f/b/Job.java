package f.b;

/**
 * The work of a Task, or what runs when that work fails.
 */
public interface Job {
	void execute() throws Exception;
}
