package fentetec.Exceptions;

/**
 * Exception thrown when calling Location object methods with invalid latitude and/or longitude.
 */
public class InvalidLocationException extends Exception {

    /**
     * This is a fixed message; the rejected coordinates are not carried by the exception.
     */
    public InvalidLocationException() {
        super("Attempted to create invalid Location. " +
                "The Location must contain a valid latitude and longitude. " +
                "Latitude value must lie between -90° and 90°. " +
                "Longitude value must lie between -180° and 180°.");
    }
}
