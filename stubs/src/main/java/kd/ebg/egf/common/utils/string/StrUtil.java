package kd.ebg.egf.common.utils.string;

/**
 * Stand-in for the gateway's string helper.
 */
public class StrUtil {

    /** Not null and holding a non-whitespace character. */
    public static boolean isNotBlank(CharSequence value) {
        if (value == null) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isWhitespace(value.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
