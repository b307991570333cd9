/*
 * Stand-in for the country code picker, whose served versions need AndroidX. It shows the chosen
 * region with its calling code, looked up through libphonenumber; a tap offers every region.
 */
package com.hbb20;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CountryCodePicker extends TextView {
    private String nameCode = "CH";

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding(0, 0, 16, 0);
        show();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog lists bare region codes in sorted order, whereas the real picker
                // shows country names with flags and search.
                final List<String> regions = new ArrayList<>(PhoneNumberUtil.getInstance().getSupportedRegions());
                Collections.sort(regions);
                new AlertDialog.Builder(getContext())
                        .setItems(regions.toArray(new String[0]), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setCountryForNameCode(regions.get(which));
                            }
                        })
                        .show();
            }
        });
    }

    public void setCountryForNameCode(String code) {
        if (PhoneNumberUtil.getInstance().getCountryCodeForRegion(code.toUpperCase()) != 0) {
            nameCode = code.toUpperCase();
            show();
        }
    }

    public String getSelectedCountryNameCode() {
        return nameCode;
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(nameCode);
    }

    private void show() {
        setText(nameCode + " " + getSelectedCountryCodeWithPlus());
    }
}
