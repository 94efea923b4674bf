/*
 * Mutable request body whose content_id field, and so its JSON key, holds the product id given to
 * the constructor or setter.
 */
package apinew.rest.model;

public class ApiRequestDownloadProduct {

    public long content_id;

    public ApiRequestDownloadProduct(long productId) {
        content_id = productId;
    }

    public long getContentId() {
        return content_id;
    }

    public void setContentId(long productId) {
        content_id = productId;
    }

}
