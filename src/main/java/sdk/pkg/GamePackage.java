package sdk.pkg;

public class GamePackage {
    /** The engine library's path for each ABI. */
    public static class AbiPathSet {
        public String armeabiV7aPath;
        public String arm64Path;
        public String x86Path;
        /**
         * Fields start null, and nothing here checks that a path exists.
         */
        public String x8664Path;
    }
}
