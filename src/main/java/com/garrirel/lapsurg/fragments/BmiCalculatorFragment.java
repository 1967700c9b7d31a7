/*
 * Calculates body mass index from a typed weight and a height. The height either comes from a text
 * field, with its unit chosen in a spinner, or from separate feet and inch spinners. The spinner
 * listeners store their choices in fields (selected, isFeet/intFeet, isInch/intInch). Tapping
 * calculate runs validData, which reads those fields and sets isManual. calculateBmi then converts
 * the height to metres, divides the weight by the height squared, shows a category label and
 * displays the result rounded to one decimal.
 */
package com.garrirel.lapsurg.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garrirel.lapsurg.Fonts;
import com.garrirel.lapsurg.R;
import com.garrirel.lapsurg.adapter.OnFragmentChange;
import com.garrirel.lapsurg.util.Common;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class BmiCalculatorFragment extends Fragment {


    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public BmiCalculatorFragment() {

    }

    private FragmentActivity context;
    private TextView currentlyTxt, resultText, msgTxt, calculate;
    private EditText heightEdit, weightEdit;
    private Spinner spinner, spinnerheightFeet, spinnerheightInch;
    /**
     * Unit spinner position: calculateBmi treats 0 as inches and 1 as centimetres for the typed
     * height.
     */
    private int selected;
    private Fonts fonts;
    /**
     * True only when a real value is chosen (position above 0); the inch value "0" still counts as
     * chosen.
     */
    boolean isFeet, isInch;
    int intFeet, intInch;
    /**
     * Exact conversions: 1 ft = 0.3048 m and 1 in = 0.0254 m.
     */
    final float ONE_FEET_IN_METER = 0.3048f;
    final float ONE_INCH_IN_METER = 0.0254f;
    /**
     * Recomputed by validData on every calculation; true when the height text field holds anything
     * other than spaces.
     */
    boolean isManual;
    /**
     * Index 0 of each array is a placeholder label; the listeners never parse it as a number.
     */
    String[] feet = {"Feet", "4", "5", "6", "7"};
    String[] inch = {"Inch", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bmi_calculator, null);
        context = getActivity();
        spinner = (Spinner) view.findViewById(R.id.spinner);
        spinnerheightFeet = (Spinner) view.findViewById(R.id.spinnerheightFeet);
        spinnerheightInch = (Spinner) view.findViewById(R.id.spinnerHeightInch);
        heightEdit = (EditText) view.findViewById(R.id.inchesCm);
        weightEdit = (EditText) view.findViewById(R.id.kilogramEdit);
        currentlyTxt = (TextView) view.findViewById(R.id.message);
        resultText = (TextView) view.findViewById(R.id.circleTextview);
        msgTxt = (TextView) view.findViewById(R.id.message2);
        calculate = (TextView) view.findViewById(R.id.calulateButton);
        fonts = Fonts.getInstance(context);

        calculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calculateBmi();


            }
        });

        // Entries come from a resource array, and the chosen position is stored in selected.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.textview_item, context.getResources().getStringArray(R.array.spineerItem));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        ArrayAdapter<String> adapterHeightFeet = new ArrayAdapter<String>(context, R.layout.spiner_item, feet);
        adapterHeightFeet.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerheightFeet.setAdapter(adapterHeightFeet);
        ArrayAdapter<String> adapterHeightInch = new ArrayAdapter<String>(context, R.layout.spiner_item, inch);
        adapterHeightInch.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerheightInch.setAdapter(adapterHeightInch);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                selected = position;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerheightFeet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "Feet" label, which Integer.parseInt would reject, so it is
                // recorded as no choice with value 0.
                if (position == 0) {
                    isFeet = false;
                    intFeet = 0;
                } else {
                    isFeet = true;
                    // For example, position 2 maps to "5", giving intFeet = 5.
                    intFeet = Integer.parseInt(feet[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerheightInch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    isInch = false;
                    intInch = 0;
                } else {
                    isInch = true;
                    intInch = Integer.parseInt(inch[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        } );

        return view;
    }

    private void inItFont(View view)
    {
        Typeface regular=fonts.getRegular();
        Typeface semi=fonts.getSemiBold();

        heightEdit.setTypeface(regular);
        weightEdit.setTypeface(regular);
        resultText.setTypeface(semi);
        msgTxt.setTypeface(Typeface.createFromAsset(context.getAssets(),"segoeuib.ttf"));
        currentlyTxt.setTypeface(regular);
        calculate.setTypeface(regular);
        ((TextView)view.findViewById(R.id.headingOne)).setTypeface(regular);
        ((TextView)view.findViewById(R.id.headingtwo)).setTypeface(regular);



    }


    @Override
    public void onStart() {
        super.onStart();

        ((OnFragmentChange) context).setHeaderText("BMI Calculator", false);
    }


    /**
     * Returns true in two cases only: feet and inch both chosen with the height field empty, or no
     * feet chosen with a numeric height typed. Each failure shows a toast.
     */
    private boolean validData() {
        Boolean ifValid = false;




        // Spaces are stripped, so a field holding only spaces counts as empty.
        if (!heightEdit.getText().toString().replaceAll(" ", "").equals("")) {
            isManual = true;
        } else {
            isManual = false;
        }
        if (weightEdit.getText().toString().replaceAll(" ", "").equals("")) {
            Toast.makeText(getActivity(), "Please fill Weight.", Toast.LENGTH_SHORT).show();
            ifValid = false;

        } else {
            // Accepts an optional sign, digits and at most one dot followed by at least one digit:
            // "70", "70.5" and ".5" pass, while "70." and "1e2" fail. Negative values pass here
            // and are caught by the next check.
            if (!weightEdit.getText().toString().matches("[-+]?[0-9]*\\.?[0-9]+")) {
                Toast.makeText(getActivity(), "Please fill Correct Weight.", Toast.LENGTH_SHORT).show();
                ifValid = false;

            } else if (RoundTo1Decimals(Float.parseFloat(weightEdit.getText().toString())) <= 0) {
                Common.showToast(context,"Weight must be greater than 0.0");

            } else {
                // Spinner path: inches must also be chosen, and a typed height at the same time is
                // refused.
                if (isFeet) {
                    if (!isInch) {

                        if (isManual) {
                            Toast.makeText(getActivity(), "Only one height is acceptable.", Toast.LENGTH_SHORT).show();
                            ifValid = false;
                        } else {
                            Toast.makeText(getActivity(), "Please fill height dimension.", Toast.LENGTH_SHORT).show();
                            ifValid = false;
                        }
                    } else {
                        if (isManual) {
                            Toast.makeText(getActivity(), "Only one height is acceptable.", Toast.LENGTH_SHORT).show();
                            ifValid = false;

                        } else {
                            ifValid = true;

                        }
                    }

                } else {
                    if (isManual) {

                        // Only the format is checked here; the minimum height for each unit is
                        // enforced in calculateBmi.
                        if (!heightEdit.getText().toString().matches("[-+]?[0-9]*\\.?[0-9]+")) {
                            Toast.makeText(getActivity(), "Please fill Correct Height.", Toast.LENGTH_SHORT).show();
                            return false;

                        } else {
                            ifValid = true;

                        }
                    } else {
                        Toast.makeText(getActivity(), "Please fill height.", Toast.LENGTH_SHORT).show();
                        ifValid = false;

                    }
                }
            }
        }




        return ifValid;
    }

    private void calculateBmi() {
        boolean ifHeight = false;

        if (validData()) {
            Log.e("all clearde", "yess");
            float height=0,weight;
            // Height is parsed from the text field only on the manual path; on the spinner path it
            // stays 0 and is not used.
            if (isManual)
                height = RoundTo1Decimals(Float.parseFloat(heightEdit.getText().toString()));
            weight = RoundTo1Decimals(Float.parseFloat(weightEdit.getText().toString()));
            float h = 0;
            // Inches, with a minimum of 40: for example, 65 in × 0.0254 gives 1.651 m.
            if (isManual && selected == 0) {
                if(height<40){
                    Common.showToast(context,"Height must not be less than 40 inch.");
                    ifHeight=false;
                }else {

                    h = height * ONE_INCH_IN_METER;
                    ifHeight = true;
                }

            } else if (isManual && selected == 1) {

                // Centimetres, with a minimum of 100: for example, 170 cm × 0.01 gives 1.7 m.
                if(height<100){
                    Common.showToast(context,"Height must not be less than 100 cm.");
                    ifHeight=false;
                }else {
                    h = height * 0.01f;

                    ifHeight = true;
                }
            } else {
                // Spinner height, for example 5 ft 7 in: 5 × 0.3048 + 7 × 0.0254 = 1.524 + 0.1778
                // = 1.7018 m.
                h = intFeet * ONE_FEET_IN_METER + intInch * ONE_INCH_IN_METER;
                ifHeight = true;
            }
            Common.hideSoftKeyBoard(context);

            if (ifHeight) {
                // For example, 70 kg at 1.7018 m gives 70 / 2.8961 ≈ 24.17, which falls in
                // Overweight.
                float result = weight / (h * h);

                try {
                    // Each band's upper bound is exclusive, so exactly 23.50 is labelled
                    // Overweight, not Normal.
                    if (result < 18.50) {
                        msgTxt.setText("Underweight");

                    } else if (result < 23.50) {
                        msgTxt.setText("Normal");

                    } else if (result < 27.50) {
                        msgTxt.setText("Overweight");

                    } else if (result < 37.50) {
                        msgTxt.setText("Obese");
                    } else if (result < 50.00) {
                        msgTxt.setText("Morbidly Obese");
                    } else if (result < 60.00) {
                        msgTxt.setText("Super  Obese");

                    } else
                        msgTxt.setText("Super Super Obese");

                    currentlyTxt.setVisibility(View.VISIBLE);
                    // The raw BMI is rounded only for display; the category above uses the
                    // unrounded value.
                    resultText.setText(String.valueOf(RoundTo1Decimals(result)));
                    hideSoftKeyBoard();

                }
                catch (ArithmeticException e)
                {
                    Toast.makeText(getActivity(), "Height must be greater than 0.0", Toast.LENGTH_SHORT).show();

                }
            }
        }
    }

    public void hideSoftKeyBoard() {
        // When no view has focus, there is no window token to pass, so nothing is done.
        View focusedView = context.getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Formats with at most one fraction digit and parses the text back: 24.17 becomes "24.2" →
     * 24.2f, and 70.0 becomes "70" with the trailing zero dropped. DecimalFormat's default
     * HALF_EVEN rounding applies.
     */
    public float RoundTo1Decimals(float val) {
        // Fixed '.' separator so the formatted text can be parsed back on any locale
        DecimalFormat df1 = new DecimalFormat("###.#", DecimalFormatSymbols.getInstance(Locale.US));
        return Float.valueOf(df1.format(val));
    }
}
