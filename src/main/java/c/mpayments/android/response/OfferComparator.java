/*
 * Orders products by ascending sort key, which gives parsed package lists a fixed order; compare
 * only delegates to compareOffers.
 */
package c.mpayments.android.response;

import c.mpayments.android.model.status.Product;

import java.util.Comparator;

final class OfferComparator implements Comparator<Product> {
    public int compareOffers(Product lhs, Product rhs) {
        return lhs.getSortKey().compareTo(rhs.getSortKey());
    }

    @Override
    public int compare(Product lhs, Product rhs) {
        return compareOffers(lhs, rhs);
    }
}
