/*
 * Shows a moderator header with name, post, company, email and phone, plus a circular photo
 * exposed as a public field. Each setter fills in and reveals its view only for a non-empty value.
 * Null or empty input leaves the view's current text and visibility unchanged, so the initial
 * visibility comes from the inflated layout. Email text gets the secondary tint at runtime.
 */
package com.teldelor.demo.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.tools.ColorManager;

public class EPEventInfoModeratorHeaderLayout extends ColorizedLinearLayout{
    private TextView                 nameView;
    private TextView                 postView;
    private TextView                 companyView;
    private TextView                 emailView;
    private TextView                 phoneView;

    /**
     * Public so callers can load the moderator image into it directly.
     */
    public DoubleImageCircleView            photoView;

    public EPEventInfoModeratorHeaderLayout(Context context) {
        super(context);
        init(context);
    }

    public EPEventInfoModeratorHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EPEventInfoModeratorHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the ids looked up below belong to children of this layout.
        inflater.inflate(R.layout.ep_event_info_moderator_header, this, true);

        nameView = (TextView) findViewById(R.id.name);
        postView = (TextView) findViewById(R.id.post);
        companyView = (TextView) findViewById(R.id.company);
        emailView = (TextView) findViewById(R.id.email);
        phoneView = (TextView) findViewById(R.id.phone);

        photoView = (DoubleImageCircleView) findViewById(R.id.moderator_image);

        if (!isInEditMode()) {
            setStyle();
        }
    }

    @Override
    protected void setStyle() {
        emailView.setTextColor(ColorManager.getSecondaryTintColor());
    }

    public void setName(String name){
        // There is no else branch: calling setName("") after setName("A") keeps "A" visible. The
        // same holds for each setter in this class.
        if( name != null && !name.isEmpty() ){
            nameView.setText(name);
            nameView.setVisibility(View.VISIBLE);
        }
    }

    public void setEmail(String email){
        if( email != null && !email.isEmpty() ){
            emailView.setText(email);
            emailView.setVisibility(View.VISIBLE);
        }
    }

    public void setPhone(String phone){
        if( phone != null && !phone.isEmpty()  ){
            phoneView.setText(phone);
            phoneView.setVisibility(View.VISIBLE);
        }
    }

    public void setCompany(String company){
        if( company != null && !company.isEmpty() ){
            companyView.setText(company);
            companyView.setVisibility(View.VISIBLE);
        }
    }

    public void setPosition(String position){
        if( position != null && !position.isEmpty() ){
            postView.setText(position);
            postView.setVisibility(View.VISIBLE);
        }
    }
}
