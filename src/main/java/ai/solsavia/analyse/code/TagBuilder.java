package ai.solsavia.analyse.code;

public class TagBuilder {

    private TagBuilder() {
    }

    /**
     * Appends the class's simple name and then the suffix, e.g. "EventDatabase: ".
     */
    public static String build(Class<?> clazz, StringBuilder builder, String suffix) {
        return builder.append(clazz.getSimpleName()).append(suffix).toString();
    }
}
