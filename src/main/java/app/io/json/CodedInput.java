package app.io.json;

/**
 * A source of JSON tokens. nextToken returns 0 at the end, 1 null, 2 true, 3 false, 4 zero or
 * undefined, 5 int, 6 long, 7 double, 8 string, 9 name, 10 '[', 11 ']', 12 '{' and 13 '}'; the
 * getters give the value of the token just read.
 */
public interface CodedInput
{
    /**
     * The getter matches the token: getInt after 5, getLong after 6, getName after 9.
     */
    int nextToken();

    int getInt();

    long getLong();

    double getDouble();

    String getString();

    String getName();
}
