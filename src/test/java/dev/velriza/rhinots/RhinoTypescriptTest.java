/*
 * Checks the TypeScript handling by parsing scripts with Host.parse and comparing the returned
 * printed trees as strings. Each TypeScript case is parsed as script.ts and its JavaScript twin as
 * twin.js, so both sides go through the same printing and only the stripped syntax can differ.
 * Refusals are matched by a message substring, and several expected messages end in the source
 * name and line, as in script.ts#2. Calls with script.js check that plain JavaScript, including
 * near misses such as a < b or a parenthesised conditional branch, parses to the expected text.
 */
package dev.velriza.rhinots;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** Each job of the mod, run through the host stand-in so that the mixins are applied. */
class RhinoTypescriptTest {

    /** The TypeScript script prints the same tree as its JavaScript twin. */
    private static void assertTwin(String typescript, String javascript) throws Exception {
        // Parsing the twin, rather than writing out its printed form, keeps the expected side free
        // of the printer's own spacing and semicolons.
        assertEquals(Host.parse(javascript, "twin.js"), Host.parse(typescript, "script.ts"));
    }

    private static void assertRefused(String script, String message) {
        RuntimeException e = assertThrows(RuntimeException.class, () -> Host.parse(script, "script.ts"));
        // The message is matched as a substring and also passed as the failure text, so a mismatch
        // shows what was actually thrown.
        assertTrue(e.getMessage().contains(message), e.getMessage());
    }

    @Test
    void startParsesTheExample() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // This captures what main prints; the finally below restores System.out even when main
        // throws, so later tests print normally.
        System.setOut(new PrintStream(printed, true));
        try {
            Host.main(new String[] {"example/hello.ts"});
        } finally {
            System.setOut(out);
        }
        // The expected text ends with one line separator, because main's output ends with one
        // after the tree.
        assertEquals(Host.parse("""
                function greet(name, times, { loud }) {
                  let greeting = new Map();
                  return (name) + greeting.size;
                }
                const twice = (a) => a * 2;
                """, "twin.js") + System.lineSeparator(), printed.toString());
    }

    @Test
    void typedFunctionParameters() throws Exception {
        assertTwin("function f(a: number, b?: string, {x, y}: {x: number, y: number}) {}", "function f(a, b, {x, y}) {}");
        assertRefused("function f(,) {}", "missing parameter name");
    }

    @Test
    void genericParameters() throws Exception {
        assertTwin("function id<T>(x: T) { return x; }", "function id(x) { return x; }");
        assertTwin("const f = <T>(x) => x;", "const f = (x) => x;");
        assertRefused("let y = <T>x;", "syntax error (script.ts#1)");
    }

    @Test
    void returnTypes() throws Exception {
        assertTwin("function f(a: number): number { return a; }", "function f(a) { return a; }");
        assertTwin("const g = (a): number => a * 2;", "const g = (a) => a * 2;");
    }

    @Test
    void typedArrowParameters() throws Exception {
        assertTwin("const f = (a: number, b: number) => a * b;", "const f = (a, b) => a * b;");
        assertEquals("let v = c ? (a) : b;", Host.parse("let v = c ? (a) : b", "script.js"));
    }

    @Test
    void typescriptDeclarationsAreRefused() {
        assertRefused("let a = 1;\ntype Foo = string;", "type is a TypeScript-only keyword and is not supported (script.ts#2)");
        assertRefused("interface I {}", "interface is a TypeScript-only keyword");
        // Here class is refused as a reserved word, not with the TypeScript-only message.
        assertRefused("class C {}", "class is a reserved word (script.ts#1)");
        assertRefused("let enum = 1", "enum is a TypeScript-only keyword");
        assertRefused("let class = 1", "class is a reserved word and cannot be a variable name");
        assertRefused("var q = 1;\nq q", "missing ; before statement (script.ts#2)");
    }

    @Test
    void variableAnnotations() throws Exception {
        assertTwin("let x: number = 5", "let x = 5");
        // The closing >> of the nested generic, which the scanner reads as one token, must be
        // skipped along with the rest of the annotation.
        assertTwin("let m: Map<string, Array<number>> = null", "let m = null");
        assertTwin("let k: { a: number, b: string } = { a: 1, b: \"s\" }", "let k = { a: 1, b: \"s\" }");
        assertTwin("{ let x: number }", "{ let x }");
    }

    @Test
    void casts() throws Exception {
        // Each cast drops its whole type, however compound, and leaves only the operand;
        // parentheses from the source stay, as in w = (x);.
        assertTwin("""
                w = x as number;
                w = (x as any) satisfies Object;
                w = x as A | B;
                w = x as Array<number> | string[];
                w = x as Foo.Bar<number>[];
                w = x as Foo.default;
                w = x as { a: number };
                w = x as [number, string];
                w = x as (A | B);
                """, "w = x;\nw = (x);\nw = x;\nw = x;\nw = x;\nw = x;\nw = x;\nw = x;\nw = x;");
    }

    @Test
    void genericCallArguments() throws Exception {
        assertTwin("id<number>(5); new Map<string, number>();", "id(5); new Map();");
        // Here < and > must stay comparisons, because what follows them does not close a type
        // argument list.
        assertEquals("a < b;\nvar f = (x) => (x);\na < b && c > d;",
                Host.parse("a < b; var f = (x) => (x); a < b && c > d", "script.js"));
    }

    @Test
    void arrowParameterWithDefault() throws Exception {
        assertTwin("const f = (a = 1) => a;", "const f = (a) => a;");
    }

    @Test
    void plainJavaScript() throws Exception {
        assertEquals("a.b?.c[0](1, x)`t`;\nlet v = a <= b ? {k : 1, n} : [2, 'x'];",
                Host.parse("a.b?.c[0](1, x)`t`\nlet v = a <= b ? { k: 1, n } : [2, 'x']", "script.js"));
    }
}
