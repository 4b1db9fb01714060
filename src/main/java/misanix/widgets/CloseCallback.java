package misanix.widgets;

/**
 * An action run when something is chosen or closed.
 */
public interface CloseCallback {
	void invoke();
}
