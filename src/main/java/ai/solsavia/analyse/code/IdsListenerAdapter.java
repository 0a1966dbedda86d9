/*
 * Implements ConversionSource.ConversionListener, keeping the ConversionSource passed to its
 * constructor; declares no methods.
 */
package ai.solsavia.analyse.code;

public class IdsListenerAdapter implements ConversionSource.ConversionListener {
    public final ConversionSource source;

    public IdsListenerAdapter(ConversionSource source) {
        this.source = source;
    }
}
