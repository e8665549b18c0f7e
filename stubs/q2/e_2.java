// Stand-in for Flutter's MouseCursorPlugin (obfuscated names: e view delegate, v shared cursor map).
package q2;

import java.util.HashMap;

public class e_2 {
    public Object e;
    public static HashMap<String, Object> v;
}
