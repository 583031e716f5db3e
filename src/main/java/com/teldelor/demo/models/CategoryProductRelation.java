/*
 * Supplies a fixed, built-in set of category–product links, each pairing one product id with one
 * category id. getAllRelations creates a new list on each call, so changes a caller makes do not
 * carry over to later calls. The set holds 87 pairs over categories 1, 4, 5, 6, 7, 10, 11 and 12,
 * without duplicates.
 */
package com.teldelor.demo.models;

import java.util.ArrayList;

public class CategoryProductRelation {
    public long productId;
    public long categoryId;

    /**
     * The product id is the first argument and the category id the second; swapping them links the
     * wrong ids without any error.
     */
    public CategoryProductRelation(long productId, long categoryId) {
        this.categoryId = categoryId;
        this.productId = productId;
    }

    /**
     * Entries follow in category blocks and end with two single links; the list order is the
     * insertion order.
     */
    public static ArrayList<CategoryProductRelation> getAllRelations() {
        ArrayList<CategoryProductRelation> relations = new ArrayList<>();
        // Category 1 takes every product from 1 to 16.
        relations.add(new CategoryProductRelation(1, 1));
        relations.add(new CategoryProductRelation(2, 1));
        relations.add(new CategoryProductRelation(3, 1));
        relations.add(new CategoryProductRelation(4, 1));
        relations.add(new CategoryProductRelation(5, 1));
        relations.add(new CategoryProductRelation(6, 1));
        relations.add(new CategoryProductRelation(7, 1));
        relations.add(new CategoryProductRelation(8, 1));
        relations.add(new CategoryProductRelation(9, 1));
        relations.add(new CategoryProductRelation(10, 1));
        relations.add(new CategoryProductRelation(11, 1));
        relations.add(new CategoryProductRelation(12, 1));
        relations.add(new CategoryProductRelation(13, 1));
        relations.add(new CategoryProductRelation(14, 1));
        relations.add(new CategoryProductRelation(15, 1));
        relations.add(new CategoryProductRelation(16, 1));

        // Category 4 takes the same sixteen products.
        relations.add(new CategoryProductRelation(1, 4));
        relations.add(new CategoryProductRelation(2, 4));
        relations.add(new CategoryProductRelation(3, 4));
        relations.add(new CategoryProductRelation(4, 4));
        relations.add(new CategoryProductRelation(5, 4));
        relations.add(new CategoryProductRelation(6, 4));
        relations.add(new CategoryProductRelation(7, 4));
        relations.add(new CategoryProductRelation(8, 4));
        relations.add(new CategoryProductRelation(9, 4));
        relations.add(new CategoryProductRelation(10, 4));
        relations.add(new CategoryProductRelation(11, 4));
        relations.add(new CategoryProductRelation(12, 4));
        relations.add(new CategoryProductRelation(13, 4));
        relations.add(new CategoryProductRelation(14, 4));
        relations.add(new CategoryProductRelation(15, 4));
        relations.add(new CategoryProductRelation(16, 4));

        // Category 6 takes products 1 to 12 and 14, leaving out 13, 15 and 16, so it holds 13
        // links and gains no more later.
        relations.add(new CategoryProductRelation(1, 6));
        relations.add(new CategoryProductRelation(2, 6));
        relations.add(new CategoryProductRelation(3, 6));
        relations.add(new CategoryProductRelation(4, 6));
        relations.add(new CategoryProductRelation(5, 6));
        relations.add(new CategoryProductRelation(6, 6));
        relations.add(new CategoryProductRelation(7, 6));
        relations.add(new CategoryProductRelation(8, 6));
        relations.add(new CategoryProductRelation(9, 6));
        relations.add(new CategoryProductRelation(10, 6));
        relations.add(new CategoryProductRelation(11, 6));
        relations.add(new CategoryProductRelation(12, 6));
        relations.add(new CategoryProductRelation(14, 6));

        // Category 10 holds the same 13 products as category 6.
        relations.add(new CategoryProductRelation(1, 10));
        relations.add(new CategoryProductRelation(2, 10));
        relations.add(new CategoryProductRelation(3, 10));
        relations.add(new CategoryProductRelation(4, 10));
        relations.add(new CategoryProductRelation(5, 10));
        relations.add(new CategoryProductRelation(6, 10));
        relations.add(new CategoryProductRelation(7, 10));
        relations.add(new CategoryProductRelation(8, 10));
        relations.add(new CategoryProductRelation(9, 10));
        relations.add(new CategoryProductRelation(10, 10));
        relations.add(new CategoryProductRelation(11, 10));
        relations.add(new CategoryProductRelation(12, 10));
        relations.add(new CategoryProductRelation(14, 10));

        // Category 11 is identical to category 10.
        relations.add(new CategoryProductRelation(1, 11));
        relations.add(new CategoryProductRelation(2, 11));
        relations.add(new CategoryProductRelation(3, 11));
        relations.add(new CategoryProductRelation(4, 11));
        relations.add(new CategoryProductRelation(5, 11));
        relations.add(new CategoryProductRelation(6, 11));
        relations.add(new CategoryProductRelation(7, 11));
        relations.add(new CategoryProductRelation(8, 11));
        relations.add(new CategoryProductRelation(9, 11));
        relations.add(new CategoryProductRelation(10, 11));
        relations.add(new CategoryProductRelation(11, 11));
        relations.add(new CategoryProductRelation(12, 11));
        relations.add(new CategoryProductRelation(14, 11));

        // Category 12 takes the unbroken run from 1 to 14, 13 included.
        relations.add(new CategoryProductRelation(1, 12));
        relations.add(new CategoryProductRelation(2, 12));
        relations.add(new CategoryProductRelation(3, 12));
        relations.add(new CategoryProductRelation(4, 12));
        relations.add(new CategoryProductRelation(5, 12));
        relations.add(new CategoryProductRelation(6, 12));
        relations.add(new CategoryProductRelation(7, 12));
        relations.add(new CategoryProductRelation(8, 12));
        relations.add(new CategoryProductRelation(9, 12));
        relations.add(new CategoryProductRelation(10, 12));
        relations.add(new CategoryProductRelation(11, 12));
        relations.add(new CategoryProductRelation(12, 12));
        relations.add(new CategoryProductRelation(13, 12));
        relations.add(new CategoryProductRelation(14, 12));

        // Product 15 is the only link in category 5, and product 13 the only link in category 7.
        relations.add(new CategoryProductRelation(15, 5));
        relations.add(new CategoryProductRelation(13, 7));
        // Counting the blocks, 16 + 16 + 13 + 13 + 13 + 14 + 2 gives the 87 pairs returned.
        return relations;
    }
}
