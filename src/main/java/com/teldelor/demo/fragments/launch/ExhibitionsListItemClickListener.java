package com.teldelor.demo.fragments.launch;

import com.teldelor.demo.models.Exhibition;

/**
 * Implemented by the host activity; LaunchFragment picks it up in onAttach.
 */
public interface ExhibitionsListItemClickListener {

    /**
     * Call callbacks when user click on list item
     * @param exh selected {@link Exhibition}
     */
    void exhibitionsListItemClicked(Exhibition exh);
}
