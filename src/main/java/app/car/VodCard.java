/*
 * Immutable record of one video entry shown as a card, with value equality. equals and hashCode
 * cover all ten fields in declaration order, and toString lists them. CarCardAdapter reads name,
 * type, year, area, remarks and poster to fill a card.
 */
package app.car;

import kotlin.jvm.internal.Intrinsics;

public final class VodCard {
    public final String id;
    public final String name;
    /**
     * Holds the constructor's pic argument, and toString prints it under the label pic.
     */
    public final String poster;
    public final String type;
    public final String year;
    public final String area;
    public final String remarks;
    public final String desc;
    public final String source;
    public final String sourceName;

    public VodCard(String id, String name, String pic, String type, String year, String area, String remarks, String desc, String source, String sourceName) {
        // Only id, name and year are checked; null for any other field is accepted here.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(year, "year");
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
        // Intrinsics.areEqual treats two nulls as equal, so two cards that both lack, for example,
        // a poster can still compare equal.
        return Intrinsics.areEqual(this.id, vodCard.id) && Intrinsics.areEqual(this.name, vodCard.name) && Intrinsics.areEqual(this.poster, vodCard.poster) && Intrinsics.areEqual(this.type, vodCard.type) && Intrinsics.areEqual(this.year, vodCard.year) && Intrinsics.areEqual(this.area, vodCard.area) && Intrinsics.areEqual(this.remarks, vodCard.remarks) && Intrinsics.areEqual(this.desc, vodCard.desc) && Intrinsics.areEqual(this.source, vodCard.source) && Intrinsics.areEqual(this.sourceName, vodCard.sourceName);
    }

    @Override
    public final int hashCode() {
        // Each step multiplies the running result by 31 and adds the next field's hash. For two
        // fields with hashes 1 and 2, the start is 1*31+2 = 33, and int overflow simply wraps.
        int result = this.id.hashCode();
        result = result * 31 + this.name.hashCode();
        result = result * 31 + this.poster.hashCode();
        result = result * 31 + this.type.hashCode();
        result = result * 31 + this.year.hashCode();
        result = result * 31 + this.area.hashCode();
        result = result * 31 + this.remarks.hashCode();
        result = result * 31 + this.desc.hashCode();
        result = result * 31 + this.source.hashCode();
        result = result * 31 + this.sourceName.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "VodCard(id=" + this.id + ", name=" + this.name + ", pic=" + this.poster + ", type=" + this.type + ", year=" + this.year + ", area=" + this.area
                + ", remarks=" + this.remarks + ", desc=" + this.desc + ", source=" + this.source + ", sourceName=" + this.sourceName + ")";
    }
}
