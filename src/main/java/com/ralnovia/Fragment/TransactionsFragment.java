/*
 * Shows one month of a user's money movements: totals for income, expense and balance, a combined
 * chart of daily income bars and an expense line, and a list of either incomes or expenses picked
 * by two tab buttons. Choosing a month computes two millisecond ranges, a calendar month for
 * expenses and a 25th-to-25th span for incomes, and loadAllData then posts requests through
 * sendRequest. Replies are routed by a request-type string into handleResponse, which fills
 * incomeItems, expenseItems or transactionItems and redraws the views. Tapping a row opens a
 * dialog that posts a category and note for that entry, then reloads the tab being shown.
 */
package com.ralnovia.Fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.ralnovia.R;
import app.model.LabeledItem;
import app.model.Expense;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.AmountFormatter;
import app.util.DateUtils;
import app.util.KeyboardUtils;
import app.util.MonthYearPickerFragment;
import app.adapter.ExpenseRowAdapter;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

import com.ralnovia.Activity.MainActivity;
import com.ralnovia.app.AppController;
import com.github.mikephil.charting.charts.CombinedChart;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the three buttons and as the category spinner's selection
 * listener, so onClick and onItemSelected are dispatched here by view id and position.
 */
public class TransactionsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Static, so one value is shared by every instance of this fragment; set in onAttach and again
     * in onCreateView, and used for loaders, messages and resources.
     */
    static Context appContext;
    static SharedPreferences appPrefs;
    TextView balanceText;
    TextView incomeText;
    TextView expenseText;
    Button incomeButton;
    Button expenseButton;
    /**
     * Static, so the month picker callback and setCurrentMonth write the same button; it shows the
     * chosen month as a three-letter name and year.
     */
    static Button dateSelectorButton;
    ListView transactionListView;
    ExpenseRowAdapter transactionAdapter;
    /**
     * Day count of the selected month, set by setDaysInMonth; it decides how many chart entries
     * and x-axis labels are built.
     */
    int daysInMonth;
    String userId;
    /**
     * After setMonthRange and setDateRange these four range fields hold epoch milliseconds as
     * strings; if a parse fails they keep the date text built before the parse.
     */
    String expenseEndDate;
    String incomeEndDate;
    String expenseStartDate;
    String incomeStartDate;
    /**
     * Per-date totals from the summary reply, merged so each formatted date appears once; the
     * chart reads them by day index.
     */
    ArrayList<Expense> incomeItems = new ArrayList<>();
    ArrayList<Expense> expenseItems = new ArrayList<>();
    /**
     * Rows of the shown list, replaced on each list reply; the edit dialog and updateOtherSms
     * index into it by list position.
     */
    ArrayList<Expense> transactionItems = new ArrayList<>();
    private CombinedChart summaryChart;
    /**
     * True while the income tab is shown; it picks which list is refetched after a saved edit and
     * which type label the dialog shows.
     */
    boolean showingIncome = false;
    LinearLayout noRecordLayout;
    /**
     * Set by setCurrentMonth from the device clock when the view is created.
     */
    private static int currentYear;
    private static int currentMonth;
    private static int currentDay;

    Dialog editSmsDialog;
    TextView smsMessageText;
    TextView smsSenderText;
    TextView smsDateText;
    TextView smsTypeText;
    TextView smsAmountText;
    Button saveButton;
    EditText noteInput;
    Spinner categorySpinner;
    /**
     * Id of the category picked in the dialog's spinner; reset to an empty string each time the
     * dialog opens, so saveOtherSmsNote can tell that nothing was picked yet.
     */
    String selectedCategoryId =null;
    /**
     * Categories behind the spinner, in the same order as its entries, so a spinner position maps
     * straight to an index here.
     */
    ArrayList<LabeledItem> categoryList = new ArrayList<>();
    /**
     * Linear search for the first item whose formatted date equals inDate; returns its index, or
     * -1 when none matches or the list is empty.
     */
    private int findItemIndexByDate(String inDate, ArrayList<Expense> items) {
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items == null)
                continue;
            if (items.get(i).getInDate().equals(inDate)) {
                index = i;
                break;
            }
        }
        return index;
    }


    // One entry per day index; days without income get a zero entry.
    private ArrayList<BarEntry> buildIncomeEntries(ArrayList<BarEntry> incomeEntries) {

        int flg=0;
        for (int i = 0; i < daysInMonth; i++) {
            flg = 0;
            for (int j = 0; j < incomeItems.size(); j++) {
                // Reads the first two characters of the formatted date as a number and compares
                // them with the day index i; an item whose date text starts with 07 and whose
                // amount is 250 gives BarEntry(7, 250f), and break stops at the first match.
                if (i == Integer.parseInt(incomeItems.get(j).getInDate().substring(0, 2))) {
                    incomeEntries.add(new BarEntry(i, Float.parseFloat(incomeItems.get(j).getAmount())));
                    flg = 1;
                    break;
                }
            }
            // No item matched this index, so a zero bar keeps exactly one entry per index from 0
            // to daysInMonth - 1.
            if (flg == 0) {
                incomeEntries.add(new BarEntry(i, 0));
            }

        }
        return incomeEntries;
    }
    /**
     * Fills the dialog's spinner with the upper-cased names of the income or expense categories,
     * followed by the add-category text as a hint entry, and starts with the hint selected.
     */
    private void setupCategorySpinner(Spinner categorySpinner, String categoryType) {
        // Initializing an ArrayAdapter
        final ArrayAdapter dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item) {
            // The last adapter entry is the add-category text; reporting one fewer hides it from
            // the dropdown while the spinner can still be set to that position.
            @Override
            public int getCount() {
                return super.getCount() - 1; // you don't display last item. It is used as hint.
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // When the closed spinner shows the hidden last position, its text is cleared and
                // the same string is set as a hint, so it reads as a prompt rather than a value.
                if (position == getCount()) {
                    ((TextView) v.findViewById(android.R.id.text1)).setText("");
                    ((TextView) v.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
                }

                return v;
            }
        };

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categoryList.clear();

        // A case-insensitive match on income picks the income categories; any other type picks the
        // expense ones. Either is copied into a new list.
        if (categoryType.toLowerCase().equalsIgnoreCase("income"))
            categoryList = new ArrayList<LabeledItem>(Home.incomeCategories);
        else
            categoryList = new ArrayList<LabeledItem>(Home.expenseCategories);

        for (int i = 0; i < categoryList.size(); i++)
            dataAdapter.add((categoryList.get(i).getName()).toUpperCase());
        // Added last so it becomes the hidden hint entry that getCount leaves out.
        dataAdapter.add(getResources().getString(R.string.add_category));

        // attaching data adapter to spinner
        categorySpinner.setAdapter(dataAdapter);
        // getCount is already one less than the entries added, so this index is the hint: with
        // three categories the adapter holds four strings, getCount returns 3 and position 3 is
        // the hint.
        categorySpinner.setSelection(dataAdapter.getCount());
        // onItemSelected ignores the hint entry, so only a real category sets selectedCategoryId.
        categorySpinner.setOnItemSelectedListener(this);
    }

    /**
     * Sends keyValuePair as form fields to the given API path with the given HTTP method and hands
     * a parsed JSON reply to handleResponse tagged with requestType; when offline it only shows
     * the connection-lost message and sends nothing.
     */
    private void sendRequest(String apiName, final Map<String, String> keyValuePair, final String requestType, int type) {
        if (AppConstants.appUtils.isOnline(appContext)) {
            String url = "https://www.server.example/ralnovia/api/" + apiName;
            StringRequest postReq = new StringRequest(type, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("response of activation ", response.toString());
                            try {
                                JSONObject objs = new JSONObject(response.toString());
                                // requestType is the only thing that tells handleResponse which
                                // data this reply holds.
                                handleResponse(objs, requestType);
                            } catch (JSONException e) {
                                // A body that is not JSON shows a generic failure and hides the
                                // loader here, because handleResponse, which hides it otherwise,
                                // is never reached.
                                e.printStackTrace();
                                AppConstants.appUtils.showMessage(getActivity(), getResources().getString(R.string.msg_request_failed), "error");
                                AppUtils.hideLoader();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("volley", "Error: " + error.getMessage());
                    error.printStackTrace();
                    if (error instanceof NoConnectionError) {
                        AppConstants.appUtils.showMessage(getActivity(), error.getLocalizedMessage(), "error");
                    }
                    NetworkResponse response = error.networkResponse;
                    // Server errors that carry a body are parsed as JSON and go through
                    // handleResponse, so the server's own errors object or failed result is shown
                    // like a normal reply.
                    if (error instanceof ServerError && response != null) {
                        try {
                            JSONObject res;
                            // Decodes the body with the charset named in the response headers,
                            // falling back to UTF-8 when none is declared.
                            String responseDetail = new String(response.data, HttpHeaderParser
                                    .parseCharset(response.headers, "utf-8"));
                            res = new JSONObject(responseDetail.toString());
                            handleResponse(res, requestType);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException je) {
                            je.printStackTrace();
                            AppConstants.appUtils.showMessage(getActivity(), getResources().getString(R.string.msg_request_failed), "error");
                            AppUtils.hideLoader();
                        }
                    } else {
                        // Any other failure, such as a timeout or an error without a body, shows
                        // the error text and hides the loader.
                        AppConstants.appUtils.showMessage(getActivity(), error.getLocalizedMessage(), "error");
                        AppUtils.hideLoader();
                    }
                }
            }) {

                // set headers
                @Override
                public Map<String, String> getHeaders() {
                    // Asks the server for a JSON reply; the body is still read as a plain string
                    // and parsed by the listeners.
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {

                    // The caller's map is returned as the request's form parameters; Volley
                    // encodes them into the POST body.
                    Map<String, String> jsonparams = new HashMap<String, String>();
                    jsonparams = keyValuePair;
                    return jsonparams;
                }
            };
            // Queued on the app-wide request queue; Volley delivers replies on the main thread,
            // where the listeners touch views directly.
            AppController.getInstance().addToRequestQueue(postReq);
            // The timeout is 30,000 ms with no retry, so an update is never posted twice.
            postReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));

        } else {
            // Nothing is queued offline, so no reply arrives and no list or total changes.
            AppConstants.appUtils.showConnectionLost(appContext);

        }
    }

    /**
     * Dispatches a JSON reply by requestType. The loader is hidden first so every path, including
     * early returns and caught JSON errors, leaves it hidden. An errors object takes priority over
     * result; otherwise a result equal to success in any case fills data for the matching request,
     * and any other result shows a message or empties the list.
     */
    private void handleResponse(JSONObject responses, String requestType) {
        AppUtils.hideLoader();
        try {

            if (responses.has("errors")) {
                // Each key of errors is expected to map to an array of messages; only the first
                // message of each is kept, joined by newlines, so
                // {"amount":["Required"],"notes":["Too long"]} shows Required and Too long on two
                // lines, in the order the key iterator gives.
                JSONObject errors = new JSONObject(responses.getString("errors").toString());
                String err = null;
                Iterator iter = errors.keys();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    try {
                        JSONArray er = new JSONArray(errors.get(key).toString());
                        if (err != null) {
                            err += "\n" + er.get(0).toString();
                        } else {
                            err = er.get(0).toString();
                        }
                    } catch (JSONException e) {
                        //not an JSONArray
                    }
                }
                // If no value was an array, err is still null when it is shown.
                AppConstants.appUtils.showMessage(appContext, err, "error");
                return;
            }
            // getString throws when result is missing; that JSONException lands in the outer catch
            // and only prints the stack trace.
            if (responses.getString("result").equalsIgnoreCase("success")) {

              if (requestType.equalsIgnoreCase("callTogetUserAmount")) {
                    JSONObject jsonObject = new JSONObject(responses.getString("data").toString());
                    jsonObject.getString("totalBalance");
                    String totalExpenses     = jsonObject.getString("totalExpenseOfCurrentMonth");
                    String totalIncome     = jsonObject.getString("totalIncomeOfCurrentMonth");
                    // Empty text or the literal string null from the server falls back to 000
                    // before formatting.
                    if (totalIncome != null && totalIncome.length() > 0 && !totalIncome.equalsIgnoreCase("null"))
                        incomeText.setText(totalIncome);
                    else
                        incomeText.setText("000");

                    incomeText.setText(AmountFormatter.formatAmount(incomeText.getText().toString()));
                    if (totalExpenses != null && totalExpenses.length() > 0 && !totalExpenses.equalsIgnoreCase("null"))
                        expenseText.setText(totalExpenses);
                    else
                        expenseText.setText("000");
                    expenseText.setText(AmountFormatter.formatAmount(expenseText.getText().toString()));
                    // Balance is worked out from the formatted texts with commas stripped so
                    // Float.parseFloat accepts them: texts reading 1,500 and 200 give 1500 - 200 =
                    // 1300.0, which is then formatted again.
                    float calcBalance = Float.parseFloat((incomeText.getText().toString()).replaceAll(",", "")) - Float.parseFloat((expenseText.getText().toString()).replaceAll(",", ""));
                    balanceText.setText("" + calcBalance);
                    balanceText.setText(AmountFormatter.formatAmount(balanceText.getText().toString()));
                    // Amounts are merged per formatted date, so each date appears once. Two
                    // incomes of 200 and 300 on the same date become one item of 500.0. Sums use
                    // Float.parseFloat, as the chart does, so decimal amounts merge too.
                    JSONArray items = responses.getJSONArray("income_list");
                    incomeItems.clear();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        Expense expense = new Expense();
                        expense.setAmount(item.getString("amount"));
                        String inDate = AppUtils.formatDate(Long.parseLong(item.getString("in_expense_date")));
                        expense.setInDate(inDate);
                        // Looks up this date only among items already merged in this loop, since
                        // incomeItems was cleared just before it.
                        int ind = findItemIndexByDate(expense.getInDate(), incomeItems);
                        if (ind != -1) {
                            float temp = Float.parseFloat(incomeItems.get(ind).getAmount()) + Float.parseFloat(expense.getAmount());
                            incomeItems.get(ind).setAmount("" + temp);
                        } else {

                            incomeItems.add(expense);
                        }
                    }
                    items = responses.getJSONArray("expense_list");

                    expenseItems.clear();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        Expense expense = new Expense();
                        expense.setAmount(item.getString("amount"));
                        String inDate = AppUtils.formatDate(Long.parseLong(item.getString("in_expense_date")));
                        expense.setInDate(inDate);
                        // Same per-date merge as the income loop, into expenseItems.
                        int ind = findItemIndexByDate(expense.getInDate(), expenseItems);
                        if (ind != -1) {
                            float temp = Float.parseFloat(expenseItems.get(ind).getAmount()) + Float.parseFloat(expense.getAmount());
                            expenseItems.get(ind).setAmount("" + temp);
                        } else {
                            expenseItems.add(expense);

                        }
                    }
                } else if (requestType.equalsIgnoreCase("callTogetUserMonthlyExpense")) {

                    // Every row keeps all fields the list adapter and edit dialog read; a missing
                    // key makes getString throw, which leaves transactionItems empty and the views
                    // unchanged.
                    JSONArray items = responses.getJSONArray("data");
                    this.transactionItems.clear();
                    ArrayList<Expense> transactionItemsList = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        Expense expense = new Expense();
                        expense.setCategoryIconColorPath(item.getString("category_icon_color_path"));
                        expense.setAmount(item.getString("amount"));
                        expense.setInExpenseType(item.getString("in_expense_type"));
                        expense.setCategoryName(item.getString("category_name"));
                        String inDate = AppUtils.formatDate(Long.parseLong(item.getString("in_expense_date")));
                        expense.setInDate(inDate);
                        expense.setPaymentMode(item.getString("payment_mode"));
                        expense.setNotes(item.getString("notes"));
                        expense.setMessage(item.getString("message"));
                        expense.setId(item.getString("id"));
                        expense.setCategoryId(item.getString("category_id"));
                        expense.setIsOtherAndActive(item.getString("is_other_and_active"));
                        expense.setCategoryType(item.getString("category_type"));
                        transactionItemsList.add(expense);
                    }
                    // Assigning a new list leaves any adapter made earlier holding the old one,
                    // which is why updateListVisibility builds a new adapter.
                    transactionItems = (ArrayList<Expense>) transactionItemsList.clone();
                    updateListVisibility();
                } else if (requestType.equalsIgnoreCase("callTogetUserMonthlyIncome")) {

                    // Same parsing as the expense list reply; the two branches differ only by
                    // request type and the range that was sent.
                    JSONArray items = responses.getJSONArray("data");
                    this.transactionItems.clear();
                    ArrayList<Expense> transactionItemsList = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        Expense expense = new Expense();
                        expense.setCategoryIconColorPath(item.getString("category_icon_color_path"));
                        expense.setAmount(item.getString("amount"));
                        expense.setInExpenseType(item.getString("in_expense_type"));
                        expense.setCategoryName(item.getString("category_name"));
                        String inDate = AppUtils.formatDate(Long.parseLong(item.getString("in_expense_date")));
                        expense.setInDate(inDate);
                        expense.setPaymentMode(item.getString("payment_mode"));
                        expense.setNotes(item.getString("notes"));
                        expense.setMessage(item.getString("message"));
                        expense.setId(item.getString("id"));
                        expense.setCategoryId(item.getString("category_id"));
                        expense.setIsOtherAndActive(item.getString("is_other_and_active"));
                        expense.setCategoryType(item.getString("category_type"));
                        transactionItemsList.add(expense);
                    }
                    transactionItems = (ArrayList<Expense>) transactionItemsList.clone();
                    updateListVisibility();
                } else if(requestType.equalsIgnoreCase("GET_UPDATE_USER_OTR_SMS")){
                  // A successful edit closes the dialog and reloads the tab being shown, so the
                  // edited row is redrawn from the server.
                  editSmsDialog.dismiss();
                  if(showingIncome)
                      fetchIncomeList();
                  else
                      fetchExpenseList();
                }
            } else if (!responses.getString("result").equalsIgnoreCase("success")) {
                // Failures are told apart by request type; a failed summary reply
                // (callTogetUserAmount) matches no branch and changes nothing on screen.
                if (requestType.equalsIgnoreCase("callTogetTotalIncome")) {
                    AppConstants.appUtils.showMessage(appContext, "No Income for this month yet", "error");

                } else if (requestType.equalsIgnoreCase("callTogetTotalExpense")) {
                    AppConstants.appUtils.showMessage(appContext, "No Expense for this month yet", "error");

                } else if (requestType.equalsIgnoreCase("GET_UPDATE_USER_OTR_SMS")) {
                    AppConstants.appUtils.showMessage(appContext, "Something went wrong, Please try again later.", "error");

                } else if (requestType.equalsIgnoreCase("callTogetUserBalance")) {
                    AppConstants.appUtils.showMessage(appContext, "Your Balance is nil", "error");

                } else if (requestType.equalsIgnoreCase("callTogetCategoryList")) {
                    AppConstants.appUtils.showMessage(appContext, "Categories not found", "error");

                } else if (requestType.equalsIgnoreCase("callToAddIncomeExpense")) {
                    AppConstants.appUtils.showMessage(appContext, "Something went wrong, Please try again after sometime.", "error");

                } else if (requestType.equalsIgnoreCase("callTogetUserMonthlyExpense")) {
                    // An unsuccessful list reply empties the rows, which hides the list and chart
                    // and shows the no-record layout.
                    transactionItems.clear();
                    updateListVisibility();

                } else if (requestType.equalsIgnoreCase("callTogetUserMonthlyIncome")) {
                    transactionItems.clear();
                    updateListVisibility();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    // Sizes the list to the full height of its rows so it does not scroll on its own.
    public static boolean setListViewHeightToContent(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter != null) {
            int maxHeight = 0;
            final int size = adapter.getCount();
            for (int i = 0; i < size; ++i) {
                final View v = adapter.getView(i, null, listView);
                // Each row is measured at most 500 density-independent pixels wide with unbounded
                // height, so its full wrapped height is counted.
                int scaledPixels = (int) (500 * listView.getResources().getDisplayMetrics().density);
                v.measure(View.MeasureSpec.makeMeasureSpec(scaledPixels, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                maxHeight += v.getMeasuredHeight();
            }
            final ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Total is row heights plus one divider between each pair of rows plus vertical
            // padding: three rows of 100 px, 2 px dividers and 8 px padding top and bottom give
            // 300 + 4 + 16 = 320.
            params.height = maxHeight + (listView.getDividerHeight() * (adapter.getCount() - 1)) + (listView.getPaddingTop() + listView.getPaddingBottom());
            listView.setLayoutParams(params);
            listView.requestLayout();
            return true;
        } else {
            // Without an adapter there is nothing to measure, so the height is left as it was.
            return false;
        }
    }

    // One entry per day index; days without expenses get a zero entry.
    private ArrayList<Entry> buildExpenseEntries(ArrayList<Entry> expenseEntries) {
        int flg=0;
        for (int i = 0; i < daysInMonth; i++) {
            flg=0;
            for (int j = 0; j < expenseItems.size(); j++) {
                // Same day matching as buildIncomeEntries; BarEntry is a subclass of Entry, so it
                // fits the line data list.
                if (i == Integer.parseInt(expenseItems.get(j).getInDate().substring(0, 2))) {
                    expenseEntries.add(new BarEntry(i, Float.parseFloat(expenseItems.get(j).getAmount())));
                    flg = 1;
                    break;
                }
            }
            if (flg == 0) {
                expenseEntries.add(new BarEntry(i, 0));
            }

        }
        return expenseEntries;
    }
    /**
     * Posts the chosen category and note for the row at position i, sending its id as sms_id; the
     * reply is handled as GET_UPDATE_USER_OTR_SMS. Values are joined into text, so a null id would
     * be sent as null.
     */
    private void updateOtherSms(int i, String note) {

        KeyboardUtils.hideKeyboard(getActivity());
        AppUtils.showLoader(getActivity(), "Loading...");
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", "" + userId);
        params.put("category_id", ""+selectedCategoryId);
        params.put("notes",""+ note);
        params.put("sms_id", transactionItems.get(i).getId());

        sendRequest("Api_income/updateuserothersms", params, "GET_UPDATE_USER_OTR_SMS", Request.Method.POST);
    }
    /**
     * Setting day 1 with the year and 0-based month lets getActualMaximum give that month's
     * length; month index 1 gives 28 or 29 depending on the year.
     */
    private void setDaysInMonth(int mnth, int yer) {
        Calendar cal = Calendar.getInstance();
        cal.set(yer, mnth, 1);
        daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so this activity title is set after the toolbar titles set
        // there.
        getActivity().setTitle("HOME");
    }

    /**
     * Checks run in order: a category must be chosen, meaning a non-empty id, then the note must
     * be non-empty, and only then is the update posted. selectedCategoryId must not be null here;
     * showEditSmsDialog sets it to an empty string.
     */
    public void saveOtherSmsNote(int position, String noteContent) {
        AppUtils.hideLoader();
        if(selectedCategoryId.length()==0)
            AppConstants.appUtils.showMessage(getActivity(), getResources().getString(R.string.msg_add_category), "error");
        else if(noteContent.length()!=0)
            updateOtherSms(position,noteContent);
        else
            AppConstants.appUtils.showMessage(getActivity(), getResources().getString(R.string.msg_add_notes), "error");
    }

    /**
     * Builds a fresh dialog each time for the row at index, filling it from transactionItems and
     * loading the categories of that row's own category type.
     */
    private void showEditSmsDialog(int index) {
        editSmsDialog = new Dialog(getActivity());
        editSmsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Not cancelable, so only the close button or a successful save dismisses it.
        editSmsDialog.setCancelable(false);
        editSmsDialog.setContentView(R.layout.edit_sms);
        smsMessageText  = (TextView) editSmsDialog.findViewById(R.id.tv_sms_msg);
        smsSenderText  = (TextView) editSmsDialog.findViewById(R.id.tv_sms_sender_id);
        smsDateText  = (TextView) editSmsDialog.findViewById(R.id.tv_sms_date);
        smsTypeText  = (TextView) editSmsDialog.findViewById(R.id.tv_type);
        saveButton  = (Button) editSmsDialog.findViewById(R.id.btn_save);
        noteInput = (EditText) editSmsDialog.findViewById(R.id.et_add_note);
        categorySpinner = (Spinner) editSmsDialog.findViewById(R.id.spinner_dialog_add_category);
        smsAmountText  = (TextView) editSmsDialog.findViewById(R.id.tv_amount);

        final Expense exp = transactionItems.get(index);
        setupCategorySpinner(categorySpinner, exp.getCategoryType());

        // The type label follows the tab being shown, not the row's own category type.
        if(showingIncome)
        {
            smsTypeText.setText("Income");
            smsTypeText.setBackground(appContext.getResources().getDrawable(R.drawable.rounded_corner_red));
        }
        else
        {
            smsTypeText.setText("Expense");
            smsTypeText.setBackground(appContext.getResources().getDrawable(R.drawable.rounded_corner_green));
        }
        smsMessageText.setText(exp.getMessage());
        smsSenderText.setText(exp.getPaymentMode());
        smsDateText.setText(exp.getInDate());
        smsAmountText.setText(appContext.getResources().getString(R.string.Rs)+" "+exp.getAmount());

        // The row index rides on the button's tag and is read back in onClick, so the save targets
        // the row the dialog was opened for.
        saveButton.setTag(index);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int index = (int) view.getTag();
                String note=noteInput.getText().toString();
                saveOtherSmsNote(index, note);
            }
        });
        Button close = (Button) editSmsDialog.findViewById(R.id.btn_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                editSmsDialog.dismiss();
            }
        });

        ImageButton imgInvoice = (ImageButton) editSmsDialog.findViewById(R.id.imgview_invoice);
        imgInvoice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Toast.makeText(getActivity(), "This Feature is Coming Soon", Toast.LENGTH_LONG).show();
            }
        });
        // Cleared after the spinner is set up so a category left from an earlier dialog is not
        // sent; saveOtherSmsNote rejects the empty value.
        selectedCategoryId = "";
        editSmsDialog.show();
    }
    /**
     * Builds the first and last day of the 0-based month as day/month/year text, then parses each
     * with DateUtils.dateFormat into epoch milliseconds; for month index 1 in a non-leap year Y
     * the texts are 1/2/Y and 28/2/Y.
     */
    private void setMonthRange(int mnth, int yer) {
        setDaysInMonth(mnth, yer);

        // Calendar months are 0-based while the text needs 1 to 12, so the increment comes after
        // setDaysInMonth has used the 0-based value.
        mnth = mnth + 1;
        expenseStartDate = "" + 1 + "/" + mnth + "/" + yer;
        expenseEndDate = "" + daysInMonth + "/" + mnth + "/" + yer;
        try {
            expenseStartDate =""+  DateUtils.dateFormat.parse(expenseStartDate).getTime();
            expenseEndDate =""+  DateUtils.dateFormat.parse(expenseEndDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }
    // Income period runs from the 25th of the previous month to the 25th of the given month.
    private void setDateRange(int mnth, int yer) {
        // GregorianCalendar takes the 0-based month; for month index 0 the end falls in that
        // year's first month, and subtracting one month moves the start into the last month of the
        // previous year.
        GregorianCalendar gc= new GregorianCalendar(yer,mnth,25);
        Date endInDate=gc.getTime();
        // The dates are formatted and parsed back through DateUtils.dateFormat so both end up as
        // epoch milliseconds in string form.
        incomeEndDate = ""+ DateUtils.dateFormat.format(endInDate);
        gc.add(gc.MONTH,-1);
        incomeStartDate = ""+ DateUtils.dateFormat.format(gc.getTime());
        try {

            incomeEndDate =""+  DateUtils.dateFormat.parse(incomeEndDate).getTime();
            incomeStartDate =""+  DateUtils.dateFormat.parse(incomeStartDate).getTime();
            // Reached only when both parses succeed; it starts the summary request and switches to
            // the income tab.
            loadAllData();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void openMonthPicker() {
        showMonthYearPicker();
    }
    // Method to show a MonthYearPicker
    private void showMonthYearPicker() {
        Calendar.getInstance().set(currentYear, currentMonth, currentDay);
        MonthYearPickerFragment monthYearPicker = new MonthYearPickerFragment();
        // The callback updates the selector label and reloads data for the chosen month.
        monthYearPicker.setListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Handle the selected month and year here
                month=month-1;
                // month was reduced by one just above, so the picker's month is treated as one
                // higher than the 0-based index used by monthNames and Calendar; only the first
                // three letters of the name are shown.
                String monthName= DateUtils.monthNames[month].substring(0,3);

                // Display the selected month on the selector button
                dateSelectorButton.setText("Month - "+monthName + " " + year);
                onMonthSelected(month,year);
            }
        });
        monthYearPicker.show(getFragmentManager(), "MonthYearPickerDialog");
    }
    /**
     * Marks the expense tab active by making its button white and the income button grey, then
     * loads the expense list.
     */
    private void showExpenses() {
        showingIncome = false;
        incomeButton.setBackgroundColor(appContext.getResources().getColor(R.color.light_gray));
        expenseButton.setBackgroundColor(appContext.getResources().getColor(R.color.white));
        fetchExpenseList();

    }
    /**
     * Marks the income tab active the same way, then loads the income list.
     */
    private void showIncomes() {
        showingIncome = true;
        incomeButton.setBackgroundColor(appContext.getResources().getColor(R.color.white));
        expenseButton.setBackgroundColor(appContext.getResources().getColor(R.color.light_gray));
        fetchIncomeList();

    }

    /**
     * Both requests are queued at once: the summary fills totals and chart data, the list call
     * fills the shown rows.
     */
    private void loadAllData() {
        fetchSummary();
        showIncomes();
    }
    /**
     * Sends both ranges in one request, calendar-month dates for expenses and 25th-to-25th dates
     * for incomes; the reply is handled as callTogetUserAmount.
     */
    private void fetchSummary() {
        KeyboardUtils.hideKeyboard(getActivity());
        AppUtils.showLoader(getActivity(), "Loading...");
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", "" + userId);
        params.put("exp_start_date", ""+expenseStartDate);
        params.put("exp_end_date", ""+expenseEndDate);
        params.put("inc_start_date", ""+incomeStartDate);
        params.put("inc_end_date", ""+incomeEndDate);
        sendRequest("api_income/income_expense_all_data_user", params, "callTogetUserAmount", Request.Method.POST);
    }
    /**
     * Uses the calendar-month range; the reply is handled as callTogetUserMonthlyExpense.
     */
    private void fetchExpenseList() {
        AppUtils.showLoader(appContext, "Loading...");
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", "" + userId);
        params.put("start_date", ""+expenseStartDate);
        params.put("end_date", ""+expenseEndDate);
        sendRequest("api_income/expense_list", params, "callTogetUserMonthlyExpense", Request.Method.POST);
    }
    /**
     * Uses the income range from setDateRange, not the calendar month.
     */
    private void fetchIncomeList() {
        AppUtils.showLoader(appContext, "Loading...");
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", "" + userId);
        params.put("start_date", ""+incomeStartDate);
        params.put("end_date", ""+incomeEndDate);
        sendRequest("api_income/income_list", params, "callTogetUserMonthlyIncome", Request.Method.POST);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for loaders and messages that run after the view is gone from the screen, when
        // getActivity may no longer be usable.
        appContext = context;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {
        // The hint entry shares its text with the add_category string, so picking it leaves
        // selectedCategoryId unchanged; any other position indexes categoryList directly.
        if (parent.getItemAtPosition(pos).toString().equalsIgnoreCase(getResources().getString(R.string.add_category))) {

        } else {
            selectedCategoryId = categoryList.get(pos).getId();
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Recomputes both ranges for the 0-based month; setDateRange also runs loadAllData, which sets
     * the income tab before the check below.
     */
    public void onMonthSelected(int month, int year) {
        setMonthRange(month, year);
        setDateRange(month, year);
        // Both lists fill the one shown list, so only the selected tab's list is fetched.
        if (showingIncome)
            fetchIncomeList();
        else
            fetchExpenseList();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_transactions, container, false);
        ((MainActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.cap_transactions));
        // Private preferences file from which the logged-in user's id is read.
        appPrefs = getActivity().getSharedPreferences("APP_SHARED",
                Context.MODE_PRIVATE);

        appContext = getActivity();
        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setTitle(R.string.my_transactions);


        // Null when no user id is stored; requests then send it as the text null because of the
        // string concatenation.
        userId = appPrefs.getString("user_id", null);

        balanceText = (TextView) view.findViewById(R.id.txt_balance);
        incomeText = (TextView) view.findViewById(R.id.txt_income);
        expenseText = (TextView) view.findViewById(R.id.txt_expense);
        incomeButton = (Button) view.findViewById(R.id.btn_income);
        expenseButton = (Button) view.findViewById(R.id.btn_expense);
        dateSelectorButton = (Button) view.findViewById(R.id.btn_date_selector);
        transactionListView = (ListView) view.findViewById(R.id.listView);

        summaryChart = (CombinedChart) view.findViewById(R.id.combine_chart);




        // The adapter starts on the empty transactionItems list; replies replace it through
        // updateListVisibility.
        transactionAdapter = new ExpenseRowAdapter(transactionItems, appContext);

        transactionListView.setAdapter(transactionAdapter);
        TransactionsFragment.setListViewHeightToContent(transactionListView);

        noRecordLayout = (LinearLayout) view.findViewById(R.id.layout_norecord);
        // Hidden until a list reply reports no rows.
        noRecordLayout.setVisibility(View.GONE);



        incomeButton.setOnClickListener(this);
        expenseButton.setOnClickListener(this);
        dateSelectorButton.setOnClickListener(this);

        // Placeholder totals until the summary reply arrives.
        balanceText.setText("000");
        incomeText.setText("000");
        expenseText.setText("000");

        // Must come after the views are bound: it sets the selector text and, through
        // setDateRange, starts the first requests whose replies write to these views.
        setCurrentMonth();

        transactionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position,
                                    long arg3) {

                // The tapped position is also the index into transactionItems, since the adapter
                // shows that list in order.
                showEditSmsDialog(position);
            }
        });
        return view;
    }

    /**
     * Wraps the daily income entries in a green bar set on the left axis; the 0.45 bar width
     * leaves gaps between bars that sit one x unit apart.
     */
    private BarData createIncomeBarData() {

        ArrayList<BarEntry> barEntries = new ArrayList<BarEntry>();
        buildIncomeEntries(barEntries);
        BarDataSet barDataSet = new BarDataSet(barEntries, "INCOME");
        barDataSet.setColors(new int[] {getActivity().getResources().getColor(R.color.green)});
        barDataSet.setValueTextColor(Color.BLACK);
        barDataSet.setValueTextSize(10f);
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        BarData d = new BarData(barDataSet);

        d.setBarWidth(0.45f);
        return d;
    }

    /**
     * Wraps the daily expense entries in a red line set on the left axis, so bars and line share
     * one y scale starting at zero.
     */
    private LineData createExpenseLineData() {

        LineData d = new LineData();

        ArrayList<Entry> lineEntries = new ArrayList<Entry>();
        buildExpenseEntries(lineEntries);
        LineDataSet set = new LineDataSet(lineEntries, "EXPENSE");
        set.setColors(new int[] {getActivity().getResources().getColor(R.color.red)});
        set.setLineWidth(2.5f);
        set.setCircleColor(Color.rgb(240, 238, 70));
        set.setCircleRadius(5f);
        set.setFillColor(Color.rgb(240, 238, 70));
        // Draws the line as a smooth curve through the daily points instead of straight segments.
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setDrawValues(true);

        set.setValueTextSize(10f);
        set.setValueTextColor(Color.BLACK);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        d.addDataSet(set);

        return d;
    }
    /**
     * Rebuilds the combined chart from incomeItems and expenseItems on the UI thread;
     * updateListVisibility calls it whenever the shown list has rows.
     */
    private void setupChart() {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> labels = new ArrayList<>();
                // One label per day index, from 0 to daysInMonth - 1, matching the entries built
                // for bars and line.
                for (int i = 0; i < daysInMonth; i++) {
                    labels.add(i + "");
                }

                TransactionsFragment.this.summaryChart.getDescription().setText("");
                TransactionsFragment.this.summaryChart.setDrawGridBackground(true);
                TransactionsFragment.this.summaryChart.setDrawBarShadow(true);
                TransactionsFragment.this.summaryChart.setHighlightFullBarEnabled(false);
                // Bars are drawn first so the expense line stays visible on top of them.
                TransactionsFragment.this.summaryChart.setDrawOrder(new CombinedChart.DrawOrder[]{
                        CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE
                });
                Legend legend = TransactionsFragment.this.summaryChart.getLegend();
                legend.setWordWrapEnabled(true);
                legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
                legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
                legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);

                YAxis leftAxis = TransactionsFragment.this.summaryChart.getAxisLeft();

                leftAxis.setDrawGridLines(false);
                leftAxis.setAxisMinimum(0f);

                XAxis xAxis = TransactionsFragment.this.summaryChart.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setAxisMinimum(0f);
                xAxis.setGranularity(1f);
                xAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        // Maps an x value to its day label; the modulo keeps the index inside the
                        // list, so with 30 labels the value 31 reads label 1.
                        return labels.get((int) value % labels.size());
                    }
                });
                // CombinedData keeps line and bar data in separate slots, so the two setData calls
                // don't replace each other.
                CombinedData data = new CombinedData();
                data.setData(createExpenseLineData());
                data.setData(createIncomeBarData());

                // Extends the axis a quarter unit past the largest x so the last bar, 0.45 wide
                // and centred on its x, still fits.
                xAxis.setAxisMaximum(data.getXMax() + 0.25f);

                TransactionsFragment.this.summaryChart.setData(data);
                // At most five days are visible at once, starting from day 0; the rest are reached
                // by scrolling.
                TransactionsFragment.this.summaryChart.setVisibleXRangeMaximum(5);
                TransactionsFragment.this.summaryChart.moveViewToX(0);
                TransactionsFragment.this.summaryChart.invalidate();


                YAxis yr=TransactionsFragment.this.summaryChart.getAxisRight();

                // Only the left axis carries values, since both sets depend on it.
                yr.setEnabled(false);

            }
        });

    }

    /**
     * Starts from today's month and year and runs the same range and load steps as a picker
     * choice, without the extra list fetch that onMonthSelected adds.
     */
    private void setCurrentMonth() {
        Calendar c=Calendar.getInstance();
        currentYear=c.get(Calendar.YEAR);
        currentMonth=c.get(c.MONTH);
        currentDay=c.get(c.DAY_OF_MONTH);
        String monthName= DateUtils.monthNames[currentMonth].substring(0,3);
        // Display the selected month on the selector button
        dateSelectorButton.setText("Month - "+monthName + " " + currentYear);
        setMonthRange(currentMonth,currentYear);
        setDateRange(currentMonth,currentYear);
    }

    /**
     * Switches between list plus chart and the no-record layout based on transactionItems; with
     * rows it also redraws the chart, binds a new adapter to the current list object and resizes
     * the list to fit every row.
     */
    private void updateListVisibility() {
        if (transactionItems.size() > 0) {
            setupChart();
            transactionListView.setVisibility(View.VISIBLE);
            summaryChart.setVisibility(View.VISIBLE);
            noRecordLayout.setVisibility(View.GONE);
            transactionAdapter = new ExpenseRowAdapter(transactionItems, appContext);

            transactionListView.setAdapter(transactionAdapter);
            TransactionsFragment.setListViewHeightToContent(transactionListView);
        } else {
            transactionListView.setVisibility(View.GONE);
            summaryChart.setVisibility(View.GONE);
            noRecordLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; other views that might use this listener fall through with no
        // effect.
        switch(view.getId()){
            case R.id.btn_date_selector:
                openMonthPicker();
                break;
            case R.id.btn_income:
                showIncomes();
                break;
            case R.id.btn_expense:
                showExpenses();
                break;
        }
    }
}
