/*
 * Callback reporting a clicked product by its long id.
 */
package com.teldelor.demo.interfaces;

public interface ProductsItemClickListener {

    void productsItemClicked(long productId);

}
