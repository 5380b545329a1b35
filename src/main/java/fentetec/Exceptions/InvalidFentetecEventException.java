package fentetec.Exceptions;

/**
 * @hide
 * Exception thrown when building FentetecEvent with FentetecEvent.Builder with no tag, URL or event specified.
 */
public class InvalidFentetecEventException extends Exception {

    /**
     * Thrown by FentetecEvent.Builder.build() when the event fails its isValid() check.
     */
    public InvalidFentetecEventException() {
        super("Attempted to create invalid FentetecEvent. " +
                "The FentetecEvent must contain at least one tag, url or event to be valid.");
    }
}
