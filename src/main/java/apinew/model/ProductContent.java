package apinew.model;

import unnamed.JsonName;

public class ProductContent {

    @JsonName(value = "content_id")
    public final String mContentId;

    @JsonName(value = "heading")
    public final String mHeading;

    @JsonName(value = "type")
    public final String mType;

    /**
     * Primitive longs, so size and version can never be null, unlike the string fields.
     */
    @JsonName(value = "size")
    public final long mSize;

    @JsonName(value = "version")
    public final long mVersion;

    /**
     * Three Strings come before the two longs; swapping heading and type still compiles.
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
        // Labels use the JSON key names, not the field names.
        return "ProductContent{" +
                "content_id='" + mContentId + '\'' +
                ", heading='" + mHeading + '\'' +
                ", type='" + mType + '\'' +
                ", size=" + mSize +
                ",version=" + mVersion +
                '}';
    }
}
