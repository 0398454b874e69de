/*
 * Shows a bottom sheet where the user edits the host activity's JSON entries, one row per entry,
 * and writes the edits back into those same JSON objects. The adapter binds each row by its
 * "type": free text with a letters-only filter, a numeric counter, or a date field. The date field
 * opens a date picker, followed by a time picker when "is_time" is set. A date choice is stored
 * into its entry as soon as the picker's final OK runs. Later, the Done button walks the rows,
 * applies each text entry's "text_transform", saves "replaced_value", joins the values into a
 * summary for the activity, and dismisses the sheet.
 */
package com.prinovik.valentinedayvideomaker.theme.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.prinovik.valentinedayvideomaker.R;
import com.prinovik.valentinedayvideomaker.theme.videomaker.VideoMakerActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextPickerDialogFragment extends BottomSheetDialogFragment {
    /**
     * The host activity. The cast in onCreateView means this sheet works only inside
     * VideoMakerActivity, whose json_array is both read and written by the adapter and by
     * applyTextValues.
     */
    VideoMakerActivity mContext;

    public RecyclerView rvPicker;
    public TextPikerAdapter textpikeradapter;
    public FrameLayout top_bar_close_button, top_bar_done_button;
    /**
     * Summary rebuilt on each applyTextValues call. Every saved value is followed by two spaces.
     */
    StringBuilder textname;


    /**
     * Set by applyTextValues when a laid-out field differs, ignoring case, from its stored value.
     * Nothing here resets it, so once true it stays true for this fragment instance.
     */
    public boolean textChanged = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_text_picker, container, false);
        mContext = (VideoMakerActivity) getActivity();
        //Initialise the views
        rvPicker = view.findViewById(R.id.rvPicker);
        //Create Adapter
        textpikeradapter = new TextPikerAdapter(mContext.json_array, getActivity());

        //Set Layout Manager and Adapter to Recycler view
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), RecyclerView.VERTICAL, false);

        rvPicker.setLayoutManager(mLayoutManager);
        rvPicker.setAdapter(textpikeradapter);

        top_bar_close_button = view.findViewById(R.id.top_bar_close_button);
        top_bar_close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        top_bar_done_button = view.findViewById(R.id.top_bar_done_button);
        top_bar_done_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same layout manager is passed in so applyTextValues can look up the row
                // views it currently holds.
                applyTextValues(mLayoutManager);
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Routes any dismissal of the sheet's dialog, such as a back press or a tap outside,
        // through the fragment's dismiss.
        dismiss();
    }

    /**
     * Reads each row's text from the views the layout manager holds. A position with no laid-out
     * view, for example one scrolled out of sight, is skipped and keeps its stored value. Each row
     * has its own try block, so a JSON or cast error loses only that row and the loop goes on to
     * the next.
     */
    public void applyTextValues(LinearLayoutManager mLayoutManager) {
        textname = new StringBuilder();
        for (int position = 0; position < textpikeradapter.getItemCount(); position++) {
            try {
                LinearLayout linearLayout = (LinearLayout) mLayoutManager.findViewByPosition(position);
                final EditText et_name = (linearLayout != null) ? (EditText) linearLayout.findViewById(R.id.et_name) : null;
                if (et_name != null) {
                    String oldValue = mContext.json_array.getJSONObject(position).getString("replaced_value");
                    // An empty field stores nothing, so replaced_value keeps its earlier text and
                    // the row adds nothing to the summary.
                    if (!et_name.getText().toString().isEmpty()) {
                        String finalString = et_name.getText().toString();
                        // Only text rows are transformed; date and counter rows are saved exactly
                        // as shown. A text_transform other than the three cases leaves the text as
                        // entered.
                        if (mContext.json_array.getJSONObject(position).getString("type").equals("text")) {
                            switch (mContext.json_array.getJSONObject(position).getString("text_transform")) {
                                case "capitalize":
                                    if (finalString != null) {
                                        StringBuilder cs = new StringBuilder(finalString);
                                        int len = cs.length();
                                        boolean nextTitleCase = true;

                                        // Uppercases (title-cases) the first character after each
                                        // whitespace run and lowercases the rest, e.g. "hELLO
                                        // wORLD" becomes "Hello World".
                                        for (int i = 0; i < len; i++) {
                                            char ch = cs.charAt(i);

                                            if (Character.isWhitespace(ch)) {
                                                nextTitleCase = true;
                                            } else if (nextTitleCase) {
                                                nextTitleCase = false;
                                                cs.setCharAt(i, Character.toTitleCase(ch));
                                            } else {
                                                cs.setCharAt(i, Character.toLowerCase(ch));
                                            }
                                        }
                                        finalString = cs.toString();
                                    }
                                    break;

                                case "lowercase":
                                    // toLowerCase and toUpperCase without an argument follow the
                                    // default locale's case rules.
                                    finalString = finalString.toLowerCase();
                                    break;

                                case "uppercase":
                                    finalString = finalString.toUpperCase();
                                    break;
                            }
                        }

                        // For example, values "one" and "two" produce the summary "one  two  ",
                        // including a trailing double space.
                        textname.append(finalString + "  ");
                        // Writing into mContext.json_array also changes the adapter's items,
                        // because the adapter was built from that same array reference.
                        mContext.json_array.getJSONObject(position).put("replaced_value", finalString);

                    }

                    // Compares the raw field text, not the transformed string, so a change in
                    // letter case alone does not count. Clearing a field whose old value was
                    // non-empty does count, even though replaced_value is left unchanged.
                    if (!et_name.getText().toString().equalsIgnoreCase(oldValue)) {
                        textChanged = true;
                    }
                }


            } catch (Exception ex) {
                Log.e("TextPickerDialog", Log.getStackTraceString(ex));
            }
        }

        // Hides the activity's add-text control and shows the summary view with the joined values
        // instead.
        mContext.add_text.setVisibility(View.GONE);
        mContext.ll_selected_text.setVisibility(View.VISIBLE);
        mContext.txt_text_name.setText(""+textname.toString());
        dismiss();
    }

    /**
     * Holds the entries as a JSONArray. In this fragment that is the host's json_array, so the
     * date dialog writes its picked parts straight into the host's data.
     */
    public class TextPikerAdapter extends RecyclerView.Adapter<TextPikerAdapter.MyViewHolder> {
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
        public void onBindViewHolder(MyViewHolder holder, int position) {
            try {
                JSONObject json = items.getJSONObject(position);
                // A type other than text, date or counter leaves the row as its recycled holder
                // was last bound.
                switch (json.getString("type")) {
                    case "text":
                        holder.bindText(json);
                        break;

                    case "date":
                        holder.bindDate(json);
                        break;

                    case "counter":
                        holder.bindCounter(json);
                        break;

                }
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // attach is false because RecyclerView adds the row view to the list itself.
            View view = inflateItemView(viewGroup, R.layout.theme_item_layout_text_picker, viewGroup, false);
            return new MyViewHolder(view);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextInputEditText et_name;
            public TextInputLayout til_name;
            /**
             * Records whether the date dialog's first OK has already switched to the time step. It
             * is reset each time the dialog opens.
             */
            public boolean showingTimePicker = false;

            public MyViewHolder(View view) {
                super(view);
                et_name = view.findViewById(R.id.et_name);
                til_name = view.findViewById(R.id.til_name);
            }

            public void bindCounter(final JSONObject option) {
                // Holders are recycled across row types, so each bind resets the input type,
                // filters, focusability and click listener another type may have left behind. For
                // example, bindText's letters-only filter would otherwise block the digits typed
                // here.
                et_name.setInputType(InputType.TYPE_CLASS_NUMBER);
                et_name.setFilters(new InputFilter[0]);
                et_name.setFocusableInTouchMode(true);
                et_name.setOnClickListener(null);
                try {
                    til_name.setHint(option.getString("label"));
                    // Cleared first so a recycled row never shows the previous entry's text when
                    // this entry has no value.
                    et_name.setText("");
                    if (!option.getString("replaced_value").isEmpty()) {
                        et_name.setText(option.getString("replaced_value"));
                    }

                    // Only the row at position 0 requests focus, so the first field is the one
                    // active when the sheet opens.
                    if (getAdapterPosition() == 0) {
                        et_name.requestFocus();
                    }

                } catch (JSONException e) {
                    Log.getStackTraceString(e);
                }
            }

            public void bindDate(final JSONObject option) {
                et_name.setInputType(InputType.TYPE_CLASS_TEXT);
                et_name.setFilters(new InputFilter[0]);
                try {
                    til_name.setHint(option.getString("label"));

                    et_name.setText("");
                    if (!option.getString("replaced_value").isEmpty()) {
                        et_name.setText(option.getString("replaced_value"));
                    }

                    // Not focusable by touch, so a tap reaches the click listener and opens the
                    // picker dialog instead of editing the text.
                    et_name.setFocusableInTouchMode(false);
                    et_name.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Each opening starts at the date step, even if an earlier dialog was
                            // left at the time step.
                            showingTimePicker = false;
                            final View dialogView = LayoutInflater.from(activity).inflate(R.layout.theme_dialog_custom_date_picker, null);

                            final Dialog dialog = new Dialog(activity);
                            dialog.setCancelable(true);
                            dialog.setContentView(dialogView);

                            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            dialog.getWindow().setFlags(16777216, 16777216);
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


                            final DatePicker datePicker = dialog.findViewById(R.id.datePicker);
                            final FrameLayout layout_close_dialog = dialog.findViewById(R.id.layout_close_dialog);
                            final TimePicker timePicker = dialog.findViewById(R.id.timePicker);
                            final TextView tvCancel = dialog.findViewById(R.id.tvCancel);
                            final TextView tvClear = dialog.findViewById(R.id.tvClear);
                            final TextView tvOk = dialog.findViewById(R.id.tvOk);

                            dialog.show();
                            try {
                                // A date of 0 marks that no choice is saved, since Clear writes 0,
                                // so the picker keeps its default of today. The month is stored
                                // 0-based, as DatePicker uses it.
                                if (option.getInt("date") != 0) {
                                    datePicker.updateDate(option.getInt("year"), option.getInt("month"), option.getInt("date"));
                                }

                                if (option.getBoolean("is_time")) {
                                    // The time is preset only when one was saved, which OK does
                                    // together with a non-zero date.
                                    if (option.getInt("date") != 0) {
                                        // setHour and setMinute exist from API 23 on; older
                                        // versions use the current-hour and current-minute
                                        // setters.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                            timePicker.setCurrentHour(option.getInt("hour"));
                                            timePicker.setCurrentMinute(option.getInt("minutes"));
                                        } else {
                                            timePicker.setHour(option.getInt("hour"));
                                            timePicker.setMinute(option.getInt("minutes"));
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                Log.getStackTraceString(e);
                            }

                            Log.e("JSONObject Alex", "" + layout_close_dialog);


                            // Closing or cancelling dismisses without touching the field or the
                            // stored parts.
                            layout_close_dialog.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });


                            tvCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            tvClear.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Empties the field and zeroes the stored date parts so the
                                    // next opening has no preset. Hour and minutes stay stored,
                                    // but they are preset only when the date is non-zero.
                                    et_name.setText("");
                                    dialog.dismiss();
                                    try {
                                        items.getJSONObject(getAdapterPosition()).put("date", 0);
                                        items.getJSONObject(getAdapterPosition()).put("month", 0);
                                        items.getJSONObject(getAdapterPosition()).put("year", 0);
                                    } catch (JSONException e) {
                                        Log.getStackTraceString(e);
                                    }
                                }
                            });

                            tvOk.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    try {
                                        // First press switches from the date picker to the time picker
                                        if (!showingTimePicker && option.getBoolean("is_time")) {
                                            // Returning here means the values are read and saved
                                            // only on the second OK.
                                            showingTimePicker = true;
                                            datePicker.setVisibility(View.GONE);
                                            timePicker.setVisibility(View.VISIBLE);
                                            return;
                                        }
                                        // The calendar starts at the current instant, so only the
                                        // fields set below change. Seconds keep their current
                                        // value, and for a date-only entry so do the hour and
                                        // minute.
                                        Calendar calendar = Calendar.getInstance();

                                        int hour, minute;
                                        int year, month, day;
                                        if (option.getBoolean("is_time")) {

                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                                year = datePicker.getYear();
                                                month = datePicker.getMonth();
                                                day = datePicker.getDayOfMonth();
                                                hour = timePicker.getCurrentHour();
                                                minute = timePicker.getCurrentMinute();
                                                calendar.set(year, month, day, hour, minute);
                                            } else {
                                                year = datePicker.getYear();
                                                month = datePicker.getMonth();
                                                day = datePicker.getDayOfMonth();
                                                hour = timePicker.getHour();
                                                minute = timePicker.getMinute();

                                                calendar.set(year, month, day, hour, minute);
                                            }
                                        } else {
                                            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                                        }

                                        // The entry's "format" is a SimpleDateFormat pattern
                                        // applied in the default locale. The formatted string
                                        // becomes the row text, which applyTextValues later saves
                                        // as replaced_value.
                                        SimpleDateFormat dateFormat = new SimpleDateFormat(option.getString("format"), Locale.getDefault());
                                        et_name.setText(dateFormat.format(calendar.getTime()));
                                        // Stores the raw picker values so the next opening can
                                        // preset both pickers. The month again is 0-based.
                                        items.getJSONObject(getAdapterPosition()).put("date", datePicker.getDayOfMonth());
                                        items.getJSONObject(getAdapterPosition()).put("month", datePicker.getMonth());
                                        items.getJSONObject(getAdapterPosition()).put("year", datePicker.getYear());
                                        if (option.getBoolean("is_time")) {

                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                                items.getJSONObject(getAdapterPosition()).put("hour", timePicker.getCurrentHour());
                                                items.getJSONObject(getAdapterPosition()).put("minutes", timePicker.getCurrentMinute());
                                            } else {
                                                items.getJSONObject(getAdapterPosition()).put("hour", timePicker.getHour());
                                                items.getJSONObject(getAdapterPosition()).put("minutes", timePicker.getMinute());
                                            }
                                        }
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        // If any step above throws, dismiss is skipped and the
                                        // dialog stays open.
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

            public void bindText(JSONObject option) {
                et_name.setInputType(InputType.TYPE_CLASS_TEXT);
                et_name.setFocusableInTouchMode(true);
                et_name.setOnClickListener(null);
                try {
                    if (getAdapterPosition() == 0) {
                        et_name.requestFocus();
                    }

                    til_name.setHint(option.getString("label"));
                    et_name.setText("");
                    if (!option.getString("replaced_value").isEmpty()) {
                        // Stored text is shown lowercased. applyTextValues applies text_transform
                        // again when the sheet is saved.
                        et_name.setText(option.getString("replaced_value").toLowerCase());
                    }
                    // Installed after setText because TextView also runs filters on setText. This
                    // way the stored value is shown in full, and only later edits are limited to
                    // letters and spaces.
                    et_name.setFilters(new InputFilter[]{LetterOrSpaceFilter.INSTANCE});
                } catch (JSONException e) {
                    Log.getStackTraceString(e);
                }
            }
        }

        /**
         * Inflates with the given view group's context, so the row picks up that group's theme.
         */
        public View inflateItemView(ViewGroup viewGroup, int resId, ViewGroup parent, boolean attach) {
            LayoutInflater mInflater = LayoutInflater.from(viewGroup.getContext());
            return mInflater.inflate(resId, parent, attach);
        }
    }
}
