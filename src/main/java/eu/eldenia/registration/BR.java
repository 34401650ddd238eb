package eu.eldenia.registration;

/** What the data-binding compiler generates: ids of the bindable variables (the numbers the binding classes use). */
public class BR {
    public static final int _all = 0;
    public static final int imageUrl = 1;
    public static final int isRegister = 2;
    public static final int loginModel = 3;
    public static final int resetPasswordModel = 4;
    public static final int revalidateEmailViewModel = 5;
    public static final int slideShowViewModel = 8;
    public static final int userName = 9;
    public static final int viewModel = 10;
}
