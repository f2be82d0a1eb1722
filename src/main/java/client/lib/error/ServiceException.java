package client.lib.error;

/**
 * A service call failure wrapping the exception that caused it.
 */
public class ServiceException extends Exception {
    private final Throwable innerException;

    public ServiceException(String message, Throwable innerException) {
        super(message, innerException);
        this.innerException = innerException;
    }

    public Throwable getInnerException() {
        return innerException;
    }
}
