package app.io.errors;

import java.io.File;

/**
 * Subtype of FileException for read failures; every constructor only forwards to the matching
 * FileException constructor, so message and cause handling are the same as there.
 */
public class FileReadException extends FileException {

    private static final long serialVersionUID = 1L;


    /**
     * <p>
     * Default constructor
     * </p>
     */
    public FileReadException()
    {
        super();
    }


    /**
     * <p>
     * Constructor with a message
     * </p>
     * @param msg  the message for the exception
     */
    public FileReadException( String msg )
    {
        super( msg );
    }


    /**
     * <p>
     * Constructor with the file for the exception
     * </p>
     * @param msg  the message for the exception
     * @param file  the file that triggered the exception
     */
    FileReadException( String msg, File file )
    {
        // Package-private, unlike the other constructors, so code outside app.io.errors reaches it
        // only through newInstance(String, File).
        super( msg, file );
    }


    /**
     * <p>
     * Constructor with the file for the exception
     * </p>
     * @param msg  the message for the exception
     * @param file  the file that triggered the exception
     * @param t  the throwable for the exception
     */
    FileReadException( String msg,
                       File file,
                       Throwable t )
    {
        // Package-private as well; outside the package use newInstance(String, File, Throwable).
        super( msg, file, t );
    }


    /**
     * <p>
     * Constructor wrapping a Throwable
     * </p>
     * @param msg  the message for the exception
     * @param t  the throwable for the exception
     */
    public FileReadException( String msg, Throwable t )
    {
        super( msg, t );
    }


    /**
     * <p>
     * Constructor wrapping an Throwable
     * </p>
     * @param t  the throwable for the exception
     */
    public FileReadException( Throwable t )
    {
        super( t );
    }


    /**
     * <p>
     * Creates a new FileReadException.
     * </p>
     */
    public static FileReadException newInstance( final String message ) {
        return new FileReadException( message );
    }


    /**
     * <p>
     * Creates a new FileReadException.
     * </p>
     */
    public static FileReadException newInstance( final String message, final File file ) {
        // A null file throws NullPointerException in FileException, because the path is read while
        // the message is built.
        return new FileReadException( message, file );
    }


    /**
     * <p>
     * Creates a new FileReadException.
     * </p>
     */
    public static FileReadException newInstance( final String message, final File file, final Throwable t ) {
        // The message becomes msg + ": " + the absolute path of file, and t is kept as the cause.
        return new FileReadException( message, file, t );
    }


    /**
     * <p>
     * Creates a new FileReadException.
     * </p>
     */
    public static FileReadException newInstance( final String message, final Throwable t ) {
        return new FileReadException( message, t );
    }


    /**
     * <p>
     * Creates a new FileReadException.
     * </p>
     */
    public static FileReadException newInstance( final Throwable t ) {
        return new FileReadException( t );
    }
}
