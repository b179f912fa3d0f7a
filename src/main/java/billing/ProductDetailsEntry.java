/*
 * Copies a pair's first value as product details and its second as an offer token, casting each.
 */
package billing;

import events.EventSink;

public final class ProductDetailsEntry {
    public final ProductInfo details;
    public final String offerToken;

    public ProductDetailsEntry(EventSink source) {
        this.details = (ProductInfo) source.first;
        this.offerToken = (String) source.second;
    }
}
