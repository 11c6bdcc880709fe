// Stand-in for the engine's token table: the codes of the operators and words that the scanner knows.
package dev.latvian.mods.rhino;

import java.util.HashMap;
import java.util.Map;

public final class Token {
    static final Map<String, Integer> CODES = new HashMap<>();

    static {
        // Words not listed here, such as for, while or delete, scan as plain names, unlike the
        // engine, where they are keywords.
        String table = "9| 10^ 11& 12== 13!= 14< 15<= 16> 17>= 18<< 19>> 20>>> 21+ 22- 23* 24/ 25% 26! 27~ 46=== 47!== "
                + "75?? 76** 77?. 83; 84[ 85] 86{ 87} 88( 89) 90, 91= 92|= 93^= 94&= 95<<= 96>>= 97>>>= 98+= 99-= "
                + "100*= 101/= 102%= 103? 104: 105|| 106&& 107++ 108-- 109. 165=> 4return 30new 32typeof 42null 43this "
                + "44false 45true 52in 53instanceof 110function 113if 114else 117default 123var 127void 154let 155const "
                + "128class 128export 128static 128public 128protected 128private 128package 128interface "
                + "128implements 128enum 128await 128super 128import 128extends";
        for (String entry : table.split(" ")) {
            String[] codeAndText = entry.split("(?<=\\d)(?=\\D)", 2);
            CODES.put(codeAndText[1], Integer.valueOf(codeAndText[0]));
        }
    }

    private Token() {
    }

    /** The text of an operator or keyword token. */
    public static String text(int token) {
        return CODES.entrySet().stream().filter(e -> e.getValue() == token).findFirst().orElseThrow().getKey();
    }
}
