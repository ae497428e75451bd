package app.util;

/**
 * Text patterns the screens check input against.
 */
public class SmsPatterns {
    public static final String emailPattern = "[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}";
}
