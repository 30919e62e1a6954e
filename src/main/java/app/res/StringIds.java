package app.res;

/**
 * String resource ids. Some are passed to getString and some straight to setText(int); both forms
 * resolve the id against the current resources. The ratingBody, disclaimerBody and adBody
 * texts may hold a literal backslash-n sequence, which the fragment turns into real line breaks.
 * Changing a value points the dialog at different text with no compile-time error.
 */
public abstract class StringIds {
    public static int purchaseConfirmed = 2131820719;
    public static int noAccount = 2131820788;
    public static int seconds = 2131820789;
    public static int minute = 2131820797;
    public static int minutes = 2131820804;
    public static int purchaseOfferAccept = 2131820808;
    public static int purchaseOfferDecline = 2131820809;
    public static int purchaseOfferTitle = 2131820810;
    public static int purchaseOfferBody = 2131820811;
    public static int ratingLater = 2131820812;
    public static int ratingTitle = 2131820815;
    public static int ratingBody = 2131820816;
    public static int ratingRate = 2131820817;
    public static int emailNotConfigured = 2131820833;
    public static int signInSendAudioTitle = 2131820834;
    public static int disclaimerTitle = 2131820841;
    public static int invalidEmail = 2131820843;
    public static int storageMessage = 2131820844;
    public static int thankYou = 2131820846;
    public static int disclaimerBody = 2131820854;
    public static int adDecline = 2131820575;
    public static int adTitle = 2131820576;
    public static int adBody = 2131820577;
    public static int adAccept = 2131820578;
    public static int enabled = 2131820580;
    public static int disabled = 2131820581;
    public static int disclaimerAccept = 2131820585;
    public static int appName = 2131820587;
    public static int recordAudioRationale = 2131820599;
    public static int stringJLower = 2131820600;
    public static int stringKLower = 2131820627;
    public static int disclaimerSubtitle = 2131820628;
    public static int signInNotificationTitle = 2131820631;
    public static int storageShared = 2131820641;
    public static int stringOLower = 2131820647;
    public static int stringPLower = 2131820652;
    public static int signInMessage = 2131820653;
    public static int stringRLower = 2131820659;
    public static int disclaimerThanks = 2131820661;
    public static int storageInternal = 2131820665;
    public static int stringULower = 2131820668;
    public static int stringVLower = 2131820672;
    public static int stringWLower = 2131820715;
    public static int stringXLower = 2131820716;
    public static int stringYLower = 2131820717;
    public static int stringZLower = 2131820718;
}
