package app.io.errors;

import d.a.exceptions.EncodeException;

import java.io.File;

/**
 * Base type for file errors, derived from EncodeException; the File overloads fold the file's
 * absolute path into the message and do not keep the File itself.
 */
public class FileException extends EncodeException {

    private static final long serialVersionUID = 1L;


    /**
     * <p>
     * Default constructor
     * </p>
     */
    public FileException()
    {
        super();
    }


    /**
     * <p>
     * Constructor with a message
     * </p>
     * @param msg  the message for the exception
     */
    public FileException( String msg )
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
    public FileException( String msg, File file )
    {
        // Example: msg "cannot open" and file "a.txt" under /work give "cannot open: /work/a.txt".
        // A null file throws NullPointerException here.
        super( msg + ": " + file.getAbsolutePath() );
    }


    /**
     * <p>
     * Constructor with the file for the exception
     * </p>
     * @param msg  the message for the exception
     * @param file  the file that triggered the exception
     * @param t  the throwable for the exception
     */
    public FileException( String msg,
                              File file,
                              Throwable t )
    {
        // Same message rule as the two-argument File constructor, with t passed on as the cause.
        super( msg + ": " + file.getAbsolutePath(), t );
    }


    /**
     * <p>
     * Constructor wrapping a Throwable
     * </p>
     * @param msg  the message for the exception
     * @param t  the throwable for the exception
     */
    public FileException( String msg, Throwable t )
    {
        super( msg, t );
    }


    /**
     * <p>
     * Constructor wrapping an Throwable
     * </p>
     * @param t  the throwable for the exception
     */
    public FileException( Throwable t )
    {
        super( t );
    }


    /**
     * <p>
     * Creates a new FileException.
     * </p>
     */
    public static FileException create( final String message ) {
        return new FileException( message );
    }


    /**
     * <p>
     * Creates a new FileException.
     * </p>
     */
    public static FileException create( final String message, final File file ) {
        // Named create, unlike newInstance in the subclasses, so the static factories are not
        // overloads across the hierarchy.
        return new FileException( message, file );
    }


    /**
     * <p>
     * Creates a new FileException.
     * </p>
     */
    public static FileException create( final String message, final File file, final Throwable t ) {
        return new FileException( message, file, t );
    }


    /**
     * <p>
     * Creates a new FileException.
     * </p>
     */
    public static FileException create( final String message, final Throwable t ) {
        return new FileException( message, t );
    }


    /**
     * <p>
     * Creates a new FileException.
     * </p>
     */
    public static FileException create( final Throwable t ) {
        return new FileException( t );
    }
}
