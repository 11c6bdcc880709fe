// Stand-in for the engine's parser: a small recursive-descent parser for the JavaScript that the
// project's scripts use, with the members and the token protocol that the rhinots mixins bind to.
// It stops at the first error and throws it with its message and line.
package dev.latvian.mods.rhino;

import dev.latvian.mods.rhino.ast.*;

import java.text.MessageFormat;
import java.util.*;
import java.util.function.Supplier;

public class Parser {
    public static final int TI_AFTER_EOL = 1 << 16;
    public static final int ARGC_LIMIT = 1 << 16;

    TokenStream ts;
    boolean inForInit;
    protected boolean inUseStrictDirective;
    private String sourceURI;
    private ScriptNode currentScriptOrFn;
    private int currentFlaggedToken;
    private int currentToken;

    public AstRoot parse(String sourceString, String sourceURI, int lineno) {
        this.sourceURI = sourceURI;
        ts = new TokenStream(this, sourceString, lineno);
        AstRoot root = new AstRoot();
        currentScriptOrFn = root;
        while (peekToken() != 0) {
            root.addStatement(statement());
        }
        return root;
    }

    static int getNodeEnd(AstNode n) {
        return n.getPosition() + n.getLength();
    }

    String lookupMessage(String messageId, String messageArg) {
        ResourceBundle messages = ResourceBundle.getBundle("dev.latvian.mods.rhino.resources.Messages");
        if (!messages.containsKey(messageId)) {
            throw new RuntimeException("no message resource found for message property " + messageId);
        }
        return MessageFormat.format(messages.getString(messageId), messageArg);
    }

    void reportError(String messageId) {
        reportError(messageId, null);
    }

    void reportError(String messageId, String messageArg) {
        reportError(messageId, messageArg, ts.getTokenBeg(), ts.getTokenEnd() - ts.getTokenBeg());
    }

    void reportError(String messageId, String messageArg, int position, int length) {
        // The position and length are ignored, and the line is the scanner's current one; the
        // engine passes the error position on to its error reporter.
        throw new RuntimeException(lookupMessage(messageId, messageArg) + " (" + sourceURI + "#" + ts.lineno + ")");
    }

    void addError(String messageId, String messageArg) {
        reportError(messageId, messageArg);
    }

    protected RuntimeException codeBug() {
        throw new IllegalStateException("code bug");
    }

    protected int peekToken() {
        if (currentFlaggedToken != 0) {
            return currentToken;
        }
        int lineno = ts.lineno;
        currentToken = ts.getToken();
        currentFlaggedToken = currentToken | (ts.lineno > lineno ? TI_AFTER_EOL : 0);
        return currentToken;
    }

    /** Comments never reach the parser: the token stream skips them. */
    protected int peekUntilNonComment(int tt) {
        return peekToken();
    }

    protected void consumeToken() {
        currentFlaggedToken = 0;
    }

    protected boolean matchToken(int toMatch, boolean asi) {
        if (peekToken() != toMatch) {
            return false;
        }
        consumeToken();
        return true;
    }

    protected boolean mustMatchToken(int toMatch, String messageId, boolean allowAsi) {
        if (matchToken(toMatch, allowAsi)) {
            return true;
        }
        reportError(messageId);
        return false;
    }

    /** JSDoc comments are not kept. */
    protected Comment getAndResetJsDoc() {
        return null;
    }

    protected Name createNameNode() {
        return new Name(ts.getTokenBeg(), ts.getString());
    }

    protected Node createName(String name) {
        return new Name(0, name);
    }

    protected ErrorNode makeErrorNode() {
        return new ErrorNode();
    }

    /** The stand-in runs no code, so it keeps no scopes and marks nothing for the code generator. */
    void defineSymbol(int declType, String name) {
    }

    void markDestructuring(AstNode node) {
    }

    protected void checkCallRequiresActivation(AstNode pn) {
    }

    Node createDestructuringAssignment(int type, Node left, Node right) {
        Node assignment = new Node(type);
        assignment.addChildToBack(left);
        assignment.addChildToBack(right);
        return assignment;
    }

    /**
     * Only function, block, var, let, const, return and expression statements are parsed here,
     * unlike the engine, which parses the full statement grammar; an if token falls through to the
     * syntax error in primaryExpr.
     */
    private AstNode statement() {
        int tt = peekToken();
        int pos = ts.getTokenBeg();
        AstNode pn;
        switch (tt) {
            case 110:
                consumeToken();
                return function(1, false);
            case 86:
                consumeToken();
                return block();
            case 123, 154, 155:
                consumeToken();
                pn = variables(tt, pos, true);
                break;
            case 4:
                consumeToken();
                tt = peekToken();
                boolean valueFollows = tt != 83 && tt != 87 && tt != 0 && (currentFlaggedToken & TI_AFTER_EOL) == 0;
                pn = new ReturnStatement(pos, valueFollows ? expr() : null);
                break;
            default:
                pn = new ExpressionStatement(expr());
        }
        autoInsertSemicolon(pn);
        return pn;
    }

    private void autoInsertSemicolon(AstNode pn) {
        int tt = peekToken();
        int pos = pn.getPosition();
        if (tt == 83) {
            consumeToken();
        } else if (tt != 87 && tt != 0 && (currentFlaggedToken & TI_AFTER_EOL) == 0) {
            reportError("msg.no.semi.stmt");
        }
    }

    private Block block() {
        Block block = new Block();
        while (!matchToken(87, true)) {
            block.addStatement(statement());
        }
        return block;
    }

    private VariableDeclaration variables(int declType, int pos, boolean isStatement) {
        VariableDeclaration pn = new VariableDeclaration(pos, declType, isStatement);
        pn.setLineno(ts.lineno);
        do {
            mustMatchToken(39, "msg.bad.var", true);
            AstNode target = createNameNode();
            target.setLineno(ts.lineno);
            if (matchToken(91, true)) {
                target = new Assignment(91, target, assignExpr(), target.getPosition());
            }
            pn.addVariable(target);
        } while (matchToken(90, true));
        return pn;
    }

    private FunctionNode function(int type, boolean isExpr) {
        FunctionNode fnNode = new FunctionNode(ts.getTokenBeg(), false);
        if (matchToken(39, true)) {
            fnNode.setFunctionName(createNameNode());
        }
        if (!matchToken(88, true)) {
            reportError("msg.no.paren.parms");
        }
        ScriptNode outer = currentScriptOrFn;
        currentScriptOrFn = fnNode;
        parseFunctionParams(fnNode);
        fnNode.setBody(parseFunctionBody(type, fnNode));
        currentScriptOrFn = outer;
        return fnNode;
    }

    private void parseFunctionParams(FunctionNode fnNode) {
        elements(89, this::destructuringPrimaryExpr).forEach(fnNode::addParam);
    }

    private AstNode parseFunctionBody(int type, FunctionNode fnNode) {
        mustMatchToken(86, "msg.no.brace.body", true);
        return block();
    }

    private AstNode arrowFunction(AstNode params) {
        FunctionNode fnNode = new FunctionNode(params.getPosition(), true);
        if (params instanceof ParenthesizedExpression p) {
            params = p.getExpression();
        }
        if (params != null) {
            arrowFunctionParams(fnNode, params, new HashMap<>(), new HashSet<>());
        }
        fnNode.setBody(matchToken(86, true) ? block() : assignExpr());
        return fnNode;
    }

    /**
     * Only names, alone or joined by commas, become arrow parameters here, and the destructuring
     * map and the name set go unused; the engine also takes array and object patterns.
     */
    protected void arrowFunctionParams(FunctionNode fnNode, AstNode params, Map<String, Node> destructuring, Set<String> paramNames) {
        if (params instanceof InfixExpression comma && params.getType() == 90) {
            arrowFunctionParams(fnNode, comma.getLeft(), destructuring, paramNames);
            arrowFunctionParams(fnNode, comma.getRight(), destructuring, paramNames);
        } else if (params instanceof Name) {
            fnNode.addParam(params);
        } else {
            reportError("msg.no.parm");
        }
    }

    protected AstNode expr() {
        AstNode pn = assignExpr();
        while (matchToken(90, true)) {
            pn = new InfixExpression(90, pn, assignExpr(), pn.getPosition());
        }
        return pn;
    }

    protected AstNode assignExpr() {
        AstNode pn = condExpr();
        int tt = peekToken();
        if (tt == 165) {
            consumeToken();
            return arrowFunction(pn);
        }
        if (tt >= 91 && tt <= 102) {
            consumeToken();
            return new Assignment(tt, pn, assignExpr(), pn.getPosition());
        }
        return pn;
    }

    private AstNode condExpr() {
        AstNode pn = binaryExpr(0);
        if (matchToken(103, true)) {
            boolean wasInForInit = inForInit;
            inForInit = false;
            AstNode ifTrue = assignExpr();
            inForInit = wasInForInit;
            mustMatchToken(104, "msg.no.colon.cond", true);
            AstNode branches = new InfixExpression(104, ifTrue, assignExpr(), ifTrue.getPosition());
            pn = new InfixExpression(103, pn, branches, pn.getPosition());
        }
        return pn;
    }

    /** Binary operators whose precedence is above minPrecedence, left-associative. */
    private AstNode binaryExpr(int minPrecedence) {
        AstNode pn = unaryExpr();
        for (int tt = peekToken(); precedence(tt) > minPrecedence; tt = peekToken()) {
            consumeToken();
            pn = new InfixExpression(tt, pn, binaryExpr(precedence(tt)), pn.getPosition());
        }
        return pn;
    }

    private static int precedence(int tt) {
        return switch (tt) {
            case 75, 105 -> 1;
            case 106 -> 2;
            case 9 -> 3;
            case 10 -> 4;
            case 11 -> 5;
            case 12, 13, 46, 47 -> 6;
            case 14, 15, 16, 17, 52, 53 -> 7;
            case 18, 19, 20 -> 8;
            case 21, 22 -> 9;
            case 23, 24, 25 -> 10;
            case 76 -> 11;
            default -> 0;
        };
    }

    /**
     * Only !, unary - and typeof are taken as prefix operators here; the engine also parses +, ~,
     * void, delete, ++ and --.
     */
    private AstNode unaryExpr() {
        int tt = peekToken();
        if (tt == 26 || tt == 22 || tt == 32) {
            consumeToken();
            return new UnaryExpression(tt, unaryExpr());
        }
        return memberExpr(true);
    }

    private AstNode memberExpr(boolean allowCallSyntax) {
        AstNode pn;
        if (matchToken(30, true)) {
            NewExpression nx = new NewExpression(ts.getTokenBeg());
            nx.setTarget(memberExpr(false));
            if (matchToken(88, true)) {
                nx.setArguments(argumentList());
            }
            pn = nx;
        } else {
            pn = primaryExpr();
        }
        return memberExprTail(allowCallSyntax, pn);
    }

    private AstNode memberExprTail(boolean allowCallSyntax, AstNode pn) {
        while (true) {
            int tt = peekToken();
            int pos = pn.getPosition();
            if (tt == 109 || tt == 77) {
                pn = propertyAccess(tt, pn);
            } else if (tt == 84) {
                consumeToken();
                ElementGet g = new ElementGet(pos, 0);
                g.setTarget(pn);
                g.setElement(expr());
                mustMatchToken(85, "msg.no.bracket.index", true);
                pn = g;
            } else if (tt == 88 && allowCallSyntax) {
                consumeToken();
                FunctionCall f = new FunctionCall(pos);
                f.setTarget(pn);
                f.setArguments(argumentList());
                pn = f;
            } else if (tt == 167) {
                consumeToken();
                pn = taggedTemplateLiteral(pn);
            } else {
                return pn;
            }
        }
    }

    /** Called with the '.' or '?.' still to consume. */
    protected AstNode propertyAccess(int tt, AstNode pn) {
        consumeToken();
        mustMatchToken(39, "msg.no.name.after.dot", true);
        return new InfixExpression(tt, pn, createNameNode(), pn.getPosition());
    }

    /** Called with the template literal consumed. */
    protected AstNode taggedTemplateLiteral(AstNode tagged) {
        // The whole template, with its backticks and any ${} text, becomes one Literal; the engine
        // parses the substitutions as expressions.
        return new TaggedTemplateLiteral(tagged, new Literal(ts.getTokenBeg(), ts.getString()));
    }

    /** Called after '(' is consumed; consumes the ')'. */
    protected List<AstNode> argumentList() {
        return elements(89, this::assignExpr);
    }

    /** Comma-separated elements up to the closing token, which it consumes. */
    private List<AstNode> elements(int closingToken, Supplier<AstNode> element) {
        List<AstNode> elements = new ArrayList<>();
        while (!matchToken(closingToken, true)) {
            elements.add(element.get());
            if (!matchToken(90, true)) {
                mustMatchToken(closingToken, "msg.syntax", true);
                break;
            }
        }
        return elements;
    }

    protected AstNode destructuringPrimaryExpr() {
        return primaryExpr();
    }

    private AstNode primaryExpr() {
        int tt = peekToken();
        switch (tt) {
            case 110:
                consumeToken();
                return function(2, true);
            case 84:
                consumeToken();
                // An element is required between commas, so a hole as in [1, , 2] is a syntax
                // error here, unlike in the engine.
                return new ArrayLiteral(elements(85, this::assignExpr));
            case 86:
                consumeToken();
                return new ObjectLiteral(elements(87, this::objectProperty));
            case 88:
                consumeToken();
                return parenExpr();
            case 39:
                consumeToken();
                return createNameNode();
            case 40:
                consumeToken();
                return literal();
            case 41:
                consumeToken();
                return literal();
            case 167:
                consumeToken();
                return literal();
            case 42:
                consumeToken();
                return literal();
            case 43:
                consumeToken();
                return literal();
            case 44:
                consumeToken();
                return literal();
            case 45:
                consumeToken();
                return literal();
            case 128:
                consumeToken();
                reportError("msg.reserved.id", ts.getString());
                break;
            case 0:
                consumeToken();
                reportError("msg.unexpected.eof");
                break;
            default:
                consumeToken();
                reportError("msg.syntax");
        }
        return makeErrorNode();
    }

    private AstNode literal() {
        return new Literal(ts.getTokenBeg(), ts.getString());
    }

    /** A property of an object literal: a name, with its value after ':' unless it is a shorthand. */
    private AstNode objectProperty() {
        // Only names are accepted as keys here; the engine also accepts string and numeric keys,
        // getters and setters.
        mustMatchToken(39, "msg.bad.prop", true);
        Name key = createNameNode();
        return matchToken(104, true) ? new InfixExpression(104, key, assignExpr(), key.getPosition()) : key;
    }

    /** Called after '(' is consumed; '()' is only taken before '=>'. */
    protected AstNode parenExpr() {
        int pos = ts.getTokenBeg();
        AstNode e = peekToken() == 89 ? null : expr();
        if (peekToken() != 89) {
            reportError("msg.no.paren");
        }
        consumeToken();
        if (e == null && peekToken() != 165) {
            reportError("msg.syntax");
        }
        return new ParenthesizedExpression(pos, e);
    }
}
