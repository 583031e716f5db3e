/*
 * Reuses the exhibitor category list as a floor plan filter: picking a category stores its string
 * form (String.valueOf, so its toString) as the selection and leaves the screen with a back press.
 */
package com.teldelor.demo.fragments.floorplan;

import com.teldelor.demo.fragments.catalogues.ExhibitorCategoriesFragment;
import com.teldelor.demo.interfaces.FloorPlanFilterFragment;
import com.teldelor.demo.models.Category;

public class FloorPlanCategoriesFragment extends ExhibitorCategoriesFragment implements FloorPlanFilterFragment {

    String categoryId;

    @Override
    public void filteredFragment(final Category category) {
        this.categoryId = String.valueOf(category);
        getActivity().onBackPressed();
    }

    @Override
    public String getSelectedItem(){
        return categoryId;
    }

}
