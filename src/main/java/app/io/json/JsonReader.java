/*
 * Tokenizes JSON text pulled from a Reader into a stream of integer token codes, keeping the value
 * of the latest number, string or member name in fields that the getters return. nextToken skips
 * whitespace, dispatches on the first character, and hands numbers to parseNumber and strings to
 * readString. Each completed value then goes through checkAfterValue, which consumes a following
 * comma or pushes back a closing bracket for the next call. A byte stack of open arrays and
 * objects, together with the expectingName flag, decides whether a string is a member name and
 * which closers and separators are legal. Characters come from one 8192-char buffer refilled in
 * place, with a one-character pushback slot, and once end of input is reached the reader is closed
 * and nextToken returns 0 from then on.
 */
package app.io.json;

import d.a.exceptions.UnknownTypeException;
import app.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * <code>CodedInput</code> implementation that reads JSON data off an <code>InputStream</code> or <code>Reader</code>
 */
public class JsonReader implements CodedInput
{
    /**
     * Container kinds stored in containerStack; slot 0 stays 0, so at top level neither kind
     * matches and any closing bracket is rejected.
     */
    private final static byte STACK_ARRAY = 1;
    private final static byte STACK_OBJECT = 2;

    /**
     * Sentinel returned by nextChar and nextNonWhitespace once the reader is exhausted; nextToken
     * and checkAfterValue treat it as end of input.
     */
    private final static char END_OF_INPUT = 0xFFFF;

    /**
     * Values for expectingName, which is an int flag rather than a boolean.
     */
    private final static int FALSE = 0;
    private final static int TRUE = 1;

    private final static int SCAN_START = 0;
    private final static int SCAN_INTEGER = 1;
    private final static int SCAN_FRACTION = 2;

    // Integer values at or above this are parsed as long
    private final static int INT_PARSE_LIMIT = 214748354;

    /**
     * Most characters of number text that parseNumber accepts, counting a leading minus; its
     * buffer has one extra slot for the character that ends the number, which is stored but left
     * out of the parsed text.
     */
    private final static int MAX_NUMBER_LENGTH = 24;

    /**
     * Token codes returned by nextToken and parseNumber; nextToken also returns 0 for end of input
     * and the literals 8 to 13 for string, name, array start, array end, object start and object
     * end.
     */
    private final static int TOKEN_NULL = 1;

    private final static int TOKEN_TRUE = 2;

    private final static int TOKEN_FALSE = 3;

    /**
     * Returned for a lone 0, including -0, with intValue set to 0.
     */
    private final static int TOKEN_ZERO = 4;

    private final static int TOKEN_INT = 5;

    /**
     * Returned when the integer digits reach INT_PARSE_LIMIT; the value is then parsed from the
     * copied text into longValue.
     */
    private final static int TOKEN_LONG = 6;

    /**
     * Returned for any number with a fraction or exponent, parsed from its text into doubleValue.
     */
    private final static int TOKEN_DOUBLE = 7;

    /**
     * Source of characters; set to null by closeReader.
     */
    private Reader reader;
    /**
     * Kinds of the open containers, indexed by stackDepth starting at 1; 256 slots allow up to 255
     * levels of nesting.
     */
    private byte[] containerStack = new byte[256];
    private int stackDepth;

    /**
     * Shared input window: nextChar, nextNonWhitespace and readString all consume from it and
     * refill it in place from reader.
     */
    private char[] charBuffer = new char[8192];
    /**
     * Index of the next unread character in charBuffer; bufferLength is the count of valid
     * characters from the last read.
     */
    private int bufferPos;
    private int bufferLength;
    /**
     * Number of characters delivered by earlier buffer fills, so bufferBase plus bufferPos gives
     * an absolute offset into the input.
     */
    private int bufferBase;
    /**
     * Results of the most recent token of each kind; each is overwritten only by a token of its
     * own kind and never cleared.
     */
    private String stringValue;
    private long longValue;
    private double doubleValue;
    private int intValue;
    private String nameValue;
    /**
     * Set by closeReader; makes nextToken return 0 without reading.
     */
    private boolean closed;
    /**
     * One-character pushback slot, consumed first by nextChar and nextNonWhitespace; pushBack
     * refuses to hold a second character.
     */
    private boolean hasPushback;
    /**
     * Set when the reader reports end of stream, after which the read methods return END_OF_INPUT
     * without calling the reader again.
     */
    private boolean endOfInput;
    private char pushbackChar;
    /**
     * TRUE when the next string must be an object member name: after '{' and after a comma inside
     * an object. Also set before a '}' that closes an object, since nextToken accepts '}' only in
     * this state.
     */
    private int expectingName;

    /**
     * Wraps an I/O failure, reporting the offset of the last character read as given by
     * position().
     */
    private final JsonRuntimeException ioError( Exception e )
    {
        return new JsonRuntimeException( "Error reading stream, last offset " + position(), e );
    }

    /**
     * Appends the absolute offset of the last character read to the message.
     */
    private final JsonRuntimeException syntaxError( String message )
    {
        return new JsonRuntimeException( message + " at position " + position() );
    }

    /**
     * Decodes the stream to characters through IoUtils.newReader and delegates to the Reader
     * constructor.
     */
    public JsonReader( InputStream stream )
    {
        this( IoUtils.newReader( stream ) );
    }

    /**
     * Fills the buffer at once, so a failure of the first read surfaces here as a
     * JsonRuntimeException rather than from nextToken.
     */
    public JsonReader( Reader reader )
    {
        this.reader = reader;
        try
        {
            bufferLength = reader.read( charBuffer, 0, charBuffer.length );
        }
        catch ( Exception e )
        {
            throw new JsonRuntimeException( e );
        }
        // A first read of zero characters is taken as empty input; nextToken then reports end of
        // input.
        if ( bufferLength == 0 )
        {
            endOfInput = true;
        }
    }

    /**
     * Scans a number starting with c, copying each character into numericChars while a state
     * machine checks the grammar. Plain integers are accumulated in value and returned as
     * TOKEN_INT or TOKEN_ZERO; longer integers, fractions and exponents are parsed from the copied
     * text instead. The first character that cannot continue the number ends it: it is stored but
     * excluded from the parsed text (hence pos - 1), pushed back, and then checked by
     * checkAfterValue.
     */
    private int parseNumber( char c )
    {
        char[] numericChars = new char[MAX_NUMBER_LENGTH + 1];
        int pos = 0;
        boolean negative = false;
        if ( c == '-' )
        {
            numericChars[pos++] = '-';
            negative = true;
            // After a minus the next character must start the digits; state 1 rejects anything
            // else, such as '-a' or a lone '-' at end of input.
            c = nextChar();
            numericChars[pos++] = c;
        }
        else
        {
            numericChars[pos++] = c;
        }

        // States: 1 = first digit, 2 = int digits, 3 = long digits, 4 = leading zero,
        // 5 = fraction digits, 6 = exponent sign, 7 = exponent digits
        int state = 1;
        int value = 0;
        for ( ;; )
        {
            switch ( state )
            {
                case 1:
                    switch ( c )
                    {
                        // A leading zero goes to state 4, which allows only a fraction, an
                        // exponent or the end, so '01' is rejected.
                        case '0':
                            state = 4;
                            break;

                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            state = 2;
                            value = c - '0';
                            break;

                        default:
                            throw unexpectedChar( (char) c );
                    }
                    break;

                case 2:
                    switch ( c )
                    {
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            // Once value reaches the limit, further digits are not added; the
                            // number continues in state 3 and is parsed later from its text. For
                            // 2147483540, value is 214748354 after nine digits, so the final 0
                            // switches to state 3 and Long.parseLong yields 2147483540.
                            if ( value < INT_PARSE_LIMIT )
                            {
                                value = value * 10 + c - '0';
                            }
                            else
                            {
                                state = 3;
                            }
                            break;

                        // A dot or exponent makes the number a double; value is no longer used and
                        // the text is parsed instead.
                        case '.':
                            state = 5;
                            break;

                        case 'e':
                        case 'E':
                            state = 6;
                            break;

                        // Any other character ends an int; it is pushed back so checkAfterValue
                        // can read it as the separator, closer or end of input. The sign is
                        // applied here because value holds only the magnitude.
                        default:
                            pushBack( (char) c );
                            checkAfterValue();
                            intValue = negative ? -value : value;
                            return TOKEN_INT;
                    }
                    break;

                case 3:
                    switch ( c )
                    {
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            break;

                        case '.':
                            state = 5;
                            break;

                        case 'e':
                        case 'E':
                            state = 6;
                            break;

                        default:
                            pushBack( (char) c );
                            checkAfterValue();
                            try
                            {
                                // The text covers the sign and every digit but not the terminator
                                // at pos - 1; Long.parseLong rejects values beyond the long range,
                                // reported as an invalid numeric value.
                                longValue = Long.parseLong( new String( numericChars, 0, pos - 1 ) );
                                return TOKEN_LONG;
                            }
                            catch ( NumberFormatException e )
                            {
                                throw new JsonRuntimeException( "Invalid numeric value: " + new String( numericChars, 0, pos - 1 ), e );
                            }
                    }
                    break;

                case 4:
                    switch ( c )
                    {
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            // Digits after a leading zero are rejected.
                            throw unexpectedChar( (char) c );

                        case '.':
                            state = 5;
                            break;

                        case 'e':
                        case 'E':
                            state = 6;
                            break;

                        default:
                            pushBack( (char) c );
                            checkAfterValue();
                            intValue = 0;
                            return TOKEN_ZERO;
                    }
                    break;

                case 5:
                    switch ( c )
                    {
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            break;

                        case 'e':
                        case 'E':
                            state = 6;
                            break;

                        default:
                            pushBack( (char) c );
                            checkAfterValue();
                            try
                            {
                                // Double.parseDouble gets the same text, including sign, dot and
                                // exponent; for example '-1.5e3' gives -1500.0.
                                doubleValue = Double.parseDouble( new String( numericChars, 0, pos - 1 ) );
                                return TOKEN_DOUBLE;
                            }
                            catch ( NumberFormatException e )
                            {
                                throw new JsonRuntimeException( "Invalid numeric value: " + new String( numericChars, 0, pos - 1 ), e );
                            }
                    }
                    break;

                // An exponent marker must be followed by a sign or a digit; a sign with no digits
                // after it reaches Double.parseDouble, whose NumberFormatException is reported as
                // an invalid numeric value.
                case 6:
                    switch ( c )
                    {
                        case '+':
                        case '-':
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            state = 7;
                            break;

                        default:
                            throw unexpectedChar( (char) c );
                    }
                    break;

                case 7:
                    switch ( c )
                    {
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            break;

                        default:
                            pushBack( (char) c );
                            checkAfterValue();
                            try
                            {
                                doubleValue = Double.parseDouble( new String( numericChars, 0, pos - 1 ) );
                                return TOKEN_DOUBLE;
                            }
                            catch ( NumberFormatException e )
                            {
                                throw new JsonRuntimeException( "Invalid numeric value: " + new String( numericChars, 0, pos - 1 ), e );
                            }
                    }
                    break;

                default:
                    throw new UnknownTypeException( "Unanticipated state: " + state );
            }
            // Checked before storing the next character, so pos never passes 25, which
            // numericChars can hold, and number text longer than 24 characters is rejected.
            if ( pos > MAX_NUMBER_LENGTH )
            {
                throw new JsonRuntimeException( "Invalid numeric value: " + new String( numericChars, 0, MAX_NUMBER_LENGTH ) );
            }
            // Characters are read with nextChar rather than nextNonWhitespace, so whitespace ends
            // the number like any other character.
            c = nextChar();
            numericChars[pos++] = (char) c;
        }
    }

    /**
     * Writes every token of input to standard output through writeTokens.
     */
    public static void printTokens( CodedInput input )
    {
        writeTokens( input, IoUtils.newWriter( System.out ) );
    }

    /**
     * Drains input until nextToken returns 0, printing one line per token: the code alone, or for
     * ints, longs, doubles, strings and names the code, ' = ' and the value from the matching
     * getter. For example {"a":1} prints 12, 9 = a, 5 = 1 and 13.
     */
    public static void writeTokens( CodedInput input, Writer writer )
    {
        PrintWriter out = new PrintWriter( writer );
        for ( ;; )
        {
            int token = input.nextToken();
            if ( token == 0 )
            {
                break;
            }
            switch ( token )
            {
                // Codes without a value, including 10 to 13 and any unknown code, print alone.
                default:
                case 1:
                case 2:
                case 3:
                case 4:
                    out.println( token );
                    break;

                case 5:
                    out.println( token + " = " + input.getInt() );
                    break;

                case 7:
                    out.println( token + " = " + input.getDouble() );
                    break;

                case 6:
                    out.println( token + " = " + input.getLong() );
                    break;

                case 8:
                    out.println( token + " = " + input.getString() );
                    break;

                case 9:
                    out.println( token + " = " + input.getName() );
                    break;
            }
        }
        // The PrintWriter wraps the caller's writer and is flushed but not closed, so the writer
        // stays open.
        out.flush();
    }

    /**
     * Returns a copy of buf doubled in size as many times as needed until at least required slots
     * remain after the first len characters, which are copied over. For example length 64 with len
     * 60 and required 10 doubles once to 128, leaving 68 free.
     */
    private static char[] growBuffer( char[] buf, int len, int required )
    {
        int size = buf.length;
        do
        {
            size <<= 1;
        }
        while ( size - len < required );

        char[] newBuf = new char[size];
        System.arraycopy( buf, 0, newBuf, 0, len );
        buf = newBuf;
        return buf;
    }

    /**
     * Opens a nested container one slot above the current top; throws once 255 levels are open.
     */
    private void pushContainer( byte type )
    {
        if ( stackDepth + 1 >= containerStack.length )
        {
            throw syntaxError( "Nesting too deep" );
        }
        containerStack[++stackDepth] = type;
    }

    /**
     * Holds c for the next nextChar or nextNonWhitespace call. Only one character can be pending;
     * a second pushback before the first is consumed is reported as an internal error.
     */
    private void pushBack( char c )
    {
        if ( hasPushback )
        {
            throw syntaxError( "internal error" );
        }
        pushbackChar = c;
        hasPushback = true;
    }

    private final JsonRuntimeException unexpectedChar( char c )
    {
        return syntaxError( "Unexpected character '" + c + "'" );
    }

    /**
     * Closes the reader once, ignoring close failures, and drops the buffer; closed makes later
     * nextToken calls return 0. nextToken calls this before its nesting check, so the reader is
     * closed even when that check throws.
     */
    private void closeReader()
    {
        if ( reader != null )
        {
            try
            {
                reader.close();
            }
            catch ( Exception ignored )
            {
            }
            reader = null;
        }
        charBuffer = null;
        closed = true;
    }

    /**
     * Validates what follows a completed value. Inside a container the next non-whitespace
     * character must be a comma, which is consumed, or a closing bracket, which is pushed back for
     * nextToken to match against the stack; at top level only end of input may follow, so a
     * document holds one value.
     */
    private void checkAfterValue()
    {
        char nextChar = nextNonWhitespace();
        int stackDepth = this.stackDepth;
        if ( stackDepth > 0 )
        {
            switch ( nextChar )
            {
                case ',':
                    // A comma inside an object means a member name comes next; inside an array
                    // expectingName stays FALSE.
                    if ( containerStack[stackDepth] == STACK_OBJECT )
                    {
                        expectingName = TRUE;
                    }
                    break;

                case ']':
                case '}':
                    // Setting TRUE lets nextToken's '}' case, which requires it, accept the
                    // closer; a ']' leaves the flag alone, so a ']' inside an object fails in
                    // nextToken as an unexpected end of array.
                    if ( nextChar == '}' && containerStack[stackDepth] == STACK_OBJECT )
                    {
                        expectingName = TRUE;
                    }
                    pushBack( nextChar );
                    break;

                default:
                    // END_OF_INPUT inside an open container is reported as a truncated document
                    // rather than as a bad character.
                    if ( nextChar == END_OF_INPUT )
                    {
                        throw syntaxError( "Unexpected end of input" );
                    }
                    throw unexpectedChar( nextChar );
            }
        }
        else
        {
            if ( nextChar != END_OF_INPUT )
            {
                throw unexpectedChar( nextChar );
            }
        }
    }

    /**
     * Absolute offset of the character most recently taken from the buffer: characters from
     * earlier fills plus the index just before bufferPos.
     */
    private int position()
    {
        return bufferBase + bufferPos - 1;
    }

    /**
     * Returns the pushed-back character if any, else the next buffered character, refilling from
     * reader when the buffer runs out; returns END_OF_INPUT from the first time the reader reports
     * end of stream.
     */
    private char nextChar()
    {
        if ( hasPushback )
        {
            hasPushback = false;
            return pushbackChar;
        }
        if ( endOfInput )
        {
            return END_OF_INPUT;
        }
        for ( ;;)
        {
            if ( bufferPos < bufferLength )
            {
                return charBuffer[bufferPos++];
            }
            try
            {
                // bufferBase advances by the size of the fill being replaced, before bufferLength
                // is overwritten, so position() stays absolute.
                bufferBase += bufferLength;
                bufferPos = 0;
                bufferLength = reader.read( charBuffer, 0, charBuffer.length );
                if ( bufferLength < 0 )
                {
                    endOfInput = true;
                    return END_OF_INPUT;
                }
            }
            catch ( IOException e )
            {
                throw ioError( e );
            }
        }
    }

    /**
     * Like nextChar but skips space, tab, newline, carriage return, form feed and backspace. A
     * pushed-back whitespace character is dropped and scanning continues in the buffer.
     */
    private char nextNonWhitespace()
    {
        if ( hasPushback )
        {
            hasPushback = false;
            char c = pushbackChar;
            switch ( c )
            {
                case '\b':
                case '\t':
                case '\n':
                case '\f':
                case '\r':
                case ' ':
                    break;

                default:
                    return c;
            }
        }
        if ( endOfInput )
        {
            return END_OF_INPUT;
        }
        for ( ;;)
        {
            if ( bufferPos < bufferLength )
            {
                char c = charBuffer[bufferPos++];
                switch ( c )
                {
                    case '\b':
                    case '\t':
                    case '\n':
                    case '\f':
                    case '\r':
                    case ' ':
                        break;

                    default:
                        return c;
                }
            }
            else
            {
                try
                {
                    bufferBase += bufferLength;
                    bufferPos = 0;
                    bufferLength = reader.read( charBuffer, 0, charBuffer.length );
                    if ( bufferLength < 0 )
                    {
                        endOfInput = true;
                        return END_OF_INPUT;
                    }
                }
                catch ( IOException e )
                {
                    throw ioError( e );
                }
            }
        }
    }

    /**
     * Reads a string body after its opening quote and returns the text up to the closing quote
     * with escapes decoded. Scanning starts at bufferPos in charBuffer; while no escape or refill
     * occurs, the result is built directly from the buffer region. stringPos marks the start of
     * the run not yet copied and stringStart is the scan cursor; at each escape, closing quote or
     * refill the pending run is appended to valueBuf, and bufferPos is set past the closing quote
     * on return.
     */
    private String readString()
    {
        // buf stays the same array across refills, since reader.read below fills it in place.
        char[] buf = charBuffer;
        int stringStart = bufferPos;
        int stringEnd = bufferLength;

        char[] valueBuf = null;
        int stringPos = stringStart;
        // SCAN_START: plain characters, SCAN_INTEGER: character after a backslash,
        // SCAN_FRACTION: hex digits of a Unicode escape
        int state = SCAN_START;
        int destLength = 0;
        int length = 0;
        int value = 0;
        int pow = 0;
        for ( ;;)
        {
            if ( stringStart < stringEnd )
            {
                if ( state == SCAN_START )
                {
                    int end = stringStart + 1;
                    char c = buf[stringStart];
                    // The closing quote: end - stringPos - 1 is the length of the pending run,
                    // excluding the quote itself.
                    if ( c == '"' )
                    {
                        bufferPos = end;
                        if ( valueBuf == null )
                        {
                            // No escapes so far - so just return a string constructed on the data
                            return new String( buf, stringPos, end - stringPos - 1 );
                        }
                        if ( end > stringPos )
                        {
                            int strLen = end - stringPos - 1;
                            if ( strLen > destLength - length )
                            {
                                valueBuf = growBuffer( valueBuf, length, strLen );
                                destLength = valueBuf.length;
                            }
                            System.arraycopy( buf, stringPos, valueBuf, length, strLen );
                            length += strLen;
                        }
                        return new String( valueBuf, 0, length );
                    }
                    // Ordinary characters only advance the cursor; they are copied later as part
                    // of a run.
                    if ( c != '\\' )
                    {
                        stringStart = end;
                        continue;
                    }
                    // The first escape creates valueBuf with at least 64 slots, doubled until it
                    // exceeds the text before the backslash; for example 100 characters before it
                    // give 128.
                    if ( valueBuf == null )
                    {
                        // Transition from reading characters straight from captive buffer to copying into
                        // separate buffer for decoding the string
                        length = end - stringPos - 1;
                        destLength = 64;
                        while ( destLength <= length )
                        {
                            destLength <<= 1;
                        }
                        valueBuf = new char[destLength];
                        if ( length > 0 )
                        {
                            System.arraycopy( buf, stringPos, valueBuf, 0, length );
                        }
                        // stringPos moves past the backslash so the escape sequence itself is
                        // never copied.
                        stringPos = end;
                    }
                    else if ( end > stringPos )
                    {
                        int valueLen = end - stringPos - 1;
                        if ( valueLen > destLength - length )
                        {
                            valueBuf = growBuffer( valueBuf, length, valueLen );
                            destLength = valueBuf.length;
                        }
                        System.arraycopy( buf, stringPos, valueBuf, length, valueLen );
                        length += valueLen;
                        stringPos = end;
                    }
                    stringStart = end;
                    // If the backslash is the last buffered character, the escape letter arrives
                    // only after the refill, so the SCAN_INTEGER state carries the escape across
                    // it; otherwise control falls through to the escape handling below.
                    if ( end >= stringEnd )
                    {
                        state = SCAN_INTEGER;
                        continue;
                    }
                }
                else if ( state != SCAN_INTEGER )
                {
                    if ( state != SCAN_FRACTION )
                    {
                        throw new UnknownTypeException( "Unanticipated state: " + state );
                    }
                    // stringPos follows the cursor so hex digits are not copied as text.
                    stringPos = stringStart + 1;
                    switch ( buf[stringStart] )
                    {
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            value |= ( (char) buf[stringStart] - '0' ) << pow;
                            break;

                        case 'A':
                        case 'B':
                        case 'C':
                        case 'D':
                        case 'E':
                        case 'F':
                            // Addition binds tighter than the shift, so the digit value 10 to 15
                            // is shifted as a whole.
                            value |= 10 + ( buf[stringStart] - 'A' ) << pow;
                            break;

                        case 'a':
                        case 'b':
                        case 'c':
                        case 'd':
                        case 'e':
                        case 'f':
                            value |= 10 + ( buf[stringStart] - 'a' ) << pow;
                            break;

                        default:
                            throw syntaxError( "Invalid hex char '" + (char) buf[stringStart] + "' in Unicode escape sequence" );
                    }
                    // After the fourth digit, at shift 0, the assembled char is appended and plain
                    // scanning resumes.
                    if ( pow > 0 )
                    {
                        pow -= 4;
                    }
                    else
                    {
                        if ( length >= destLength )
                        {
                            valueBuf = growBuffer( valueBuf, length, 1 );
                            destLength = valueBuf.length;
                        }
                        valueBuf[length++] = (char) value;
                        state = SCAN_START;
                    }
                    stringStart = stringPos;
                    continue;
                }

                // Character following a backslash
                stringPos = stringStart + 1;
                // Reached from the backslash branch with stringStart on the escape letter, or
                // after a refill in the SCAN_INTEGER state.
                char escaped = buf[stringStart];
                // Quote, slash and backslash stand for themselves, the letters map to control
                // characters, and anything else is rejected.
                switch ( escaped )
                {
                    case '"':
                    case '/':
                    case '\\':
                        break;

                    case 'b':
                        escaped = '\b';
                        break;

                    case 'f':
                        escaped = '\f';
                        break;

                    case 'n':
                        escaped = '\n';
                        break;

                    case 'r':
                        escaped = '\r';
                        break;

                    case 't':
                        escaped = '\t';
                        break;

                    // A 'u' switches to hex scanning with value cleared and the shift at 12 for
                    // the first of four digits.
                    case 'u':
                        stringStart = stringPos;
                        state = SCAN_FRACTION;
                        value = 0;
                        pow = 12;
                        continue;

                    default:
                        throw syntaxError( "Unsupported escape sequence '\\" + escaped + "'" );
                }
                // valueBuf is never null here, since the backslash before this character always
                // creates it.
                if ( length >= destLength )
                {
                    valueBuf = growBuffer( valueBuf, length, 1 );
                    destLength = valueBuf.length;
                }
                valueBuf[length++] = escaped;
                stringStart = stringPos;
                state = SCAN_START;
                continue;
            }

            // Buffer exhausted - keep what has been read so far and refill
            if ( valueBuf == null )
            {
                // A refill overwrites the pending run, so it is saved first: into a new valueBuf
                // sized as at the first escape, or appended to the existing one.
                length = stringStart - stringPos;
                destLength = 64;
                while ( destLength <= length )
                {
                    destLength <<= 1;
                }
                valueBuf = new char[destLength];
                if ( length > 0 )
                {
                    System.arraycopy( buf, stringPos, valueBuf, 0, length );
                }
            }
            else if ( stringStart > stringPos )
            {
                int valueLen = stringStart - stringPos;
                if ( valueLen > destLength - length )
                {
                    valueBuf = growBuffer( valueBuf, length, valueLen );
                    destLength = valueBuf.length;
                }
                System.arraycopy( buf, stringPos, valueBuf, length, valueLen );
                length += valueLen;
            }
            // Same bookkeeping as nextChar: bufferBase keeps offsets absolute across the refill.
            bufferBase += bufferLength;
            bufferPos = 0;
            try
            {
                bufferLength = reader.read( buf, 0, buf.length );
                if ( bufferLength < 0 )
                {
                    endOfInput = true;
                    // The stream ending inside a string is a syntax error; endOfInput is set first
                    // so later reads report end of input.
                    throw syntaxError( "Unexpected end of input" );
                }
            }
            catch ( IOException e )
            {
                throw ioError( e );
            }
            // Scanning restarts at the front of the refilled buffer with nothing pending.
            stringEnd = bufferLength;
            stringStart = 0;
            stringPos = 0;
        }
    }

    /**
     * Text of the last string value token, code 8.
     */
    @Override
    public String getString()
    {
        return stringValue;
    }

    /**
     * Value of the last TOKEN_LONG.
     */
    @Override
    public long getLong()
    {
        return longValue;
    }

    /**
     * Value of the last TOKEN_DOUBLE.
     */
    @Override
    public double getDouble()
    {
        return doubleValue;
    }

    /**
     * Returns the code of the next token, or 0 once input ends, leaving values in fields for the
     * getters. Each scalar or closer is followed by checkAfterValue, so separators never appear as
     * tokens, while openers return at once with the next token left unread.
     */
    @Override
    public int nextToken()
    {
        if ( closed )
        {
            return 0;
        }
        char c = nextNonWhitespace();
        switch ( c )
        {
            case '"':
                {
                    String str = readString();
                    // In name position the string must be followed by a colon, which is consumed;
                    // the member value is then the next token.
                    if ( expectingName != FALSE )
                    {
                        c = nextNonWhitespace();
                        if ( c != ':' )
                        {
                            throw syntaxError( "Unexpected character '" + c + "' following name \"" + str + "\"" );
                        }
                        expectingName = FALSE;
                        nameValue = str;
                        return 9;
                    }
                    else
                    {
                        // stringValue is set only after the following separator passes
                        // checkAfterValue.
                        checkAfterValue();
                        stringValue = str;
                        return 8;
                    }
                }

            // Numbers are illegal where a member name is expected.
            case '-':
                if ( expectingName != FALSE )
                {
                    throw unexpectedChar( c );
                }
                return parseNumber( c );

            case '[':
                if ( expectingName != FALSE )
                {
                    throw syntaxError( "Unexpected start of array" );
                }
                pushContainer( STACK_ARRAY );
                return 10;

            case ']':
                // Accepts ']' only when the top container is an array; at top level slot 0 holds
                // 0, so a stray ']' is rejected.
                if ( expectingName == FALSE && containerStack[stackDepth] == STACK_ARRAY )
                {
                    // The closed array is itself a value, so the separator after it is checked
                    // like any other.
                    stackDepth--;
                    checkAfterValue();
                    return 11;
                }
                throw syntaxError( "Unexpected end of array" );

            case '{':
                if ( expectingName != FALSE )
                {
                    throw syntaxError( "Unexpected start of object" );
                }
                pushContainer( STACK_OBJECT );
                // An object's first token must be a name or '}', so '{}' yields 12 then 13.
                expectingName = TRUE;
                return 12;

            case '}':
                // expectingName is TRUE right after '{', after a comma in an object, and when
                // checkAfterValue pushed back '}'; otherwise, or when the top is not an object,
                // '}' is refused.
                if ( expectingName != TRUE || containerStack[stackDepth] != STACK_OBJECT )
                {
                    throw syntaxError( "Unexpected end of object" );
                }
                stackDepth--;
                // Reset because the closed object is now a value in its parent; checkAfterValue
                // may set it again.
                expectingName = FALSE;
                checkAfterValue();
                return 13;

            case 'f':
                // The remaining letters are read with nextChar and checked in order;
                // checkAfterValue then rejects trailing letters such as 'falsey'.
                if ( expectingName != FALSE || nextChar() != 'a' || nextChar() != 'l' || nextChar() != 's' || nextChar() != 'e' )
                {
                    throw syntaxError( "Unexpected character" );
                }
                checkAfterValue();
                return TOKEN_FALSE;

            case 'n':
                if ( expectingName != FALSE || nextChar() != 'u' || nextChar() != 'l' || nextChar() != 'l' )
                {
                    throw syntaxError( "Unexpected character" );
                }
                checkAfterValue();
                return TOKEN_NULL;

            case 't':
                if ( expectingName != FALSE || nextChar() != 'r' || nextChar() != 'u' || nextChar() != 'e' )
                {
                    throw syntaxError( "Unexpected character" );
                }
                checkAfterValue();
                return TOKEN_TRUE;

            // Also reached at once when the constructor's first read found no characters. An open
            // container at this point means the document was cut short.
            case END_OF_INPUT:
                closeReader();
                if ( stackDepth > 0 )
                {
                    throw syntaxError( "Unexpected end of input" );
                }
                return 0;

            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                // Digits start a number only in value position, the same rule the minus case
                // applies.
                if ( expectingName != FALSE )
                {
                    throw unexpectedChar( c );
                }
                return parseNumber( c );
        }
        // Any other character, including ',' or ':' met where a token should start, is rejected.
        throw unexpectedChar( c );
    }

    /**
     * Member name from the last name token, code 9.
     */
    @Override
    public String getName()
    {
        return nameValue;
    }

    /**
     * Value of the last TOKEN_INT, or 0 after TOKEN_ZERO.
     */
    @Override
    public int getInt()
    {
        return intValue;
    }
}
