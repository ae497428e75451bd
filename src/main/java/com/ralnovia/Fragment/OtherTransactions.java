/*
 * Lists pending transactions fetched from a web API as horizontally snapping cards, each with a
 * category spinner, a note field and a save button, and posts the user's choice back. onCreateView
 * builds the list, shows either it or the empty layout, then calls fetchSmsList; sendRequest posts
 * the call and hands the JSON reply to handleResponse, which refills smsList and calls
 * refreshView. A card's save button copies that card's category into the shared categoryId field,
 * validateAndSave checks it and the note, and saveSms posts them; a successful save triggers a
 * full reload. smsList is one instance shared with the adapter, so it is refilled in place.
 */
package com.ralnovia.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import app.model.LabeledItem;
import app.model.UserProfile;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.KeyboardUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import com.ralnovia.Activity.MainActivity;
import com.ralnovia.R;
import com.ralnovia.app.AppController;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherTransactions extends Fragment implements AdapterView.OnItemSelectedListener {
    /**
     * Static, so every instance of the fragment shares it; onCreateView reloads it before userId
     * is read.
     */
    static SharedPreferences prefs;
    /**
     * Kept as a field so the left and right arrow buttons on each card can ask which positions are
     * currently visible.
     */
    LinearLayoutManager layoutManager;
    RecyclerView recyclerViewSms;
    SmsAdapter smsAdapter;
    RelativeLayout layoutSms;
    LinearLayout layoutNoRecord;

    /**
     * Holds only the list built by the most recent populateCategorySpinner call, so it reflects
     * the last card bound, not any particular card.
     */
    ArrayList<LabeledItem> categories = new ArrayList<>();

    /**
     * Read from shared preferences in onCreateView; when nothing is stored, the "" + userId
     * concatenation in the requests sends the text null.
     */
    String userId;
    /**
     * The category of the card being saved: a card's save button copies its holder's pick here
     * before validateAndSave, so each card is saved with the category picked on it.
     */
    String categoryId = null;
    /**
     * The adapter receives this same instance, so handleResponse clears and refills it rather than
     * replacing it.
     */
    ArrayList<UserProfile> smsList = new ArrayList<>();

    /**
     * Fills a card's spinner with the uppercased names of Home's income or expense categories,
     * followed by the add_category label. The getCount override hides that last entry from the
     * dropdown, while the selection below points at it. For example, with 3 categories the adapter
     * holds 4 entries, getCount returns 3, and position 3 is the label.
     */
    private void populateCategorySpinner(Spinner spinner, String type) {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item) {
            // the last entry is only shown as the hint of the closed spinner
            @Override
            public int getCount() {
                return super.getCount() - 1;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // Only the hidden last position matches here; its text is cleared and the label is
                // shown as hint text, so the closed spinner shows the label as a hint instead of a
                // category.
                if (position == getCount()) {
                    ((TextView) v.findViewById(android.R.id.text1)).setText("");
                    ((TextView) v.findViewById(android.R.id.text1))
                            .setHint(getItem(getCount()));
                }
                return v;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The categories field is replaced on every card bind; each card's list also stays with
        // its spinner as the tag, so onItemSelected indexes into the list of the card picked on.
        if (type.toLowerCase().equalsIgnoreCase("income"))
            categories = new ArrayList<>(Home.incomeCategories);
        else
            categories = new ArrayList<>(Home.expenseCategories);
        // Any type text other than income, including expense, gets the expense categories above;
        // the names are added in list order.
        for (int i = 0; i < categories.size(); i++) {
            adapter.add((categories.get(i).getName()).toUpperCase());
        }
        // Added after every category so that spinner positions 0 to n-1 equal the list indexes
        // onItemSelected reads from the spinner's tag.
        adapter.add(getResources().getString(R.string.add_category));
        spinner.setAdapter(adapter);
        spinner.setTag(categories);
        // adapter.getCount() here is the reduced count, which equals the label's index, so every
        // spinner starts on the label rather than on a category.
        spinner.setSelection(adapter.getCount());
        // The fragment itself handles picks for every card's spinner; onItemSelected finds the
        // card from the spinner view it is given.
        spinner.setOnItemSelectedListener(this);
    }

    /**
     * Posts params to the API path when AppConstants.appUtils.isOnline reports true, and routes
     * both normal replies and JSON bodies of server errors to handleResponse together with
     * callType. callType only labels the reply; handleResponse acts on callToAddSMS and
     * callTogetusersms. When offline, no request is built and the connection-lost message is shown
     * instead.
     */
    private void sendRequest(final String functionPath, final Map<String, String> params, final String callType, int method) {
        if (AppConstants.appUtils.isOnline(getActivity())) {
            String url = "https://www.backend.example/ralnovia/api/" + functionPath;
            Request<String> request = new StringRequest(method, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("response of activation ", response.toString());
                            JSONObject jsonObjectResponse = null;
                            try {
                                // A body that is not a JSON object lands in the catch below, which
                                // shows the request-failed message and hides the loader, since
                                // handleResponse never runs.
                                jsonObjectResponse = new JSONObject(response.toString());
                                handleResponse(jsonObjectResponse, callType);
                            } catch (JSONException e) {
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
                    // NoConnectionError is not a ServerError, so this case also reaches the else
                    // branch below, which shows a message again and hides the loader.
                    if (error instanceof com.android.volley.NoConnectionError) {
                        AppConstants.appUtils.showMessage(getActivity(), error.getLocalizedMessage(), "error");
                    }
                    NetworkResponse networkResponse = error.networkResponse;
                    JSONObject jsonObjectResponse = null;
                    // A server error carrying a response body is parsed as JSON and passed to
                    // handleResponse. That way server error payloads take the same "errors" path
                    // as normal replies.
                    if (error instanceof ServerError && networkResponse != null) {
                        try {
                            // Decodes the body with the charset named in the response headers,
                            // falling back to UTF-8 when none is given.
                            String res = new String(networkResponse.data, com.android.volley.toolbox.HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                            jsonObjectResponse = new JSONObject(res);
                            handleResponse(jsonObjectResponse, callType);
                        } catch (UnsupportedEncodingException e1) {
                            // Couldn't properly decode data to string
                            e1.printStackTrace();
                        } catch (JSONException e2) {
                            // returned data is not JSONObject?
                            e2.printStackTrace();
                            AppConstants.appUtils.showMessage(getActivity(), getResources().getString(R.string.msg_request_failed), "error");
                            AppUtils.hideLoader();
                        }

                    } else {
                        AppConstants.appUtils.showMessage(getActivity(), error.getLocalizedMessage(), "error");
                        AppUtils.hideLoader();
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Returns the caller's map itself; for a POST Volley form-encodes these
                    // entries as the request body.
                    Map<String, String> parameters = new HashMap<String, String>();
                    parameters = params;
                    return parameters;
                }

                @Override
                public Map<String, String> getHeaders() {
                    // Only an Accept header is sent, asking the server for a JSON reply.
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    return headers;
                }
            };

            AppController.getInstance().addToRequestQueue(request);
            // A 30-second timeout with zero retries and a backoff multiplier of 1, so each call is
            // attempted once.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        } else {
            AppConstants.appUtils.showConnectionLost(getActivity());
        }
    }

    /**
     * Hides the loader first, then handles one of three reply shapes: an errors object, a result
     * of success, or any other result. For errors, each key's value is parsed as an array and its
     * first element kept, joined by newlines in the object's key order. For example, errors
     * {"notes":["a"],"category_id":["b","c"]} shows a and b on two lines.
     */
    private void handleResponse(JSONObject responseObj, String callType) {
        AppUtils.hideLoader();
        try {
            if (responseObj.has("errors")) {
                JSONObject errorObj = new JSONObject(responseObj.getString("errors").toString());
                Iterator<String> iter = errorObj.keys();
                String errorMsg = null;
                while (iter.hasNext()) {
                    String key = iter.next();
                    try {
                        // A value that is not a JSON array, or an empty array, throws here and is
                        // skipped; if every value is skipped, showMessage receives a null message.
                        JSONArray array = new JSONArray(errorObj.get(key).toString());
                        if (errorMsg != null)
                            errorMsg += "\n" + array.get(0).toString();
                        else
                            errorMsg = array.get(0).toString();
                    } catch (JSONException e) {
                        // Something went wrong!
                    }
                }
                AppConstants.appUtils.showMessage(getActivity(), errorMsg, "error");
            } else if (responseObj.getString("result").equalsIgnoreCase("success")) {
                if (callType.equalsIgnoreCase("callToAddSMS")) {
                    // A successful save is followed by a full reload, which rebinds every card and
                    // clears its category pick.
                    fetchSmsList();
                } else if (callType.equalsIgnoreCase("callTogetusersms")) {
                    JSONArray array = responseObj.getJSONArray("data");
                    smsList.clear();
                    // Each reply field is stored through a UserProfile setter as the trailing
                    // notes say, and the adapter reads it back through the matching getter
                    // (getPhone for the note, getAddress for the date). A missing key throws,
                    // abandoning the reply with smsList partly refilled and refreshView not
                    // called.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        UserProfile profile = new UserProfile();
                        profile.setFirstName(obj.getString("id"));//sms id
                        profile.setLastName(obj.getString("payment_mode"));//payment mode
                        profile.setPostalCode(obj.getString("amount"));//amount
                        profile.setCountry(obj.getString("category_type"));//income expense
                        profile.setPhone(obj.getString("notes"));//message
                        // This value must be a whole-number string, since onBindViewHolder passes
                        // it to Long.parseLong.
                        profile.setAddress(obj.getString("in_expense_date"));//date
                        profile.setCategoryId(obj.getString("category_id"));//category id
                        profile.setNotes(obj.getString("notes"));
                        profile.setIsOtherAndActive(obj.getString("is_other_and_active"));//is_other_and_active
                        smsList.add(profile);
                    }
                    refreshView();
                }
            } else if (!responseObj.getString("result").equalsIgnoreCase("success")) {
                if (callType.equalsIgnoreCase("callToAddSMS")) {
                } else if (callType.equalsIgnoreCase("callTogetusersms")) {
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Public no-argument constructor, which Android's fragment framework needs in order to
     * recreate the fragment.
     */
    public OtherTransactions() {
    }

    /**
     * An inner class rather than a static one, so its bind code can call populateCategorySpinner
     * and validateAndSave, use layoutManager and write the fragment's categoryId.
     */
    public class SmsAdapter extends RecyclerView.Adapter<SmsAdapter.SmsViewHolder> {
        List<UserProfile> items;
        Context context;

        public SmsAdapter(List<UserProfile> items, Context context) {
            this.items = items;
            this.context = context;
        }

        @Override public int getItemCount() {
            // A null list counts as empty, so the list shows no cards instead of failing.
            return items != null ? items.size() : 0;
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override public void onBindViewHolder(final SmsViewHolder holder, final int position) {
            UserProfile profile = items.get(position);
            holder.tvSmsMsg.setText(profile.getPhone());
            holder.tvSmsSender.setText(profile.getLastName());
            // Long.parseLong throws NumberFormatException if the stored date text is not a whole
            // number, which stops the bind of this card.
            holder.tvSmsDate.setText(AppUtils.formatDate(Long.parseLong(profile.getAddress())));
            holder.tvType.setText(profile.getCountry());
            holder.tvAmount.setText(context.getResources().getString(R.string.Rs) + " " + profile.getPostalCode());
            // Rebuilding the spinner shows no pick, so the card's stored pick is cleared with it.
            populateCategorySpinner(holder.spinnerCategory, profile.getCountry());
            holder.categoryId = "";
            // Tints the type label by income or expense; any other type keeps whatever background
            // the recycled view had before.
            if (profile.getCountry().toLowerCase().equalsIgnoreCase("income"))
                holder.tvType.setBackground(context.getResources().getDrawable(R.drawable.rounded_corner_red));
            else if (profile.getCountry().toLowerCase().equalsIgnoreCase("expense"))
                holder.tvType.setBackground(context.getResources().getDrawable(R.drawable.rounded_corner_green));

            holder.btnIgnore.setTag(position);

            // The ignore button and its separator line are hidden on every card.
            holder.btnIgnore.setVisibility(View.GONE);
            holder.tvLine.setVisibility(View.GONE);
            holder.btnSave.setTag(position);
            holder.btnSave.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The position comes from the tag set at bind time. The category is the one
                    // picked on this card.
                    int pos = (Integer) v.getTag();
                    String note = holder.etAddNote.getText().toString();
                    categoryId = holder.categoryId;
                    validateAndSave(pos, note);
                }
            });

            holder.btnLeft.setTag(position);
            holder.btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Steps one card back from the first visible card, not from this card's own
                    // position; when the first card is already showing, nothing happens.
                    if (layoutManager.findFirstVisibleItemPosition() > 0) {
                        layoutManager.scrollToPosition(layoutManager.findFirstVisibleItemPosition() - 1);
                    }
                }
            });

            holder.btnRight.setTag(position);
            holder.btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps one card past the last visible one and stops once the final index is
                    // showing.
                    if (layoutManager.findLastVisibleItemPosition() < items.size() - 1) {
                        layoutManager.scrollToPosition(layoutManager.findLastVisibleItemPosition() + 1);
                    }
                }
            });

            // Both arrows are reset first because holders are recycled; then the first card hides
            // its left arrow and the last card its right. With a single card, position 0 matches
            // the first test only, so its right arrow stays visible.
            holder.btnLeft.setVisibility(View.VISIBLE);
            holder.btnRight.setVisibility(View.VISIBLE);
            if (position == 0)
                holder.btnLeft.setVisibility(View.INVISIBLE);
            else if (position == items.size() - 1)
                holder.btnRight.setVisibility(View.INVISIBLE);
        }


        /**
         * Only swaps the list reference; the caller must still call notifyDataSetChanged, as
         * refreshView does.
         */
        public void setItems(List<UserProfile> items) {
            this.items = items;
        }

        @Override public SmsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sms_layout, parent, false);
            return new SmsViewHolder(view);
        }

        class SmsViewHolder extends RecyclerView.ViewHolder {
            TextView tvSmsMsg, tvSmsSender, tvSmsDate, tvType, tvAmount, tvLine;
            Button btnIgnore, btnSave, btnLeft, btnRight;
            EditText etAddNote;
            Spinner spinnerCategory;
            /** The id of the category picked on this card, or "" before a pick. */
            String categoryId = "";

            public SmsViewHolder(View itemView) {
                super(itemView);
                tvSmsMsg = (TextView) itemView.findViewById(R.id.tv_sms_msg);
                tvSmsSender = (TextView) itemView.findViewById(R.id.tv_sms_sender_id);
                tvSmsDate = (TextView) itemView.findViewById(R.id.tv_sms_date);
                btnIgnore = (Button) itemView.findViewById(R.id.btn_sms_ignore);
                tvType = (TextView) itemView.findViewById(R.id.tv_type);
                btnSave = (Button) itemView.findViewById(R.id.btn_save);
                etAddNote = (EditText) itemView.findViewById(R.id.et_add_note);
                spinnerCategory = (Spinner) itemView.findViewById(R.id.spinner_dialog_add_category);
                tvAmount = (TextView) itemView.findViewById(R.id.tv_amount);
                tvLine = (TextView) itemView.findViewById(R.id.tv_line);
                btnLeft = (Button) itemView.findViewById(R.id.btn_left);
                btnRight = (Button) itemView.findViewById(R.id.btn_right);
            }
        }
    }

    /**
     * Hides the loader, then requires a category pick and a non-empty note before saving; the
     * first failing check shows its message and stops. categoryId must be non-null here, which
     * holds when called from a save button because the button copies the card's holder value,
     * either "" or an id.
     */
    public void validateAndSave(int pos, String smsMsg) {
        AppUtils.hideLoader();
        if (categoryId.length() == 0) {
            AppConstants.appUtils.showMessage(getActivity(), getResources().getString(R.string.msg_add_category), "error");
        } else if (smsMsg.length() == 0) {
            AppConstants.appUtils.showMessage(getActivity(), getResources().getString(R.string.msg_add_notes), "error");
        } else {
            saveSms(pos, smsMsg);
        }
    }

    /**
     * Posts the user, the category, the note and the card's server id, kept in firstName, to the
     * update endpoint; the reply comes back as callToAddSMS, which reloads the list on success.
     */
    private void saveSms(final int pos, String msg) {
        KeyboardUtils.hideKeyboard(getActivity());
        AppUtils.showLoader(getActivity(), "Loading...");
        Map<String, String> params = new HashMap<String, String>();

        params.put("user_id", "" + userId);
        params.put("category_id", "" + categoryId);
        params.put("notes", "" + msg);
        params.put("sms_id", smsList.get(pos).getFirstName());
        sendRequest("Api_income/updateuserothersms", params, "callToAddSMS", Request.Method.POST);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Picks of the add_category label are ignored, compared without case. Other positions map
        // one to one onto the card's categories (the spinner's tag) because the entries were added
        // in that order. The pick is kept in the card's holder.
        if (!parent.getItemAtPosition(position).toString().equalsIgnoreCase(getResources().getString(R.string.add_category))) {
            ((SmsAdapter.SmsViewHolder) recyclerViewSms.findContainingViewHolder(parent)).categoryId =
                    ((List<LabeledItem>) parent.getTag()).get(position).getId();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // The steps run in a fixed order: userId is read before the first fetch, and the views and
        // adapter exist before refreshView touches them. refreshView first shows whatever smsList
        // already holds, then fetchSmsList replaces it with the server's reply.
        View view = inflater.inflate(R.layout.fragment_other_transactions, container, false);

        ((MainActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.cap_other_transactions));

        // The cast on the next line requires a host with a support action bar, which gets the
        // my_transactions title in addition to the toolbar title set above.
        prefs = getActivity().getSharedPreferences("APP_SHARED", android.content.Context.MODE_PRIVATE);
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.my_transactions);

        userId = prefs.getString("user_id", null);

        // A horizontal layout combined with a LinearSnapHelper makes scrolling settle with one
        // card centred at a time.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        SnapHelper snapHelper = new androidx.recyclerview.widget.LinearSnapHelper();

        layoutSms = (RelativeLayout) view.findViewById(R.id.layout_sms);
        recyclerViewSms = (RecyclerView) view.findViewById(R.id.recycler_view_sms);
        layoutNoRecord = (LinearLayout) view.findViewById(R.id.layout_norecord);

        recyclerViewSms.setLayoutManager(layoutManager);
        snapHelper.attachToRecyclerView(recyclerViewSms);
        // The adapter gets the smsList instance itself, which handleResponse later refills in
        // place.
        smsAdapter = new SmsAdapter(smsList, getActivity());
        recyclerViewSms.setAdapter(smsAdapter);

        refreshView();
        fetchSmsList();
        return view;
    }

    /**
     * Hides the keyboard, shows the loader and requests the user's entries. handleResponse then
     * hides the loader and, on success, refills smsList and calls refreshView.
     */
    private void fetchSmsList() {
        KeyboardUtils.hideKeyboard(getActivity());
        AppUtils.showLoader(getActivity(), "Loading...");
        Map<String, String> params = new HashMap<String, String>();

        params.put("user_id", "" + userId);
        sendRequest("Api_income/getuserothersms", params, "callTogetusersms", Request.Method.POST);

    }

    /**
     * Resets categoryId to an empty string whenever entries exist. Binding the cards again clears
     * each card's pick, so a save after any refresh needs a new category pick.
     */
    private void refreshView() {
        // An empty list swaps in the no-record layout and leaves categoryId untouched.
        if (smsList.size() > 0) {
            layoutSms.setVisibility(View.VISIBLE);
            layoutNoRecord.setVisibility(View.GONE);

            categoryId = "";
            smsAdapter.setItems(smsList);
            smsAdapter.notifyDataSetChanged();
        } else {
            layoutSms.setVisibility(View.GONE);
            layoutNoRecord.setVisibility(View.VISIBLE);
        }
    }
}
