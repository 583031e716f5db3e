/*
 * Supplies a fixed, built-in set of category–exhibitor links, each pairing one exhibitor id with
 * one category id. getAllRelations builds a new list on every call, so a caller can change it
 * without affecting later calls. The set holds 88 pairs over categories 1, 4, 5, 6, 7, 10, 11 and
 * 12, and no pair appears twice.
 */
package com.teldelor.demo.models;

import java.util.ArrayList;

public class CategoryExhibitorRelation {
    public long categoryId;
    public long exhibitorId;

    /**
     * The exhibitor id comes first and the category id second, the reverse of the field order, so
     * swapped arguments link the wrong ids without any error.
     */
    public CategoryExhibitorRelation(long exhibitorId, long categoryId) {
        this.exhibitorId = exhibitorId;
        this.categoryId = categoryId;
    }

    /**
     * Entries are added in category blocks in a fixed order, followed by three single links, and
     * the returned list keeps this insertion order.
     */
    public static ArrayList<CategoryExhibitorRelation> getAllRelations() {
        ArrayList<CategoryExhibitorRelation> relations = new ArrayList<>();
        // Category 1 links every exhibitor from 1 to 16, giving 16 pairs.
        relations.add(new CategoryExhibitorRelation(1, 1));
        relations.add(new CategoryExhibitorRelation(2, 1));
        relations.add(new CategoryExhibitorRelation(3, 1));
        relations.add(new CategoryExhibitorRelation(4, 1));
        relations.add(new CategoryExhibitorRelation(5, 1));
        relations.add(new CategoryExhibitorRelation(6, 1));
        relations.add(new CategoryExhibitorRelation(7, 1));
        relations.add(new CategoryExhibitorRelation(8, 1));
        relations.add(new CategoryExhibitorRelation(9, 1));
        relations.add(new CategoryExhibitorRelation(10, 1));
        relations.add(new CategoryExhibitorRelation(11, 1));
        relations.add(new CategoryExhibitorRelation(12, 1));
        relations.add(new CategoryExhibitorRelation(13, 1));
        relations.add(new CategoryExhibitorRelation(14, 1));
        relations.add(new CategoryExhibitorRelation(15, 1));
        relations.add(new CategoryExhibitorRelation(16, 1));

        // Category 4 repeats the same full range, 1 to 16.
        relations.add(new CategoryExhibitorRelation(1, 4));
        relations.add(new CategoryExhibitorRelation(2, 4));
        relations.add(new CategoryExhibitorRelation(3, 4));
        relations.add(new CategoryExhibitorRelation(4, 4));
        relations.add(new CategoryExhibitorRelation(5, 4));
        relations.add(new CategoryExhibitorRelation(6, 4));
        relations.add(new CategoryExhibitorRelation(7, 4));
        relations.add(new CategoryExhibitorRelation(8, 4));
        relations.add(new CategoryExhibitorRelation(9, 4));
        relations.add(new CategoryExhibitorRelation(10, 4));
        relations.add(new CategoryExhibitorRelation(11, 4));
        relations.add(new CategoryExhibitorRelation(12, 4));
        relations.add(new CategoryExhibitorRelation(13, 4));
        relations.add(new CategoryExhibitorRelation(14, 4));
        relations.add(new CategoryExhibitorRelation(15, 4));
        relations.add(new CategoryExhibitorRelation(16, 4));

        // Category 6 gets exhibitors 1 to 12 and 14, skipping 13. Exhibitor 16 joins it at the
        // end, so category 6 finishes with 14 links.
        relations.add(new CategoryExhibitorRelation(1, 6));
        relations.add(new CategoryExhibitorRelation(2, 6));
        relations.add(new CategoryExhibitorRelation(3, 6));
        relations.add(new CategoryExhibitorRelation(4, 6));
        relations.add(new CategoryExhibitorRelation(5, 6));
        relations.add(new CategoryExhibitorRelation(6, 6));
        relations.add(new CategoryExhibitorRelation(7, 6));
        relations.add(new CategoryExhibitorRelation(8, 6));
        relations.add(new CategoryExhibitorRelation(9, 6));
        relations.add(new CategoryExhibitorRelation(10, 6));
        relations.add(new CategoryExhibitorRelation(11, 6));
        relations.add(new CategoryExhibitorRelation(12, 6));
        relations.add(new CategoryExhibitorRelation(14, 6));

        // Category 10 gets the same 13 exhibitors as this first part of category 6: 1 to 12, and
        // 14.
        relations.add(new CategoryExhibitorRelation(1, 10));
        relations.add(new CategoryExhibitorRelation(2, 10));
        relations.add(new CategoryExhibitorRelation(3, 10));
        relations.add(new CategoryExhibitorRelation(4, 10));
        relations.add(new CategoryExhibitorRelation(5, 10));
        relations.add(new CategoryExhibitorRelation(6, 10));
        relations.add(new CategoryExhibitorRelation(7, 10));
        relations.add(new CategoryExhibitorRelation(8, 10));
        relations.add(new CategoryExhibitorRelation(9, 10));
        relations.add(new CategoryExhibitorRelation(10, 10));
        relations.add(new CategoryExhibitorRelation(11, 10));
        relations.add(new CategoryExhibitorRelation(12, 10));
        relations.add(new CategoryExhibitorRelation(14, 10));

        // Category 11 matches category 10 exactly.
        relations.add(new CategoryExhibitorRelation(1, 11));
        relations.add(new CategoryExhibitorRelation(2, 11));
        relations.add(new CategoryExhibitorRelation(3, 11));
        relations.add(new CategoryExhibitorRelation(4, 11));
        relations.add(new CategoryExhibitorRelation(5, 11));
        relations.add(new CategoryExhibitorRelation(6, 11));
        relations.add(new CategoryExhibitorRelation(7, 11));
        relations.add(new CategoryExhibitorRelation(8, 11));
        relations.add(new CategoryExhibitorRelation(9, 11));
        relations.add(new CategoryExhibitorRelation(10, 11));
        relations.add(new CategoryExhibitorRelation(11, 11));
        relations.add(new CategoryExhibitorRelation(12, 11));
        relations.add(new CategoryExhibitorRelation(14, 11));

        // Category 12 gets the unbroken run from 1 to 14, including 13, for 14 pairs.
        relations.add(new CategoryExhibitorRelation(1, 12));
        relations.add(new CategoryExhibitorRelation(2, 12));
        relations.add(new CategoryExhibitorRelation(3, 12));
        relations.add(new CategoryExhibitorRelation(4, 12));
        relations.add(new CategoryExhibitorRelation(5, 12));
        relations.add(new CategoryExhibitorRelation(6, 12));
        relations.add(new CategoryExhibitorRelation(7, 12));
        relations.add(new CategoryExhibitorRelation(8, 12));
        relations.add(new CategoryExhibitorRelation(9, 12));
        relations.add(new CategoryExhibitorRelation(10, 12));
        relations.add(new CategoryExhibitorRelation(11, 12));
        relations.add(new CategoryExhibitorRelation(12, 12));
        relations.add(new CategoryExhibitorRelation(13, 12));
        relations.add(new CategoryExhibitorRelation(14, 12));

        // The last three links place exhibitor 15 alone in category 5, add exhibitor 16 to
        // category 6, and place exhibitor 13 alone in category 7.
        relations.add(new CategoryExhibitorRelation(15, 5));
        relations.add(new CategoryExhibitorRelation(16, 6));
        relations.add(new CategoryExhibitorRelation(13, 7));
        // Counting the blocks, 16 + 16 + 13 + 13 + 13 + 14 + 3 gives the 88 pairs returned.
        return relations;
    }
}
