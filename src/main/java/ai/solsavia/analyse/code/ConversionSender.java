package ai.solsavia.analyse.code;

/**
 * Conversion data of source type 1.
 */
public class ConversionSender extends ConversionWriter {
    public ConversionSender() {
        super(1);
    }
}
