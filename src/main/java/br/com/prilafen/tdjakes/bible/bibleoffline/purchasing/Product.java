package br.com.prilafen.tdjakes.bible.bibleoffline.purchasing;

 //Product defines constants for the SKUs that will be available for purchase in this app.

public enum Product {
    /**
     * This is the only SKU, so find returns null for any other.
     */
    LEVEL2  (   "br.com.prilafen.nivlive.item.nivlive",    "US");

    private final String sku;
    private final String countryCode;

    Product(final String sku, final String countryCode) {
        this.sku = sku;
        this.countryCode = countryCode;
    }

    /**
     * Returns the product associated with this SKU.
     *
     * @param sku The sku.
     * @param countryCode The country code, or null to match any country.
     * @return The Enum associated with this product or null if the sku is unknown.
     */
    public static Product find(String sku, final String countryCode) {
        // The SKU must match exactly and the country ignores case: "us" matches LEVEL2, while "GB"
        // returns null.
        if (Product.LEVEL2.getSku().equals(sku) &&
                (countryCode==null ||
                        Product.LEVEL2.getCountry().equalsIgnoreCase(countryCode))) {
            return Product.LEVEL2;
        }


        return null;
    }

    /**
     * @return the SKU
     */
    public String getSku() {
        return sku;
    }

    /**
     * @return the countryCode
     */
    public String getCountry() {
        return countryCode;
    }
}
