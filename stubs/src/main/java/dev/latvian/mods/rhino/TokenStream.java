// Stand-in for the engine's scanner, package-private as in the engine: splits the source into the
// tokens that Parser reads, skipping white space and comments.
package dev.latvian.mods.rhino;

class TokenStream {
    int lineno;
    private final Parser parser;
    private final String sourceString;
    private String string = "";
    private int tokenBeg;
    private int tokenEnd;
    private int cursor;

    TokenStream(Parser parser, String sourceString, int lineno) {
        this.parser = parser;
        this.sourceString = sourceString;
        this.lineno = lineno;
    }

    /**
     * isStrict is ignored, so words reserved only in strict mode, such as public, count as
     * keywords in either mode, unlike the engine.
     */
    public static boolean isKeyword(String s, boolean isStrict) {
        return Token.CODES.containsKey(s) && Character.isLetter(s.charAt(0));
    }

    String getString() {
        return string;
    }

    public int getTokenBeg() {
        return tokenBeg;
    }

    public int getTokenEnd() {
        return tokenEnd;
    }

    int getLineno() {
        return lineno;
    }

    String getSourceString() {
        return sourceString;
    }

    public int getCursor() {
        return cursor;
    }

    int getToken() {
        String s = sourceString;
        int len = s.length();
        while (true) {
            if (cursor < len && Character.isWhitespace(s.charAt(cursor))) {
                moveTo(cursor + 1);
            } else if (s.startsWith("//", cursor)) {
                int end = s.indexOf('\n', cursor);
                moveTo(end < 0 ? len : end);
            } else if (s.startsWith("/*", cursor)) {
                int end = s.indexOf("*/", cursor + 2);
                if (end < 0) {
                    parser.reportError("msg.unterminated.comment");
                }
                moveTo(end + 2);
            } else {
                break;
            }
        }
        tokenBeg = cursor;
        int tt = 0;
        if (cursor < len) {
            char c = s.charAt(cursor);
            if (Character.isJavaIdentifierStart(c)) {
                while (cursor < len && Character.isJavaIdentifierPart(s.charAt(cursor))) {
                    cursor++;
                }
                tt = Token.CODES.getOrDefault(s.substring(tokenBeg, cursor), 39);
            } else if (Character.isDigit(c)) {
                while (cursor < len && (Character.isLetterOrDigit(s.charAt(cursor)) || s.charAt(cursor) == '.')) {
                    cursor++;
                }
                tt = 40;
            } else if (c == '"' || c == '\'' || c == '`') {
                int end = cursor + 1;
                while (end < len && s.charAt(end) != c && (c == '`' || s.charAt(end) != '\n')) {
                    end += s.charAt(end) == '\\' ? 2 : 1;
                }
                if (end >= len || s.charAt(end) != c) {
                    parser.reportError("msg.unterminated.string.lit");
                }
                moveTo(end + 1);
                tt = c == '`' ? 167 : 41;
            } else {
                // A / is always an operator here; the engine scans a regular expression literal
                // where the parser expects an operand.
                for (int n = Math.min(4, len - cursor); n > 0 && tt == 0; n--) {
                    Integer code = Token.CODES.get(s.substring(cursor, cursor + n));
                    if (code != null) {
                        tt = code;
                        cursor += n;
                    }
                }
                if (tt == 0) {
                    parser.reportError("msg.illegal.character");
                }
            }
        }
        tokenEnd = cursor;
        // The text is kept raw, so a string keeps its quotes and escapes; the engine's getString
        // gives the decoded value.
        string = s.substring(tokenBeg, cursor);
        return tt;
    }

    /** Moves the cursor on, counting the lines that it passes. */
    private void moveTo(int end) {
        lineno += (int) sourceString.substring(cursor, end).chars().filter(c -> c == '\n').count();
        cursor = end;
    }
}
