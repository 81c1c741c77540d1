/*
 * Plain holder for a purchase's price, product id, name and description. Strings stay null and the
 * price 0 until set, and no setter checks its value.
 */
package cc.sylerel.framework.bean;

/**
 * What the game pays for: the price and the product, handed to the statistics plug-ins.
 */
public class AkPayParam {
    /**
     * A float, e.g. 30f in the host example; nothing here ties it to the currencyAmount passed
     * next to it.
     */
    private float price;
    private String productId;
    private String productName;
    private String productDesc;

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }
}
