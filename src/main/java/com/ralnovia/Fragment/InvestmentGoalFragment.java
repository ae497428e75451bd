/*
 * Lets a user set an investment goal, computes the yearly and monthly contribution needed and how
 * much of the goal the current investment reaches, and shows that on a gauge beside this month's
 * spending per category. onCreateView reads the user id and calls bindViews, which sets the date
 * ranges and then fetches the saved goal. The goal response fills the inputs and runs
 * calculateInvestment, which fetches income and expense totals; that response fetches the category
 * list, which populateList turns into rows. Every request goes through sendRequest, whose
 * callbacks pass the JSON and an action string to handleResponse. The steps share
 * monthlyInvestment, totalIncome, hasInvestment, editingPosition and the items list.
 */
package com.ralnovia.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.model.Expense;
import app.util.AmountFormatter;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.DateUtils;
import app.util.KeyboardUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import com.ralnovia.Activity.MainActivity;
import com.ralnovia.Graphs.SpeedometerGauge;
import com.ralnovia.R;
import com.ralnovia.app.AppController;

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

public class InvestmentGoalFragment extends Fragment {
    TextView goalPercentText, investmentPerYearText, investmentPerMonthText;
    EditText goalInput, currentInvestmentInput, growthInput, periodInput;
    private SpeedometerGauge speedometer;

    TextView currentAmountText, plannedAmountText, plannedPercentageText, errorText;
    TextView calCurrentAmountText, calPlannedAmountText, calPlannedPercentageText;

    ListView listView;
    LinearLayout noRecordLayout, listLayout, resultLayout, footerListLayout, errorLayout, investmentLayout;
    ArrayList<Expense> items;
    CategoryAdapter adapter;
    /**
     * Sum of this month's category amounts, the investment row included; handleResponse resets it
     * to 0 on each monthly-expense response before adding.
     */
    float totalMonthlyExpense = 0;
    /**
     * Set true by handleResponse when a row named "investment" arrives; populateList reads it to
     * choose between live and reset values in the investment panel.
     */
    boolean hasInvestment = false;
    /**
     * The investment row, held apart from the other categories so it can be appended after them.
     */
    Expense investmentItem;
    String TAG = "EG";

    /**
     * Filled by setLastDayOfMonth and read right after by setMonthBounds to build the month's end
     * date.
     */
    int lastDayOfMonth;
    /**
     * Integer result of amountPerYear / 12, for example 20000 / 12 = 1666; it is both the
     * investment row's planned amount and the amount income is reduced by before the split.
     */
    int monthlyInvestment;
    /**
     * The four dates hold epoch milliseconds as text once parsed. totalIncome starts at "0", and
     * populateList skips the split while it is "0" or "null".
     */
    String incomeStartDate, incomeEndDate, expenseStartDate, expenseEndDate, totalIncome = "0";
    /**
     * Index of the investment row shown in the detail panel, or -1 for none. setListViewHeight
     * leaves that row out of the height, and the adapter removes it from the list when it is
     * bound.
     */
    int editingPosition = -1;
    Button calculateButton;
    /**
     * Static, so every instance shares the last preferences handle opened in onCreateView.
     */
    static SharedPreferences prefs;
    String userId;
    /**
     * Set by initDateRange from the device calendar; the month is 0-based, as Calendar.MONTH gives
     * it.
     */
    private static int currentYear;
    private static int currentMonth;

    public InvestmentGoalFragment() {
    }

    /**
     * Send a request to the expense API
     * @param path the path to append to the URL
     * @param params data to send on the request
     * @param action action to perform upon response
     * @param method request method (e.g. {@link com.android.volley.Request.Method#GET})
     */
    private void sendRequest(String path, final Map<String, String> params, final String action, int method){
        // A request is built only when the device is online. The same action string passed in is
        // handed back to handleResponse, which picks its branch from it.
        if(AppConstants.appUtils.isOnline(getActivity())) {
            String url = "https://api.example/ralnovia/api/" + path;
            // A success body that parses as JSON goes to handleResponse. One that does not parse
            // hides the loader and shows the generic failure message instead.
            StringRequest strReq = new StringRequest(method,
                    url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d("response of activation ",response.toString());
                    try {
                        JSONObject obj = new JSONObject(response.toString());
                        handleResponse(obj, action);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.hideLoader();
                        AppConstants.appUtils.showMessage(getActivity(), getString(R.string.msg_request_failed), "error");
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("volley", "Error: " + error.getMessage());
                    error.printStackTrace();

                    NetworkResponse response = error.networkResponse;

                    // A connection failure has no body to read, so it returns before any response
                    // parsing.
                    if(error instanceof com.android.volley.NoConnectionError) {
                        AppConstants.appUtils.showMessage(getActivity(), error.getLocalizedMessage().toString(), "error");
                        AppUtils.hideLoader();
                        return;
                    }

                    // An error that carries a body is decoded and routed through `handleResponse`,
                    // so server-side "errors" messages still reach the user; a body that is not JSON
                    // shows a generic message. The charset falls back to utf-8 when the headers
                    // name none.
                    if (error instanceof com.android.volley.ServerError && response != null) {
                        try {
                            String res = new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                            JSONObject obj = new JSONObject(res);
                            handleResponse(obj, action);
                        } catch (UnsupportedEncodingException e1) {
                            // Couldn't properly decode data to string
                            e1.printStackTrace();
                            AppUtils.hideLoader();
                            AppConstants.appUtils.showMessage(getActivity(), getString(R.string.msg_request_failed), "error");
                        } catch (JSONException e2) {
                            // returned data is not JSONObject?
                            e2.printStackTrace();
                            AppUtils.hideLoader();
                            AppConstants.appUtils.showMessage(getActivity(), getString(R.string.msg_request_failed), "error");
                        }
                    } else {
                        // Reached by any other failure, and by a server error with no response
                        // attached; only the error's own message is shown.
                        AppConstants.appUtils.showMessage(getActivity(), error.getLocalizedMessage(), "error");
                        AppUtils.hideLoader();
                    }

                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> par = new HashMap<>();
                    par = params;
                    return par;
                }

            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq);
            // Per-attempt timeout of 30,000 ms (30 seconds), no retry, and a backoff multiplier of
            // 1.0.
            strReq.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    1.0f));
        }
        else
        {
            // Offline, nothing is queued, so no response handler runs for this action.
            AppConstants.appUtils.showConnectionLost(getActivity());
        }
    }

    /**
     * Populate listview elements with the user expenses
     */
    private void populateList(ArrayList<Expense> expenseList, int size)
    {
        // Rows are rebuilt only when there is at least one row and a known income other than "0".
        // Otherwise refreshList redraws whatever items already holds.
        if(expenseList.size() > 0 && !totalIncome.equalsIgnoreCase("null") && !totalIncome.equalsIgnoreCase("0"))
        {
            // Splits the income left after the monthly investment across the `size` non-investment
            // rows. The division remainder goes into `lastAmount`, which the last non-investment
            // row receives. Example: income 9001, investment 1000, size 4 gives 9001 - 1000 =
            // 8001, avg 8001 / 4 = 2000, and lastAmount 8001 - 2000 * 3 = 2001, so the rows get
            // 2000, 2000, 2000 and 2001.
            int avgAmount = Integer.parseInt(totalIncome) - monthlyInvestment;
            // lastAmount stays 0 when there are no non-investment rows.
            int lastAmount = 0;
            // size counts only the non-investment rows; checking it avoids dividing by zero when
            // the investment row is the only one.
            if(size>0) {
                avgAmount = avgAmount / size;
                lastAmount = Integer.parseInt(totalIncome) - monthlyInvestment;
                lastAmount = lastAmount - avgAmount*(size-1);
            }
            else
                avgAmount = 0;

            // Without an investment row, the panel shows reset values: 0 spent against
            // monthlyInvestment planned.
            if(!hasInvestment)
            {
                investmentLayout.setVisibility(View.VISIBLE);
                resetCategoryDetail();
            }
            else
            {
                investmentLayout.setVisibility(View.GONE);
            }

            // items is the list the adapter shows, so it is cleared and refilled with copies of
            // each row rather than replaced.
            items.clear();
            for(int i=0;i < expenseList.size();i++)
            {
                Expense item = new Expense();
                item.setCategoryIconColorPath(expenseList.get(i).getCategoryIconColorPath().toString());
                item.setAmount(expenseList.get(i).getAmount().toString());
                item.setInExpenseType(expenseList.get(i).getInExpenseType().toString());
                item.setCategoryName(expenseList.get(i).getCategoryName().toString());
                item.setInDate(expenseList.get(i).getInDate().toString());
                item.setPaymentMode(expenseList.get(i).getPaymentMode().toString());
                item.setNotes(expenseList.get(i).getNotes().toString());
                boolean isInvestment = false;
                // The investment row's planned amount is the computed monthly investment, not a
                // share of income.
                if(expenseList.get(i).getCategoryName().toString().toLowerCase().equalsIgnoreCase("investment"))
                {
                    item.setExtra(""+monthlyInvestment);
                    isInvestment = true;
                }
                else
                    item.setExtra(""+(i == size - 1 ? lastAmount : avgAmount));
                // Actual over planned as a rounded percentage, for example 1500 / 2000 gives 75
                // and "75.0%". A planned amount of 0 makes the float division infinite or NaN,
                // which Math.round turns into Integer.MAX_VALUE or 0.
                int percentage = Math.round(Float.parseFloat(expenseList.get(i).getAmount()) / Float.parseFloat(item.getExtra()) * 100);
                item.setFlag(percentage+".0%");
                items.add(item);

                // showCategoryDetail also sets editingPosition to this index, which decides which
                // row the adapter removes and the height skips.
                if(isInvestment)
                {
                    investmentLayout.setVisibility(View.VISIBLE);
                    showCategoryDetail(i);
                }
            }

        }
        // Runs in both branches, so the list and the spent-versus-income percentage are redrawn
        // even when no rows were rebuilt.
        refreshList();
    }

    /**
     * Handle api and error responses
     * @param obj json object response
     * @param action the name of the api consumed
     */
    private void handleResponse(JSONObject obj, String action)
    {
        // The loader is hidden first, for every action and outcome.
        AppUtils.hideLoader();
        try {
            // Each key's value is read as an array and its first message kept, joined by newlines.
            // For example, {"goal_amount":["Required"],"user_id":["Invalid"]} gives
            // "Required\nInvalid", in key iteration order. Values that are not arrays are skipped;
            // if all are skipped, the message passed on is null.
            if(obj.has("errors")){
                JSONObject errors = new JSONObject(obj.getString("errors").toString());
                String errorMessage = null;
                String key;
                Iterator<String> keys = errors.keys();
                while( keys.hasNext() ) {
                    key = keys.next();
                    JSONArray ermsg = null;
                    try {
                        ermsg = new JSONArray(errors.get(key).toString());
                        if(errorMessage!=null)
                            errorMessage = errorMessage+"\n"+ermsg.get(0).toString();
                        else
                            errorMessage = ermsg.get(0).toString();
                    } catch (JSONException e) {

                    }
                }
                AppConstants.appUtils.showMessage(getActivity(), errorMessage, "error");
            }
            else if (!obj.getString("result").equalsIgnoreCase("success")) {
                // Of the failed actions, only the monthly-expense one changes the screen, by
                // emptying the list, which then shows the no-record layout.
                if (action.equalsIgnoreCase("callTogetUserMonthlyExpense")) {
                    items.clear();
                    refreshList();
                }
            }
            else {
                // The "callToadd_goal" action has no branch, so a successful save only hides the
                // loader.
                if (action.equalsIgnoreCase("callTogetUserAmount")) {
                    JSONObject data = new JSONObject(obj.getString("data").toString());
                    String currentMonthAmount = data.getString("totalExpenseOfCurrentMonth");
                    // Kept unformatted because populateList parses it as an integer.
                    totalIncome = data.getString("totalIncomeOfCurrentMonth");
                    plannedAmountText.setText(totalIncome);
                    if(totalIncome == null || totalIncome.length() <= 0 || totalIncome.equalsIgnoreCase("null"))
                    {
                        footerListLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Your current Income is Rs.0, Please Add Income");
                    }
                    else if(Integer.parseInt(totalIncome) < monthlyInvestment)
                    {
                        footerListLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Your current Income is less than calculated Investment per month. Please Change Goal or Add Income.");
                    }
                    else {
                        errorLayout.setVisibility(View.GONE);
                        footerListLayout.setVisibility(View.VISIBLE);
                        plannedAmountText.setText(AmountFormatter.formatAmount(plannedAmountText.getText().toString()));
                        // The category list is fetched only when a current-month expense total
                        // exists; otherwise the list is redrawn with its current rows.
                        if(currentMonthAmount!=null && currentMonthAmount.length() > 0 && !currentMonthAmount.equalsIgnoreCase("null")) {
                            currentAmountText.setText(currentMonthAmount);
                            // The fetch is asynchronous, so the formatting on the next line runs
                            // before the list arrives; updatePercentage strips commas before
                            // parsing.
                            fetchMonthlyExpenses();
                            currentAmountText.setText(AmountFormatter.formatAmount(currentAmountText.getText().toString()));
                        } else {
                            refreshList();
                        }
                    }
                } else if (action.equalsIgnoreCase("callTogetUserMonthlyExpense")) {
                    // The investment row is held apart and appended last. For example, three
                    // categories plus investment give a list of four with size 3, so indices 0 to
                    // 2 share the income and index 3 gets monthlyInvestment.
                    JSONArray data = obj.getJSONArray("data");
                    ArrayList<Expense> expenseList = new ArrayList<Expense>();
                    totalMonthlyExpense = 0;
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject c = data.getJSONObject(i);
                        Expense item = new Expense();
                        item.setCategoryIconColorPath(c.getString("category_icon_color_path"));
                        item.setAmount(c.getString("SUM(amount)"));
                        item.setInExpenseType(c.getString("in_expense_type"));
                        item.setCategoryName(c.getString("category_name"));
                        item.setInDate(c.getString("in_expense_date"));
                        item.setPaymentMode(c.getString("payment_mode"));
                        item.setNotes(c.getString("notes"));
                        // The name is matched case-insensitively; if several rows match, only the
                        // last is kept.
                        if (c.getString("category_name").toString().toLowerCase().equalsIgnoreCase("investment")) {
                            hasInvestment = true;
                            investmentItem = new Expense();
                            investmentItem = item;
                        } else {
                            expenseList.add(item);
                            // The server's summed amount is read as an integer and added to the
                            // monthly total.
                            int remainingAmount = Integer.valueOf(item.getAmount());
                            totalMonthlyExpense = totalMonthlyExpense + remainingAmount;
                        }
                    }
                    int size = expenseList.size();
                    if (hasInvestment) {
                        expenseList.add(investmentItem);
                        int remainingAmount = Integer.valueOf(investmentItem.getAmount());
                        totalMonthlyExpense = totalMonthlyExpense + remainingAmount;
                        size = expenseList.size()-1;
                    }
                    populateList(expenseList, size);
                }
                else if (action.equalsIgnoreCase("callTogetUserGoal")) {
                    // The saved goal fills the inputs, and calculateInvestment then recomputes the
                    // result and starts the income fetch.
                    JSONObject data = new JSONObject(obj.getString("data").toString());
                    String goal = data.getString("goal_amount");
                    String currentInvestment = data.getString("current_investment");
                    String growthOfInvestment = data.getString("growth_of_investment");
                    String investmentPeriod = data.getString("investment_period");
                    goalInput.setText(goal);
                    currentInvestmentInput.setText(currentInvestment);
                    growthInput.setText(growthOfInvestment);
                    periodInput.setText(investmentPeriod);
                    currentInvestmentInput.setText(currentInvestment);
                    calculateInvestment();
                }
            }
        }
        catch (JSONException e)
        {
            // A JSON failure is only logged; the loader has already been hidden.
            e.printStackTrace();
        }
    }

    /**
     * Calculate month last day
     * @param month month
     * @param year year
     */
    private void setLastDayOfMonth(int month, int year)
    {
        // The day is set to 1 before asking for the month's length, so a month 1 (February) of
        // 2024 gives 29.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        lastDayOfMonth = days;
    }

    /**
     * Creates views from layout
     * @param v layout view
     */
    private void bindViews(View v)
    {
        goalInput = (EditText) v.findViewById(R.id.et_goal);
        currentInvestmentInput = (EditText) v.findViewById(R.id.et_current_investment);
        growthInput = (EditText) v.findViewById(R.id.et_growth_of_investment);
        periodInput = (EditText)v.findViewById(R.id.et_investment_period);
        listView = (ListView) v.findViewById(R.id.listView);
        goalPercentText = (TextView)v.findViewById(R.id.tv_goal_Achive);
        investmentPerYearText = (TextView)v.findViewById(R.id.tv_investment_per_year);
        investmentPerMonthText = (TextView)v.findViewById(R.id.tv_investment_per_month);
        currentAmountText = (TextView)v.findViewById(R.id.tv_current_amount);
        plannedAmountText = (TextView)v.findViewById(R.id.tv_planned_amount);
        plannedPercentageText = (TextView)v.findViewById(R.id.tv_planned_percentage);
        errorText = (TextView)v.findViewById(R.id.tv_error);
        calCurrentAmountText = (TextView)v.findViewById(R.id.cal_current_amount);
        calPlannedAmountText = (TextView)v.findViewById(R.id.cal_planned_amount);
        calPlannedPercentageText = (TextView)v.findViewById(R.id.cal_planned_percentage);

        // These panels start hidden; the response handlers show them once data arrives.
        noRecordLayout = (LinearLayout) v.findViewById(R.id.layout_norecord);
        noRecordLayout.setVisibility(View.GONE);
        resultLayout = (LinearLayout) v.findViewById(R.id.layout_result);
        resultLayout.setVisibility(View.GONE);
        listLayout = (LinearLayout) v.findViewById(R.id.layout_list);
        listLayout.setVisibility(View.GONE);
        footerListLayout = (LinearLayout) v.findViewById(R.id.layout_footer_list);
        footerListLayout.setVisibility(View.GONE);
        errorLayout = (LinearLayout) v.findViewById(R.id.layout_error);
        errorLayout.setVisibility(View.GONE);
        investmentLayout = (LinearLayout) v.findViewById(R.id.layout_investment);
        investmentLayout.setVisibility(View.GONE);

        calculateButton = (Button) v.findViewById(R.id.btn_calculate);
        calculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndCalculate();
            }
        });
        // The same list object is shared with the adapter, so changes to items reach the rows on
        // the next redraw.
        items = new ArrayList<Expense>();
        adapter = new CategoryAdapter(items, getActivity());
        listView.setAdapter(adapter);

        speedometer = (SpeedometerGauge) v.findViewById(R.id.speedometer);

        // Configure the Gauge
        speedometer.setMaxSpeed(100);
        // Tick labels are the tick values rounded to whole numbers.
        speedometer.setLabelConverter(new SpeedometerGauge.LabelConverter() {
            @Override
            public String getLabelFor(double minSpeed, double maxSpeed) {
                return String.valueOf((int) Math.round(minSpeed));
            }
        });
        // Scale of 0 to 100 percent, a major tick every 10 and four minor ticks between.
        speedometer.setMaxSpeed(100);
        speedometer.setMajorTickStep(10);
        speedometer.setMinorTicks(4);

        // Add the colored range sections
        speedometer.addColoredRange(0, 20, getActivity().getResources().getColor(R.color.poor));
        speedometer.addColoredRange(20, 70, getActivity().getResources().getColor(R.color.average));
        speedometer.addColoredRange(70, 90, getActivity().getResources().getColor(R.color.good));
        speedometer.addColoredRange(90, 100, getActivity().getResources().getColor(R.color.excellent));

        // The needle starts at 0 until a result is computed.
        speedometer.setSpeed(0, 1000, 300);
        // The label is static on the gauge class, so it is copied again after each new result.
        SpeedometerGauge.speedLabel = goalPercentText.getText().toString();

        // Date ranges must be set before the goal fetch, because its response leads to
        // fetchIncomeExpense, which sends them.
        initDateRange();
        fetchUserGoal();
    }

    /**
     * Set the month date bounds
     * @param month month
     * @param year year
     */
    private void setMonthBounds(int month, int year)
    {
        // Builds day/month/year strings for the first and last day, for example "1/2/2024" and
        // "29/2/2024" for month 1 of 2024, then parses them to epoch milliseconds. If parsing
        // fails, the text form stays.
        setLastDayOfMonth(month, year);
        // Calendar months are 0-based, but the date strings need 1 to 12.
        month = month+1;
        expenseStartDate = 1+"/"+month+"/"+year;
        expenseEndDate = lastDayOfMonth+"/"+month+"/"+year;
        try {
            expenseStartDate = ""+DateUtils.dateFormat.parse(expenseStartDate).getTime();
            expenseEndDate = ""+DateUtils.dateFormat.parse(expenseEndDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Update categories detail
     * @param index selected category
     */
    private void showCategoryDetail(int index)
    {
        // Records which row is shown here, then copies its actual amount, planned amount and
        // percentage into the panel.
        editingPosition = index;
        calCurrentAmountText.setText(items.get(index).getAmount().toString());
        calPlannedAmountText.setText(items.get(index).getExtra().toString());
        calPlannedPercentageText.setText(items.get(index).getFlag().toString());
        calCurrentAmountText.setText(AmountFormatter.formatAmount(calCurrentAmountText.getText().toString()));
        calPlannedAmountText.setText(AmountFormatter.formatAmount(calPlannedAmountText.getText().toString()));
    }

    /**
     * Set the income date range
     * @param month month
     * @param year year
     */
    private void setDateRange(int month, int year)
    {
        // The income window runs from the 25th of the previous month to the 25th of this one. For
        // example, month 0 of 2024 gives 25 December 2023 to 25 January 2024, since Calendar.add
        // rolls the year back.
        Calendar cal = new GregorianCalendar(year, month, 25);
        Date endDate = cal.getTime();
        // Each end is formatted and parsed back with DateUtils.dateFormat, then stored as
        // epoch-millisecond text like the expense bounds.
        incomeEndDate = DateUtils.dateFormat.format(endDate);
        cal.add(Calendar.MONTH, -1);
        incomeStartDate = DateUtils.dateFormat.format(cal.getTime());
        try {
            incomeEndDate = ""+DateUtils.dateFormat.parse(incomeEndDate).getTime();
            incomeStartDate = ""+DateUtils.dateFormat.parse(incomeStartDate).getTime();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Format inputs acceptable by api for posting
     */
    private void formatInputsAndCalculate()
    {
        // Commas are stripped before reformatting so amounts that were already formatted are not
        // formatted twice.
        currentInvestmentInput.setText(currentInvestmentInput.getText().toString().replaceAll(",",""));
        goalInput.setText(goalInput.getText().toString().replaceAll(",",""));
        currentInvestmentInput.setText(AmountFormatter.formatAmount(currentInvestmentInput.getText().toString()));
        goalInput.setText(AmountFormatter.formatAmount(goalInput.getText().toString()));
        // The calculation runs before the post, so goal_percentage carries the new result.
        calculateInvestment();
        postGoal();
    }

    /**
     * Calculate investment per month and per year
     */
    private void calculateInvestment()
    {
        // Future value of a yearly contribution of amount, compounded once a year (loops = 1) for
        // term years. For example, 10000 at 10% for 2 years gives 10000 * ((1.1^2 - 1) / 0.1) =
        // 21000. A rate of 0 makes r zero and the result NaN.
        float amount = Float.parseFloat(currentInvestmentInput.getText().toString().replaceAll(",",""));
        float rate = Float.parseFloat(growthInput.getText().toString());
        float term = Float.parseFloat(periodInput.getText().toString());
        int loops = 1;

        float r     = rate / 100 / loops;
        float n     = loops * term;

        float futureValue = amount * ( ((float)Math.pow((1 + r), n) - 1) / r );

        Log.d(TAG, "FUTURE VALUE - "+futureValue);

        // Share of the goal reached, rounded to two decimals. With a goal of 42000, the example
        // above gives 0.5.
        double perc = futureValue/Float.parseFloat(goalInput.getText().toString().replaceAll(",",""));
        perc = (double)Math.round(perc*100)/100;
        // The yearly amount needed is the current amount scaled by 1 / perc: 10000 / 0.5 = 20000.
        // A perc of 0 gives infinity, which the int cast turns into Integer.MAX_VALUE.
        int amountPerYear = (int) (amount * (1 / perc));
        investmentPerYearText.setText(""+amountPerYear);
        investmentPerYearText.setText(AmountFormatter.formatAmount(investmentPerYearText.getText().toString()));

        monthlyInvestment = 0;
        monthlyInvestment = amountPerYear/12;
        investmentPerMonthText.setText(""+monthlyInvestment);
        investmentPerMonthText.setText(AmountFormatter.formatAmount(investmentPerMonthText.getText().toString()));

        // Fraction to whole percent, so 0.5 is shown as "50%".
        perc *= 100;
        goalPercentText.setText((int)perc+"%");

        // Update the gauge display
        speedometer.setSpeed((int)perc, 1000, 300);
        SpeedometerGauge.speedLabel = goalPercentText.getText().toString();
        resultLayout.setVisibility(View.VISIBLE);
        // Each calculation starts a new income fetch, so the list is redone against the new
        // monthly investment.
        fetchIncomeExpense();
    }

    /**
     * POST user gaol to the api
     */
    private void postGoal()
    {
        KeyboardUtils.hideKeyboard(getActivity());
        AppUtils.showLoader(getActivity(), "Loading...");

        Map<String, String> params = new HashMap<>();
        // A missing user id is sent as the text "null", since string concatenation turns null into
        // "null".
        params.put("user_id", ""+userId);
        params.put("goal_amount", ""+goalInput.getText().toString());
        params.put("current_investment", ""+currentInvestmentInput.getText().toString());
        params.put("growth_of_investment", ""+growthInput.getText().toString());
        params.put("investment_period", ""+periodInput.getText().toString());
        // Sent with its "%" sign, as shown, for example "50%".
        params.put("goal_percentage", ""+goalPercentText.getText().toString());

        sendRequest("goal/add_goal", params, "callToadd_goal", Request.Method.POST);
    }

    /**
     * Fetch income and expense from api
     */
    private void fetchIncomeExpense()
    {
        KeyboardUtils.hideKeyboard(getActivity());
        AppUtils.showLoader(getActivity(), "Loading...");

        // Expense bounds cover the calendar month; income bounds run from the 25th to the 25th,
        // both as epoch-millisecond text.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", ""+userId);
        params.put("exp_start_date", ""+expenseStartDate);
        params.put("exp_end_date", ""+expenseEndDate);
        params.put("inc_start_date", ""+incomeStartDate);
        params.put("inc_end_date", ""+incomeEndDate);

        sendRequest("api_income/income_expense_all_data_user", params, "callTogetUserAmount", Request.Method.POST);
    }

    /**
     * Fetch user's goal
     */
    private void fetchUserGoal()
    {
        KeyboardUtils.hideKeyboard(getActivity());
        AppUtils.showLoader(getActivity(), "Loading...");

        Map<String, String> params = new HashMap<>();
        params.put("user_id", ""+userId);

        // The response is handled in the "callTogetUserGoal" branch of handleResponse.
        sendRequest("Goal/get_user_goal", params, "callTogetUserGoal", Request.Method.POST);
    }

    /**
     * Fetch monthly expenses from api
     */
    private void fetchMonthlyExpenses()
    {
        KeyboardUtils.hideKeyboard(getActivity());
        AppUtils.showLoader(getActivity(), "Loading...");

        // Uses the same calendar-month bounds as the expense part of fetchIncomeExpense.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", ""+userId);
        params.put("start_date", ""+expenseStartDate);
        params.put("end_date", ""+expenseEndDate);

        sendRequest("api_income/get_current_month_expense_list", params, "callTogetUserMonthlyExpense", Request.Method.POST);
    }

    /**
     * Initialize date range to current month
     */
    private void initDateRange()
    {
        // Sets both the expense and income ranges from today's month and year.
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        int todayDate = calendar.get(Calendar.DAY_OF_MONTH);

        setMonthBounds(currentMonth, currentYear);
        setDateRange(currentMonth, currentYear);
    }



    /**
     * Update list elements
     */
    private void refreshList()
    {
        // A new adapter is attached over the same items list, and the list height is fixed to the
        // total of its rows.
        if(items.size() > 0) {
            adapter = new CategoryAdapter(items, getActivity());
            listView.setAdapter(adapter);
            setListViewHeight(listView);
            listLayout.setVisibility(View.VISIBLE);
            noRecordLayout.setVisibility(View.GONE);
            // The spent-versus-income percentage is updated only when there are rows.
            updatePercentage();
        }
        else
        {
            listLayout.setVisibility(View.GONE);
            noRecordLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Update percentage of spend vs planned
     */
    private void updatePercentage()
    {
        // Commas are stripped before parsing. For example, 4500 spent of 9000 income gives 50 and
        // "50.0%".
        float currentAmount = Float.parseFloat(currentAmountText.getText().toString().replaceAll(",",""));
        float plannedAmount = Float.parseFloat(plannedAmountText.getText().toString().replaceAll(",",""));
        int percentage = Math.round(currentAmount / plannedAmount * 100);
        plannedPercentageText.setText(percentage+".0%");
    }

    /**
     * Reset investment category details
     */
    private void resetCategoryDetail()
    {
        // Used when the month has no investment row: nothing spent and the full monthly investment
        // planned.
        calCurrentAmountText.setText("0");
        calPlannedAmountText.setText(""+monthlyInvestment);
        calPlannedPercentageText.setText("0.0%");

        calCurrentAmountText.setText(AmountFormatter.formatAmount(calCurrentAmountText.getText().toString()));
        calPlannedAmountText.setText(AmountFormatter.formatAmount(calPlannedAmountText.getText().toString()));
    }

    /**
     * Validate inputs and calculate
     */
    private void validateAndCalculate()
    {
        AppUtils.hideLoader();
        KeyboardUtils.hideKeyboard(getActivity());
        // Inputs are checked for emptiness in this order, and only the first empty one is
        // reported.
        if(goalInput.getText().length() == 0)
        {
            AppConstants.appUtils.showMessage(getActivity(), "Please Enter Your Goal", "error");
        }
        else if(currentInvestmentInput.getText().length() == 0)
        {
            AppConstants.appUtils.showMessage(getActivity(), "Please Enter Your Current Investment", "error");
        }
        else if(growthInput.getText().length() == 0)
        {
            AppConstants.appUtils.showMessage(getActivity(), "Please Enter Your Growth of Investment", "error");
        }
        else if(periodInput.getText().length() == 0)
        {
            AppConstants.appUtils.showMessage(getActivity(), "Please Enter Your Investment Period in Years", "error");
        }
        else
        {
            // Reached only when all four inputs are non-empty.
            formatInputsAndCalculate();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_investment_goal, container, false);
        ((MainActivity)getActivity()).setToolbarTitle(getResources().getString(R.string.set_your_goal));
        // The user id saved under "user_id" is read before bindViews, because bindViews starts the
        // goal fetch that sends it.
        prefs = getActivity().getSharedPreferences(
                "APP_SHARED", Context.MODE_PRIVATE);
        userId = prefs.getString("user_id", null);
        bindViews(v);

        return v;
    }

    /**
     * Updating categories detail
     * @param position selected category
     * @param plannedAmount planned amount by the user
     */
    public void updateItemAmount(int position, String plannedAmount)
    {
        // Called from a row's Done action. Commas are stripped and the amount stored with two
        // decimals, so "2,500" becomes "2500.00". The row's percentage is then recomputed and the
        // list redrawn.
        float remainingAmount = Float.parseFloat(plannedAmount.replaceAll(",",""));
        items.get(position).setExtra(String.format("%.2f",remainingAmount));
        int percentage = Math.round(Float.parseFloat(items.get(position).getAmount()) / Float.parseFloat(items.get(position).getExtra()) * 100);
        items.get(position).setFlag(percentage+".0%");
        refreshList();
        KeyboardUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the activity title once the view exists.
        getActivity().setTitle("HOME");
    }

    /**
     * Gives the list a fixed height equal to the sum of its row heights, dividers and padding.
     * Returns false only when no adapter is set.
     */
    public boolean setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return false;
        }
        int totalHeight = 0;
        int count = listAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // The row at editingPosition is not measured, since the adapter removes it when it is
            // bound.
            if(editingPosition != i) {
                View listItem = listAdapter.getView(i, null, listView);
                // Each row is measured at most 500 dp wide and with unlimited height, to get its
                // natural height.
                listItem.measure(View.MeasureSpec.makeMeasureSpec((int) (500 * listView.getResources().getDisplayMetrics().density), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                totalHeight += listItem.getMeasuredHeight();
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers are counted once between each pair of rows, count - 1 times.
        params.height = totalHeight + (listView.getDividerHeight() * (count - 1)) + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
        listView.requestLayout();
        return true;
    }

    /**
     * Binds each expense to a row showing the category, amount spent, an editable planned amount
     * and the percentage.
     */
    public class CategoryAdapter extends ArrayAdapter<Expense> {

        private class ViewHolder {
            TextView categoryView;
            TextView currentView;
            EditText plannedView;
            TextView percentageView;
        }

        /**
         * The same list the fragment fills, so removals here change the fragment's items too.
         */
        private ArrayList<Expense> items;

        public CategoryAdapter(ArrayList<Expense> data, Context context) {
            super(context, R.layout.row_item2, data);
            this.items = data;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Expense item = getItem(position);
            final ViewHolder viewHolder;
            final View result;

            // Row views are reused; the holder saves a view lookup on each bind.
            if (convertView == null) {

                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.row_item2, parent, false);
                viewHolder.categoryView = (TextView) convertView.findViewById(R.id.tv_category);
                viewHolder.currentView = (TextView) convertView.findViewById(R.id.tv_current);
                viewHolder.plannedView = (EditText) convertView.findViewById(R.id.et_planned);
                viewHolder.percentageView = (TextView) convertView.findViewById(R.id.tv_planned);
                result = convertView;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                result = convertView;
            }

            viewHolder.categoryView.setText(item.getCategoryName());
            viewHolder.currentView.setText(item.getAmount());
            viewHolder.plannedView.setText(item.getExtra());
            viewHolder.percentageView.setText(item.getFlag());

            viewHolder.currentView.setText(AmountFormatter.formatAmount(viewHolder.currentView.getText().toString()));
            viewHolder.plannedView.setText(AmountFormatter.formatAmount(viewHolder.plannedView.getText().toString()));

            // The position is stored on the field so its listener can tell which row was edited.
            viewHolder.plannedView.setTag(position);

            // The listener is set again on each bind, so a reused row reports its current
            // position.
            viewHolder.plannedView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                    boolean handled = false;
                    // Only the Done key applies the edit; other editor actions are left unhandled.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        String value = v.getText().toString();
                        int posi = (int)v.getTag();
                        updateItemAmount(posi, value);
                        handled = true;
                    }
                    return handled;
                }
            });

            // The investment row, already shown in the detail panel, is removed from the backing
            // list when bound, and the adapter is told to redraw.
            if(editingPosition == position)
            {
                items.remove(position);
                notifyDataSetChanged();
            }

            return result;
        }
    }

}
