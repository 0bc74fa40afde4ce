package app.io.errors;

import java.io.File;

/**
 * Subtype of FileException for write failures; all constructors are public and pass straight to
 * FileException.
 */
public class FileWriteException extends FileException {

    private static final long serialVersionUID = 1L;


    /**
     * <p>
     * Default constructor
     * </p>
     */
    public FileWriteException()
    {
        super();
    }


    /**
     * <p>
     * Constructor with a message
     * </p>
     * @param msg  the message for the exception
     */
    public FileWriteException( String msg )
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
    public FileWriteException( String msg, File file )
    {
        // The message gets ": " plus the absolute path of file; a null file throws
        // NullPointerException.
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
    public FileWriteException( String msg,
                               File file,
                               Throwable t )
    {
        // Same message rule as the two-argument constructor, and t becomes the cause.
        super( msg, file, t );
    }


    /**
     * <p>
     * Constructor wrapping a Throwable
     * </p>
     * @param msg  the message for the exception
     * @param t  the throwable for the exception
     */
    public FileWriteException( String msg, Throwable t )
    {
        super( msg, t );
    }


    /**
     * <p>
     * Constructor wrapping an Throwable
     * </p>
     * @param t  the throwable for the exception
     */
    public FileWriteException( Throwable t )
    {
        super( t );
    }


    /**
     * <p>
     * Creates a new FileWriteException.
     * </p>
     */
    public static FileWriteException newInstance( final String message ) {
        return new FileWriteException( message );
    }


    /**
     * <p>
     * Creates a new FileWriteException.
     * </p>
     */
    public static FileWriteException newInstance( final String message, final File file ) {
        // A null file throws NullPointerException while the message is built.
        return new FileWriteException( message, file );
    }


    /**
     * <p>
     * Creates a new FileWriteException.
     * </p>
     */
    public static FileWriteException newInstance( final String message, final File file, final Throwable t ) {
        return new FileWriteException( message, file, t );
    }


    /**
     * <p>
     * Creates a new FileWriteException.
     * </p>
     */
    public static FileWriteException newInstance( final String message, final Throwable t ) {
        return new FileWriteException( message, t );
    }


    /**
     * <p>
     * Creates a new FileWriteException.
     * </p>
     */
    public static FileWriteException newInstance( final Throwable t ) {
        return new FileWriteException( t );
    }
}
