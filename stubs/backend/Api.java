// Stand-in for the app's backend, which can't be had here: its state (kept in memory, loaded
// from the class-path resource /backend/seed.json) and the answers to its API paths.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Api {

    /** An HTTP status and a JSON body. */
    static final class Reply {
        final int status;
        final String body;

        Reply(int status, JSONObject body) {
            this.status = status;
            this.body = body.toString();
        }
    }

    static final class User {
        String id, name, mobile, email, password, pan, gender, dob, address, loan, loanAmount;
    }

    static final class Category {
        String id, name, type, icon;
    }

    static final class Txn {
        String id, userId, categoryId, type, amount, paymentMode, notes, message, other;
        long date;
    }

    private static final String[] GOAL_FIELDS = {"goal_amount", "current_investment",
            "growth_of_investment", "investment_period", "goal_percentage"};

    private static final List<User> users = new ArrayList<User>();
    private static final List<Category> categories = new ArrayList<Category>();
    private static final List<Txn> txns = new ArrayList<Txn>();
    private static final Map<String, Map<String, String>> goals = new LinkedHashMap<String, Map<String, String>>();

    private Api() {
    }

    /** Replaces the whole state with the seed's. */
    static synchronized void load() {
        try {
            JSONObject seed = new JSONObject(readSeed());
            users.clear();
            categories.clear();
            txns.clear();
            goals.clear();
            JSONArray a = seed.getJSONArray("users");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                User u = new User();
                u.id = o.getString("id");
                u.name = o.optString("name");
                u.mobile = o.optString("mobile");
                u.email = o.optString("email");
                u.password = o.optString("password");
                u.pan = o.optString("user_pan_number");
                u.gender = o.optString("gender");
                u.dob = o.optString("date_of_birth");
                u.address = o.optString("address");
                u.loan = o.optString("is_loan_required", "0");
                u.loanAmount = o.optString("loan_amount");
                users.add(u);
            }
            a = seed.getJSONArray("categories");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                Category c = new Category();
                c.id = o.getString("id");
                c.name = o.getString("name");
                c.type = o.getString("category_type");
                c.icon = o.optString("icon");
                categories.add(c);
            }
            a = seed.getJSONArray("transactions");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                Txn t = new Txn();
                t.id = o.getString("id");
                t.userId = o.getString("user_id");
                t.categoryId = o.optString("category_id", "0");
                t.type = o.getString("category_type");
                t.amount = o.getString("amount");
                t.date = seedDate(o.optInt("month"), o.getInt("day"));
                t.paymentMode = o.optString("payment_mode");
                t.notes = o.optString("notes");
                t.message = o.optString("message");
                t.other = o.optString("is_other_and_active", "0");
                txns.add(t);
            }
            a = seed.getJSONArray("goals");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                Map<String, String> g = new LinkedHashMap<String, String>();
                for (String f : GOAL_FIELDS) {
                    g.put(f, o.optString(f));
                }
                goals.put(o.getString("user_id"), g);
            }
        } catch (JSONException e) {
            throw new IllegalStateException("bad /backend/seed.json", e);
        }
    }

    private static String readSeed() {
        InputStream in = Api.class.getResourceAsStream("/backend/seed.json");
        if (in == null) {
            throw new IllegalStateException("/backend/seed.json is not on the class path");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException("cannot read /backend/seed.json", e);
        }
    }

    /** 00:00 local time of the given day, `month` months from the current one. */
    static long seedDate(int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Answers one API path (lower case, no leading slash); null when the path is unknown. */
    static synchronized Reply handle(String path, Map<String, String> p) throws JSONException {
        if (path.equals("api_login/login")) return login(p);
        if (path.equals("registration/signup")) return signup(p);
        if (path.equals("registration/forgotpassword")) return forgotPassword(p);
        if (path.equals("api_changepassword/changepassword")) return changePassword(p);
        if (path.equals("update_profile/get_user_data")) return getUserData(p);
        if (path.equals("update_profile/update")) return updateProfile(p);
        if (path.equals("goal/get_user_goal")) return getGoal(p);
        if (path.equals("goal/add_goal")) return addGoal(p);
        if (path.equals("api_income/get_category_list")) return categoryList();
        if (path.equals("api_income/income_expense_all_data_user")) return allData(p);
        if (path.equals("api_income/income_list")) return list(p, "income");
        if (path.equals("api_income/expense_list")) return list(p, "expense");
        if (path.equals("api_income/get_current_month_expense_list")) return expenseByCategory(p);
        if (path.equals("api_income/getuserothersms")) return otherSms(p);
        if (path.equals("api_income/updateuserothersms")) return fileSms(p);
        return null;
    }

    // ---- accounts ----

    private static Reply login(Map<String, String> p) throws JSONException {
        String mobile = get(p, "mobile");
        String password = raw(p, "password");
        for (User u : users) {
            if (u.mobile.equals(mobile) && u.password.equals(password)) {
                JSONObject data = new JSONObject();
                data.put("id", u.id);
                data.put("name", u.name);
                data.put("mobile", u.mobile);
                data.put("email", u.email);
                return ok("data", data);
            }
        }
        return failure("Invalid mobile number or password");
    }

    private static Reply signup(Map<String, String> p) throws JSONException {
        String mobile = get(p, "mobile");
        String password = raw(p, "password");
        String email = get(p, "email");
        Map<String, String> errors = new LinkedHashMap<String, String>();
        if (mobile.isEmpty()) {
            errors.put("mobile", "The mobile field is required");
        } else if (!mobile.matches("\\d{10}")) {
            errors.put("mobile", "The mobile number must be 10 digits");
        } else if (byMobile(mobile) != null) {
            errors.put("mobile", "The mobile number is already registered");
        }
        if (password.isEmpty()) {
            errors.put("password", "The password field is required");
        }
        checkEmail(email, null, errors);
        if (!errors.isEmpty()) {
            return invalid(errors);
        }
        User u = new User();
        int max = 0;
        for (User o : users) {
            max = Math.max(max, Integer.parseInt(o.id));
        }
        u.id = String.valueOf(max + 1);
        u.name = get(p, "name");
        u.mobile = mobile;
        u.email = email;
        u.password = password;
        u.pan = get(p, "pan_number");
        u.gender = get(p, "gender");
        u.dob = get(p, "date_of_birth");
        u.address = "";
        u.loan = "0";
        u.loanAmount = "";
        users.add(u);
        return ok("msg", "Registration successful");
    }

    private static Reply forgotPassword(Map<String, String> p) throws JSONException {
        User u = byEmail(get(p, "email"));
        if (u == null) {
            return failure("This email is not registered");
        }
        return ok("msg", "Password reset instructions have been sent to " + u.email);
    }

    private static Reply changePassword(Map<String, String> p) throws JSONException {
        String oldPassword = raw(p, "old_password");
        String newPassword = raw(p, "new_password");
        Map<String, String> errors = new LinkedHashMap<String, String>();
        required(p, "user_id", errors);
        required(p, "old_password", errors);
        required(p, "new_password", errors);
        if (!errors.isEmpty()) {
            return invalid(errors);
        }
        User u = user(p);
        if (u == null) {
            return failure("User not found");
        }
        if (!u.password.equals(oldPassword)) {
            return failure("Old password is incorrect");
        }
        u.password = newPassword;
        return ok("msg", "Password changed successfully");
    }

    private static Reply getUserData(Map<String, String> p) throws JSONException {
        User u = user(p);
        if (u == null) {
            return failure("User not found");
        }
        JSONObject data = new JSONObject();
        data.put("name", u.name);
        data.put("mobile", u.mobile);
        data.put("email", u.email);
        data.put("user_pan_number", u.pan);
        data.put("gender", u.gender);
        data.put("date_of_birth", u.dob);
        data.put("address", u.address);
        data.put("is_loan_required", "1".equals(u.loan) ? "1" : "0");
        data.put("loan_amount", u.loanAmount);
        return ok("data", data);
    }

    private static Reply updateProfile(Map<String, String> p) throws JSONException {
        User u = user(p);
        if (u == null) {
            return failure("User not found");
        }
        String email = get(p, "email");
        String mobile = get(p, "mobile");
        Map<String, String> errors = new LinkedHashMap<String, String>();
        required(p, "name", errors);
        checkEmail(email, u, errors);
        if (mobile.isEmpty()) {
            errors.put("mobile", "The mobile field is required");
        } else {
            User other = byMobile(mobile);
            if (other != null && other != u) {
                errors.put("mobile", "The mobile number is already registered");
            }
        }
        if (!errors.isEmpty()) {
            return invalid(errors);
        }
        u.name = get(p, "name");
        u.email = email;
        u.mobile = mobile;
        if (p.containsKey("gender")) u.gender = get(p, "gender");
        if (p.containsKey("date_of_birth")) u.dob = get(p, "date_of_birth");
        if (p.containsKey("address")) u.address = get(p, "address");
        if (p.containsKey("user_pan_number")) u.pan = get(p, "user_pan_number");
        if (p.containsKey("loan_amount")) u.loanAmount = get(p, "loan_amount");
        if (p.containsKey("is_loan_required")) {
            String loan = get(p, "is_loan_required");
            u.loan = loan.equalsIgnoreCase("true") || loan.equals("1") ? "1" : "0";
        }
        return ok("msg", "Profile updated successfully");
    }

    // ---- goals ----

    private static Reply getGoal(Map<String, String> p) throws JSONException {
        User u = user(p);
        if (u == null) {
            return failure("User not found");
        }
        Map<String, String> g = goals.get(u.id);
        if (g == null) {
            return failure("No goal set yet");
        }
        JSONObject data = new JSONObject();
        for (int i = 0; i < 4; i++) {
            data.put(GOAL_FIELDS[i], g.get(GOAL_FIELDS[i]));
        }
        return ok("data", data);
    }

    private static Reply addGoal(Map<String, String> p) throws JSONException {
        User u = user(p);
        if (u == null) {
            return failure("User not found");
        }
        Map<String, String> g = new LinkedHashMap<String, String>();
        for (String f : GOAL_FIELDS) {
            g.put(f, get(p, f));
        }
        goals.put(u.id, g);
        return ok("msg", "Goal saved successfully");
    }

    // ---- categories and transactions ----

    private static Reply categoryList() throws JSONException {
        JSONArray data = new JSONArray();
        for (Category c : categories) {
            JSONObject o = new JSONObject();
            o.put("id", c.id);
            o.put("name", c.name);
            o.put("category_type", c.type);
            data.put(o);
        }
        return ok("data", data);
    }

    private static Reply allData(Map<String, String> p) throws JSONException {
        User u = user(p);
        if (u == null) {
            return failure("User not found");
        }
        long[] inc = range(p, "inc_start_date", "inc_end_date");
        long[] exp = range(p, "exp_start_date", "exp_end_date");
        long income = 0;
        long expense = 0;
        JSONArray incomeList = new JSONArray();
        JSONArray expenseList = new JSONArray();
        for (Txn t : userTxns(u)) {
            boolean isIncome = t.type.equals("income");
            long[] r = isIncome ? inc : exp;
            if (t.date < r[0] || t.date > r[1]) {
                continue;
            }
            JSONObject o = new JSONObject();
            o.put("amount", t.amount);
            o.put("in_expense_date", String.valueOf(t.date));
            if (isIncome) {
                income += Long.parseLong(t.amount);
                incomeList.put(o);
            } else {
                expense += Long.parseLong(t.amount);
                expenseList.put(o);
            }
        }
        JSONObject data = new JSONObject();
        data.put("totalBalance", String.valueOf(income - expense));
        data.put("totalExpenseOfCurrentMonth", String.valueOf(expense));
        data.put("totalIncomeOfCurrentMonth", String.valueOf(income));
        return new Reply(200, success().put("data", data).put("income_list", incomeList).put("expense_list", expenseList));
    }

    private static Reply list(Map<String, String> p, String type) throws JSONException {
        User u = user(p);
        if (u == null) {
            return failure("User not found");
        }
        long[] r = range(p, "start_date", "end_date");
        JSONArray data = new JSONArray();
        for (Txn t : userTxns(u)) {
            if (t.type.equals(type) && t.date >= r[0] && t.date <= r[1]) {
                Category c = category(t.categoryId);
                JSONObject o = new JSONObject();
                o.put("id", t.id);
                o.put("category_id", t.categoryId);
                o.put("category_name", c == null ? "Other" : c.name);
                o.put("category_type", t.type);
                o.put("category_icon_color_path", c == null ? "" : c.icon);
                o.put("amount", t.amount);
                o.put("in_expense_type", t.type);
                o.put("in_expense_date", String.valueOf(t.date));
                o.put("payment_mode", t.paymentMode);
                o.put("notes", t.notes);
                o.put("message", t.message);
                o.put("is_other_and_active", t.other);
                data.put(o);
            }
        }
        if (data.length() == 0) {
            return failure("No data found for this month");
        }
        return ok("data", data);
    }

    private static Reply expenseByCategory(Map<String, String> p) throws JSONException {
        User u = user(p);
        if (u == null) {
            return failure("User not found");
        }
        long[] r = range(p, "start_date", "end_date");
        // category id -> {latest transaction, sum}; the transactions come in date order
        Map<String, Txn> latest = new LinkedHashMap<String, Txn>();
        Map<String, Long> sums = new LinkedHashMap<String, Long>();
        for (Txn t : userTxns(u)) {
            if (t.type.equals("expense") && t.date >= r[0] && t.date <= r[1]) {
                Long sum = sums.get(t.categoryId);
                sums.put(t.categoryId, (sum == null ? 0 : sum) + Long.parseLong(t.amount));
                latest.put(t.categoryId, t);
            }
        }
        if (sums.isEmpty()) {
            return failure("No expense for this month yet");
        }
        JSONArray data = new JSONArray();
        for (Map.Entry<String, Long> e : sums.entrySet()) {
            Txn t = latest.get(e.getKey());
            Category c = category(e.getKey());
            JSONObject o = new JSONObject();
            o.put("category_icon_color_path", c == null ? "" : c.icon);
            o.put("SUM(amount)", String.valueOf(e.getValue()));
            o.put("in_expense_type", "expense");
            o.put("category_name", c == null ? "Other" : c.name);
            o.put("in_expense_date", String.valueOf(t.date));
            o.put("payment_mode", t.paymentMode);
            o.put("notes", t.notes);
            data.put(o);
        }
        return ok("data", data);
    }

    private static Reply otherSms(Map<String, String> p) throws JSONException {
        User u = user(p);
        if (u == null) {
            return failure("User not found");
        }
        JSONArray data = new JSONArray();
        for (Txn t : userTxns(u)) {
            if (t.other.equals("1")) {
                JSONObject o = new JSONObject();
                o.put("id", t.id);
                o.put("payment_mode", t.paymentMode);
                o.put("amount", t.amount);
                o.put("category_type", t.type);
                o.put("notes", t.notes);
                o.put("in_expense_date", String.valueOf(t.date));
                o.put("category_id", t.categoryId);
                o.put("is_other_and_active", t.other);
                data.put(o);
            }
        }
        // an empty list is still a success: the screen keeps its cards on any other reply
        return ok("data", data);
    }

    private static Reply fileSms(Map<String, String> p) throws JSONException {
        User u = user(p);
        if (u == null) {
            return failure("User not found");
        }
        String smsId = get(p, "sms_id");
        Txn t = null;
        for (Txn x : txns) {
            if (x.id.equals(smsId) && x.userId.equals(u.id)) {
                t = x;
            }
        }
        Category c = category(get(p, "category_id"));
        if (t == null || c == null) {
            return failure("Transaction or category not found");
        }
        t.categoryId = c.id;
        t.type = c.type;
        t.notes = raw(p, "notes");
        t.other = "0";
        return ok("msg", "Transaction updated successfully");
    }

    // ---- helpers ----

    private static JSONObject success() throws JSONException {
        return new JSONObject().put("result", "success");
    }

    private static Reply ok(String key, Object value) throws JSONException {
        return new Reply(200, success().put(key, value));
    }

    private static Reply failure(String msg) throws JSONException {
        return new Reply(200, new JSONObject().put("result", "failure").put("msg", msg));
    }

    /** HTTP 422 with {"errors":{field:[message]}}. */
    private static Reply invalid(Map<String, String> errors) throws JSONException {
        JSONObject o = new JSONObject();
        for (Map.Entry<String, String> e : errors.entrySet()) {
            o.put(e.getKey(), new JSONArray().put(e.getValue()));
        }
        return new Reply(422, new JSONObject().put("errors", o));
    }

    private static void required(Map<String, String> p, String field, Map<String, String> errors) {
        if (get(p, field).isEmpty()) {
            errors.put(field, "The " + field + " field is required");
        }
    }

    /** Checks an email for presence, form and being free (a user may keep its own). */
    private static void checkEmail(String email, User self, Map<String, String> errors) {
        if (email.isEmpty()) {
            errors.put("email", "The email field is required");
        } else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            errors.put("email", "The email must be a valid email address");
        } else {
            User other = byEmail(email);
            if (other != null && other != self) {
                errors.put("email", "The email is already registered");
            }
        }
    }

    /** The field's value, trimmed; "" when absent. */
    private static String get(Map<String, String> p, String key) {
        return raw(p, key).trim();
    }

    private static String raw(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static User user(Map<String, String> p) {
        String id = get(p, "user_id");
        for (User u : users) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    private static User byMobile(String mobile) {
        for (User u : users) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    private static User byEmail(String email) {
        for (User u : users) {
            if (!email.isEmpty() && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    private static Category category(String id) {
        for (Category c : categories) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** The user's transactions by date, then id. */
    private static List<Txn> userTxns(User u) {
        List<Txn> list = new ArrayList<Txn>();
        for (Txn t : txns) {
            if (t.userId.equals(u.id)) {
                list.add(t);
            }
        }
        Collections.sort(list, new Comparator<Txn>() {
            @Override
            public int compare(Txn a, Txn b) {
                if (a.date != b.date) {
                    return a.date < b.date ? -1 : 1;
                }
                return Integer.parseInt(a.id) - Integer.parseInt(b.id);
            }
        });
        return list;
    }

    /** {start, end} in epoch ms from two fields, both ends included; an empty range if unreadable. */
    private static long[] range(Map<String, String> p, String start, String end) {
        try {
            return new long[]{Long.parseLong(get(p, start)), Long.parseLong(get(p, end))};
        } catch (NumberFormatException e) {
            return new long[]{1, 0};
        }
    }
}
