/*
 * Serializable model holding an image reference, inline image data, a regex and a map of images by
 * resolution. The regex is compiled lazily into a cached Pattern on first request. equals and
 * hashCode compare only image, image data and regex, so two accessories that differ only in their
 * multi-resolution map count as equal.
 */
package com.fenvevo.merchant.reader.serverdriven.model;

import java.io.Serializable;
import java.util.Map;
import java.util.regex.Pattern;

@SuppressWarnings({"unused", "MismatchedQueryAndUpdateOfCollection"})
public class Accessory implements Serializable {

    private String mImage;
    private String mImageData;
    private String mRegex;
    private Map<String, String> mImageMultiRes;
    // Filled on the first getRegexPattern call; setRegex does not reset it.
    private java.util.regex.Pattern mRegexPattern;

    public String getImage() {
        return mImage;
    }

    public String getImageData() {
        return mImageData;
    }

    public String getRegex() {
        return mRegex;
    }

    public Map<String, String> getImageMultiRes() {
        return mImageMultiRes;
    }

    // Returns null while mRegex is null, and otherwise compiles once and reuses the result. An
    // invalid regex throws PatternSyntaxException on every call, because the cache stays null.
    public java.util.regex.Pattern getRegexPattern() {
        if (mRegex != null && mRegexPattern == null) {
            mRegexPattern = java.util.regex.Pattern.compile(mRegex);
        }
        return mRegexPattern;
    }

    protected void setImage(String image) {
        mImage = image;
    }

    protected void setRegex(String regex) {
        mRegex = regex;
    }

    protected void setImageMultiRes(Map<String, String> imageMultiRes) {
        mImageMultiRes = imageMultiRes;
    }

    @Override
    public String toString() {
        // Leaves out the multi-resolution map and the compiled pattern; null fields print as the
        // text null.
        final StringBuffer sb = new StringBuffer("Accessory{");
        sb.append("image='").append(mImage).append('\'');
        sb.append(", imageData='").append(mImageData).append('\'');
        sb.append(", regex='").append(mRegex).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Accessory accessory = (Accessory) o;

        if (mImage != null ? !mImage.equals(accessory.mImage) : accessory.mImage != null) return false;
        if (mImageData != null ? !mImageData.equals(accessory.mImageData) : accessory.mImageData != null)
            return false;
        if (mRegex != null ? !mRegex.equals(accessory.mRegex) : accessory.mRegex != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals checks, using multiplier 31 and counting null
        // as 0, so equal objects always hash equally.
        int result = mImage != null ? mImage.hashCode() : 0;
        result = 31 * result + (mImageData != null ? mImageData.hashCode() : 0);
        result = 31 * result + (mRegex != null ? mRegex.hashCode() : 0);
        return result;
    }
}
