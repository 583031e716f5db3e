package com.teldelor.demo;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.teldelor.demo.activities.MainActivity;
import com.teldelor.demo.models.menu.ApplicationMenu;

import org.junit.Test;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * My badge, scanning badges and sending the scans, and registering as a visitor.
 */
public class BadgesTest extends AppTestBase {

    private static List<String> texts(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return into;
        }
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    private static String decode(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void myBadgeShowsTheServerLayoutTheFieldsAndTheQrCode() throws Exception {
        MainActivity main = logIn("lucy@builders.example", "lucy123");
        main.navButtonClicked(ApplicationMenu.UserBadge);
        waitFor(() -> main.findViewById(R.id.badge_name) != null
                && "VISITOR".equals(((TextView) main.findViewById(R.id.badge_name)).getText().toString()));
        ViewGroup content = (ViewGroup) main.findViewById(R.id.content_wrap);

        assertEquals("[Lucy, Gray, Buyer, Gray Builders, United Kingdom]", texts(content, new ArrayList<>()).toString());
        ImageView qr = (ImageView) main.findViewById(R.id.qr_code);
        waitFor(() -> qr.getDrawable() != null);
        String json = URLDecoder.decode(decode(qr), "utf-8");
        assertTrue(json, json.startsWith("[\"506\",\"V000506\",\"Mrs.\",\"Lucy\",\"Gray\",\"Buyer\",\"Gray Builders\""));
        assertEquals(View.GONE, main.findViewById(R.id.wrap_barcode).getVisibility());
    }
}
