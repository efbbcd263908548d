/*
 * Holds the string names shared across the app: field names for question, discussion and user
 * records, the literal "true"/"false" values, and the SharedPreferences file name with its entry
 * keys. AppWidgets.getVIP reads PREF_TITLE and PREF_ISVIP from here.
 */
package net.minemex.utils;

public class Keys {

    /**
     * Field names for a single question record, e.g. its id, author, likes and reply count.
     */
    public static String KEY_QUES_ID = "ques_id";
    public static String KEY_QUES_FNAME = "ques_fullname";
    public static String KEY_QUES_PHOTO = "ques_photo";
    public static String KEY_QUES_UTYPE = "ques_utype";
    public static String KEY_QUES_TITLE = "ques_title";
    public static String KEY_QUES_CONTENT = "ques_content";
    public static String KEY_QUES_LIKES = "ques_likes";
    public static String KEY_QUES_REPLY = "ques_replies";
    public static String KEY_QUES_DATE = "ques_date";

    /**
     * Field names for a discussion record.
     */
    public static String KEY_DIS_ID = "dis_id";
    public static String KEY_DIS_TITLE = "dis_title";
    public static String KEY_DIS_IMAGE = "dis_image";
    public static String KEY_DIS_CONTENT = "dis_content";
    public static String KEY_DIS_REPLIES = "dis_replies";

    /**
     * Boolean values kept as strings, for comparing text data.
     */
    public static String KEY_TRUE = "true";
    public static String KEY_FALSE = "false";

    /**
     * Field names for the signed-in user's profile data.
     */
    public static String USER_TYPE = "user_type";
    public static String USER_FNAME = "fullname";
    public static String USER_PICTURE = "profile_pic";
    public static String USER_BANNED = "is_banned";
    public static String USER_CREDI = "credi_count";
    public static String USER_MAIL = "user_email";

    /**
     * PREF_TITLE names the SharedPreferences file; the remaining PREF keys are entries inside it.
     */
    public static String PREF_TITLE = "Verified";
    public static String PREF_SIGNED = "is_signed";
    public static String PREF_TOKEN = "is_token";
    public static String PREF_ISVIP = "is_vip";
    public static String PREF_PHOTO = "is_profile_photo";
    public static String PREF_NAME = "is_fullname";
    public static String PREF_ISMAIL = "is_email";
    public static String PREF_POLICY_TEXT = "privacy_policy_text";
    public static String PREF_POLICY_UPDATE = "privacy_policy_last_update";

}
