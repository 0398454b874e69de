/*
 * Binds a JSON array of form fields to RecyclerView rows, each row being one text input whose
 * behaviour is chosen by the item's "type". The three recognised types are free text, a numeric
 * counter and a date, the last opening a picker dialog. The date dialog writes the formatted text
 * and the picked day, month, year, and hour and minutes when "is_time" is set, back into the
 * shared items array, so whoever holds that array reads the edits from it. The text and counter
 * binders shown write nothing back. Every row uses one layout and holders are recycled, so each
 * binder resets input type, filters, focusability, click listener and text before filling in its
 * own values.
 */
package com.prinovik.valentinedayvideomaker.theme.text;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.prinovik.valentinedayvideomaker.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextPikerAdapter extends RecyclerView.Adapter<TextPikerAdapter.MyViewHolder> {
    /**
     * Kept by reference and changed in place by the date dialog's Clear and OK buttons, so a
     * caller holding the same array sees those writes.
     */
    public JSONArray items;
    public Activity activity;

    public TextPikerAdapter(JSONArray items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
        try {
            JSONObject json = items.getJSONObject(position);
            String type = json.getString("type");
            // A sentinel that matches none of the three branches below, so a type other than text,
            // counter or date runs no binder.
            char c = 65535;
            // The integer checks only narrow the choice. Each branch still calls equals, so only
            // an exact match sets c. For example, type "text" sets c to 0 and goes to bindText.
            int hashCode = type.hashCode();
            if (hashCode != 3076014) {
                if (hashCode != 3556653) {
                    if (hashCode == 957830652 && type.equals("counter")) {
                        c = 1;
                    }
                } else if (type.equals("text")) {
                    c = 0;
                }
            } else if (type.equals("date")) {
                c = 2;
            }
            if (c == 0) {
                myViewHolder.bindText(json);
            } else if (c == 1) {
                myViewHolder.bindCounter(json);
            } else if (c == 2) {
                myViewHolder.bindDate(json);
            }
        } catch (JSONException e) {
            // A missing "type" key or a non-object entry ends binding for this row here.
            Log.getStackTraceString(e);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // One layout serves all three types; the type is applied at bind time.
        return new MyViewHolder(inflateItemView(viewGroup, R.layout.theme_item_layout_text_picker, viewGroup, false));
    }

    /**
     * One row. timeStepShown lives on the holder, not on the item, so each date dialog resets it
     * when it opens.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public boolean timeStepShown = false;
        public TextInputEditText et_name;
        public TextInputLayout til_name;

        public MyViewHolder(View view) {
            super(view);
            this.et_name = view.findViewById(R.id.et_name);
            this.til_name = view.findViewById(R.id.til_name);
        }

        public void bindText(JSONObject option) {
            this.et_name.setInputType(InputType.TYPE_CLASS_TEXT);
            this.et_name.setFocusableInTouchMode(true);
            this.et_name.setOnClickListener(null);
            try {
                // Only the row at position 0 takes focus when bound.
                if (getAdapterPosition() == 0) {
                    this.et_name.requestFocus();
                }
                this.til_name.setHint(option.getString("label"));
                // An empty "replaced_value" leaves the field empty, so a recycled view shows no
                // text from an earlier row.
                this.et_name.setText("");
                if (!option.getString("replaced_value").isEmpty()) {
                    // Text rows are lowercased before display, and typing goes through
                    // LetterOrSpaceFilter.INSTANCE. Counter and date rows keep their value as stored.
                    this.et_name.setText(option.getString("replaced_value").toLowerCase());
                }
                this.et_name.setFilters(new InputFilter[]{LetterOrSpaceFilter.INSTANCE});
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }
        }

        public void bindCounter(JSONObject option) {
            // Digits only, with the filter list emptied so a letter filter left by an earlier text
            // binding on this recycled view does not block them.
            this.et_name.setInputType(InputType.TYPE_CLASS_NUMBER);
            this.et_name.setFilters(new InputFilter[0]);
            this.et_name.setFocusableInTouchMode(true);
            this.et_name.setOnClickListener(null);
            try {
                this.til_name.setHint(option.getString("label"));
                this.et_name.setText("");
                if (!option.getString("replaced_value").isEmpty()) {
                    this.et_name.setText(option.getString("replaced_value"));
                }
                if (getAdapterPosition() == 0) {
                    this.et_name.requestFocus();
                }
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }
        }

        public void bindDate(final JSONObject option) {
            // Any filter a recycled text row left is cleared so the formatted date text is not
            // filtered.
            this.et_name.setInputType(InputType.TYPE_CLASS_TEXT);
            this.et_name.setFilters(new InputFilter[0]);
            try {
                this.til_name.setHint(option.getString("label"));
                this.et_name.setText("");
                if (!option.getString("replaced_value").isEmpty()) {
                    this.et_name.setText(option.getString("replaced_value"));
                }
                // The field cannot be edited by touch; a tap goes to the click listener below and
                // opens the picker.
                this.et_name.setFocusableInTouchMode(false);
                this.et_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each dialog starts on the date step, even if an earlier dialog for this
                        // holder reached the time step.
                        MyViewHolder.this.timeStepShown = false;
                        View dialogView = LayoutInflater.from(TextPikerAdapter.this.activity).inflate(R.layout.theme_dialog_custom_date_picker, null);
                        final Dialog dialog = new Dialog(TextPikerAdapter.this.activity);
                        dialog.setCancelable(true);
                        dialog.setContentView(dialogView);
                        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        dialog.getWindow().setFlags(16777216, 16777216);
                        // The window background is made transparent so only the dialog layout's
                        // own drawing shows.
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        final DatePicker datePicker = dialog.findViewById(R.id.datePicker);
                        FrameLayout closeButton = dialog.findViewById(R.id.layout_close_dialog);
                        final TimePicker timePicker = dialog.findViewById(R.id.timePicker);
                        TextView cancelButton = dialog.findViewById(R.id.tvCancel);
                        TextView clearButton = dialog.findViewById(R.id.tvClear);
                        TextView okButton = dialog.findViewById(R.id.tvOk);
                        dialog.show();
                        try {
                            // A stored "date" of 0 means no date was saved, so the picker keeps
                            // its default. Month is the 0-based value that OK stores from
                            // DatePicker.getMonth(), so February is stored as 1 and restored as 1.
                            if (option.getInt("date") != 0) {
                                datePicker.updateDate(option.getInt("year"), option.getInt("month"), option.getInt("date"));
                            }
                            // A stored time is restored only when a date is stored too, as OK
                            // saves both together.
                            if (option.getBoolean("is_time") && option.getInt("date") != 0) {
                                // Below API level M the Integer-based hour and minute setters are
                                // used; from M on, setHour and setMinute.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                    timePicker.setCurrentHour(option.getInt("hour"));
                                    timePicker.setCurrentMinute(option.getInt("minutes"));
                                } else {
                                    timePicker.setHour(option.getInt("hour"));
                                    timePicker.setMinute(option.getInt("minutes"));
                                }
                            }
                        } catch (JSONException e) {
                            Log.getStackTraceString(e);
                        }
                        Log.e("JSONObject Robin", closeButton + "");
                        // Close and Cancel both dismiss without writing anything to the field or
                        // the item.
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        clearButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // After Clear, the stored "date" is 0, so the next dialog for this
                                // item restores neither date nor time.
                                MyViewHolder.this.et_name.setText("");
                                dialog.dismiss();
                                try {
                                    // The item is looked up again through getAdapterPosition()
                                    // rather than through the captured option. The write goes
                                    // to whatever item this holder is bound to when the button is
                                    // pressed.
                                    TextPikerAdapter.this.items.getJSONObject(MyViewHolder.this.getAdapterPosition()).put("date", 0);
                                    TextPikerAdapter.this.items.getJSONObject(MyViewHolder.this.getAdapterPosition()).put("month", 0);
                                    TextPikerAdapter.this.items.getJSONObject(MyViewHolder.this.getAdapterPosition()).put("year", 0);
                                } catch (JSONException e) {
                                    Log.getStackTraceString(e);
                                }
                            }
                        });
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Catches any Exception, so an invalid "format" pattern, which
                                // makes SimpleDateFormat throw IllegalArgumentException, leaves
                                // the dialog open with nothing saved.
                                try {
                                    // When a time is needed, the first press switches from the date picker to the time picker
                                    if (MyViewHolder.this.timeStepShown || !option.getBoolean("is_time")) {
                                        // The Calendar starts at the current moment. In the
                                        // date-only branch only year, month and day are set, so
                                        // hour and minute stay at the current clock time and show
                                        // only if "format" includes them.
                                        Calendar calendar = Calendar.getInstance();
                                        if (option.getBoolean("is_time")) {
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                                            } else {
                                                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getHour(), timePicker.getMinute());
                                            }
                                        } else {
                                            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                                        }
                                        // The field shows the date formatted with the item's own
                                        // "format" pattern in the device locale.
                                        MyViewHolder.this.et_name.setText(new SimpleDateFormat(option.getString("format"), Locale.getDefault()).format(calendar.getTime()));
                                        // "replaced_value" takes the exact text shown, so the next
                                        // bind displays it unchanged.
                                        TextPikerAdapter.this.items.getJSONObject(MyViewHolder.this.getAdapterPosition()).put("replaced_value", MyViewHolder.this.et_name.getText().toString());
                                        // Day, month and year are stored as raw picker values for
                                        // the next dialog to restore, separately from the
                                        // formatted text.
                                        TextPikerAdapter.this.items.getJSONObject(MyViewHolder.this.getAdapterPosition()).put("date", datePicker.getDayOfMonth());
                                        TextPikerAdapter.this.items.getJSONObject(MyViewHolder.this.getAdapterPosition()).put("month", datePicker.getMonth());
                                        TextPikerAdapter.this.items.getJSONObject(MyViewHolder.this.getAdapterPosition()).put("year", datePicker.getYear());
                                        if (option.getBoolean("is_time")) {
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                                // The older getters return Integer, unboxed here
                                                // before storing.
                                                TextPikerAdapter.this.items.getJSONObject(MyViewHolder.this.getAdapterPosition()).put("hour", timePicker.getCurrentHour().intValue());
                                                TextPikerAdapter.this.items.getJSONObject(MyViewHolder.this.getAdapterPosition()).put("minutes", timePicker.getCurrentMinute().intValue());
                                            } else {
                                                TextPikerAdapter.this.items.getJSONObject(MyViewHolder.this.getAdapterPosition()).put("hour", timePicker.getHour());
                                                TextPikerAdapter.this.items.getJSONObject(MyViewHolder.this.getAdapterPosition()).put("minutes", timePicker.getMinute());
                                            }
                                        }
                                        // The dialog closes only after every value is written. On
                                        // the time step, the date picker is hidden but keeps the
                                        // date picked earlier.
                                        dialog.dismiss();
                                        return;
                                    }
                                    // First press of OK on a row that needs a time: swap the date
                                    // picker for the time picker and keep the dialog open.
                                    MyViewHolder.this.timeStepShown = true;
                                    datePicker.setVisibility(View.GONE);
                                    timePicker.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    Log.getStackTraceString(e);
                                }
                            }
                        });
                    }
                });
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }
        }
    }

    /**
     * The first argument gives the Context for the inflater and parent gives layout parameters.
     * With attachToRoot false the view comes back unattached, so RecyclerView can add it itself.
     */
    public static View inflateItemView(ViewGroup viewGroup, int resId, ViewGroup parent, boolean attachToRoot) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(resId, parent, attachToRoot);
    }
}
