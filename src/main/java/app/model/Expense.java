/*
 * Holds the text fields of one transaction or category total, filled through setters and read by
 * screens such as ExpenseRowAdapter. Every value is stored as a String, amounts and dates
 * included, so nothing is parsed or checked here. categoryId and isOtherAndActive have setters but
 * no getters in this class.
 */
package app.model;

/**
 * One income or expense, or one category total. extra and flag hold the planned amount and its percentage on the goal screen.
 */
public class Expense {
    private String id;
    /**
     * Kept as text. ExpenseRowAdapter runs it through AmountFormatter, which returns non-numeric
     * text unchanged, so such text appears as written after the currency label.
     */
    private String amount;
    /**
     * Shown as written in the row's date view. No format is enforced here.
     */
    private String inDate;
    /**
     * Can be set but not read back through this class.
     */
    private String categoryId;
    private String categoryName;
    private String categoryType;
    private String categoryIconColorPath;
    private String inExpenseType;
    private String paymentMode;
    private String notes;
    private String message;
    /**
     * Like categoryId, this has only a setter here.
     */
    private String isOtherAndActive;
    /**
     * On the goal screen these hold the planned amount and its percentage, as text.
     */
    private String extra;
    private String flag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getInDate() {
        return inDate;
    }

    public void setInDate(String inDate) {
        this.inDate = inDate;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public String getCategoryIconColorPath() {
        return categoryIconColorPath;
    }

    public void setCategoryIconColorPath(String categoryIconColorPath) {
        this.categoryIconColorPath = categoryIconColorPath;
    }

    public String getInExpenseType() {
        return inExpenseType;
    }

    public void setInExpenseType(String inExpenseType) {
        this.inExpenseType = inExpenseType;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setIsOtherAndActive(String isOtherAndActive) {
        this.isOtherAndActive = isOtherAndActive;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
