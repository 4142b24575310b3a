package app.car;

import m3.h_2;

/**
 * Immutable value for one card; equality and hashing cover all ten fields.
 */
public final class VodCard {
    public final String id;
    public final String name;
    public final String poster;
    public final String type;
    public final String year;
    public final String area;
    public final String remarks;
    public final String desc;
    public final String source;
    public final String sourceName;

    /**
     * Only id, name and year are checked against null here; the other fields are not checked, yet
     * hashCode dereferences every one.
     */
    public VodCard(String id, String name, String pic, String type, String year, String area, String remarks, String desc, String source, String sourceName) {
        h_2.j("id", id);
        h_2.j("name", name);
        h_2.j("year", year);
        this.id = id;
        this.name = name;
        this.poster = pic;
        this.type = type;
        this.year = year;
        this.area = area;
        this.remarks = remarks;
        this.desc = desc;
        this.source = source;
        this.sourceName = sourceName;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VodCard)) {
            return false;
        }
        VodCard vodCard = (VodCard) other;
        // Field-by-field equality, so two cards with the same id but different text are not equal.
        return h_2.c(this.id, vodCard.id) && h_2.c(this.name, vodCard.name) && h_2.c(this.poster, vodCard.poster) && h_2.c(this.type, vodCard.type) && h_2.c(this.year, vodCard.year) && h_2.c(this.area, vodCard.area) && h_2.c(this.remarks, vodCard.remarks) && h_2.c(this.desc, vodCard.desc) && h_2.c(this.source, vodCard.source) && h_2.c(this.sourceName, vodCard.sourceName);
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier chain starting from id, ending by adding sourceName's hash; a
        // null in any non-checked field throws here.
        return this.sourceName.hashCode() + androidx.activity.g_2.b(this.source, androidx.activity.g_2.b(this.desc, androidx.activity.g_2.b(this.remarks, androidx.activity.g_2.b(this.area, androidx.activity.g_2.b(this.year, androidx.activity.g_2.b(this.type, androidx.activity.g_2.b(this.poster, androidx.activity.g_2.b(this.name, this.id.hashCode() * 31, 31), 31), 31), 31), 31), 31), 31), 31);
    }

    @Override
    public final String toString() {
        // The poster field prints under the label "pic", matching the constructor parameter name.
        return "VodCard(id=" + this.id + ", name=" + this.name + ", pic=" + this.poster + ", type=" + this.type + ", year=" + this.year + ", area=" + this.area
                + ", remarks=" + this.remarks + ", desc=" + this.desc + ", source=" + this.source + ", sourceName=" + this.sourceName + ")";
    }
}
