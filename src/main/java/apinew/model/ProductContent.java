/*
 * Immutable entry for one piece of product content, keyed by "content_id", with a heading, a type
 * string, and numeric size and version. Size and version are primitive longs, so they never read
 * as null. The toString labels use the JSON key names rather than the field names.
 */
package apinew.model;

import com.google.gson.annotations.SerializedName;

public class ProductContent {

    @SerializedName(value = "content_id")
    public final String mContentId;

    @SerializedName(value = "heading")
    public final String mHeading;

    @SerializedName(value = "type")
    public final String mType;

    @SerializedName(value = "size")
    public final long mSize;

    @SerializedName(value = "version")
    public final long mVersion;

    /**
     * Stores the arguments as given, with no range check on size or version.
     */
    public ProductContent(final String contentId, final String heading,
                          final String type, final long size, final long version) {
        mContentId = contentId;
        mHeading = heading;
        mType = type;
        mSize = size;
        mVersion = version;
    }

    public String getContentId() {
        return mContentId;
    }

    public String getHeading() {
        return mHeading;
    }

    public long getSize() {
        return mSize;
    }

    public String getType() {
        return mType;
    }

    public long getVersion() {
        return mVersion;
    }

    @Override
    public String toString() {
        return "ProductContent{" +
                "content_id='" + mContentId + '\'' +
                ", heading='" + mHeading + '\'' +
                ", type='" + mType + '\'' +
                ", size=" + mSize +
                ",version=" + mVersion +
                '}';
    }
}
