/*
 * Shows the why-exhibit text from the local database as an info page, with the register button and
 * bottom image hidden.
 */
package com.teldelor.demo.fragments.aboutexpo;

import android.view.View;
import android.widget.Button;

import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.Constants;

public class WhyExhibitFragment extends InfoPageFragment {

    /**
     * Runs on each reload, so the listener is set again every time; a tap passes
     * Constants.menuPointForAboutExpo to the host's navigation listener.
     */
    @Override
    protected void configureGetInTouchButton(Button getInTouchButton) {
        getInTouchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediator.navButtonClicked(Constants.menuPointForAboutExpo);
            }
        });
    }

    @Override
    protected void configureRegisterButton(Button registerButton) {
        registerButton.setVisibility(View.GONE);
    }

    @Override
    protected void configureBottomImage(View image) {
        image.setVisibility(View.GONE);
    }

    @Override
    protected String getInfoPageText() {
        return AppDelegate.getInstance().dbHelper.whyExhibitPage();
    }
}
