/*
 * Builds the error for completing a task that is already complete, with a message that names how
 * the task ended.
 */
package tasks;

public final class DuplicateTaskCompletionException extends IllegalStateException {
    private DuplicateTaskCompletionException(String message, Throwable cause) {
        super(message, cause);
    }

    public static IllegalStateException fromCompletedTask(Task task) {
        String outcome;
        String message;
        // An incomplete task gets a plain IllegalStateException rather than this subclass, which
        // the factory's return type allows.
        if (!task.isComplete()) {
            return new IllegalStateException("DuplicateTaskCompletionException can only be created from completed Task.");
        }
        // Failure is checked first and its exception becomes the cause, which is null otherwise.
        // For example, a successful task with result 42 gives "Complete with: result 42", and a
        // canceled one gives "Complete with: cancellation".
        Exception exception = task.getException();
        if (exception != null) {
            outcome = "failure";
        } else if (task.isSuccessful()) {
            String resultText = String.valueOf(task.getResult());
            StringBuilder sb = new StringBuilder(resultText.length() + 7);
            sb.append("result ");
            sb.append(resultText);
            outcome = sb.toString();
        } else {
            outcome = task.isCanceled() ? "cancellation" : "unknown issue";
        }
        String outcomeText = String.valueOf(outcome);
        if (outcomeText.length() != 0) {
            message = "Complete with: ".concat(outcomeText);
        } else {
            message = "Complete with: ";
        }
        return new DuplicateTaskCompletionException(message, exception);
    }
}
