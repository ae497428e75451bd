/*
 * Shows the month's income, expense and balance, a pie of each by category, and the expense totals
 * per category. onCreateView binds the views, sets the toolbar title through MainActivity,
 * computes the date ranges and sends four POST requests. Each answer returns through sendRequest's
 * listeners to handleResponse, which picks its branch by tag, so the answers can arrive in any
 * order. Categories fill the static lists other screens read. Totals fill the three text views.
 * Income and expense rows are summed per category into the two pies, and the expense sums also
 * feed categoryTotals for the list.
 */
package com.ralnovia.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import app.model.LabeledItem;
import app.util.AmountFormatter;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.DateUtils;

import com.ralnovia.Activity.MainActivity;
import com.ralnovia.R;
import com.ralnovia.app.AppController;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The first screen: the month's income, expense and balance, a pie of each by category, and the
 * expense categories with their totals. It also loads the categories that the category spinners
 * of the other screens offer.
 */
public class Home extends Fragment {
    /**
     * Static, so other screens can read them once Home has loaded. Each successful category
     * response clears and refills both lists, and they stay empty until one arrives.
     */
    public static ArrayList<LabeledItem> incomeCategories = new ArrayList<>();
    public static ArrayList<LabeledItem> expenseCategories = new ArrayList<>();

    RecyclerView recyclerView;
    PieChart piechart_expense;
    PieChart piechart_income;
    TextView txt_balance;
    TextView txt_income;
    TextView txt_expense;

    Unbinder unbinder;
    /**
     * Stored by the login screen. With no stored id it is null, and the "" + userId below then
     * sends the text "null".
     */
    String userId;
    /**
     * Expenses run over the calendar month, incomes from the 25th of the previous month to the
     * 25th of this one, as on the transactions screen. All four are epoch milliseconds.
     */
    String expenseStartDate, expenseEndDate, incomeStartDate, incomeEndDate;
    /**
     * Each entry is {category name, grouped amount}. The inner adapter reads it, and only the
     * expense-list response rebuilds it.
     */
    final List<String[]> categoryTotals = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        unbinder = ButterKnife.bind(this, view);
        ((MainActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.cap_home));
        userId = AppConstants.prefs.getString("user_id", null);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new CategoryTotalAdapter());
        // The totals show "0" until the callTogetUserAmount response replaces them.
        txt_income.setText("0");
        txt_expense.setText("0");
        txt_balance.setText("0");

        // The three date ranges must be set here before the requests below read them.
        setMonthRanges(Calendar.getInstance());
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        // Each tag names the handleResponse branch that will treat the answer.
        sendRequest("api_income/get_category_list", params, "callTogetCategoryList");

        params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("exp_start_date", expenseStartDate);
        params.put("exp_end_date", expenseEndDate);
        params.put("inc_start_date", incomeStartDate);
        params.put("inc_end_date", incomeEndDate);
        sendRequest("api_income/income_expense_all_data_user", params, "callTogetUserAmount");

        params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("start_date", incomeStartDate);
        params.put("end_date", incomeEndDate);
        sendRequest("api_income/income_list", params, "callTogetUserMonthlyIncome");

        params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("start_date", expenseStartDate);
        params.put("end_date", expenseEndDate);
        sendRequest("api_income/expense_list", params, "callTogetUserMonthlyExpense");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, handleResponse finds txt_income null and drops any late response.
        unbinder.unbind();
    }

    /**
     * For month index 0 (January), lastDay is 31, so the expense range runs from midnight of the
     * 1st to midnight starting the 31st. The income range ends on the 25th of this month and
     * starts on the 25th of the previous month: add(MONTH, -1) carries back into December of the
     * previous year.
     */
    private void setMonthRanges(Calendar today) {
        int month = today.get(Calendar.MONTH);
        int year = today.get(Calendar.YEAR);
        // getActualMaximum uses today's month and year, so February gives 28 or 29.
        int lastDay = today.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar incomeEnd = new GregorianCalendar(year, month, 25);
        Calendar incomeStart = new GregorianCalendar(year, month, 25);
        incomeStart.add(Calendar.MONTH, -1);
        try {
            // month + 1 because the d/M/y text is read with 1-based months, while Calendar.MONTH
            // starts at 0.
            expenseStartDate = "" + DateUtils.dateFormat.parse(1 + "/" + (month + 1) + "/" + year).getTime();
            expenseEndDate = "" + DateUtils.dateFormat.parse(lastDay + "/" + (month + 1) + "/" + year).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Both GregorianCalendars sit at midnight in the default time zone, so these are epoch
        // milliseconds for midnight on the 25th.
        incomeStartDate = "" + incomeStart.getTimeInMillis();
        incomeEndDate = "" + incomeEnd.getTimeInMillis();
    }

    private void sendRequest(String path, final Map<String, String> params, final String tag) {
        if (AppConstants.appUtils.isOnline(getActivity())) {
            String url = "https://www.backend.example/ralnovia/api/" + path;
            // Every call here is a POST, with the params sent as form fields.
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("response of " + tag, response);
                    try {
                        handleResponse(new JSONObject(response), tag);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("volley", "Error: " + error.getMessage());
                    // A fragment that is no longer attached has no context for a toast, so the
                    // error is only logged.
                    if (getActivity() == null) {
                        return;
                    }
                    if (error instanceof NoConnectionError) {
                        AppConstants.appUtils.showMessage(getActivity(), error.getLocalizedMessage(), "error");
                    }
                    NetworkResponse networkResponse = error.networkResponse;
                    if (error instanceof ServerError && networkResponse != null) {
                        try {
                            // The body is decoded with the charset from the headers, UTF-8 when
                            // none is given, then handled like a normal response.
                            String res = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                            handleResponse(new JSONObject(res), tag);
                        } catch (UnsupportedEncodingException | JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AppConstants.appUtils.showMessage(getActivity(), error.getLocalizedMessage(), "error");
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
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(request);
            // Each attempt may take 6,000,000 ms (100 minutes), with up to 5 retries at the same
            // timeout.
            request.setRetryPolicy(new DefaultRetryPolicy(6000000, 5, 1.0f));
        } else {
            AppConstants.appUtils.showConnectionLost(getActivity());
        }
    }

    /**
     * A list that is not "success" (no data for the month) empties its pie and rows.
     */
    private void handleResponse(JSONObject obj, String tag) throws JSONException {
        if (txt_income == null) {
            return; // the view is gone
        }
        if (obj.has("errors")) {
            JSONObject errors = obj.getJSONObject("errors");
            String msg = null;
            for (Iterator<String> keys = errors.keys(); keys.hasNext(); ) {
                // optJSONArray gives null for a value that is not an array, and that field is
                // skipped. An empty array makes get(0) throw to the caller, which only prints it.
                JSONArray array = errors.optJSONArray(keys.next());
                if (array != null) {
                    msg = msg != null ? msg + "\n" + array.get(0).toString() : array.get(0).toString();
                }
            }
            // If no field gave a message, msg is null and the general failure text is shown.
            AppConstants.appUtils.showMessage(getActivity(), msg, "error");
            return;
        }
        // A body without "result" throws here, and the caller only prints the exception.
        boolean success = obj.getString("result").equalsIgnoreCase("success");
        // A failed category or totals call matches none of the first four branches, so it reaches
        // the last one and shows the server's "msg".
        if (tag.equals("callTogetCategoryList") && success) {
            JSONArray data = obj.getJSONArray("data");
            incomeCategories.clear();
            expenseCategories.clear();
            for (int i = 0; i < data.length(); i++) {
                JSONObject c = data.getJSONObject(i);
                LabeledItem item = new LabeledItem(c.getString("id"), c.getString("name"));
                // Every type other than "income", compared without case, goes to the expense list.
                if (c.getString("category_type").equalsIgnoreCase("income")) {
                    incomeCategories.add(item);
                } else {
                    expenseCategories.add(item);
                }
            }
        } else if (tag.equals("callTogetUserAmount") && success) {
            JSONObject data = obj.getJSONObject("data");
            txt_income.setText(AmountFormatter.formatAmount(data.getString("totalIncomeOfCurrentMonth")));
            txt_expense.setText(AmountFormatter.formatAmount(data.getString("totalExpenseOfCurrentMonth")));
            txt_balance.setText(AmountFormatter.formatAmount(data.getString("totalBalance")));
        } else if (tag.equals("callTogetUserMonthlyIncome")) {
            // A failed income call becomes an empty array, so the pie is emptied and no message
            // appears.
            showPie(piechart_income, totalsByCategory(success ? obj.getJSONArray("data") : new JSONArray()), "INCOME");
        } else if (tag.equals("callTogetUserMonthlyExpense")) {
            Map<String, Integer> totals = totalsByCategory(success ? obj.getJSONArray("data") : new JSONArray());
            showPie(piechart_expense, totals, "EXPENSE");
            // The list is cleared and refilled in place because the adapter holds this same list.
            // notifyDataSetChanged then redraws every row.
            categoryTotals.clear();
            for (Map.Entry<String, Integer> e : totals.entrySet()) {
                categoryTotals.add(new String[]{e.getKey(), AmountFormatter.formatAmount("" + e.getValue())});
            }
            recyclerView.getAdapter().notifyDataSetChanged();
        } else if (!success) {
            AppConstants.appUtils.showMessage(getActivity(), obj.getString("msg"), "error");
        }
    }

    /**
     * Sums the whole-number amounts of the rows per category name, in the order names first
     * appear.
     */
    static Map<String, Integer> totalsByCategory(JSONArray rows) throws JSONException {
        Map<String, Integer> totals = new LinkedHashMap<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            String name = row.getString("category_name");
            Integer sum = totals.get(name);
            // Amounts must be whole-number text for parseInt. For example, rows Food 100, Rent
            // 500, Food 50 give {Food=150, Rent=500}, with Food first.
            totals.put(name, (sum == null ? 0 : sum) + Integer.parseInt(row.getString("amount")));
        }
        return totals;
    }

    private void showPie(PieChart chart, Map<String, Integer> totals, String label) {
        List<PieEntry> entries = new ArrayList<>();
        for (Map.Entry<String, Integer> e : totals.entrySet()) {
            entries.add(new PieEntry(e.getValue(), e.getKey()));
        }
        PieDataSet set = new PieDataSet(entries, label);
        // The colours in pie_colors are reused in turn when there are more entries than colours.
        set.setColors(getResources().getIntArray(R.array.pie_colors));
        chart.setData(new PieData(set));
        // invalidate redraws the chart with the new data. Empty totals give an empty pie.
        chart.invalidate();
    }

    /**
     * As an inner class, it reads the enclosing Home's categoryTotals directly.
     */
    class CategoryTotalAdapter extends RecyclerView.Adapter<CategoryTotalAdapter.Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_category, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            Context context = holder.itemView.getContext();
            holder.category.setText(categoryTotals.get(position)[0]);
            // The amount was grouped when categoryTotals was built, so here only the Rs label and
            // a space are added in front.
            holder.amount.setText(context.getString(R.string.Rs) + " " + categoryTotals.get(position)[1]);
        }

        @Override
        public int getItemCount() {
            return categoryTotals.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            TextView category, amount;

            Holder(View itemView) {
                super(itemView);
                category = (TextView) itemView.findViewById(R.id.tv_category);
                amount = (TextView) itemView.findViewById(R.id.tv_amount);
            }
        }
    }
}
