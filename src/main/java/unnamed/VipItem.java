package unnamed;

/**
 * A link that opens the VIP subscription for one product; the product fields are passed on to the
 * binding form.
 */
public class VipItem extends LinkItem {
    private String productCode;
    private String productName;
    private String productPrice;

    public final String getProductCode() {
        return productCode;
    }

    public final void setProductCode(String s) {
        productCode = s;
    }

    public final String getProductName() {
        return productName;
    }

    public final void setProductName(String s) {
        productName = s;
    }

    public final String getProductPrice() {
        return productPrice;
    }

    public final void setProductPrice(String s) {
        productPrice = s;
    }

    /**
     * Falls back to "openvip" when no type has been set.
     */
    public String getType() {
        String type = super.getType();
        return "a".equals(type) ? "openvip" : type;
    }
}
