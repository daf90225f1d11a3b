package for_.do_.do_.do_;

public class StringUtils {
    /** True for null or a string of white space only. */
    public static boolean isSpace(String s) {
        return s == null || s.trim().isEmpty();
    }
}
