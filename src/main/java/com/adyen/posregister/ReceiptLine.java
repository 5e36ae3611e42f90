/*
 * Models one receipt line with a position, display format, name, abbreviation, value, description
 * text and a must-print flag. Equality, hashing and ordering all use the position alone. Lines can
 * therefore be sorted by position, and two lines with the same position count as equal even when
 * their text differs.
 */
package com.adyen.posregister;

/**
 * A class representing the content of a receipt line
 */
public class ReceiptLine implements Comparable {
    private int position;
    private Format format;
    private String name;
    private String abbreviation;
    private String value;
    private String description;
    private boolean mustPrint;

    /**
     * Raw Comparable: the argument is cast to ReceiptLine, so any other type throws
     * ClassCastException. A null argument throws NullPointerException inside compareByPosition.
     */
    @Override
    public int compareTo(Object otherObj) {
        ReceiptLine other = (ReceiptLine) otherObj;
        return this.compareByPosition(other);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Format getFormat() {
        return format;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isMustPrint() {
        return mustPrint;
    }

    public void setMustPrint(boolean mustPrint) {
        this.mustPrint = mustPrint;
    }

    /**
     * Lists the abbreviation, position, name, value, format and must-print flag, tab-indented
     * under a heading. Unset strings and an unset format print as null.
     */
    public String describe() {
        String str = "";
        str += "Receipt Line\n";
        str += "\tabbreviation: " + this.abbreviation + "\n";
        str += "\tposition    : " + this.position + "\n";
        str += "\tname        : " + this.name + "\n";
        str += "\tvalue       : " + this.value + "\n";
        str += "\tformat      : " + this.format + "\n";
        str += "\tmust print  : " + this.mustPrint + "\n";
        return str;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;

        // Requires an exact class match, so a subclass instance never equals a ReceiptLine.
        if (o == null || o.getClass() != this.getClass()) {
            return false;
        } else {
            ReceiptLine r = (ReceiptLine) o;
            return (this.getPosition() == r.getPosition());
        }
    }

    @Override
    public int hashCode() {
        // Uses the position directly, consistent with equals. For example, two lines at position 3
        // both hash to 3 and are equal, so a HashSet keeps only one of them.
        return this.position;
    }

    public int compareByPosition(ReceiptLine other) {
        // Boxes this position and compares it with the other's. For example, 2 against 5 gives a
        // negative result, so sorting puts position 2 first.
        return Integer.valueOf(this.getPosition()).compareTo(other.getPosition());
    }

    public String getDescriptionText() {
        return description;
    }

    public void setDescriptionText(String descriptionText) {
        this.description = descriptionText;
    }

    public enum Format {Normal, Emphasis, SignatureArea, ImageBMP, ImageJPEG, ImagePNG, ImageSVG}
}
