package de.ralvilor.shared.util;

public class XStringTokenizer
{
    /**
     * null means the string is fully consumed; an empty string still yields one empty token.
     */
    private String str;

    private char delim;

    /**
     * Constructor - Creates a new instance of XStringTokenizer
     * 
     * @param str the string to be parsed
     * @param delimStr set of delimiter chars; only first char is used!
     */
    public XStringTokenizer(String str, String delimStr)
    {
        // Only the first char of delimStr is used; an empty delimStr throws
        // StringIndexOutOfBoundsException.
        this(str, delimStr.charAt(0));
    }

    /**
     * Constructor - Creates a new instance of XStringTokenizer
     * 
     * @param str the string to be parsed
     * @param delim delimiter char
     */
    public XStringTokenizer(String str, char delim)
    {
        this.str = str;
        this.delim = delim;
    }

    /**
     * Finds next position of delimiter or end of string. This method doesn't change
     * internal state.
     * 
     * @return next position or -1 if string is already consumed
     */
    private int nextDelim()
    {
        if (this.str == null)
        {
            return -1;
        }
        // With no delimiter left, the rest of the string counts as the last token.
        int p = this.str.indexOf(this.delim);
        if (p < 0)
        {
            p = this.str.length();
        }
        return p;
    }

    /**
     * Tests if there are more tokens available from this tokenizer’s string. If
     * this method returns true, then a subsequent call to nextToken with no argument
     * will successfully return a token.
     * 
     * @return true if and only if there is at least one token in the string after
     *         the current position; false otherwise.
     */
    public boolean hasMoreTokens()
    {
        int p = nextDelim();
        return p >= 0;
    }

    /**
     * Returns the next token from this string tokenizer.
     * 
     * @return next token from string; null if string is already consumed
     */
    public String nextToken()
    {
        int p = nextDelim();
        if (p < 0)
        {
            return null;
        }
        // Unlike java.util.StringTokenizer, empty tokens are returned: ",,a," gives "", "", "a"
        // and "".
        String ret = this.str.substring(0, p);
        // Only consuming the last token sets str to null. A trailing delimiter leaves "", which is
        // returned as one more empty token.
        if (p == this.str.length())
        {
            this.str = null;
        }
        else
        {
            this.str = this.str.substring(p + 1);
        }
        return ret;
    }

    /**
     * Prints the tokens of edge cases to stderr: "" gives one empty token, and "," gives two.
     */
    void test()
    {
        tokenize(",,a,");
        tokenize("");
        tokenize(",");
    }

    /** Prints all tokens of the given string to stderr. */
    void tokenize(String str)
    {
        System.err.println("\ntokenize: >" + str + "<");
        XStringTokenizer st = new XStringTokenizer(str, ",");
        while (st.hasMoreTokens())
        {
            System.err.println(">" + st.nextToken() + "<");
        }
    }

    public static void main(String[] args)
    {
        new XStringTokenizer("", "?").test();
    }

    /**
     * Returns the rest of the string not consumed.
     * 
     * @return the rest of the string; null if string is already consumed
     */
    public String getTail()
    {
        return this.str;
    }
}
