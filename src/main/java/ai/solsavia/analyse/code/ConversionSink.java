package ai.solsavia.analyse.code;

/**
 * Conversion data of source type 2.
 */
public class ConversionSink extends ConversionWriter {
    public ConversionSink() {
        super(2);
    }
}
