package ai.solsavia.analyse.code;

public class ArgChecker {

    private ArgChecker() {
    }

    /**
     * The SDK's own calls pass token 1; anything below 1 is refused.
     */
    public static void check(int token) {
        if (token < 1) {
            throw new IllegalArgumentException("Invalid token: " + token);
        }
    }
}
