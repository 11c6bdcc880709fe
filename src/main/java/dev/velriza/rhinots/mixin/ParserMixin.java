package dev.velriza.rhinots.mixin;

import com.llamalad7.mixinextras.expression.Definition;
import com.llamalad7.mixinextras.expression.Definitions;
import com.llamalad7.mixinextras.expression.Expression;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalBooleanRef;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import dev.latvian.mods.rhino.Node;
import dev.latvian.mods.rhino.Parser;
import dev.latvian.mods.rhino.ast.Assignment;
import dev.latvian.mods.rhino.ast.AstNode;
import dev.latvian.mods.rhino.ast.Comment;
import dev.latvian.mods.rhino.ast.ElementGet;
import dev.latvian.mods.rhino.ast.ErrorNode;
import dev.latvian.mods.rhino.ast.ExpressionStatement;
import dev.latvian.mods.rhino.ast.FunctionCall;
import dev.latvian.mods.rhino.ast.FunctionNode;
import dev.latvian.mods.rhino.ast.InfixExpression;
import dev.latvian.mods.rhino.ast.Name;
import dev.latvian.mods.rhino.ast.ParenthesizedExpression;
import dev.latvian.mods.rhino.ast.ScriptNode;
import dev.latvian.mods.rhino.ast.VariableDeclaration;
import dev.velriza.rhinots.accessor.ParserAccessor;
import dev.velriza.rhinots.accessor.TokenStreamAccessor;
import dev.velriza.rhinots.mixin.accessor.ParserInvoker;
import dev.velriza.rhinots.mixin.accessor.TokenStreamInvoker;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Parser.class)
public abstract class ParserMixin implements ParserAccessor {

    @Shadow
    private ScriptNode currentScriptOrFn;

    @Shadow
    protected boolean inUseStrictDirective;

    @Shadow
    private int currentFlaggedToken;

    @Shadow
    @Final
    public static int TI_AFTER_EOL;

    @Shadow
    @Final
    public static int ARGC_LIMIT;

    @Shadow
    private int currentToken;

    @Shadow
    protected abstract boolean matchToken(int toMatch, boolean asi) throws IOException;

    @Shadow
    protected abstract int peekToken() throws IOException;

    @Shadow
    protected abstract void consumeToken();

    @Shadow
    protected abstract AstNode destructuringPrimaryExpr() throws IOException, RuntimeException;

    @Shadow
    abstract void markDestructuring(AstNode node);

    @Shadow
    abstract void defineSymbol(int declType, String name);

    @Shadow
    protected abstract boolean mustMatchToken(int toMatch, String messageId, boolean allowAsi) throws IOException;

    @Shadow
    protected abstract Name createNameNode();

    @Shadow
    protected abstract Comment getAndResetJsDoc();

    @Shadow
    abstract void reportError(String messageId, String messageArg);

    @Shadow
    abstract void addError(String messageId, String messageArg);

    @Shadow
    protected abstract ErrorNode makeErrorNode();

    @Shadow
    abstract Node createDestructuringAssignment(int type, Node left, Node right);

    @Shadow
    protected abstract Node createName(String name);

    @Shadow
    protected abstract void arrowFunctionParams(FunctionNode fn, AstNode params, Map<String, Node> destructuring, Set<String> paramNames);

    @Shadow
    abstract void reportError(String messageId, String messageArg, int position, int length);

    @Shadow
    protected abstract RuntimeException codeBug() throws RuntimeException;

    @Shadow
    protected abstract AstNode propertyAccess(int tt, AstNode pn) throws IOException;

    @Shadow
    protected abstract void checkCallRequiresActivation(AstNode pn);

    @Shadow
    protected abstract int peekUntilNonComment(int prevToken) throws IOException;

    @Shadow
    protected abstract AstNode taggedTemplateLiteral(AstNode tagged) throws IOException;

    @Shadow
    protected abstract List<AstNode> argumentList() throws IOException;

    @Shadow
    abstract void reportError(String messageId);

    @Shadow
    protected abstract AstNode expr() throws IOException;

    @Shadow
    protected abstract AstNode parenExpr() throws IOException;

    @Shadow
    protected abstract AstNode assignExpr() throws IOException;

    @Unique
    private TokenStreamAccessor rhinots$ts;

    @ModifyExpressionValue(method = "parse(Ljava/lang/String;Ljava/lang/String;I)Ldev/latvian/mods/rhino/ast/AstRoot;",
            at = @At(value = "NEW", target = "(Ldev/latvian/mods/rhino/Parser;Ljava/lang/String;I)Ldev/latvian/mods/rhino/TokenStream;"))
    private @Coerce Object retrieveTokenStream(@Coerce Object original) {
        // This must run before any overwritten or injected method reads rhinots$ts; those methods
        // are only reached from within this parse call.
        rhinots$ts = (TokenStreamAccessor) original;
        return original;
    }

    /** The mod's own message ids are answered from its Messages resource; every other id stays the engine's. */
    @Inject(method = "lookupMessage", at = @At("HEAD"), cancellable = true)
    private void lookupModMessage(String messageId, String messageArg, CallbackInfoReturnable<String> cir) {
        ResourceBundle messages = ResourceBundle.getBundle("dev.velriza.rhinots.Messages");
        if (messages.containsKey(messageId)) {
            cir.setReturnValue(MessageFormat.format(messages.getString(messageId), messageArg));
        }
    }

    /**
     * These words are reported as TS type keywords when they appear where a name or statement is
     * expected.
     */
    private static final Set<String> TS_RESERVED_KEYWORDS = Set.of(
            "export", "type", "interface", "default", "enum", "namespace", "declare"
    );

    @Overwrite
    private void parseFunctionParams(FunctionNode fnNode) throws IOException {
        // An empty list "()" returns at once, after recording the right paren position relative to
        // the function start.
        if (matchToken(89, true)) {
            fnNode.setRp(rhinots$ts.rhinots$tokenBeg() - fnNode.getPosition());
            return;
        }

        Map<String, Node> destructuring = null;
        Set<String> paramNames = new HashSet<>();
        do {
            int tt = peekToken();
            if (tt == 84 || tt == 86) {
                AstNode expr = destructuringPrimaryExpr();
                markDestructuring(expr);
                fnNode.addParam(expr);

                if (destructuring == null) {
                    destructuring = new HashMap<>();
                }
                // Each destructured param gets a temp name, and later code assigns from that name
                // into the pattern.
                String pname = currentScriptOrFn.getNextTempName();
                defineSymbol(88, pname);
                destructuring.put(pname, expr);

                // TS: Skip type annotation on destructured param: { a, b }: Type
                if (matchToken(104, true)) {
                    skipTypeAnnotation(90, 89, 91);
                }
            } else {
                if (mustMatchToken(39, "msg.no.parm", true)) {
                    Name paramNameNode = createNameNode();
                    Comment jsdocNodeForName = getAndResetJsDoc();
                    if (jsdocNodeForName != null) {
                        paramNameNode.setJsDocNode(jsdocNodeForName);
                    }

                    String paramName = rhinots$ts.rhinots$getString();

                    // TS: Skip optional marker: param?: Type
                    matchToken(103, true);

                    // TS: Skip type annotation: (param: Type)
                    if (matchToken(104, true)) {
                        skipTypeAnnotation(90, 89, 91);
                    }

                    fnNode.addParam(paramNameNode);
                    defineSymbol(88, paramName);
                    // The eval/arguments and duplicate checks run only in strict mode; duplicates
                    // are otherwise accepted.
                    if (inUseStrictDirective) {
                        if ("eval".equals(paramName) || "arguments".equals(paramName)) {
                            reportError("msg.bad.id.strict", paramName);
                        }
                        if (paramNames.contains(paramName)) {
                            addError("msg.dup.param.strict", paramName);
                        }
                        paramNames.add(paramName);
                    }
                } else {
                    fnNode.addParam(makeErrorNode());
                }
            }
        } while (matchToken(90, true));

        // The destructuring assignments are attached to the function node only when at least one
        // pattern param exists.
        if (destructuring != null) {
            Node destructuringNode = new Node(90);
            for (Map.Entry<String, Node> param : destructuring.entrySet()) {
                Node assign = createDestructuringAssignment(123,
                        param.getValue(), createName(param.getKey()));
                destructuringNode.addChildToBack(assign);
            }
            fnNode.putProp(23, destructuringNode);
        }

        if (mustMatchToken(89, "msg.no.paren.after.parms", true)) {
            fnNode.setRp(rhinots$ts.rhinots$tokenBeg() - fnNode.getPosition());
        }
    }

    @Inject(method = "function(IZ)Ldev/latvian/mods/rhino/ast/FunctionNode;",
            at = @At(value = "INVOKE",
                    target = "Ldev/latvian/mods/rhino/Parser;matchToken(IZ)Z",
                    ordinal = 1))
    private void skipFunctionTypeParams(int functionType, boolean isExpr, CallbackInfoReturnable<FunctionNode> cir) throws IOException {
        // Generic params like function f<T>() are skipped before the param list is matched.
        skipGenericTypeParams();
    }

    @Inject(method = "function(IZ)Ldev/latvian/mods/rhino/ast/FunctionNode;",
            at = @At(value = "INVOKE", target = "Ldev/latvian/mods/rhino/Parser;parseFunctionBody(ILdev/latvian/mods/rhino/ast/FunctionNode;)Ldev/latvian/mods/rhino/ast/AstNode;"))
    private void skipReturnType(int functionType, boolean isExpr, CallbackInfoReturnable<FunctionNode> cir) throws IOException {
        if (matchToken(104, true)) {
            // A return type stops at '{' or at the token 165, so the function body is then parsed
            // as usual.
            skipTypeAnnotation(86, 165);
        }
    }

    @Inject(method = "arrowFunctionParams",
            at = @At(value = "MIXINEXTRAS:EXPRESSION"),
            cancellable = true)
    @Definitions({
            @Definition(id = "params", local = @Local(argsOnly = true, type = AstNode.class)),
            @Definition(id = "Name", type = Name.class)
    })
    @Expression("params instanceof Name")
    private void checkAssignment(FunctionNode fnNode, AstNode params, Map<String, Node> destructuring,
                                 Set<String> paramNames, CallbackInfo ci) {
        // A param with a default value, as in (a = 1) => a, is unwrapped to its left side and
        // handled by the original logic, which is then cancelled.
        if (params instanceof Assignment a) {
            this.arrowFunctionParams(fnNode, a.getLeft(), destructuring, paramNames);
            ci.cancel();
        }
    }

    @WrapOperation(method = "autoInsertSemicolon",
            at = @At(value = "INVOKE", target = "Ldev/latvian/mods/rhino/Parser;reportError(Ljava/lang/String;)V"))
    private void checkIfReservedKeywords(Parser instance, String messageId, Operation<Void> original, @Local(argsOnly = true) AstNode pn, @Local(name = "pos") int pos) {
        if (pn instanceof ExpressionStatement es && es.getExpression() instanceof Name n
                && TS_RESERVED_KEYWORDS.contains(n.getIdentifier())) {
            reportError("msg.ts.type.reserved", n.getIdentifier(), pos, rhinots$ts.rhinots$tokenEnd() - pos);
        } else {
            original.call(instance, messageId);
        }
    }

    // Report a reserved token used as a variable name, with a TS-specific message for TS keywords
    @Inject(method = "variables",
            at = @At(value = "INVOKE", target = "Ldev/latvian/mods/rhino/Parser;mustMatchToken(ILjava/lang/String;Z)Z"))
    private void checkReservedToken(int declType, int pos, boolean inForInit, CallbackInfoReturnable<VariableDeclaration> cir) throws IOException {
        // This consumes a reserved-word token before the original mustMatchToken for the variable
        // name runs, so that check then sees the next token.
        if (matchToken(128, true)) {
            if (TS_RESERVED_KEYWORDS.contains(rhinots$ts.rhinots$getString())) {
                reportError("msg.ts.type.reserved", rhinots$ts.rhinots$getString(), rhinots$ts.rhinots$tokenBeg(), rhinots$ts.rhinots$tokenEnd() - rhinots$ts.rhinots$tokenBeg());
            } else {
                reportError("msg.type.reserved", rhinots$ts.rhinots$getString(), rhinots$ts.rhinots$tokenBeg(), rhinots$ts.rhinots$tokenEnd() - rhinots$ts.rhinots$tokenBeg());
            }
        }
    }

    /** Skip TS type annotation on variable declarations: let x: Type = ... */
    @Inject(method = "variables",
            at = @At(value = "FIELD", target = "Ldev/latvian/mods/rhino/TokenStream;lineno:I", ordinal = 1))
    private void skipVariableType(int declType, int pos, boolean inForInit, CallbackInfoReturnable<VariableDeclaration> cir) throws IOException {
        // The type ends at ',', ';', '=', ')' or ']' at depth zero, so the initializer and later
        // declarators are left for the original parser.
        if (matchToken(104, true)) {
            skipTypeAnnotation(91, 90, 83, 89, 85);
        }
    }

    /** Set while parsing a conditional expression so ':' after a parenthesized expression isn't taken as a type annotation */
    private boolean inTernaryCondition;

    @Inject(method = "condExpr",
            at = @At(value = "FIELD", target = "Ldev/latvian/mods/rhino/Parser;inForInit:Z", ordinal = 1))
    private void setupTernary(CallbackInfoReturnable<AstNode> cir, @Share("wasInTernary") LocalBooleanRef wasInTernary) {
        // The previous value is saved and restored at the second inForInit access, so nested
        // ternaries keep the outer setting.
        wasInTernary.set(inTernaryCondition);
        inTernaryCondition = true;
    }

    @Inject(method = "condExpr",
            at = @At(value = "FIELD", target = "Ldev/latvian/mods/rhino/Parser;inForInit:Z", ordinal = 2))
    private void setupTernaryFinally(CallbackInfoReturnable<AstNode> cir, @Share("wasInTernary") LocalBooleanRef wasInTernary) {
        inTernaryCondition = wasInTernary.get();
    }

    // Member expression tail that also skips TS generic call args, as/satisfies casts and type annotations
    @Overwrite
    private AstNode memberExprTail(boolean allowCallSyntax, AstNode pn) throws IOException {
        if (pn == null)
            codeBug();
        int pos = pn.getPosition();
        tailLoop:
        for (; ; ) {
            int tt = peekToken();
            switch (tt) {
                case 77:
                case 109: {
                    int lineno = rhinots$ts.rhinots$lineno();
                    pn = propertyAccess(tt, pn);
                    pn.setLineno(lineno);
                    continue;
                }

                case 84: {
                    consumeToken();

                    int lb = rhinots$ts.rhinots$tokenBeg();
                    int rb = -1;
                    int lineno = rhinots$ts.rhinots$lineno();

                    AstNode expr = expr();
                    // If ']' is missing, the node ends at the end of the index expression, and rb
                    // stays -1.
                    int end = ParserInvoker.getNodeEnd(expr);
                    if (mustMatchToken(85, "msg.no.bracket.index", true)) {
                        rb = rhinots$ts.rhinots$tokenBeg();
                        end = rhinots$ts.rhinots$tokenEnd();
                    }

                    ElementGet g = new ElementGet(pos, end - pos);
                    g.setTarget(pn);
                    g.setElement(expr);
                    g.setParens(lb, rb);
                    g.setLineno(lineno);
                    pn = g;
                    continue;
                }

                case 88:
                    if (!allowCallSyntax) {
                        break tailLoop;
                    }
                    int lineno = rhinots$ts.rhinots$lineno();
                    consumeToken();
                    checkCallRequiresActivation(pn);
                    FunctionCall f = new FunctionCall(pos);
                    f.setTarget(pn);
                    f.setLineno(lineno);
                    f.setLp(rhinots$ts.rhinots$tokenBeg() - pos);
                    List<AstNode> args = argumentList();
                    // Argument counts above ARGC_LIMIT are reported, but the call node is still
                    // built.
                    if (args != null && args.size() > ARGC_LIMIT) {
                        reportError("msg.too.many.function.args");
                    }
                    f.setArguments(args);
                    f.setRp(rhinots$ts.rhinots$tokenBeg() - pos);
                    f.setLength(rhinots$ts.rhinots$tokenEnd() - pos);
                    pn = f;
                    continue;

                case 162:
                    // Peeking past comments may clear the after-EOL flag; it is kept only if the
                    // peek set it, otherwise the earlier flags are put back.
                    int savedFlaggedToken = currentFlaggedToken;
                    peekUntilNonComment(tt);
                    currentFlaggedToken = (currentFlaggedToken & TI_AFTER_EOL) != 0 ?
                            currentFlaggedToken : savedFlaggedToken;
                    continue;

                case 167: {
                    consumeToken();
                    pn = taggedTemplateLiteral(pn);
                    continue;
                }

                // TS: Skip generic type args before call: foo<T>(args)
                // Only if they're actually type parameters (followed by '('), not comparison operators
                case 14:
                    // The lookahead only reads raw characters, and the tokens are consumed only
                    // after it confirms a call, so a comparison like a < b is parsed as usual.
                    if (trySkipGenericCallArgs()) {
                        skipGenericTypeArgs();
                        continue;
                    }
                    break tailLoop;

                // TS: Skip type annotation after a parenthesized expression: (a): Type
                case 104:
                    // Inside a ternary condition, the ':' after (a) belongs to the ternary, so it
                    // is not skipped as a type here.
                    if (pn instanceof ParenthesizedExpression && !inTernaryCondition) {
                        consumeToken();
                        skipTypeAnnotation(90, 83, 89, 85, 86, 87, 165);
                        continue;
                    }
                    break tailLoop;

                // TS: Skip as/satisfies casts: x as Type, x satisfies Type
                case 39:
                    if ("as".equals(rhinots$ts.rhinots$getString()) ||
                            "satisfies".equals(rhinots$ts.rhinots$getString())) {
                        consumeToken();
                        skipAsType();
                        // Union and intersection types: x as A | B, x as A & B
                        while (peekToken() == 9 || peekToken() == 11) {
                            consumeToken();
                            skipAsType();
                        }
                        continue;
                    }
                    break tailLoop;

                default:
                    break tailLoop;
            }
        }
        return pn;
    }

    /**
     * Handles '<' at the start of a primary expression: skips the generic type params and
     * parses a following parenthesized expression, e.g. <T>(x) => x; anything else is a syntax error.
     */
    @Inject(method = "primaryExpr",
            at = @At(value = "INVOKE", target = "Ldev/latvian/mods/rhino/Parser;consumeToken()V", ordinal = 14),
            cancellable = true)
    private void injectLtCase(CallbackInfoReturnable<AstNode> cir, @Local(name = "tt") int tt) throws IOException {
        // Only a '<' at the start of a primary expression is handled here; other tokens go on to
        // the original code.
        if (tt == 14) {
            // parse type params;
            skipGenericTypeParams();
            // <T>(x): parse the parenthesized part
            if (peekToken() == 88) {
                consumeToken();
                cir.setReturnValue(parenExpr());
                return;
            }
            consumeToken();
            reportError("msg.syntax");
        }
    }

    @WrapOperation(method = "primaryExpr",
            at = @At(value = "INVOKE", target = "Ldev/latvian/mods/rhino/Parser;reportError(Ljava/lang/String;Ljava/lang/String;)V"))
    private void checkIfReservedIdentifier(Parser instance, String messageId, String messageArg, Operation<Void> original) {
        // Use a TS-specific message when the reserved word is a TS keyword
        if (TS_RESERVED_KEYWORDS.contains(rhinots$ts.rhinots$getString())) {
            reportError("msg.ts.type.reserved", rhinots$ts.rhinots$getString());
        } else {
            original.call(instance, messageId, messageArg);
        }
    }

    // TS: skip colon
    @Inject(method = "parenExpr", at = @At(value = "INVOKE", target = "Ldev/latvian/mods/rhino/Parser;peekToken()I", ordinal = 1))
    private void skipParenElementTypes(CallbackInfoReturnable<AstNode> cir, @Local(name = "e") LocalRef<AstNode> e) throws IOException {
        AstNode local = e.get();
        // Each ': Type' inside parens is skipped; a following comma parses the next element, so
        // (a: T, b: U) works.
        while (peekToken() == 104) {
            consumeToken();
            skipTypeAnnotation(90, 89, 91);
            if (peekToken() == 90) {
                consumeToken();
                AstNode next = assignExpr();
                // The combined comma expression is handed back through e, so the parser wraps it
                // as its own result.
                local = new InfixExpression(90, local, next, rhinots$ts.rhinots$tokenBeg());
            } else {
                break;
            }
        }
        e.set(local);
    }

    /**
     * Skip a TS type after `as` or `satisfies`.
     * Handles parenthesized types ((...)), object types ({...}), tuple types ([...]),
     * and names with dots (Foo.Bar), type args (Foo<T>) and array suffixes (Foo[]).
     */
    @Unique
    private void skipAsType() throws IOException {
        int tt = peekToken();
        // Parenthesized type: (A | B)
        if (tt == 88) {
            consumeToken();
            skipTypeAnnotation(89);
            if (matchToken(89, true)) skipAsTypeArraySuffix();
            return;
        }
        if (tt == 86) {
            consumeToken();
            skipTypeAnnotation(87);
            if (matchToken(87, true)) skipAsTypeArraySuffix();
            return;
        }
        if (tt == 84) {
            consumeToken();
            skipTypeAnnotation(85);
            if (matchToken(85, true)) skipAsTypeArraySuffix();
            return;
        }
        // Names, keywords and literal tokens all start a simple type here; any other token makes
        // this method skip nothing.
        if (tt == 39 || tt == 128 || tt == 127 ||
                tt == 42 || tt == 43 || tt == 45 || tt == 44) {
            consumeToken();
            // Consume dotted name: Foo.Bar
            while (matchToken(109, true)) {
                // The keyword check reads the string of the peeked token, so a keyword such as
                // default is taken as a name.
                if (peekToken() == 39 || TokenStreamInvoker.isKeyword(rhinots$ts.rhinots$getString(), inUseStrictDirective)) {
                    consumeToken();
                } else {
                    break;
                }
            }
            // Consume type args: Foo<T>
            if (peekToken() == 14) {
                skipGenericTypeArgs();
            }
            // Array suffix: Type[], Type[][]
            skipAsTypeArraySuffix();
        }
    }

    /**
     * Try to skip generic call arguments (e.g. foo<string>(...)) using raw character
     * scanning to check if the construct looks like <type-args>( without consuming the LT token.
     * Returns true if it looks like generic args, false if it's a comparison operator.
     */
    @Unique
    private boolean trySkipGenericCallArgs() {
        // The scan starts only when '<' is the current token; the raw cursor then points just past
        // it, which is why depth starts at 1.
        if (currentToken != 14) return false;

        // Scan raw characters to find matching > and check for (
        String src = rhinots$ts.rhinots$sourceString();
        int len = src.length();
        int pos = rhinots$ts.rhinots$cursor(); // Already consumed the `<` into currentToken
        int depth = 1;
        int nest = 0;

        while (pos < len) {
            char c = src.charAt(pos);
            if (c == '<') {
                depth++;
            } else if (c == '(' || c == '[' || c == '{') {
                nest++;
            } else if ((c == ')' || c == ']' || c == '}') && --nest < 0 || c == ';' && nest == 0) {
                // A closer opened before the '<', or a ';' outside brackets, ends the expression
                // holding it, so the '<' is a comparison.
                return false;
            } else if (c == '>' && src.charAt(pos - 1) != '=') {
                // The '>' of an arrow '=>' closes nothing.
                // Check for >> and >>>
                if (pos + 1 < len && src.charAt(pos + 1) == '>') {
                    pos++;
                    depth -= 2;
                } else if (pos + 2 < len && src.charAt(pos + 1) == '>' && src.charAt(pos + 2) == '>') {
                    pos += 2;
                    depth -= 3;
                } else {
                    depth--;
                }
                if (depth <= 0) {
                    pos++;
                    break;
                }
            } else if (c == '\'' || c == '"' || c == '`') {
                char quote = c;
                pos++;
                while (pos < len) {
                    char sc = src.charAt(pos);
                    if (sc == '\\') {
                        pos += 2;
                        continue;
                    }
                    if (sc == quote) {
                        pos++;
                        break;
                    }
                    // A newline ends the string scan, so an unterminated string does not swallow
                    // the rest of the source.
                    if (sc == '\n') break; // Unterminated string
                    pos++;
                }
                continue;
            }
            pos++;
        }

        // If no closing '>' is ever found, the '<' is treated as a less-than comparison.
        if (depth > 0) return false; // Never matched the closing >

        // Skip whitespace after >
        while (pos < len && Character.isWhitespace(src.charAt(pos))) {
            pos++;
        }

        // If next char is `(`, this is generic type args on a call
        return pos < len && src.charAt(pos) == '(';
    }

    /**
     * Skip array types suffix: Type[], Type[][], etc.
     */
    @Unique
    private void skipAsTypeArraySuffix() throws IOException {
        while (peekToken() == 84) {
            // The flags are restored when '[' is not followed by ']', but the '[' itself stays
            // consumed.
            int saved = currentFlaggedToken;
            consumeToken();
            if (peekToken() == 85) {
                consumeToken();
            } else {
                // Not array type suffix — undo
                currentFlaggedToken = saved;
                break;
            }
        }
    }

    @Unique
    private void skipGenericTypeParams() throws IOException {
        if (peekToken() != 14) {
            return;
        }
        skipGenericTypeArgs();
    }

    @Unique
    private void skipGenericTypeArgs() throws IOException {
        consumeToken(); // consume <
        int depth = 1;
        while (true) {
            int tt = peekToken();
            if (tt == 0 || tt == -1) {
                return;
            }
            switch (tt) {
                case 14:
                    depth++;
                    consumeToken();
                    break;
                case 16:
                case 17:
                    // Always consume > — this is a generic type argument list
                    // and any > must close nested LT depth
                    depth--;
                    consumeToken();
                    if (depth <= 0) return;
                    break;
                case 19: // >>
                    depth -= 2;
                    consumeToken();
                    if (depth <= 0) return;
                    break;
                case 20: // >>>
                    depth -= 3;
                    consumeToken();
                    if (depth <= 0) return;
                    break;
                default:
                    consumeToken();
            }
        }
    }

    /**
     * Skip a TS type annotation, stopping when we hit one of the given terminator tokens
     * at the outermost nesting level (depth 0).
     */
    @Unique
    private void skipTypeAnnotation(int... terminators) throws IOException {
        int depth = 0;
        // The table size is fixed, and terminators at or above its length are silently ignored, so
        // a larger token id would never stop the skip.
        boolean[] term = new boolean[Math.max(171, 200)];
        for (int t : terminators) {
            if (t < term.length) term[t] = true;
        }
        while (true) {
            int tt = peekToken();
            // End of input or an error token ends the skip, so an unterminated type consumes the
            // rest of the source without throwing.
            if (tt == 0 || tt == -1) return;
            // Terminators only count at depth zero, so a comma inside Map<K, V> or {a: T, b: U}
            // does not end the annotation.
            if (depth == 0 && tt < term.length && term[tt]) return;

            switch (tt) {
                case 14: case 84: case 86: case 88:
                    depth++;
                    consumeToken();
                    break;
                case 16: case 17:
                    // Depth never goes below zero, so a stray '>' at the top level is consumed as
                    // part of the type instead of ending the skip.
                    if (depth > 0) depth--;
                    consumeToken();
                    break;
                case 19:
                    // A '>>' token closes two levels at once; depth can end up negative here, and
                    // the depth == 0 terminator check then no longer fires.
                    if (depth > 0) depth -= 2;
                    consumeToken();
                    break;
                case 20:
                    if (depth > 0) depth -= 3;
                    consumeToken();
                    break;
                // At depth zero a closing bracket, brace or paren ends the type, left unconsumed.
                case 85: case 87: case 89:
                    if (depth == 0) {
                        return;
                    }
                    depth--;
                    consumeToken();
                    break;
                default:
                    consumeToken();
            }
        }
    }
}
