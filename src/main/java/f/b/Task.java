package f.b;

/**
 * A background job for TaskManager. State 0 is waiting, 1 running, 2 failed and 3 done; the
 * exception handling job runs when the job fails.
 */
public final class Task {
	private String name;
	private String message;
	private int state = 0;
	private String error;
	private Job job;
	private Job exceptionHandling;

	public Task(String name, Job job, Job exceptionHandling) {
		this.name = name;
		this.job = job;
		this.exceptionHandling = exceptionHandling;
	}

	public final String getName() {
		return name;
	}

	public final String getMessage() {
		return message;
	}

	public final void setMessage(String message) {
		this.message = message;
	}

	public final int getState() {
		return state;
	}

	public final void setState(int state) {
		this.state = state;
	}

	public final String getError() {
		return error;
	}

	public final void setError(String error) {
		this.error = error;
	}

	public final Job getJob() {
		return job;
	}

	public final Job getExceptionHandling() {
		return exceptionHandling;
	}
}
