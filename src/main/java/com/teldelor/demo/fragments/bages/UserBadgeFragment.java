/*
 * Shows the signed-in user's badge: a header with the badge name and color, an optional background
 * image, then one row per entry of the description's option order, which can be the photo, the
 * name, a bar/QR code or a text field taken from the user. The description is read from the shared
 * AppDelegate when the fragment is built. onCreateView posts a first fill and asks the delegate
 * for a refresh, posting a refill when the refreshed description differs. fillViewsFromDescription
 * resolves each entry by reflection and hands the rows to the prepare helpers, which share
 * configureTextView and applyMargins. Code images are drawn after layout, once view sizes are
 * known, guarded by two flags that each fill resets.
 */
package com.teldelor.demo.fragments.bages;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.analytic.AnalyticPage;
import com.teldelor.demo.analytic.AnalyticService;
import com.teldelor.demo.models.User;
import com.teldelor.demo.models.badge.BadgeOption;
import com.teldelor.demo.models.badge.BadgeOptionField;
import com.teldelor.demo.models.badge.BarCodeType;
import com.teldelor.demo.models.badge.UserBadgeDescription;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.ui.views.CacheableExternalImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;

import org.json.JSONArray;

public class UserBadgeFragment extends Fragment {
    private static final String TAG = "UserBadgeFragment";
    private User visitor;
    private TextView nameBadge;
    private ImageView bgImage;
    private ProgressBar progress;
    /**
     * True means the QR image for the current fill is still to be drawn. The layout listener draws
     * it once and clears the flag, and each fill sets it back to true.
     */
    private boolean alreadyQrImageView = true;
    private boolean alreadyBarImageView = true;
    private UserBadgeDescription badgeDescription;
    private AppDelegate appDelegate;
    private String qrData = "";

    /**
     * The description shown first is whatever the delegate holds at construction time. The
     * analytics event is sent on every construction of the fragment.
     */
    public UserBadgeFragment() {
        appDelegate = AppDelegate.getInstance();
        badgeDescription = appDelegate.badgeDescription;

        AnalyticService.sendAnalytics(AnalyticPage.MyBadge);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives configuration changes, so the constructor and its analytics
        // call are not rerun on rotation and badgeDescription keeps its value. Only the views are
        // rebuilt through onCreateView.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_user_badge, container, false);
        // The user is re-read on every view creation, so the rows built below use the current
        // user.
        visitor = appDelegate.getUser();

        progress = view.findViewById(R.id.progressBar);
        // The spinner stays visible until a fill finishes, because fillViewsFromDescription hides
        // it at its end.
        progress.getIndeterminateDrawable().setColorFilter(ColorManager.getPrimaryTintColor(), android.graphics.PorterDuff.Mode.SRC_IN);
        progress.setVisibility(View.VISIBLE);

        bgImage = view.findViewById(R.id.bg);
        nameBadge = view.findViewById(R.id.badge_name);
        final LinearLayout contentWrapView = view.findViewById(R.id.content_wrap);

        final LayoutInflater inflaterLocal = inflater;
        appDelegate.updateBadgeDescription(new AppDelegate.UpdateListener() {
            @Override
            public void onFinishUpdate() {
                // Posting to the view runs the refill on the UI thread, where the container may be
                // touched.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "fill view after update");
                        // A refill happens only when the delegate's description no longer equals
                        // the one shown, which is then replaced by it.
                        if (!appDelegate.badgeDescription.equals(badgeDescription)) {
                            Log.d(TAG, "new badge description");
                            badgeDescription = appDelegate.badgeDescription;
                            fillViewsFromDescription(inflaterLocal, contentWrapView);
                        }
                    }
                });
            }
        });

        // *** Inner Класс для отображения view только после того как оно будет создано
        view.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "fill view");
                // The first fill uses the description taken in the constructor. It may be replaced
                // later by the update callback above.
                fillViewsFromDescription(inflaterLocal, contentWrapView);
            }
        });
        // *** /Inner Класс для отображения view только после того как оно будет создано

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Rebuilds the container from scratch on every call, in the order given by options.order. Each
     * entry name is looked up as a public field on UserBadgeDescription, which acts as an on/off
     * switch, and on BadgeOption, which gives the style. Entries other than photo, fullname and
     * code are also looked up on User, which gives the value. An entry missing from
     * UserBadgeDescription throws NoSuchFieldException, which the outer catch swallows, so that
     * row is skipped.
     */
    private void fillViewsFromDescription(LayoutInflater inflater, ViewGroup view) {
        Log.d(TAG, "start fill views");
        View customView;

        // Clearing first keeps a refill from appending a second copy of every row.
        if (view.getChildCount() > 0) {
            view.removeAllViews();
        }

        if (badgeDescription != null) {
            // Resetting both flags lets the code images of the newly inflated rows be drawn again.
            alreadyBarImageView = true;
            alreadyQrImageView = true;
            Class<?> classObj = UserBadgeDescription.class;
            Class<?> badgeOptionClass = BadgeOption.class;
            Class<?> userClass = User.class;

            nameBadge.setText(TextUtils.isEmpty(badgeDescription.name) ? "" : badgeDescription.name);
            // An empty color falls back to blue. Otherwise the string goes through
            // Color.parseColor, for example "#FF8800".
            nameBadge.setBackgroundColor(TextUtils.isEmpty(badgeDescription.color) ? Color.BLUE : Color.parseColor(badgeDescription.color));
            nameBadge.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(badgeDescription.image)) {
                DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();
                String path = badgeDescription.image;
                // A relative path gets the exhibition API prefix: "/img/b.png" becomes apiUrl +
                // "/img/b.png". Anything starting with "http", https included, is used as it is.
                if (!path.startsWith("http")) {
                    path = appDelegate.getExhibition().apiUrl + path;
                }
                ImageLoader.getInstance().displayImage(path, bgImage, imageOptions);
            }

            for (String item : badgeDescription.options.order) {
                Log.d(TAG, "start field name: '" + item + "'");
                try {
                    Field field = classObj.getField(item);
                    boolean isValue = true;
                    try {
                        // If the switch field is not a boolean, getBoolean throws
                        // IllegalArgumentException and isValue stays true, so the row is shown. If
                        // the field is a boolean set to false, for example city = false, the row
                        // is skipped.
                        isValue = field.getBoolean(badgeDescription);
                    } catch (IllegalAccessException e) {
                        Log.e(TAG, "fillViewsFromDescription: ", e);
                    } catch (IllegalArgumentException ignored) {
                    }

                    if (isValue) {
                        BadgeOptionField option = null;
                        // Entries without a matching BadgeOption field keep option null, and their
                        // rows keep the inflated layout's styling.
                        try {
                            Field valueOption = badgeOptionClass.getField(item);
                            option = (BadgeOptionField) valueOption.get(badgeDescription.options);
                        } catch (NoSuchFieldException ignored) {
                        }

                        switch (item) {
                            case "photo":
                                // Inflating with attach set to true returns the container itself,
                                // so the helper searches the whole container and finds the first
                                // view with the matching id.
                                customView = inflater.inflate(R.layout.badge_item_photo, view, true);
                                preparePhotoView(customView);
                                break;
                            case "fullname":
                                customView = inflater.inflate(R.layout.badge_item_name, view, true);
                                prepareNameView(customView, option);
                                break;
                            case "code":
                                // The code row needs a bar code on the visitor even when the
                                // description asks only for a QR code.
                                if (!TextUtils.isEmpty(visitor.barCode)) {

                                    customView = inflater.inflate(R.layout.badge_item_bar, view, true);
                                    prepareBarView(badgeDescription, customView);
                                }
                                break;
                            default:
                                Field valueField = userClass.getField(item);
                                // The user field with the same name is read as a String. A null or
                                // empty value adds no row.
                                String value = (String) valueField.get(visitor);
                                if (!TextUtils.isEmpty(value)) {
                                    // Not attached on inflate, so the row itself is returned
                                    // and a second text row does not find the first one's view.
                                    customView = inflater.inflate(R.layout.badge_item_text, view, false);
                                    view.addView(customView);
                                    prepareTextView(customView, value, option);
                                }
                                break;
                        }
                    }
                } catch (NoSuchFieldException | IllegalAccessException ignored) {
                }

                Log.d(TAG, "end field name: '" + item + "'");
            }
        }

        // Runs whether or not a description was present, so a null description still clears the
        // spinner.
        progress.setVisibility(View.GONE);

        Log.d(TAG, "finish fill views");
    }

    /**
     * A null option leaves the view exactly as inflated. A positive fontSize is applied in sp.
     * Margins are applied as padding through applyMargins. Italic and Bold map to typeface styles,
     * and any other weight resets the style to normal.
     */
    private void configureTextView(TextView nameFirst, BadgeOptionField option) {
        if (option != null) {
            if (option.fontSize > 0) {
                nameFirst.setTextSize(TypedValue.COMPLEX_UNIT_SP, option.fontSize);
            }

            if (!TextUtils.isEmpty(option.color)) {
                nameFirst.setTextColor(Color.parseColor(option.color));
            }

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) nameFirst.getLayoutParams();
            applyMargins(nameFirst, option);
            nameFirst.setLayoutParams(params);

            switch (option.fontWeight) {
                case Italic:
                    nameFirst.setTypeface(null, Typeface.ITALIC);
                    break;
                case Bold:
                    nameFirst.setTypeface(null, Typeface.BOLD);
                    break;
                default:
                    nameFirst.setTypeface(null, Typeface.NORMAL);
                    break;
            }
        }
    }

    /**
     * Despite the name, this sets padding in pixels. Only top and bottom can be overridden, and
     * only by positive values; left and right keep their current padding. Example: current top
     * padding 8 with marginTop 12 becomes 12, while marginTop 0 keeps 8.
     */
    private void applyMargins(View view, BadgeOptionField option) {
        if (option != null) {
            int top, bottom, left, right;
            top = view.getPaddingTop();
            bottom = view.getPaddingBottom();
            left = view.getPaddingLeft();
            right = view.getPaddingRight();

            if (option.marginTop > 0) top = option.marginTop;
            if (option.marginBottom > 0) bottom = option.marginBottom;

            view.setPadding(left, top, right, bottom);
        }
    }

    private void prepareTextView(View customView, String text, BadgeOptionField option) {
        // Text rows are inflated without attaching, so customView is the row itself and this
        // lookup stays within that row.
        TextView textView = customView.findViewById(R.id.text);
        textView.setText(text);

        configureTextView(textView, option);
    }

    private void preparePhotoView(View customView) {
        CacheableExternalImage photo = customView.findViewById(R.id.photo);
        // The photo is requested by the "visitor" kind and the user's numeric id.
        photo.setImageSource("visitor", visitor.id);
    }

    /**
     * Like the other attached rows, customView here is the whole container. With sameLine set, the
     * title fills one view. Otherwise first and last name go into two views that are both styled.
     * Without an option, only the title is set and no styling is applied.
     */
    private void prepareNameView(View customView, BadgeOptionField option) {
        TextView nameFirst = customView.findViewById(R.id.first);
        if (option != null) {
            if (option.sameLine) {
                nameFirst.setText(visitor.title);

                configureTextView(nameFirst, option);
            } else {
                nameFirst.setText(visitor.firstName);

                configureTextView(nameFirst, option);

                TextView nameSecond = customView.findViewById(R.id.second);
                nameSecond.setText(visitor.lastName);
                nameSecond.setVisibility(View.VISIBLE);

                configureTextView(nameSecond, option);
            }
        } else {
            nameFirst.setText(visitor.title);
        }
    }

    private void prepareBarView(UserBadgeDescription description, View customView) {
        final ImageView barImage, qrImage;
        final TextView barCode;

        barImage = customView.findViewById(R.id.bar_code);
        qrImage = customView.findViewById(R.id.qr_code);
        barCode = customView.findViewById(R.id.code);

        // Both turns on both flags, so a Both badge shows the QR image and the bar code block
        // together.
        boolean isQr = description.code == BarCodeType.QR || description.code == BarCodeType.Both;
        boolean isBar = description.code == BarCodeType.Bar || description.code == BarCodeType.Both;

        //Switch views
        qrImage.setVisibility(isQr ? View.VISIBLE : View.GONE);
        customView.findViewById(R.id.wrap_barcode).setVisibility(isBar ? View.VISIBLE : View.GONE);

        //TODO: Заполнить все digit данные по qr коду
        if (isQr) {
            // The QR payload is a fixed 13-slot array. Null strings become "" so every value keeps
            // its position, for example id 42 with no bar code gives ["42","",...].
            String[] textArray = {
                    Long.toString(visitor.id),
                    visitor.barCode == null ? "" : visitor.barCode,
                    visitor.gender == null ? "" : visitor.gender,
                    visitor.firstName == null ? "" : visitor.firstName,
                    visitor.lastName == null ? "" : visitor.lastName,
                    visitor.position == null ? "" : visitor.position,
                    visitor.companyname == null ? "" : visitor.companyname,
                    visitor.countryname == null ? "" : visitor.countryname,
                    visitor.city == null ? "" : visitor.city,
                    Long.toString(visitor.exhibitorId),
                    visitor.email == null ? "" : visitor.email,
                    visitor.phone == null ? "" : visitor.phone,
                    visitor.web == null ? "" : visitor.web
            };
            final String textQR = encodeArray(textArray);
            Log.d(TAG, textQR);
            // The view's size is known only after layout, so drawing waits for the first global
            // layout pass.
            qrImage.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // gets called after layout has been done but before display
                            if (alreadyQrImageView) {
                                try {
                                    // Height is used for both sides, which makes the QR bitmap
                                    // square at the image view's height.
                                    qrImage.setImageBitmap(generateBitmapCode(textQR, BarcodeFormat.QR_CODE, qrImage.getHeight(), qrImage.getHeight()));
                                } catch (WriterException e) {
                                    Log.e(TAG, "on show bar code", e);
                                }
                                // Global layout fires repeatedly. Removing the listener and
                                // clearing the flag makes sure the bitmap is generated only once
                                // per fill.
                                qrImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                alreadyQrImageView = false;
                            }
                        }
                    });
        }
        if (isBar) {
            // The human-readable code is set as text on a white background, then styled from
            // options.bc.
            barCode.setText(visitor.barCode);
            barCode.setBackgroundColor(Color.WHITE);

            configureTextView(barCode, description.options.bc);

            barImage.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // gets called after layout has been done but before display
                            if (alreadyBarImageView) {
                                try {
                                    // CODE_128 is stretched to the image view's full width and
                                    // height.
                                    barImage.setImageBitmap(generateBitmapCode(visitor.barCode, BarcodeFormat.CODE_128, barImage.getWidth(), barImage.getHeight()));
                                } catch (WriterException e) {
                                    Log.e(TAG, "on show bar code", e);
                                }
                                barImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                alreadyBarImageView = false;
                            }
                        }
                    });
        }
    }

    /**
     * Builds a JSON array string with JSONArray handling the escaping, so ["42","AB1"] comes out
     * with its quotes and commas in place.
     */
    private String encodeArray(String[] argv) {
        JSONArray arrayText = new JSONArray();
        for (int i = 0; i < argv.length; i++) {
            arrayText.put(argv[i]);
        }
        return arrayText.toString();
    }

    /**
     * The text is percent-encoded as UTF-8 before encoding, so a payload such as ["42"] is written
     * as %5B%2242%22%5D. The matrix produced at the requested size is copied pixel by pixel into
     * black and white.
     */
    public Bitmap generateBitmapCode(String text, BarcodeFormat format, int imageWith, int imageHeight) throws WriterException {
        MultiFormatWriter writer = new MultiFormatWriter();
        String finalData = null;

        try {
            finalData = URLEncoder.encode(text, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        BitMatrix bm = writer.encode(finalData, format, imageWith, imageHeight);
        Bitmap imageBitmap = null;

        // With a zero width or height no bitmap is made and null is returned, which leaves the
        // image view without an image.
        if (imageHeight > 0 && imageWith > 0) {
            imageBitmap = Bitmap.createBitmap(imageWith, imageHeight, Bitmap.Config.ARGB_8888);

            for (int i = 0; i < imageWith; i++) {//width
                for (int j = 0; j < imageHeight; j++) {//height
                    imageBitmap.setPixel(i, j, bm.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }
        }

        return imageBitmap;
    }
}
